package com.example.dell.goodmeet.models.core;

import com.example.dell.goodmeet.common.Macros;
import com.example.dell.goodmeet.contract.IByteStream;
import com.example.dell.goodmeet.utils.BytesTransfer;

/**
 * Page record (command 6): command(1), view id(4), 0-based page index(2). szFileId is not on the
 * wire; the receiver fills it from the view's file.
 */
public class WhiteBoardViewPage implements IByteStream {

    public byte bCommand = Macros.WB_CMD_VIEWPAGE;
    public int dwViewID;
    public short wPageIndex;
    public byte[] szFileId = new byte[16];

    public WhiteBoardViewPage() {
    }

    public WhiteBoardViewPage(byte[] data, int startIndex) {
        bCommand = data[startIndex];
        dwViewID = BytesTransfer.bytesToIntH(data, startIndex + 1);
        wPageIndex = BytesTransfer.bytesToShortH(data, startIndex + 5);
    }

    @Override
    public byte[] toBytes() {
        byte[] all = BytesTransfer.byteMerger(new byte[]{bCommand}, BytesTransfer.intToBytes(dwViewID));
        return BytesTransfer.byteMerger(all, BytesTransfer.shortToBytes(wPageIndex));
    }
}
