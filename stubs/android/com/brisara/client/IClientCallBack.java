/*
 * Stand-in for the reader SDK's client callback, as BtReaderClient calls it.
 */
package com.brisara.client;

public interface IClientCallBack {
	void onIddataHandle(IdCardItem item);

	void onBtState(boolean is_connect);
}
