/*
 * Dialog button listener for Radio29096 whose only effect is lowering showingTrackInfo, so a
 * button press leaves the flag false just as a cancel does.
 */
package com.mivorio.dev137436.app254372;

import android.content.DialogInterface;

final class Radio29096ResetFlagOnClickListener implements DialogInterface.OnClickListener {
    final Radio29096 activity;

    Radio29096ResetFlagOnClickListener(Radio29096 activity) {
        this.activity = activity;
    }

    /**
     * Any button clears showingTrackInfo, and the which argument is not checked.
     */
    public void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
