package com.example.dell.goodmeet.models.core;

import com.example.dell.goodmeet.utils.BytesTransfer;

/**
 * Head of a WBS file catalogue packet, read from startIndex (just after the 2-byte length): the
 * 10-byte header, wDataLen at +10, dwTotalLen at +12 and dwPos at +16; file records follow.
 */
public class FileCataModel {

    private short wDataLen;
    private int dwTotalLen;

    public FileCataModel(byte[] data, int startIndex) {
        wDataLen = BytesTransfer.bytesToShortH(data, startIndex + 10);
        dwTotalLen = BytesTransfer.bytesToIntH(data, startIndex + 12);
    }

    public short getwDataLen() {
        return wDataLen;
    }

    public int getDwTotalLen() {
        return dwTotalLen;
    }
}
