/*
 * Serializes a whiteboard page move to 11 bytes by merging, in order, the type byte, the page
 * short and the size's cx and cy ints through BytesTransfer.
 */
package com.example.dell.goodmeet.models.core;

import com.example.dell.goodmeet.contract.IByteStream;
import com.example.dell.goodmeet.utils.BytesTransfer;

/**
 * Page move data (11 bytes): type(1), page(2), size cx(4), cy(4).
 */
public class WBDataPageMove implements IByteStream {

    /**
     * Plain width/height holder; toBytes reads cx then cy, so size must be non-null.
     */
    public static class SIZE {
        public int cx;
        public int cy;
    }

    private byte bType;
    private short wPage;
    private SIZE size;

    public WBDataPageMove(byte bType, short wPage, SIZE size) {
        this.bType = bType;
        this.wPage = wPage;
        this.size = size;
    }

    @Override
    public byte[] toBytes() {
        byte[] all = BytesTransfer.byteMerger(new byte[]{bType}, BytesTransfer.shortToBytes(wPage));
        all = BytesTransfer.byteMerger(all, BytesTransfer.intToBytes(size.cx));
        return BytesTransfer.byteMerger(all, BytesTransfer.intToBytes(size.cy));
    }
}
