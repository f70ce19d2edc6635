package com.brisara.client;

public class IdCardItemTelecom {
    boolean is_valid;
    public IdCardItemTelecom(int errCode) { throw new UnsupportedOperationException("not written yet"); }
    public IdCardItemTelecom(byte[] proto_data) { throw new UnsupportedOperationException("not written yet"); }
}
