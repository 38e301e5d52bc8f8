package com.example.dell.goodmeet.models.core;

import com.example.dell.goodmeet.common.Global;
import com.example.dell.goodmeet.common.Macros;
import com.example.dell.goodmeet.contract.IByteStream;
import com.example.dell.goodmeet.utils.BytesTransfer;

import java.io.UnsupportedEncodingException;

/**
 * View record (command 2), 56 fixed bytes: command(1), view id(4), file id(16), page count(2),
 * file password(4), current page(2), 24 zero bytes, name length(1), path length(1), IP list
 * length(1). The name (GBK), path (GBK) and IP list follow the fixed part.
 */
public class WhiteBoardView implements IByteStream {

    public static final int SIZE = 56;
    private static int viewCount = 0;

    public byte bCommand = Macros.WB_CMD_CREATEVIEW;
    public int dwViewID;
    public byte[] szFileID = new byte[16];
    public short wFileCount;
    public int dwFilePwd;
    public short wCurPage;
    public byte bViewNameLen;
    public byte bFilePathLen;
    public byte bIpListLen;

    public WhiteBoardView() {
    }

    public WhiteBoardView(byte[] data, int startIndex) {
        bCommand = data[startIndex];
        dwViewID = BytesTransfer.bytesToIntH(data, startIndex + 1);
        System.arraycopy(data, startIndex + 5, szFileID, 0, 16);
        wFileCount = BytesTransfer.bytesToShortH(data, startIndex + 21);
        dwFilePwd = BytesTransfer.bytesToIntH(data, startIndex + 23);
        wCurPage = BytesTransfer.bytesToShortH(data, startIndex + 27);
        bViewNameLen = data[startIndex + 53];
        bFilePathLen = data[startIndex + 54];
        bIpListLen = data[startIndex + 55];
    }

    /**
     * A new view of the file, at the file's current page, with an id made of this user's id and a
     * counter. Name and path lengths are those of the GBK bytes the caller appends.
     */
    public static WhiteBoardView buildFromFile(FileModel file) {
        WhiteBoardView view = new WhiteBoardView();
        view.dwViewID = (BytesTransfer.getUnsignedShort(Global.myselfId) << 16) | (++viewCount & 0xFFFF);
        if (file.szFileID != null) System.arraycopy(file.szFileID, 0, view.szFileID, 0, Math.min(16, file.szFileID.length));
        view.wFileCount = file.wFileCount;
        view.dwFilePwd = file.dwFilePwd;
        view.wCurPage = (short) file.fileIndex;
        view.bViewNameLen = (byte) gbkLength(file.fileName);
        view.bFilePathLen = (byte) gbkLength(file.szAddress);
        return view;
    }

    private static int gbkLength(String text) {
        try {
            return text == null ? 0 : text.getBytes("gbk").length;
        } catch (UnsupportedEncodingException e) {
            return 0;
        }
    }

    @Override
    public byte[] toBytes() {
        byte[] data = new byte[SIZE];
        data[0] = bCommand;
        System.arraycopy(BytesTransfer.intToBytes(dwViewID), 0, data, 1, 4);
        System.arraycopy(szFileID, 0, data, 5, 16);
        System.arraycopy(BytesTransfer.shortToBytes(wFileCount), 0, data, 21, 2);
        System.arraycopy(BytesTransfer.intToBytes(dwFilePwd), 0, data, 23, 4);
        System.arraycopy(BytesTransfer.shortToBytes(wCurPage), 0, data, 27, 2);
        data[53] = bViewNameLen;
        data[54] = bFilePathLen;
        data[55] = bIpListLen;
        return data;
    }
}
