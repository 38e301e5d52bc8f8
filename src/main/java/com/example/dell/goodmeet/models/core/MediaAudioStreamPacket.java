package com.example.dell.goodmeet.models.core;

import com.example.dell.goodmeet.contract.IByteStream;
import com.example.dell.goodmeet.utils.BytesTransfer;

/**
 * The 6-byte header of a UDP audio packet: type (4) at 0, media id at 1, codec id at 3, a
 * reserved byte at 4 and the low byte of the sequence number at 5. The payload follows.
 */
public class MediaAudioStreamPacket implements IByteStream {

	byte bType;

	short wMediaID;

	byte bCodecID;

	byte bReserved;

	short wSequence;

	public MediaAudioStreamPacket(byte bType, short wMediaID, byte bCodecID, byte bReserved, short wSequence) {
		this.bType = bType;
		this.wMediaID = wMediaID;
		this.bCodecID = bCodecID;
		this.bReserved = bReserved;
		this.wSequence = wSequence;
	}

	public MediaAudioStreamPacket(byte[] data) {
		bType = data[0];
		wMediaID = BytesTransfer.bytesToShortH(data, 1);
		bCodecID = data[3];
		bReserved = data[4];
		wSequence = (short) (data[5] & 0xFF);
	}

	@Override
	public byte[] toBytes() {
		byte[] id = BytesTransfer.shortToBytes(wMediaID);
		return new byte[]{bType, id[0], id[1], bCodecID, bReserved, (byte) wSequence};
	}

	public short getwMediaID() {
		return wMediaID;
	}

	public byte getbCodecID() {
		return bCodecID;
	}
}
