package com.brisara.client;

public class BtUnicomProto {
    public static byte[] FormatDownLinkData(byte cmd, byte[] data) { throw new UnsupportedOperationException("not written yet"); }
}
