/*
 * Flips Radio29098's time view between visible and invisible and tracks the state in
 * currentTimeHidden, so successive runs alternate.
 */
package com.mivorio.dev137436.app254372;

import android.view.View;

/**
 * Alternates the current time view between shown and hidden each time it runs.
 */
final class Radio29098BlinkIndicator implements Runnable {
    final Radio29098 radio;

    Radio29098BlinkIndicator(Radio29098 radio) {
        this.radio = radio;
    }

    public final void run() {
        // Without a time view nothing changes and currentTimeHidden isn't toggled, so the blink
        // phase resumes where it was.
        if (this.radio.timeView == null) {
            return;
        }
        // Alternates the visibility of the current time view so that it blinks.
        if (this.radio.currentTimeHidden) {
            this.radio.timeView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the view's space, so the layout doesn't shift
            // on each blink.
            this.radio.timeView.setVisibility(View.INVISIBLE);
        }
        // The flag flips after the view changes, so it always matches the view: true means the
        // view is invisible.
        this.radio.currentTimeHidden = !this.radio.currentTimeHidden;
    }
}
