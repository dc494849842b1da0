package com.quatedex.photopicker.bean;

import java.io.Serializable;

/**
 * One device image: its MediaStore id, its absolute path and the selection flag shared by the
 * grid, the slide viewer and the picker.
 */
public class PhotoInfo implements Serializable {
	private int imageId;
	private String filePath;
	private boolean choose = false;

	public PhotoInfo(int imageId, String filePath) {
		this.imageId = imageId;
		this.filePath = filePath;
	}

	public int getImageId() {
		return imageId;
	}

	public String getFilePath() {
		return filePath;
	}

	public boolean isChoose() {
		return choose;
	}

	public void setChoose(boolean choose) {
		this.choose = choose;
	}
}
