/*
 * Holds one tab's look for SlidingTabLayout: the normal and pressed icons, the label text and the
 * pressed label's color.
 */
package com.cyvivo.msyk.ui;

import android.graphics.drawable.Drawable;

public class DataHolder {
	Drawable normal;
	Drawable pressed;
	String text;
	int textColor;
	
	public DataHolder(Drawable normal, Drawable pressed, String text, int textColor) {
		this.normal = normal;
		this.pressed = pressed;
		this.text = text;
		this.textColor = textColor;
	}
}
