/*
 * Pairs a view with its slide animation so the start can be posted for later. run only calls
 * startAnimation, so any listener must already be set on the animation.
 */
package com.mivorio.dev137436.app254372;

import android.view.View;
import android.view.animation.Animation;

/**
 * Starts the banner's slide animation when the delay has passed.
 */
final class DelayedSlideRunnable implements Runnable {
    private final View view;
    private final Animation animation;

    DelayedSlideRunnable(View view, Animation animation) {
        this.view = view;
        this.animation = animation;
    }

    @Override
    public void run() {
        view.startAnimation(animation);
    }
}
