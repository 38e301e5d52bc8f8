package com.example.dell.goodmeet.models.core;

import java.nio.ByteBuffer;

/**
 * Reassembles one window's video frame from its UDP packets. A frame is kept only while its
 * packets come in order: a missing sub number drops the frame.
 */
public class VideoPacket {

	private static final int BUFFER_SIZE = 256 * 1024;

	public ByteBuffer videoData = ByteBuffer.allocate(BUFFER_SIZE);

	public int m_nBufPos;

	private boolean started;

	private byte mainNum;

	private byte nextSubNum;

	public void resetStartWithMainNum(byte mainNum, byte subNum) {
		resetEnd();
		started = true;
		this.mainNum = mainNum;
		nextSubNum = subNum;
	}

	public boolean isUsefulDataWithMainNum(byte mainNum, byte subNum) {
		if (started && mainNum == this.mainNum && subNum == nextSubNum) {
			return true;
		}
		resetEnd();
		return false;
	}

	public void dealUsefulDataWithSize(int size) {
		m_nBufPos += size;
		nextSubNum++;
	}

	public void resetEnd() {
		videoData.clear();
		m_nBufPos = 0;
		started = false;
	}

	public void refreshVideoBuffer() {
		resetEnd();
	}
}
