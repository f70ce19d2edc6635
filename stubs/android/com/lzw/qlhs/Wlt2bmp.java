package com.lzw.qlhs;

public class Wlt2bmp {
    public static int picUnpack(byte[] wlt, byte[] bmp) { throw new UnsupportedOperationException("not written yet"); }
}
