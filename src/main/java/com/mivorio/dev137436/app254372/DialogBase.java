/*
 * An abstract contract with no state: an availability check, showing on a given activity with a
 * boolean result, and a dismissal hook.
 */
package com.mivorio.dev137436.app254372;

import android.app.Activity;

/**
 * A dialog that may be offered on a screen: whether it is available, showing it, and its dismissal.
 */
public abstract class DialogBase {

	protected abstract boolean isAvailable();

	protected abstract boolean showDialog(Activity activity);

	protected abstract void onDismiss();
}
