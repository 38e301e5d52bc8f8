/*
 * Carries a video width change for one media ID. It is built from values to send, or parsed from a
 * server reply in which a command header is followed by the media ID and the old and new widths.
 */
package com.example.dell.goodmeet.models.core;

import com.example.dell.goodmeet.contract.IByteStream;
import com.example.dell.goodmeet.models.header.CmdHeader;
import com.example.dell.goodmeet.utils.BytesTransfer;

public class MediaChangeVideoSize implements IByteStream {
	
	CmdHeader header;

	short wMediaID;

	short wOldWidth;
	
	short wNewWidth;
	
	
	public MediaChangeVideoSize(CmdHeader header, short wMediaID,
			short wOldWidth, short wNewWidth) {
		super();
		this.header = header;
		this.wMediaID = wMediaID;
		this.wOldWidth = wOldWidth;
		this.wNewWidth = wNewWidth;
	}

	/*
	 * 处理服务器返回结果
	 */
	public MediaChangeVideoSize(byte[] data, int startIndex) {
		
		// The header is read from startIndex, and the three shorts follow it at fixed offsets +10,
		// +12 and +14.
		header = new CmdHeader(data, startIndex);
		wMediaID = BytesTransfer.bytesToShortH(data, startIndex + 10);
		wOldWidth = BytesTransfer.bytesToShortH(data, startIndex + 12);
		wNewWidth = BytesTransfer.bytesToShortH(data, startIndex + 14);

	}

	@Override
	public byte[] toBytes() {
		byte[] headerB,mediaID,oldwidth,newwidth,all;
		
		headerB = header.toBytes();
		mediaID = BytesTransfer.shortToBytes(wMediaID);
		oldwidth = BytesTransfer.shortToBytes(wOldWidth);
		newwidth = BytesTransfer.shortToBytes(wNewWidth);
		
		all = BytesTransfer.byteMerger(headerB, mediaID);
		all = BytesTransfer.byteMerger(all, oldwidth);
		all = BytesTransfer.byteMerger(all, newwidth);
		// The fixed value 18 is prepended as a two-byte prefix ahead of the header, which the
		// parsing constructor does not read; the fields after it keep the same order as there.
		all = BytesTransfer.byteMerger(BytesTransfer.shortToBytes((short)18), all);
		
		return all;
	}
	
}
