/*
 * Receives the set-ringtone service's RINGTONE_SET and ERROR broadcasts for the Radio29088
 * activity, which registers it in onStart and removes it in onStop; both actions are matched but
 * have no effect.
 */
package com.mivorio.dev137436.app254372;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio29088$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio29088 owner;

    public Radio29088$SetRingtoneReceiver(Radio29088 activity) {
        owner = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev137436.app254372.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev137436.app254372.SetRingtoneService.ERROR".equals(action)) {
		}
    }
}
