/*
 * Each run flips the current-time view between VISIBLE and INVISIBLE and records the new state in
 * currentTimeHidden.
 */
package com.mivorio.dev137436.app254372;

import android.view.View;

final class ToggleVisibilityRunnable implements Runnable {
    final Radio29096 activity;

    ToggleVisibilityRunnable(Radio29096 activity) {
        this.activity = activity;
    }

    public void run() {
        // Without a view, the flag is left alone as well.
        if (activity.currentTimeView != null) {
            if (activity.currentTimeHidden) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the view's layout space, so nearby views do not shift.
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            activity.currentTimeHidden = !activity.currentTimeHidden;
        }
    }
}
