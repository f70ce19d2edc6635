/*
 * Stand-in for the reader SDK's bitmap helper: rows of 3-byte pixels (red, green, blue), top row
 * first, to a Bitmap.
 */
package com.brisara.tools;

import android.graphics.Bitmap;
import android.graphics.Color;

public class Tool {

	public static Bitmap createRgbBitmap(byte[] rgb, int width, int height) {
		int[] colors = new int[width * height];
		for (int i = 0; i < colors.length; i++) {
			colors[i] = Color.rgb(rgb[3 * i] & 0xff, rgb[3 * i + 1] & 0xff, rgb[3 * i + 2] & 0xff);
		}
		return Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
	}
}
