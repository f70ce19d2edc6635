package com.newland.reader.core;

import java.util.TimerTask;

class TimeoutTask extends TimerTask {
    TimeoutTask(SwiperController controller) { }
    @Override
    public void run() { }
}
