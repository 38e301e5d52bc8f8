package com.example.dell.goodmeet.models.core;

/**
 * Voice activity of one user, posted with JOIN_AUDIO_VOICE_CHANGED to the participant list.
 */
public class VoiceSignal {

	private short userId;

	private boolean status;

	private boolean muteTag;

	public int frameCt;

	public short getUserId() {
		return userId;
	}

	public void setUserId(short userId) {
		this.userId = userId;
	}

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public boolean isMuteTag() {
		return muteTag;
	}

	public void setMuteTag(boolean muteTag) {
		this.muteTag = muteTag;
	}
}
