package com.sunrise.reader;

public enum CSwiperControllerState {
    STATE_IDLE
}
