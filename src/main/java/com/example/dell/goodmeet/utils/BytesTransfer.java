/*
 * Converts between Java numbers and the little-endian byte layout of the wire format, joins byte
 * arrays and reads zero-padded text fields; no method checks bounds, so an offset past the array
 * end throws ArrayIndexOutOfBoundsException.
 */
package com.example.dell.goodmeet.utils;

import java.io.UnsupportedEncodingException;

/**
 * Byte helpers for the wire format. Every multi-byte field is little-endian.
 */
public class BytesTransfer {

    /**
     * Reads a 16-bit field as unsigned, e.g. (short) -1 becomes 65535.
     */
    public static int getUnsignedShort(short value) {
        return value & 0xFFFF;
    }

    public static int byteToInteger(byte value) {
        return value & 0xFF;
    }

    /**
     * Low byte first: 0x1234 gives {0x34, 0x12}.
     */
    public static byte[] shortToBytes(short value) {
        return new byte[]{(byte) value, (byte) (value >> 8)};
    }

    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    public static short bytesToShortH(byte[] data, int offset) {
        // Each byte is masked to 0..255 before shifting; otherwise a byte such as 0x80 would widen
        // to a negative int and set all the high bits.
        return (short) ((data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8);
    }

    public static int bytesToIntH(byte[] data, int offset) {
        return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8
                | (data[offset + 2] & 0xFF) << 16 | (data[offset + 3] & 0xFF) << 24;
    }

    public static byte[] byteMerger(byte[] first, byte[] second) {
        byte[] all = new byte[first.length + second.length];
        System.arraycopy(first, 0, all, 0, first.length);
        System.arraycopy(second, 0, all, first.length, second.length);
        return all;
    }

    /**
     * The text of a zero-padded fixed field of len bytes, cut at the first zero byte.
     */
    public static String bytesToString(byte[] data, int offset, int len, String charset) {
        // The text stops at the first zero byte or after len bytes, whichever comes first, so a
        // field that fills all len bytes is read whole.
        int end = offset;
        while (end < offset + len && data[end] != 0) end++;
        try {
            return new String(data, offset, end - offset, charset);
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name yields an empty string rather than an exception.
            return "";
        }
    }

    public static void printfHexBytes(byte[] data, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len && i < data.length; i++) {
            sb.append(String.format("%02X ", data[i] & 0xFF));
        }
        System.out.println(sb.toString().trim());
    }
}
