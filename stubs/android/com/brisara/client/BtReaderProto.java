package com.brisara.client;

public class BtReaderProto {
    public static byte[] FormatDownLinkData(byte cmd, byte[] data) { throw new UnsupportedOperationException("not written yet"); }
    public static String bytesToASCString(byte[] data) { throw new UnsupportedOperationException("not written yet"); }
}
