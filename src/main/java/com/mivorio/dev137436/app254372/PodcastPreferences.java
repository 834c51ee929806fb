/*
 * Reads the mode from private shared preferences by its constant name; a stored name that matches
 * no PlaybackMode constant makes valueOf throw IllegalArgumentException.
 */
package com.mivorio.dev137436.app254372;

import android.content.Context;

/**
 * Saved playback setting: stream the tracks (the default) or download them before playing.
 */
final class PodcastPreferences {

	static PlaybackMode getPlaybackMode(Context context) {
		return PlaybackMode.valueOf(context.getSharedPreferences("com.mivorio.dev137436.app254372.PodcastPreferences",
				Context.MODE_PRIVATE).getString("PLAYBACK_MODE", PlaybackMode.STREAM.name()));
	}

}
