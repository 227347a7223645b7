/*
 * Returns the screen width in pixels, caching it in a static field after the first lookup.
 */
package com.pribelio.doctor.utils;

import android.content.Context;

public class ScreenUtils {

	private static int sWidth = -1;
	private static int sHeight = -1;
	private static float sDensity = -16512.0F;
	private static int sDensityDpi = -1;


	public static int getScreenWidth(Context context) {
		final int width;
		// A cached value of 0 or less is looked up again.
		if (sWidth > 0) {
			width = sWidth;
		} else {
			width = context.getResources().getDisplayMetrics().widthPixels;
			sWidth = width;
		}
		return width;
	}

}
