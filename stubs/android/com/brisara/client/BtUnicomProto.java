/*
 * Stand-in for the KT reader's second framing (the reader SDK's BtUnicomProto), a format of this
 * project's design that fits every offset BtReaderClient and IdCardItem read. One frame, either
 * way:
 *   [0] 0xA5, [1] 0x5A, [2] 'U'   head
 *   [3..8]                        reserved, zero
 *   [9], [10]                     length N of command and data, little-endian
 *   [11], [12]                    reserved, zero
 *   [13]                          command
 *   [14 .. 13+N)                  data
 * Replies from the reader: 1 handshake: [14] status, 0 = ready; 4 card: [14] status, [15..28]
 * reserved, [29..284] card text (UTF-16LE), [285..1308] photo, so N = 1296.
 */
package com.brisara.client;

public class BtUnicomProto {

	public static byte[] FormatDownLinkData(byte cmd, byte[] data) {
		int len = 1 + (data == null ? 0 : data.length);
		byte[] frame = new byte[13 + len];
		frame[0] = (byte) 0xA5;
		frame[1] = 0x5A;
		frame[2] = 'U';
		frame[9] = (byte) len;
		frame[10] = (byte) (len >> 8);
		frame[13] = cmd;
		if (len > 1) {
			System.arraycopy(data, 0, frame, 14, len - 1);
		}
		return frame;
	}
}
