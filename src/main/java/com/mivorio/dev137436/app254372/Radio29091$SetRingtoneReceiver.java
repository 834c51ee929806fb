/*
 * Receives the RINGTONE_SET and ERROR results that SetRingtoneService broadcasts to Radio29091;
 * onReceive only compares the action string, so neither result changes any state or shows a
 * message.
 */
package com.mivorio.dev137436.app254372;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio29091$SetRingtoneReceiver extends BroadcastReceiver
{
    final Radio29091 activity;

    public Radio29091$SetRingtoneReceiver(Radio29091 radio)
    {
        super();
        activity = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        boolean flag = "com.mivorio.dev137436.app254372.SetRingtoneService.RINGTONE_SET".equals(action);
        if (!flag) {
            "com.mivorio.dev137436.app254372.SetRingtoneService.ERROR".equals(action);
        }
    }
}
