package com.newland.reader.core;

import android.content.Context;

class ReaderSession {
    String resultText;
    int resultCode;
    boolean operating;
    boolean sendReady;
    int packetIndex;
    int packetCount;
    boolean lastPacket;
    boolean awaitingResponse;
    int resendCount;
    int receivedCount;
    boolean submitted;
    int submitIndex;
    int responseLength;

    ReaderSession(SwiperController controller, Context context) { }
    void reset() { }
    boolean isDebugEnabled() { return false; }
    void setTimeout(long ms) { }
}
