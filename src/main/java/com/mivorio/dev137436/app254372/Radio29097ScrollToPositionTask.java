/*
 * Restores a ScrollView to the vertical offset Radio29097 keeps in trackInfoScrollY, reading that
 * value when it runs rather than when it is built.
 */
package com.mivorio.dev137436.app254372;

import android.widget.ScrollView;

final class Radio29097ScrollToPositionTask implements Runnable {
    final Radio29097 radio;

    final ScrollView scrollView;

    Radio29097ScrollToPositionTask(Radio29097 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    public final void run() {
        // Restores the saved vertical offset; horizontal scroll is always reset to 0.
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
