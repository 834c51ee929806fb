package com.mivorio.dev137436.app254372;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SlidingPanel$SavedState extends View.BaseSavedState {

	/**
	 * The member we're saving.
	 */
	int savedValue;

	/**
	 * Constructor called from {@link #CREATOR}
	 */
	private SlidingPanel$SavedState(Parcel in) {
		super(in);
		savedValue = in.readInt();	// ...and our member
	}

	SlidingPanel$SavedState(Parcel in, byte marker) {
		this(in);
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		// The write order must match the read order in the constructor: superclass state first,
		// then savedValue.
		out.writeInt(savedValue); // write our member
	}

	/**
	 * The parcel needs this special creator object.
	 */
	@SuppressWarnings("unused")
	public static final Parcelable.Creator CREATOR = new SavedStateCreator();
}
