/*
 * Plain holder pairing a name string with a value string.
 */
package com.quatedex.camera.helper;

public class ValueInfo {
	public String name;
	public String value;

	public ValueInfo(String name, String value) {
		super();
		this.name = name;
		this.value = value;
	}

}
