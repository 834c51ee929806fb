/*
 * Runnable that alternates the time view between visible and invisible, keeping its phase in the
 * activity's autoPlayEnabled field.
 */
package com.mivorio.dev137436.app254372;

import android.view.View;

final class BlinkIndicatorAlt implements Runnable {

    final Radio29088 radio;

    BlinkIndicatorAlt(Radio29088 radio) {
        this.radio = radio;
    }

    // Toggles the time display on each run so it blinks.
    @Override
    public final void run() {
        if (radio.currentTimeView != null) {
            // True shows the view and flips to false, so the next run hides it.
            if (radio.autoPlayEnabled) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            radio.autoPlayEnabled = !radio.autoPlayEnabled;
        }
    }
}
