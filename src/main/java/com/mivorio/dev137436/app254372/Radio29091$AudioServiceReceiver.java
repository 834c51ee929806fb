/*
 * Turns playback broadcasts from the audio service into updates on the owning Radio29091 screen:
 * the play and pause buttons, the seek bar, the elapsed-time text and the track title. Every
 * branch is gated by isPlayingPlaylist(), so broadcasts about a playlist other than the one this
 * screen shows are ignored. A state change also refreshes the list adapter so the rows can redraw.
 * Position broadcasts move the seek bar and time text, and now-playing and error broadcasts
 * rewrite the title. The receiver reads and writes the activity's package-visible fields directly,
 * so it depends on them staying non-private.
 */
package com.mivorio.dev137436.app254372;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio29091$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * Set once in the constructor and used for every UI update, so the receiver must be registered
     * by, and unregistered with, this same activity instance.
     */
    final Radio29091 activity;

    public Radio29091$AudioServiceReceiver(Radio29091 radio29091)
    {
        super();
        activity = radio29091;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (activity.isPlayingPlaylist())
        {
            if ("com.mivorio.dev137436.app254372.broadcast.STATE_CHANGED".equals(action))
            {
                String state = intent.getStringExtra("com.mivorio.dev137436.app254372.extra.STATE");
                intent.getIntExtra("com.mivorio.dev137436.app254372.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold the exact name of a PlaybackState constant, because
                // valueOf throws on a null or unknown name.
                switch (PlaybackState.valueOf(state))
                {
                    // In Preparing the pause button shows and progress resets to 0:00 before any
                    // position broadcast arrives. The progress timer is started only in the Paused
                    // case, and each other handled state stops it and forces the time view
                    // visible.
                    case Preparing:
                        if (activity.audioService != null)
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressTimer != null && activity.timeCurrentView != null)
                        {
                            activity.progressTimer.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null)
                        {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTimeText("0:00");
                        break;
                    case Stopped:
                        // onStop clears seekBar, so a Stopped broadcast that arrives after a
                        // restart looks the view up again before resetting it.
                        if (activity.seekBar == null)
                        {
                            activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null)
                        {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTimeText("0:00");
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressTimer != null && activity.timeCurrentView != null)
                        {
                            activity.progressTimer.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // The title is blanked unless it already shows the no_track text, so that
                        // placeholder stays visible after a stop.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                            activity.setTrackTitle("");
                        break;
                    case Playing:
                        // refreshPlaybackUi reads the position from the service and schedules the
                        // one-second progress update before the buttons switch to pause.
                        activity.refreshPlaybackUi();
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressTimer != null && activity.timeCurrentView != null)
                        {
                            activity.progressTimer.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;

                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressTimer != null)
                        {
                            // Paused is the only state that starts the progress timer, and the
                            // next Preparing, Stopped or Playing broadcast stops it again.
                            activity.progressTimer.start();
                        }
                        break;

                    default:
                        break;
                }
                // Redraws the rows after any state broadcast, including a state with no case, so
                // per-row play and pause markers follow the service.
                BaseAdapter baseadapter = (BaseAdapter)activity.getListAdapter();
                if (baseadapter != null)
                {
                    baseadapter.notifyDataSetChanged();
                }
            } else
            if ("com.mivorio.dev137436.app254372.broadcast.POSITION_CHANGED".equals(action))
            {
                if (activity.seekBar != null)
                {
                    // The same position value feeds both the seek bar progress and TimeFormatter,
                    // so the seek bar's max has to use the same units as the service's positions.
                    int seekPosition = intent.getIntExtra("com.mivorio.dev137436.app254372.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setCurrentTimeText(TimeFormatter.format(seekPosition));
                } else
                {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev137436.app254372.extra.SEEK_POSITION", 0);
                    // When the seek bar is absent the time text is still updated, so the elapsed
                    // time stays correct on layouts without a seek bar.
                    activity.setCurrentTimeText(TimeFormatter.format(seekPosition));
                }
            } else
            if ("com.mivorio.dev137436.app254372.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev137436.app254372.extra.NOW_PLAYING_TEXT");
                // An empty or missing text becomes the no_track string. A real text that arrives
                // while the service is Stopped is blanked instead, unless the title already shows
                // no_track, which matches the Stopped case above.
                if (nowPlayingText == null || nowPlayingText.length() == 0)
                {
                    nowPlayingText = activity.getString(R.string.no_track);
                } else
                if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                {
                    nowPlayingText = "";
                }
                activity.setTrackTitle(nowPlayingText);
            } else
            if (!"com.mivorio.dev137436.app254372.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev137436.app254372.broadcast.ERROR".equals(action))
            {
                String errorMessage = intent.getStringExtra("com.mivorio.dev137436.app254372.extra.ERROR_MESSAGE");
                if (errorMessage != null)
                {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
