/*
 * Blinks Radio29086's current time view by flipping radio.sharedFlag on each run. run posts
 * nothing itself, so the caller must schedule every repeat.
 */
package com.mivorio.dev137436.app254372;

import android.view.View;

/**
 * Does nothing while the time view is absent.
 */
final class FrostingCallback implements Runnable {

    final Radio29086 radio;

    FrostingCallback(Radio29086 radio) {
        this.radio = radio;
    }

    // Toggles the time display on each run so it blinks.
    @Override
    public final void run() {
        if (radio.currentTimeView != null) {
            // Visibility follows the flag before it flips, so successive runs alternate between
            // visible and invisible.
            if (radio.sharedFlag) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // sharedFlag lives on the radio, so any other code that flips it shifts the blink
            // phase. While the view is null, the flag does not change.
            radio.sharedFlag = !radio.sharedFlag;
        }
    }
}
