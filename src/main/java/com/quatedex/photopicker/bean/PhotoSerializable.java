package com.quatedex.photopicker.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Carries one album's photo list to FragmentPhoto through its arguments.
 */
public class PhotoSerializable implements Serializable {
	private List<PhotoInfo> list;

	public List<PhotoInfo> getList() {
		return list;
	}

	public void setList(List<PhotoInfo> list) {
		this.list = list;
	}
}
