/*
 * Serializes the view data record head to 7 bytes: the command byte, the 4-byte view id, then the
 * 2-byte length. The data that the length counts is not part of toBytes.
 */
package com.example.dell.goodmeet.models.core;

import com.example.dell.goodmeet.contract.IByteStream;
import com.example.dell.goodmeet.utils.BytesTransfer;

/**
 * View data record head: command(1), view id(4), length of the data that follows(2).
 */
public class WBViewData implements IByteStream {

    private byte bCommand;
    private int dwViewID;
    private short wDataLen;

    public WBViewData(byte bCommand, int dwViewID, short wDataLen) {
        this.bCommand = bCommand;
        this.dwViewID = dwViewID;
        this.wDataLen = wDataLen;
    }

    @Override
    public byte[] toBytes() {
        byte[] all = BytesTransfer.byteMerger(new byte[]{bCommand}, BytesTransfer.intToBytes(dwViewID));
        return BytesTransfer.byteMerger(all, BytesTransfer.shortToBytes(wDataLen));
    }
}
