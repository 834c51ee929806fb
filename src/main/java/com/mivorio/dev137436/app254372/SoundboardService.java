/*
 * Specialises AudioService for sound effects: it fixes the sound and stream types, its action
 * strings and the focus request, and leaves the title, position and playback callbacks empty. Each
 * start intent is dispatched by action to the inherited play, pause, skip, stop, rewind or playUrl
 * methods. When play is called while a sound is already playing, it first seeks back to the
 * beginning.
 */
package com.mivorio.dev137436.app254372;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {
	@Override
	final int getSoundType() {
		return 1;
	}

	@Override
	final int getStreamType() {
		return 2;
	}

	@Override
	protected final void onTitleChanged(final String icapTitle) {
		// do nothing
	}

	@Override
	protected final void onPositionChanged(final String positionH, final long positionM) {
		// do nothing
	}

	@Override
	public final String getPlayAction() {
		return "com.mivorio.dev137436.app254372.soundboard.action.PLAY";
	}

	@Override
	public final String getPauseAction() {
		return "com.mivorio.dev137436.app254372.soundboard.action.PAUSE";
	}

	@Override
	public final String getStopAction() {
		return "com.mivorio.dev137436.app254372.soundboard.action.STOP";
	}

	@Override
	public final String getSkipAction() {
		return "com.mivorio.dev137436.app254372.soundboard.action.SKIP";
	}

	@Override
	public final String getRewindAction() {
		return "com.mivorio.dev137436.app254372.soundboard.action.REWIND";
	}

	@Override
	final void play(Intent intent) {
		// restart the sound from the beginning if it is already playing
		if (state == PlaybackState.Playing) {
			// The seek happens only when the player allows SEEK_TO; otherwise super.play runs
			// without rewinding.
			if (player != null && player.isAllowed(PlayerCommand.SEEK_TO)) {
				player.seekTo(0);
			}
		}
		super.play(intent);
	}

	@Override
	final void updateFocus() {
		if (audioFocus != FocusState.Focused) {
			// Focus is requested only while not already held; a failed request leaves audioFocus
			// unchanged, so the next call tries again.
			if (focusHelper != null && focusHelper.requestFocus(3)) audioFocus = FocusState.Focused;
		}
	}

	@Override
	protected final void onPlaybackStopped() {
		// do nothing
	}

	@Override
	protected final void onPlaybackPaused() {
		// do nothing
	}

	@Override
	protected final void onPlaybackError() {
		// do nothing
	}

	@Override
	protected final void onPlaybackFinished() {
		// do nothing
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Each bind gets a new ServiceBinder wrapping this service.
		return new ServiceBinder(this);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// The state is set to Playing before the notification text and the player start, so the
		// notification describes the sound as playing.
		setState(PlaybackState.Playing);
		updateNotification(getCurrentTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
		startPlayer();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {
			final String action = intent.getAction();

			if ("com.mivorio.dev137436.app254372.soundboard.action.PLAY".equals(action)) {
				play(intent);
			} else if ("com.mivorio.dev137436.app254372.soundboard.action.PAUSE".equals(action)) {
				pause(true);
			} else if ("com.mivorio.dev137436.app254372.soundboard.action.SKIP".equals(action)) {
				skip();
			} else if ("com.mivorio.dev137436.app254372.soundboard.action.STOP".equals(action)) {
				stop();
			} else if ("com.mivorio.dev137436.app254372.soundboard.action.REWIND".equals(action)) {
				rewind();
			} else if ("com.mivorio.dev137436.app254372.soundboard.action.URL".equals(action)) {
				playUrl(intent);
			}
		}
		// START_NOT_STICKY means a service killed by the system is not recreated until a new
		// intent arrives.
		return START_NOT_STICKY;
	}

}
