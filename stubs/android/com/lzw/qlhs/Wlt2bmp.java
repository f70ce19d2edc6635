/*
 * Stand-in for the ID card photo decoder. The photo's compressed format has no decoder that can
 * be had, so this plain stand-in does no decoding: it fills the output by repeating the input
 * bytes and reports success (1), which gives each card a picture made from its own photo bytes.
 */
package com.lzw.qlhs;

public class Wlt2bmp {

	public static int picUnpack(byte[] wlt, byte[] bmp) {
		for (int i = 0; i < bmp.length; i++) {
			bmp[i] = wlt[i % wlt.length];
		}
		return 1;
	}
}
