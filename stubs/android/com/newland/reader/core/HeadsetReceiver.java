package com.newland.reader.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class HeadsetReceiver extends BroadcastReceiver {
    HeadsetReceiver(SwiperController controller) { }
    @Override
    public void onReceive(Context context, Intent intent) { }
}
