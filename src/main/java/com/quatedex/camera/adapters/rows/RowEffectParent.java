/*
 * Holds an effect row's name, an int avatar value and a selected flag; only the selected flag has
 * a setter, though all three fields are public and writable.
 */
package com.quatedex.camera.adapters.rows;

public class RowEffectParent {
	public String effectName;
	public int effectAvatar;
	public boolean isSelected;

	public RowEffectParent(String effectName, int effectAvatar, boolean isSelected) {
		this.effectName = effectName;
		this.effectAvatar = effectAvatar;
		this.isSelected = isSelected;
	}

	public String getEffectName() {
		return effectName;
	}

	public int getEffectAvatar() {
		return effectAvatar;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public boolean isSelected() {
		return isSelected;
	}
}
