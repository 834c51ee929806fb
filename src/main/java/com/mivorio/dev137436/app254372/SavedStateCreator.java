/*
 * Acts as the Parcelable creator for SlidingPanel$SavedState, which the platform uses to rebuild
 * the panel's saved state from a Parcel and to allocate arrays of it.
 */
package com.mivorio.dev137436.app254372;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a SlidingPanel$SavedState from its parcel.
 */
final class SavedStateCreator implements Parcelable.Creator<SlidingPanel$SavedState> {

    @Override
    public SlidingPanel$SavedState createFromParcel(Parcel in) {
        return new SlidingPanel$SavedState(in, (byte) 0);
    }

    @Override
    public SlidingPanel$SavedState[] newArray(int size) {
        return new SlidingPanel$SavedState[size];
    }
}
