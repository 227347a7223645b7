package com.pribelio.doctor.protocol.bean;

/**
 * Result that also carries a file's name, size and raw bytes.
 */
public class FileAttachment extends ResultDetail {
    byte[] fileData;
    String fileName;
    /**
     * fileSize is set apart from fileData, so it need not match the array length.
     */
    int fileSize;

    public String getFileName() {
        return fileName;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileData(byte[] fileData) {
        this.fileData = fileData;
    }

    public int getFileSize() {
        return fileSize;
    }

    /**
     * Returns the array held, not a copy.
     */
    public byte[] getFileData() {
        return fileData;
    }
}
