/*
 * An animation listener for one view in which only the end callback acts. It sets GONE, so the
 * view also gives up its layout space, which INVISIBLE would keep.
 */
package com.mivorio.dev137436.app254372;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the banner, or the sliding panel, once its animation has ended.
 */
final class HideAnimationListener implements Animation.AnimationListener {
    private final View view;

    HideAnimationListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // This runs on every end of the animation, so a reused animation hides the view each time
        // it finishes.
        view.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
