package com.newland.reader.core;

class FrameBuffer {
    void clear() { }
}
