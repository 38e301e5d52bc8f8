package com.example.dell.goodmeet.models.response;

import com.example.dell.goodmeet.models.header.PacketHeader;
import com.example.dell.goodmeet.utils.BytesTransfer;

/**
 * The conference info reply (0x0304): this user's id, the conference id and mode, then address
 * (16), port and password of the media server (AVS) and the whiteboard server (WBS), and address
 * and port of the file server (FTP).
 */
public class ResponseConferenceInfo {

    PacketHeader header;
    public short wUserID;
    public int dwConfID;
    public byte bConfMode;
    public String szAVSIPAddress;
    public short wAVSPort;
    public int dwAVSPassword;
    public String szWBSIPAddress;
    public short wWBSPort;
    public int dwWBSPassword;
    public String szFTPIPAddress;
    public short wFTPPort;

    public ResponseConferenceInfo(byte[] data, int offset) {
        header = new PacketHeader(data, offset);
        wUserID = BytesTransfer.bytesToShortH(data, offset + 10);
        dwConfID = BytesTransfer.bytesToIntH(data, offset + 12);
        bConfMode = data[offset + 16];
        szAVSIPAddress = BytesTransfer.bytesToString(data, offset + 17, 16, "US-ASCII");
        wAVSPort = BytesTransfer.bytesToShortH(data, offset + 33);
        dwAVSPassword = BytesTransfer.bytesToIntH(data, offset + 35);
        szWBSIPAddress = BytesTransfer.bytesToString(data, offset + 39, 16, "US-ASCII");
        wWBSPort = BytesTransfer.bytesToShortH(data, offset + 55);
        dwWBSPassword = BytesTransfer.bytesToIntH(data, offset + 57);
        szFTPIPAddress = BytesTransfer.bytesToString(data, offset + 61, 16, "US-ASCII");
        wFTPPort = BytesTransfer.bytesToShortH(data, offset + 77);
    }
}
