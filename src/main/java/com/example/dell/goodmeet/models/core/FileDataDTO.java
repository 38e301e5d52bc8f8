package com.example.dell.goodmeet.models.core;

/**
 * One page of a file as received from FTP: its 0-based page index and its bytes.
 */
public class FileDataDTO {

    public int fileIndex;
    public byte[] fileData;

    public FileDataDTO(int fileIndex, byte[] fileData) {
        this.fileIndex = fileIndex;
        this.fileData = fileData;
    }
}
