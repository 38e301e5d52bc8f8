package com.example.dell.goodmeet.models.response;

import com.example.dell.goodmeet.utils.BytesTransfer;

/**
 * FTP reply to a page request, read from startIndex (just after the 2-byte length): command,
 * version, result, file length, 1-based page index.
 */
public class ResponseFileResult {

    public short wResult;
    public int dwFileLen;
    public short wFileIndex;

    public ResponseFileResult(byte[] data, int startIndex) {
        wResult = BytesTransfer.bytesToShortH(data, startIndex + 4);
        dwFileLen = BytesTransfer.bytesToIntH(data, startIndex + 6);
        wFileIndex = BytesTransfer.bytesToShortH(data, startIndex + 10);
    }
}
