package com.brisara.client;

public interface IClientCallBack {
    void onIddataHandle(IdCardItem item);
    void onBtState(boolean is_connect);
}
