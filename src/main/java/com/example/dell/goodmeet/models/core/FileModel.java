/*
 * Holds the metadata of one shared file, either set directly from an ID, count, password and
 * index, or parsed from a received byte buffer at a given offset. The parsing constructor reads
 * fixed-offset fields, then a GBK file name and a GBK server address whose lengths were read just
 * before them.
 */
package com.example.dell.goodmeet.models.core;

import com.example.dell.goodmeet.common.Global;
import com.example.dell.goodmeet.utils.BytesTransfer;
import com.orhanobut.logger.Logger;

import java.io.UnsupportedEncodingException;

/**
 * 文件对象
 */
public class FileModel {

    /**
     * 文件唯一标识，16字节
     */
    public byte[] szFileID;
    /**
     * 文件类型
     */
    public byte type;

    public short wFileCount;

    public short wRealFileCount;

    public int dwFilePwd;

    public byte bFileNameLen;

    public byte bServerAddrLen;//服务器地址名称长度

    public int dwFilePos = 0;

    public int dwFileLen = 0;

    public String szAddress;

    public String fileName;

    public int fileIndex = 0;

    public FileModel() {
    }

    //设置文件头基本信息
    public FileModel(byte[] sFileId, short count, int password, int index) {
        szFileID = sFileId;
        wFileCount = count;
        dwFilePwd = password;
        fileIndex = index;
    }

    //设置详细的文件头信息
    public FileModel(byte[] data, int startIndex) {
        // The caller must supply at least startIndex + 48 bytes, because the fixed fields are read
        // without a bounds check and a shorter array throws ArrayIndexOutOfBoundsException.
        szFileID = new byte[16];
        System.arraycopy(data, startIndex, szFileID, 0, 16);
        type = data[startIndex + 16];

        wFileCount = BytesTransfer.bytesToShortH(data, startIndex + 17);
        Logger.w(Global.TAG, "file type:" + type + " count:" + wFileCount);
        wRealFileCount = BytesTransfer.bytesToShortH(data, startIndex + 19);
        // Bytes startIndex + 21 through + 41 are skipped, and the password follows them.
        dwFilePwd = BytesTransfer.bytesToIntH(data, startIndex + 42);
        bFileNameLen = data[startIndex + 46];
        bServerAddrLen = data[startIndex + 47];
        // Masking makes the lengths unsigned (0 to 255), so a stored byte of -1 becomes 255 rather
        // than a negative array size.
        int fileNameLength = bFileNameLen & 0xff;
        int serverNameLength = bServerAddrLen & 0xff;

        byte[] szFileName = new byte[fileNameLength];
        int nameOffset = startIndex + 48;
        // If the name would run past the buffer, parsing stops here and fileName and szAddress
        // stay null.
        if ((nameOffset + fileNameLength) > data.length) {
            return;
        }
        System.arraycopy(data, nameOffset, szFileName, 0, fileNameLength);

        byte[] szSvrAddr = new byte[serverNameLength];
        // The address starts right after the name: with a 10-byte name it begins at startIndex +
        // 58.
        nameOffset = nameOffset + fileNameLength;
        if ((nameOffset + serverNameLength) > data.length) {
            return;
        }
        System.arraycopy(data, nameOffset, szSvrAddr, 0, serverNameLength);
        try {
            fileName = new String(szFileName, "gbk");
            szAddress = new String(szSvrAddr, "gbk");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
