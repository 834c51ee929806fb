/*
 * Returns true only for a non-null activity that is not finishing, the whole test made before a
 * banner is inflated.
 */
package com.mivorio.dev137436.app254372;

import android.app.Activity;

/**
 * Whether a banner may be inflated into its ViewStub on this activity.
 */
final class ViewStubCheck {
    static boolean isEnabled(Activity activity) {
        return activity != null && !activity.isFinishing();
    }
}
