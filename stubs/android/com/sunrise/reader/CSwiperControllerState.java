package com.sunrise.reader;

/**
 * Stand-in for the reader SDK's controller state: only the idle state, the one the audio-jack
 * controller sets and compares.
 */
public enum CSwiperControllerState {
    STATE_IDLE
}
