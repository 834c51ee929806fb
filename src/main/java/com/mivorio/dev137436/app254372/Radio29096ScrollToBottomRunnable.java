/*
 * Applies a saved scroll offset to a given ScrollView. trackInfoScrollY is read when the runnable
 * runs, not when it is built, so the latest saved value is used.
 */
package com.mivorio.dev137436.app254372;

import android.widget.ScrollView;

final class Radio29096ScrollToBottomRunnable implements Runnable {
    final Radio29096 activity;
    final ScrollView scrollView;

    Radio29096ScrollToBottomRunnable(Radio29096 activity, ScrollView sv) {
        this.activity = activity;
        scrollView = sv;
    }

    /**
     * Restores the saved trackInfoScrollY offset, and the horizontal offset is always set to 0.
     */
    public void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
