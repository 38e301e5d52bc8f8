/*
 * Wraps one view id in a whiteboard record; the command byte defaults to activate, but parsing
 * copies whatever command the data holds, so delete records decode here too.
 */
package com.example.dell.goodmeet.models.core;

import com.example.dell.goodmeet.common.Macros;
import com.example.dell.goodmeet.contract.IByteStream;
import com.example.dell.goodmeet.utils.BytesTransfer;

/**
 * Activate record (command 4; delete, command 3, has the same layout): command(1), view id(4).
 */
public class WhiteBoardViewActive implements IByteStream {

    public byte bCommand = Macros.WB_CMD_ACTIVEVIEW;
    public int dwViewID;

    public WhiteBoardViewActive() {
    }

    public WhiteBoardViewActive(byte[] data, int startIndex) {
        bCommand = data[startIndex];
        dwViewID = BytesTransfer.bytesToIntH(data, startIndex + 1);
    }

    @Override
    public byte[] toBytes() {
        // Five bytes: the command, then the view id that the parsing constructor reads back at
        // startIndex + 1.
        return BytesTransfer.byteMerger(new byte[]{bCommand}, BytesTransfer.intToBytes(dwViewID));
    }
}
