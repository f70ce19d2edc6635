package com.newland.reader.core;

class CardStateHandler {
    CardStateHandler(ReaderSession session, FrameBuffer buffer) { }
    void start() { }
    boolean isRunning() { return false; }
    void stop() { }
}
