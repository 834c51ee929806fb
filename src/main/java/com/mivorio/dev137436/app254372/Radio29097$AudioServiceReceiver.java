/*
 * Keeps the Radio29097 screen in step with broadcasts from the audio service. Each action name and
 * extra key is the shared package prefix plus a suffix. Nothing happens unless the service's
 * playlist matches the screen's. A state change drives the blink, seek bar, time, title,
 * play/pause pair, list rows and a cache sync, while the other broadcasts each update one view.
 */
package com.mivorio.dev137436.app254372;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio29097$AudioServiceReceiver extends BroadcastReceiver {
	private static final String P = "com.mivorio.dev137436.app254372.";
	final Radio29097 activity;

	public Radio29097$AudioServiceReceiver(Radio29097 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Every broadcast is ignored unless the service is playing this activity's playlist.
		if (!activity.isPlayingPlaylist())
			return;
		if ((P + "broadcast.STATE_CHANGED").equals(action)) {
			PlaybackState state = PlaybackState.valueOf(intent.getStringExtra(P + "extra.STATE"));
			// The time text blinks only while paused.
			if (state == PlaybackState.Paused)
				activity.progressTask.start();
			else
				activity.stopBlinking();
			if (state == PlaybackState.Playing) {
				activity.updateProgress();
			} else if (state != PlaybackState.Paused) {
				// onStop nulls the seek bar, so after a restart it is looked up again here.
				if (activity.seekBar == null)
					activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
				activity.seekBar.setProgress(0);
				activity.setCurrentTime("0:00");
				// Preparing shows the new title; stopped blanks it unless it reads "no track".
				if (state == PlaybackState.Preparing)
					activity.setTitleText(activity.audioService.getNowPlayingText());
				else if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
					activity.setTitleText("");
			}
			// Preparing counts as playing, so the pause button shows while a track is still
			// loading.
			activity.updatePlayPauseButtons(state == PlaybackState.Preparing || state == PlaybackState.Playing);
			((BaseAdapter) activity.getListAdapter()).notifyDataSetChanged();
			// Every state change also starts a fresh cache sync, which cancels any sync still
			// running.
			activity.syncCache();
		} else if ((P + "broadcast.POSITION_CHANGED").equals(action)) {
			// A missing extra reads as 0, the start of the track; the seek bar is skipped when it
			// has not been looked up yet.
			int position = intent.getIntExtra(P + "extra.SEEK_POSITION", 0);
			if (activity.seekBar != null)
				activity.seekBar.setProgress(position);
			activity.setCurrentTime(Radio29097.formatTime(position));
		} else if ((P + "broadcast.NOW_PLAYING_TEXT_CHANGED").equals(action)) {
			// Empty text reads "no track"; while stopped the text is blanked unless it reads so.
			String text = intent.getStringExtra(P + "extra.NOW_PLAYING_TEXT");
			if (text == null || text.length() == 0)
				text = activity.getString(R.string.no_track);
			else if (activity.audioService.getState() == PlaybackState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
				text = "";
			activity.setTitleText(text);
		} else if ((P + "broadcast.ERROR").equals(action)) {
			String message = intent.getStringExtra(P + "extra.ERROR_MESSAGE");
			// A null message leaves the title as it was.
			if (message != null)
				activity.setTitleText(message);
		}
	}
}
