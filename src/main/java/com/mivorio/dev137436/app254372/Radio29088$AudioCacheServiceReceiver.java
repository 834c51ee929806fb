/*
 * Broadcast receiver that keeps a reference to the Radio29088 activity in owner; onReceive does
 * nothing with any broadcast.
 */
package com.mivorio.dev137436.app254372;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio29088$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio29088 owner;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
