package com.example.dell.goodmeet.models.core;

import com.example.dell.goodmeet.utils.BytesTransfer;

/**
 * The frame header that leads the first packet of a video frame, after the stream header.
 * structNormal: bit 7 the frame carries its size, bit 6 key frame, bits 0-2 format version.
 */
public class MediaVideoNormalPacket {

	public byte structNormal;

	public byte m_bKeyNo;

	public byte m_btIndexNum;

	public short wWidth;

	public short wHeight;

	/**
	 * 7 bytes: structNormal, key frame number, index since the key frame, width, height.
	 */
	public byte[] toUnNormalBytes() {
		byte[] all = new byte[]{structNormal, m_bKeyNo, m_btIndexNum};
		all = BytesTransfer.byteMerger(all, BytesTransfer.shortToBytes(wWidth));
		return BytesTransfer.byteMerger(all, BytesTransfer.shortToBytes(wHeight));
	}
}
