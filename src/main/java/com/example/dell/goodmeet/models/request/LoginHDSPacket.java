/*
 * Serializes an account sign-in as total length and header, then the account, password and address
 * arrays joined in that order.
 */
package com.example.dell.goodmeet.models.request;

import com.example.dell.goodmeet.contract.IByteStream;
import com.example.dell.goodmeet.models.header.PacketHeader;
import com.example.dell.goodmeet.utils.BytesTransfer;

/**
 * Account sign-in to the login server: account (64), MD5 password (33), address (16).
 */
public class LoginHDSPacket implements IByteStream {

    PacketHeader header;
    byte[] szAccount;
    byte[] szPassword;
    byte[] szIPAddress;

    public LoginHDSPacket(PacketHeader header, byte[] szAccount, byte[] szPassword, byte[] szIPAddress) {
        this.header = header;
        this.szAccount = szAccount;
        this.szPassword = szPassword;
        this.szIPAddress = szIPAddress;
    }

    @Override
    public byte[] toBytes() {
        // The arrays are copied as given without padding, so the caller must supply the 64, 33 and
        // 16 byte widths. With them, an H-byte header yields a prefix of H + 115.
        byte[] all = BytesTransfer.byteMerger(header.toBytes(), szAccount);
        all = BytesTransfer.byteMerger(all, szPassword);
        all = BytesTransfer.byteMerger(all, szIPAddress);
        return BytesTransfer.byteMerger(BytesTransfer.shortToBytes((short) (all.length + 2)), all);
    }
}
