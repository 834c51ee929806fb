/*
 * Broadcast receiver that holds a package-visible reference to the Radio29087 activity; its
 * onReceive changes no state for any intent.
 */
package com.mivorio.dev137436.app254372;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio29087$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio29087 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
