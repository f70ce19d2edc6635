package com.newland.reader.core;

class PollCommand {
    PollCommand(ReaderSession session) { }
    void start() { }
    boolean isRunning() { return false; }
    void stop() { }
    int send(byte[] frame) { return 0; }
}
