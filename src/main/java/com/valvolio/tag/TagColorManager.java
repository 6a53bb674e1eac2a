package com.valvolio.tag;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * The colours a tag can have; a tag stores the index of its colour.
 */
public class TagColorManager {
	static final int[] COLORS = { 0xFFE53935, 0xFFFB8C00, 0xFFFDD835, 0xFF43A047, 0xFF1E88E5, 0xFF8E24AA,
			0xFF757575 };

	private TagColorManager() {
	}

	public static Drawable getColorByTagColorId(Context context, int colorId) {
		return new ColorDrawable(COLORS[Math.abs(colorId) % COLORS.length]);
	}
}
