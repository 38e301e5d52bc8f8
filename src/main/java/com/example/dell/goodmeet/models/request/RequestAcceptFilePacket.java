/*
 * Builds one file-server request for a page of a file and serializes it with the length prefixed.
 * It carries its own command and version fields rather than a header object.
 */
package com.example.dell.goodmeet.models.request;

import com.example.dell.goodmeet.utils.BytesTransfer;

/**
 * FTP request for one page of a file. FTP packets have a 6-byte head: total length, command,
 * version; the body follows.
 */
public class RequestAcceptFilePacket {

    private short wCmdID;
    private short wVersion;
    private int dwConferenceID;
    private byte[] szFileID;
    private short wFileIndex;
    private int dwFilePos;
    private int dwFileLen;
    private int dwFilePwd;

    public RequestAcceptFilePacket(short wCmdID, short wVersion, int dwConferenceID, byte[] szFileID,
                                   short wFileIndex, int dwFilePos, int dwFileLen, int dwFilePwd) {
        this.wCmdID = wCmdID;
        this.wVersion = wVersion;
        this.dwConferenceID = dwConferenceID;
        this.szFileID = szFileID;
        this.wFileIndex = wFileIndex;
        this.dwFilePos = dwFilePos;
        this.dwFileLen = dwFileLen;
        this.dwFilePwd = dwFilePwd;
    }

    public byte[] getAddedPrefixOffsetBytes() {
        // The file id field is always 16 bytes. A shorter id is padded with zeros, a longer one is
        // cut to its first 16, and a null id leaves all 16 zero.
        byte[] fileId = new byte[16];
        if (szFileID != null) System.arraycopy(szFileID, 0, fileId, 0, Math.min(16, szFileID.length));
        byte[] all = BytesTransfer.byteMerger(BytesTransfer.shortToBytes(wCmdID), BytesTransfer.shortToBytes(wVersion));
        all = BytesTransfer.byteMerger(all, BytesTransfer.intToBytes(dwConferenceID));
        all = BytesTransfer.byteMerger(all, fileId);
        all = BytesTransfer.byteMerger(all, BytesTransfer.shortToBytes(wFileIndex));
        all = BytesTransfer.byteMerger(all, BytesTransfer.intToBytes(dwFilePos));
        all = BytesTransfer.byteMerger(all, BytesTransfer.intToBytes(dwFileLen));
        all = BytesTransfer.byteMerger(all, BytesTransfer.intToBytes(dwFilePwd));
        // With 2-byte shorts and 4-byte ints the result is always 40 bytes. That is 38 bytes of
        // command, version, conference id, file id, page index, position, length and password,
        // plus the 2-byte prefix that counts itself.
        return BytesTransfer.byteMerger(BytesTransfer.shortToBytes((short) (all.length + 2)), all);
    }
}
