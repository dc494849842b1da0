package com.quatedex.adapters.rows;

/**
 * One device video: its MediaStore id (which names its cached thumbnail), file name, duration in
 * milliseconds as a numeric string, and size text.
 */
public class RowVideo {
    private String fileId;
    private String fileName;
    private String fileDuration;
    private String fileSize;

    public RowVideo(String fileId, String fileName, String fileDuration, String fileSize) {
        this.fileId = fileId;
        this.fileName = fileName;
        this.fileDuration = fileDuration;
        this.fileSize = fileSize;
    }

    public String getFileId() {
        return fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileDuration() {
        return fileDuration;
    }

    public String getFileSize() {
        return fileSize;
    }
}
