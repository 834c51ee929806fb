/*
 * A DialogBase that never appears: it reports itself unavailable, showDialog returns false, and
 * dismissing does nothing.
 */
package com.mivorio.dev137436.app254372;

import android.app.Activity;

public final class EmptyDialog extends DialogBase {

	@Override
	protected final boolean isAvailable() {
		return false;
	}

	@Override
	protected final boolean showDialog(Activity activity) {
		return false;
	}

	@Override
	protected final void onDismiss() {
		
	}
}
