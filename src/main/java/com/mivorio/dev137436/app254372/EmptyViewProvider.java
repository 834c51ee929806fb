/*
 * A SlidingBanner with no content. isAvailable, showSlide, bindView and showInStub all return
 * false, both ids are 0 and createView returns null, so any caller asking it to display gets a
 * refusal and no view.
 */
package com.mivorio.dev137436.app254372;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class EmptyViewProvider extends SlidingBanner {

	@Override
	protected final int getLayoutId() {
		return 0;
	}

	@Override
	protected final int getStubId() {
		return 0;
	}

	@Override
	protected final boolean isAvailable() {
		return false;
	}

	@Override
	public final boolean showSlide(Activity activity, ViewGroup container, AdPosition adPosition) {
		return false;
	}

	@Override
	public final View createView(LayoutInflater inflater) {
		return null;
	}

	@Override
	protected final boolean bindView(View view) {
		return false;
	}

	@Override
	public final boolean showInStub(Activity activity) {
		return false;
	}

}
