/*
 * Stand-in for the reader SDK's encrypted card record: a BtReaderProto command 89 frame ([6]
 * status, 0 = read; then the encrypted block up to the frame's length), kept as received, since
 * only the operator's system can decrypt it.
 */
package com.brisara.client;

import java.util.Arrays;

public class IdCardItemTelecom {

	public int result_code; // 0 read, 1 the reader refused, 2 timeout, 3 not connected
	boolean is_valid;
	public byte[] encrypted_data;

	public IdCardItemTelecom(int errCode) {
		result_code = errCode;
		is_valid = false;
	}

	public IdCardItemTelecom(byte[] proto_data) {
		int len = ((proto_data[4] & 0xff) << 8) + (proto_data[5] & 0xff);
		is_valid = proto_data[6] == 0;
		result_code = is_valid ? 0 : 1;
		encrypted_data = Arrays.copyOfRange(proto_data, 7, 6 + len);
	}
}
