/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the radio activity, which
 * it holds in a field; onReceive only compares the incoming action against those two names.
 */
package com.mivorio.dev137436.app254372;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio29090$SetRingtoneReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(!"com.mivorio.dev137436.app254372.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev137436.app254372.SetRingtoneService.ERROR".equals(action);
        }
    }

    final Radio29090 radio;

    public Radio29090$SetRingtoneReceiver(Radio29090 radio) {
        super();
        this.radio = radio;
    }
}
