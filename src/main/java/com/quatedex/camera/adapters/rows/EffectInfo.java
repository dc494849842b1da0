/*
 * Pairs a display name with an effect value; both fields are public and can be changed after
 * construction.
 */
package com.quatedex.camera.adapters.rows;

public class EffectInfo {
	public String name;
	public String effect;

	public EffectInfo(String name, String effect) {
		this.name = name;
		this.effect = effect;
	}
}
