/*
 * Holds a picture size and a preview size as four public int fields, all set together by the
 * constructor and readable or writable directly.
 */
package com.quatedex.camera.adapters.rows;

public class CameraSize {
	public int pictureSizeWidth;
	public int pictureSizeHeight;
	public int previewSizeWidth;
	public int previewSizeHeight;

	public CameraSize(int pictureSizeWidth, int pictureSizeHeight, int previewSizeWidth, int previewSizeHeight) {
		super();
		this.pictureSizeWidth = pictureSizeWidth;
		this.pictureSizeHeight = pictureSizeHeight;
		this.previewSizeWidth = previewSizeWidth;
		this.previewSizeHeight = previewSizeHeight;
	}
}
