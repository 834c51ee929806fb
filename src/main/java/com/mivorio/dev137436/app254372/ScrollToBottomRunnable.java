/*
 * Scrolls the view to the activity's trackInfoScrollY at x 0, reading the offset when run, not
 * when built.
 */
package com.mivorio.dev137436.app254372;

import android.widget.ScrollView;

final class ScrollToBottomRunnable implements Runnable {
    final Radio29095 activity;
    final ScrollView scrollView;

    ScrollToBottomRunnable(Radio29095 activity, ScrollView sv) {
        this.activity = activity;
        scrollView = sv;
    }

    public void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
