/*
 * Parcelable cache record whose fields are set once, either from a CacheItemBuilder or from a
 * Parcel through CacheItemCreator; empty() hands out one shared instance whose kind is NONE.
 */
package com.mivorio.dev137436.app254372;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One cache record, immutable: the map replaces it through CacheItemBuilder. kind is the state,
 * pinned whether the file is downloaded, position the download progress, title the file path.
 */
final class CacheItem implements Parcelable {
    public static final Parcelable.Creator<CacheItem> CREATOR = new CacheItemCreator();
    private static final CacheItem EMPTY;

    static {
        // Only kind is assigned, so the other fields of EMPTY keep whatever CacheItemBuilder
        // leaves in them.
        CacheItemBuilder builder = new CacheItemBuilder();
        builder.kind = CacheState.NONE;
        EMPTY = builder.build();
    }

    final CacheState kind;
    final boolean pinned;
    final int position;
    final String title;

    CacheItem(CacheItemBuilder builder, byte unused) {
        kind = builder.kind;
        pinned = builder.pinned;
        position = builder.position;
        title = builder.title;
    }

    CacheItem(Parcel in, byte unused) {
        // Fields are read in the order writeToParcel writes them; an unknown kind name makes
        // valueOf throw IllegalArgumentException.
        kind = CacheState.valueOf(in.readString());
        pinned = in.readInt() != 0;
        position = in.readInt();
        title = in.readString();
    }

    static CacheItem empty() {
        return EMPTY;
    }

    final CacheState getState() {
        return kind;
    }

    final boolean isDownloaded() {
        return pinned;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // kind travels by name, so reordering CacheState constants is harmless, but renaming one
        // breaks reading a parcel that holds the old name.
        out.writeString(kind.name());
        out.writeInt(pinned ? 1 : 0);
        out.writeInt(position);
        out.writeString(title);
    }
}
