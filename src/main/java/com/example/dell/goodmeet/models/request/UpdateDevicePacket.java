/*
 * Carries one user's audio and video device state in both directions. The field constructor builds
 * an update request that toBytes serializes with a length prefix. The byte-array constructor reads
 * the same fields out of a received notification. Both keep the order user id, the two presence
 * flags, then count and index for video, then count and index for audio.
 */
package com.example.dell.goodmeet.models.request;

import com.example.dell.goodmeet.contract.IByteStream;
import com.example.dell.goodmeet.models.header.PacketHeader;
import com.example.dell.goodmeet.utils.BytesTransfer;

/**
 * A user's devices: sent as the update request, and read back from the update notification.
 * Body: user id, has audio, has video, video device count, video device index, audio device
 * count, audio device index.
 */
public class UpdateDevicePacket implements IByteStream {

    PacketHeader header;
    public short wUserID;
    public byte bHasAudio;
    public byte bHasVideo;
    public byte bVideoDevicesCount;
    public byte bVideoDeviceIndex;
    public byte bAudioDevicesCount;
    public byte bAudioDeviceIndex;

    public UpdateDevicePacket(PacketHeader header, short wUserID, byte bHasAudio, byte bHasVideo,
                              byte bVideoDevicesCount, byte bVideoDeviceIndex,
                              byte bAudioDevicesCount, byte bAudioDeviceIndex) {
        this.header = header;
        this.wUserID = wUserID;
        this.bHasAudio = bHasAudio;
        this.bHasVideo = bHasVideo;
        this.bVideoDevicesCount = bVideoDevicesCount;
        this.bVideoDeviceIndex = bVideoDeviceIndex;
        this.bAudioDevicesCount = bAudioDevicesCount;
        this.bAudioDeviceIndex = bAudioDeviceIndex;
    }

    /**
     * Reads the user id 10 bytes past offset, with the six device bytes following at +12 through
     * +17. The data must hold at least offset + 18 bytes, or the byte reads throw
     * ArrayIndexOutOfBoundsException.
     */
    public UpdateDevicePacket(byte[] data, int offset) {
        header = new PacketHeader(data, offset);
        wUserID = BytesTransfer.bytesToShortH(data, offset + 10);
        bHasAudio = data[offset + 12];
        bHasVideo = data[offset + 13];
        bVideoDevicesCount = data[offset + 14];
        bVideoDeviceIndex = data[offset + 15];
        bAudioDevicesCount = data[offset + 16];
        bAudioDeviceIndex = data[offset + 17];
    }

    @Override
    public byte[] toBytes() {
        byte[] all = BytesTransfer.byteMerger(header.toBytes(), BytesTransfer.shortToBytes(wUserID));
        // The six flag and device bytes go in one array, in the same order the parser reads them.
        all = BytesTransfer.byteMerger(all, new byte[]{bHasAudio, bHasVideo, bVideoDevicesCount,
                bVideoDeviceIndex, bAudioDevicesCount, bAudioDeviceIndex});
        // The body after the header is 8 bytes, giving a length of H + 10 for an H-byte header.
        return BytesTransfer.byteMerger(BytesTransfer.shortToBytes((short) (all.length + 2)), all);
    }
}
