/*
 * Implemented by packet types that serialize themselves to bytes.
 */
package com.example.dell.goodmeet.contract;

public interface IByteStream {
    byte[] toBytes();
}
