/*
 * Parcelable creator that rebuilds a CacheItem from a Parcel and allocates null-filled CacheItem
 * arrays for unparceling.
 */
package com.mivorio.dev137436.app254372;

import android.os.Parcel;
import android.os.Parcelable;

final class CacheItemCreator implements Parcelable.Creator {
    @Override
    public final CacheItem createFromParcel(Parcel source) {
        return new CacheItem(source, (byte) 0);
    }

    @Override
    public final CacheItem[] newArray(int size) {
        return new CacheItem[size];
    }
}
