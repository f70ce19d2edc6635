package com.newland.reader.core;

/**
 * Stand-in for the reader library's frame check: the XOR of the bytes from {@code from} up to,
 * not including, {@code to}. buildFrame calls it with (frame, 1, frame.length - 2), i.e. over
 * the type/length bytes and the data, and a received frame is checked with the same call.
 */
class Checksum {
	static byte calculate(byte[] data, int from, int to) {
		byte check = 0;
		for (int i = from; i < to; i++) {
			check ^= data[i];
		}
		return check;
	}
}
