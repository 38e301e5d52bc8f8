package com.example.dell.goodmeet.models.core;

import com.example.dell.goodmeet.contract.IByteStream;
import com.example.dell.goodmeet.utils.BytesTransfer;

/**
 * The 6-byte header of every UDP video packet: type (3) at 0, media id at 1, the flag byte bFEC
 * at 3 (bit 0 FEC, bit 1 start of a frame, bit 2 end of a frame), the frame's main number
 * (0-63) at 4 and the packet's sub number within the frame at 5.
 */
public class MediaVideoStreamPacket implements IByteStream {

	public byte bType;

	public short wMediaID;

	public byte bFEC;

	public byte bStart;

	public byte bEnd;

	public byte bMainNum;

	public byte bSubNum;

	public MediaVideoStreamPacket(byte bType, short wMediaID, byte bFEC, byte bStart, byte bEnd,
								  byte bMainNum, byte bSubNum) {
		this.bType = bType;
		this.wMediaID = wMediaID;
		this.bStart = bStart;
		this.bEnd = bEnd;
		this.bFEC = (byte) ((bFEC & 1) | (bStart & 1) << 1 | (bEnd & 1) << 2);
		this.bMainNum = bMainNum;
		this.bSubNum = bSubNum;
	}

	public MediaVideoStreamPacket(byte[] data) {
		bType = data[0];
		wMediaID = BytesTransfer.bytesToShortH(data, 1);
		bFEC = data[3];
		bStart = (byte) ((bFEC >> 1) & 1);
		bEnd = (byte) ((bFEC >> 2) & 1);
		bMainNum = data[4];
		bSubNum = data[5];
	}

	@Override
	public byte[] toBytes() {
		byte[] id = BytesTransfer.shortToBytes(wMediaID);
		return new byte[]{bType, id[0], id[1], bFEC, bMainNum, bSubNum};
	}
}
