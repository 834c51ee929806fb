/*
 * Any button click clears the activity's showingTrackInfo flag; which is ignored, so every button
 * acts the same.
 */
package com.mivorio.dev137436.app254372;

import android.content.DialogInterface;

final class ResetFlagOnClickListener implements DialogInterface.OnClickListener {
    final Radio29095 activity;

    ResetFlagOnClickListener(Radio29095 activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
