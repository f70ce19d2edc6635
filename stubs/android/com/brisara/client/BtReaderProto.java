/*
 * Stand-in for the KT reader's own framing (the reader SDK's BtReaderProto), a format of this
 * project's design that fits every offset BtReaderClient and IdCardItem read. One frame, either
 * way:
 *   [0] 0xA5, [1] 0x5A, [2] 'R'   head
 *   [3]                           command
 *   [4], [5]                      payload length N, big-endian
 *   [6 .. 6+N)                    payload
 * Payloads from the reader: 16 version: phone length, phone, soft version length, soft version,
 * hard version length, hard version (ASCII), signal byte; 48, 83 card: [6] status, [7..28]
 * reserved, [29..284] card text (UTF-16LE), [285..1308] photo, so N = 1303; 84, 85, 86: [6] status,
 * 0 = done; 87: major id at [6..7] and minor id at [8..9], big-endian; 88: the random bytes; 89
 * encrypted card: [6] status, then the encrypted block (IdCardItemTelecom); 91: 8 ASCII key bytes.
 */
package com.brisara.client;

import java.nio.charset.StandardCharsets;

public class BtReaderProto {

	public static byte[] FormatDownLinkData(byte cmd, byte[] data) {
		int len = data == null ? 0 : data.length;
		byte[] frame = new byte[6 + len];
		frame[0] = (byte) 0xA5;
		frame[1] = 0x5A;
		frame[2] = 'R';
		frame[3] = cmd;
		frame[4] = (byte) (len >> 8);
		frame[5] = (byte) len;
		if (len > 0) {
			System.arraycopy(data, 0, frame, 6, len);
		}
		return frame;
	}

	public static String bytesToASCString(byte[] data) {
		return new String(data, StandardCharsets.US_ASCII);
	}
}
