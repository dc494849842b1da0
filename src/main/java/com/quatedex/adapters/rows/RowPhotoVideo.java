package com.quatedex.adapters.rows;

/**
 * One library item: the file path, its size text and whether the size label is shown.
 */
public class RowPhotoVideo {
    private String path;
    private String size;
    private boolean isDisplaySize;

    public RowPhotoVideo(String path, String size, boolean isDisplaySize) {
        this.path = path;
        this.size = size;
        this.isDisplaySize = isDisplaySize;
    }

    public String getPath() {
        return path;
    }

    public String getSize() {
        return size;
    }

    public boolean isDisplaySize() {
        return isDisplaySize;
    }

    public void setIsDisplaySize(boolean isDisplaySize) {
        this.isDisplaySize = isDisplaySize;
    }
}
