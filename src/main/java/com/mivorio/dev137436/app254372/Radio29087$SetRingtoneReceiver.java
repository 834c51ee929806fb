/*
 * Broadcast receiver that the activity registers in onStart for the ringtone service's
 * RINGTONE_SET and ERROR actions. It tells the two apart by action string, and neither branch
 * changes the activity or its views.
 */
package com.mivorio.dev137436.app254372;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio29087$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio29087 activity;
    
    public Radio29087$SetRingtoneReceiver(Radio29087 activity) {
        this.activity= activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action= intent.getAction();
        if ("com.mivorio.dev137436.app254372.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev137436.app254372.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
