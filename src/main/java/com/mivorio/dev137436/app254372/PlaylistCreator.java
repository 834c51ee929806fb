/*
 * Rebuilds Playlist objects from a Parcel through Playlist's Parcel constructor, and makes
 * null-filled Playlist arrays of the requested size.
 */
package com.mivorio.dev137436.app254372;

import android.os.Parcel;
import android.os.Parcelable;

final class PlaylistCreator implements Parcelable.Creator<Playlist> {
	
	@Override
	public final Playlist createFromParcel(Parcel source) {
		return new Playlist(source);
	}
	
	@Override
	public final Playlist[] newArray(int size) {
		return new Playlist[size];
	}
	
}
