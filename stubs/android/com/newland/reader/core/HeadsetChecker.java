package com.newland.reader.core;

import android.content.Intent;

class HeadsetChecker {
    HeadsetChecker(ReaderSession session) { }
    void start() { }
    void stop() { }
    static boolean isHeadsetPlugged(Intent intent) { return false; }
}
