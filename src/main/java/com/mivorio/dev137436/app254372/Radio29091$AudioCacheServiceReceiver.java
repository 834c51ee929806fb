package com.mivorio.dev137436.app254372;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for cache broadcasts. onReceive ignores everything it gets.
 */
public class Radio29091$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio29091 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Cache broadcasts need no handling on this screen.
    }

}
