package com.newland.reader.core;

class Checksum {
    static byte calculate(byte[] data, int from, int to) { return 0; }
}
