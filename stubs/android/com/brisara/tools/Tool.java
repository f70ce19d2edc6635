package com.brisara.tools;

import android.graphics.Bitmap;

public class Tool {
    public static Bitmap createRgbBitmap(byte[] rgb, int width, int height) { throw new UnsupportedOperationException("not written yet"); }
}
