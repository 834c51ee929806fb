/*
 * Returns true only for a non-null activity that is not finishing; that is the whole test made
 * before a banner may slide.
 */
package com.mivorio.dev137436.app254372;

import android.app.Activity;

/**
 * Whether a shown banner may slide off screen on this activity.
 */
final class SlideEligibility {
    static boolean isEligible(Activity activity) {
        return activity != null && !activity.isFinishing();
    }
}
