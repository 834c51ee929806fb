/*
 * Broadcast receiver holding a reference to the radio activity in a package-visible field that its
 * onReceive reads.
 */
package com.mivorio.dev137436.app254372;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio29090$AudioCacheServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio29090 activity = this.radio;
    }

    Radio29090 radio;
}
