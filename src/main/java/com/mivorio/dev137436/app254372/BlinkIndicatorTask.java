package com.mivorio.dev137436.app254372;

import android.view.View;

/**
 * Alternates the current time view between shown and hidden each time it runs.
 */
final class BlinkIndicatorTask implements Runnable {
    final Radio29097 radio;

    BlinkIndicatorTask(Radio29097 radio) {
        this.radio = radio;
    }

    public final void run() {
        if (this.radio.currentTimeView == null) {
            return;
        }
        // Alternates the visibility of the current time view so that it blinks.
        if (this.radio.currentTimeHidden) {
            this.radio.currentTimeView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the view's space, so the layout doesn't shift
            // on each blink.
            this.radio.currentTimeView.setVisibility(View.INVISIBLE);
        }
        this.radio.currentTimeHidden = !this.radio.currentTimeHidden;
    }
}
