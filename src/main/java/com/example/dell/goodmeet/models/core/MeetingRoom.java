/*
 * Decodes one room record from data at a given offset into read-only fields. The name is decoded
 * as GBK and the server address as US-ASCII. Fields sit at offset +0, +4, +68, +84, +86 and +88.
 * Nothing past +88 is read, so data needs only 89 bytes from offset.
 */
package com.example.dell.goodmeet.models.core;

import com.example.dell.goodmeet.utils.BytesTransfer;

import java.io.Serializable;

/**
 * One room of the meeting list, a 141-byte record: conference id, name (64, GBK), conference
 * server address (16) and port, maximum users, public flag, 52 reserved bytes.
 */
public class MeetingRoom implements Serializable {

    private int dwConfID;
    private String confName;
    private String hcsIPAddress;
    private short wServerPort;
    private short wMaxUser;
    private byte bIsPublic;

    public MeetingRoom(byte[] data, int offset) {
        dwConfID = BytesTransfer.bytesToIntH(data, offset);
        confName = BytesTransfer.bytesToString(data, offset + 4, 64, "GBK");
        hcsIPAddress = BytesTransfer.bytesToString(data, offset + 68, 16, "US-ASCII");
        wServerPort = BytesTransfer.bytesToShortH(data, offset + 84);
        wMaxUser = BytesTransfer.bytesToShortH(data, offset + 86);
        // The flag is kept raw; MeetingListAdapter shows any nonzero value as public.
        bIsPublic = data[offset + 88];
    }

    public int getDwConfID() {
        return dwConfID;
    }

    public String getConfName() {
        return confName;
    }

    public String getHcsIPAddress() {
        return hcsIPAddress;
    }

    public short getwServerPort() {
        return wServerPort;
    }

    public short getwMaxUser() {
        return wMaxUser;
    }

    public byte getbIsPublic() {
        return bIsPublic;
    }
}
