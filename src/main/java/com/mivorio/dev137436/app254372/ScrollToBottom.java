/*
 * Scrolls Radio29088's track info ScrollView. trackInfoScrollY is read when the task runs rather
 * than when it is built, so the most recently saved offset is used.
 */
package com.mivorio.dev137436.app254372;

import android.widget.ScrollView;

/**
 * Scrolls the given view back to radio.trackInfoScrollY; the x offset is always 0.
 */
final class ScrollToBottom implements Runnable {

    final Radio29088 radio;
    final ScrollView scrollView;

    ScrollToBottom(Radio29088 radio, ScrollView view) {
        this.radio = radio;
        this.scrollView = view;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
