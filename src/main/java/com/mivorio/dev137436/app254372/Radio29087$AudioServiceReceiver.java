/*
 * Turns the audio service's broadcasts into updates of the Radio29087 screen. State changes switch
 * the play/pause buttons, the seek bar, the time text and the progressUpdater task. Position
 * broadcasts move the seek bar, text broadcasts set the title line, and error broadcasts show
 * their message there. The activity creates and registers the receiver in onStart and unregisters
 * it in onStop, so it only runs between those calls. Every broadcast is dropped unless the
 * service's playlist matches the activity's, so a service busy with another list does not repaint
 * this screen.
 */
package com.mivorio.dev137436.app254372;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio29087$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose package-visible fields (audioService, seekBar, currentTimeView,
     * progressUpdater, statusText) this receiver reads and writes directly.
     */
    final Radio29087 activity;

    public Radio29087$AudioServiceReceiver(Radio29087 activity) {
        this.activity= activity;
    }

    /**
     * Maps the STATE extra to a PlaybackState constant by exact name. A missing extra, or a name
     * with no matching constant, yields null, and the caller then ignores the broadcast; for
     * example "Paused" gives Paused, while "paused" gives null because valueOf is case-sensitive.
     */
    private static PlaybackState parseState(String name) {
        if (name==null) {
            return null;
        }
        try {
            return PlaybackState.valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action= intent.getAction();

        // isPlayingThisPlaylist is true whenever the service's playlist matches the activity's,
        // whether the service is playing, paused or stopped.
        if (activity.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev137436.app254372.broadcast.STATE_CHANGED".equals(action)) {
                String extra= intent.getStringExtra("com.mivorio.dev137436.app254372.extra.STATE");
                intent.getIntExtra("com.mivorio.dev137436.app254372.extra.PLAYER_TYPE", 0);
                PlaybackState newState= parseState(extra);
                // An unknown state returns before the adapter refresh below, so list rows keep
                // their previous look.
                if (newState==null) {
                    return;
                }
                switch (newState) {
                    case Preparing: {
                        // While preparing, the title comes from the service's now-playing text,
                        // and the pause button is shown before playback actually starts.
                        if (activity.audioService!=null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);

                        // Every state except Paused stops the updater and makes the time view
                        // visible; only Paused starts the updater.
                        if (activity.progressUpdater!=null&&activity.currentTimeView!=null) {
                            activity.progressUpdater.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar!=null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTimeText("0:00");
                        break;
                    }
                    case Stopped:
                        // The seek bar is looked up again here because onStop sets the field to
                        // null and onStart does not restore it.
                        if (activity.seekBar==null) {
                            activity.seekBar= (SeekBar)activity.findViewById(com.mivorio.dev137436.app254372.R.id.seekbar);
                        }
                        if (activity.seekBar!=null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTimeText("0:00");
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressUpdater!=null&&activity.currentTimeView!=null) {
                            activity.progressUpdater.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // The title is cleared only when it does not already show the no-track
                        // message, so that message survives a stop.
                        if (activity.statusText!=null&&!activity.statusText.equals(activity.getString(R.string.no_track))){
                            activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // refreshPlaybackUi rewrites the time text, and may post the per-second
                        // progress runnable, before the buttons switch to pause.
                        activity.refreshPlaybackUi();
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressUpdater!=null&&activity.currentTimeView!=null) {
                            activity.progressUpdater.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressUpdater!=null) {
                            activity.progressUpdater.start();
                        }
                        break;
                    default:
                        break;
                }
                // Row views depend on the service state, so the list is redrawn after each
                // recognised state change; the cast assumes the activity's adapter extends
                // BaseAdapter.
                BaseAdapter adapter= (BaseAdapter)activity.getListAdapter();
                if (adapter!=null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev137436.app254372.broadcast.POSITION_CHANGED".equals(action)) {
                // The position extra defaults to 0, so a broadcast without it resets the display
                // to the start. The same value drives the seek bar and the formatted time text,
                // and only the text is updated when no seek bar is bound.
                if (activity.seekBar!=null) {
                    int time= intent.getIntExtra("com.mivorio.dev137436.app254372.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(time);
                    activity.setCurrentTimeText(TimeFormatter.format(time));
                } else {
                    int time= intent.getIntExtra("com.mivorio.dev137436.app254372.extra.SEEK_POSITION", 0);
                    activity.setCurrentTimeText(TimeFormatter.format(time));
                }
            } else if ("com.mivorio.dev137436.app254372.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String title= intent.getStringExtra("com.mivorio.dev137436.app254372.extra.NOW_PLAYING_TEXT");
                // A null or empty text shows the no-track message instead of a blank title.
                if (title==null||title.length()==0) {
                    title= activity.getString(R.string.no_track);
                } else {
                    // While the service is stopped and the title shows anything other than the
                    // no-track message, the new text is replaced by an empty title, matching the
                    // Stopped branch above.
                    if (activity.audioService!=null&&activity.audioService.getState()==PlaybackState.Stopped
                        &&activity.statusText!=null&&!activity.statusText.equals(activity.getString(R.string.no_track))){
                        title= "";
                    }
                }
                activity.setTrackTitle(title);
            } else if ("com.mivorio.dev137436.app254372.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev137436.app254372.broadcast.ERROR".equals(action)) {
                String error= intent.getStringExtra("com.mivorio.dev137436.app254372.extra.ERROR_MESSAGE");
                // A missing message leaves the current title unchanged.
                if (error!=null) {
                    activity.setTrackTitle(error);
                }
            }
        }
    }
}
