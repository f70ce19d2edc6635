package com.newland.reader.core;

class DetectTask {
    DetectTask(ReaderSession session, FrameBuffer buffer) { }
    void start() { }
    boolean isRunning() { return false; }
    void stop() { }
}
