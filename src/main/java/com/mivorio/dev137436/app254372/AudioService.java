package com.mivorio.dev137436.app254372;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays the tracks of the playlist a screen hands it, one at a time through PlayerWrapper, and
 * tells the screens what happens by broadcasts. Screens bind it and send it the actions of its
 * action getters; subclasses (SoundboardService) change the template members.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		AudioManager.OnAudioFocusChangeListener, MetadataListener {

	private static final String BROADCAST = "com.mivorio.dev137436.app254372.broadcast.";
	private static final String EXTRA = "com.mivorio.dev137436.app254372.extra.";
	private static final String CHANNEL_ID = "playback";
	private static final float DUCK_VOLUME = 0.1f;
	// A live stream's ICY title is read again this often while it plays.
	private static final long TITLE_INTERVAL_MS = 30000;

	PlaybackState state = PlaybackState.Stopped;
	PlayerWrapper player;
	FocusState audioFocus = FocusState.NoFocusNoDuck;
	AudioFocusHelper focusHelper;
	private Playlist playlist;
	private AudioItem currentItem;
	private String nowPlayingText = "";
	// Set when focus loss paused playback; a user pause, or the screen, clears it.
	private boolean autoResume;
	private Handler handler;
	private StreamMetadataTask metadataTask;
	private final Runnable titleReader = this::readStreamTitle;

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler();
		focusHelper = new AudioFocusHelper(this);
	}

	@Override
	public void onDestroy() {
		releasePlayer();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent != null ? intent.getAction() : null;
		if (getPlayAction().equals(action)) {
			play(intent);
		} else if (getPauseAction().equals(action)) {
			pause(true);
		} else if (getStopAction().equals(action)) {
			stop();
		} else if (getSkipAction().equals(action)) {
			skip();
		} else if (getRewindAction().equals(action)) {
			rewind();
		} else if ("com.mivorio.dev137436.app254372.audio.action.URL".equals(action)) {
			playUrl(intent);
		}
		return START_NOT_STICKY;
	}

	/**
	 * The PLAYER_TYPE extra of the broadcasts; the radio screens send 3 for this service.
	 */
	int getSoundType() {
		return 3;
	}

	/**
	 * The AudioManager stream the player and the focus requests use.
	 */
	int getStreamType() {
		return AudioManager.STREAM_MUSIC;
	}

	public String getPlayAction() {
		return "com.mivorio.dev137436.app254372.audio.action.PLAY";
	}

	public String getPauseAction() {
		return "com.mivorio.dev137436.app254372.audio.action.PAUSE";
	}

	public String getStopAction() {
		return "com.mivorio.dev137436.app254372.audio.action.STOP";
	}

	public String getSkipAction() {
		return "com.mivorio.dev137436.app254372.audio.action.SKIP";
	}

	public String getRewindAction() {
		return "com.mivorio.dev137436.app254372.audio.action.REWIND";
	}

	Playlist getPlaylist() {
		return playlist;
	}

	void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
	}

	/**
	 * Brings the playlist just set into step: the track playing stays its current one, and it
	 * shows the service's state.
	 */
	void updatePlaylist() {
		if (playlist != null) {
			int index = playlist.indexOf(currentItem);
			if (index != -1) {
				playlist.setCurrentIndex(index);
			}
			playlist.setPlayerState(state);
		}
	}

	PlaybackOrder getPlaybackOrder() {
		return playlist != null ? playlist.getPlaybackOrder() : PlaybackOrder.SEQUENTIAL;
	}

	void setPlaybackOrder(PlaybackOrder order) {
		if (playlist != null) {
			playlist.setPlaybackOrder(order);
		}
	}

	void setRepeatMode(RepeatMode mode) {
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
	}

	void setAutoResume(boolean autoResume) {
		this.autoResume = autoResume;
	}

	AudioItem getCurrentItem() {
		return currentItem;
	}

	String getCurrentTitle() {
		return currentItem != null ? currentItem.getTitle() : "";
	}

	String getNowPlayingText() {
		return nowPlayingText;
	}

	PlaybackState getState() {
		return state;
	}

	boolean hasCurrentTrack() {
		return currentItem != null && state != PlaybackState.Stopped;
	}

	boolean isPlaying() {
		return state == PlaybackState.Playing;
	}

	boolean isPaused() {
		return state == PlaybackState.Paused;
	}

	/**
	 * True while the track comes from the network, not from the assets or a file.
	 */
	boolean isStreaming() {
		return player != null && player.isRemoteSource();
	}

	/**
	 * Position in ms of the track playing or paused, -1 when there is none.
	 */
	int getPosition() {
		return player != null && (state == PlaybackState.Playing || state == PlaybackState.Paused)
				? player.getCurrentPosition() : -1;
	}

	/**
	 * Plays the track at the intent's TRACK_INDEX (by default the playlist's current one). The
	 * track already loaded is not loaded again: paused it resumes, playing it goes on.
	 */
	void play(Intent intent) {
		if (playlist != null) {
			int index = intent.getIntExtra(EXTRA + "TRACK_INDEX", playlist.getCurrentIndex());
			if (!playlist.isValidIndex(index)) {
				index = 0;
			}
			AudioItem item = playlist.getItem(index);
			if (state != PlaybackState.Stopped && AudioItem.isSameTrack(item, currentItem)) {
				if (state == PlaybackState.Paused) {
					resume();
				} else if (state == PlaybackState.Playing) {
					startPlayer();
				}
			} else {
				playlist.setCurrentIndex(index);
				playItem(item);
			}
		}
	}

	/**
	 * Plays the intent's data URL on its own, outside the playlist.
	 */
	void playUrl(Intent intent) {
		String url = intent.getDataString();
		if (url != null) {
			playItem(new AudioItem(url, url, "", TrackType.REMOTE));
		}
	}

	void pause(boolean stayPaused) {
		if (state == PlaybackState.Playing) {
			setState(PlaybackState.Paused);
			if (player.isPlaying()) {
				player.pause();
			}
			autoResume = !stayPaused;
			int position = getPosition();
			onPositionChanged(TimeFormatter.format(position), position);
			onPlaybackPaused();
		}
	}

	void skip() {
		if (playlist != null) {
			playlist.moveToNext(AdvanceMode.MANUAL);
			playItem(playlist.getCurrentItem());
		}
	}

	void rewind() {
		if (playlist != null) {
			playlist.moveToPrevious();
			playItem(playlist.getCurrentItem());
		}
	}

	/**
	 * Playback ends; the player is kept for the next track.
	 */
	void stop() {
		if (state != PlaybackState.Stopped) {
			setState(PlaybackState.Stopped);
			stopReadingTitle();
			if (player != null) {
				player.reset();
			}
			if (focusHelper != null) {
				focusHelper.abandonFocus();
			}
			audioFocus = FocusState.NoFocusNoDuck;
			stopForeground(true);
			onPositionChanged(TimeFormatter.format(0), 0);
			onPlaybackStopped();
		}
	}

	/**
	 * Stops and frees the player, e.g. before the current track's cached file is removed.
	 */
	void releasePlayer() {
		stop();
		if (player != null) {
			player.release();
			player = null;
		}
	}

	/**
	 * Where a track that is not an asset is read from. Hook for the audio cache: a cached track is
	 * to be read from the cache's file path of its uri instead.
	 */
	String getSourcePath(AudioItem item) {
		return item.getUri();
	}

	/**
	 * Loads a track and prepares it; onPrepared starts it. No track (past the playlist's end)
	 * stops playback.
	 */
	private void playItem(AudioItem item) {
		if (item == null) {
			stop();
			return;
		}
		stopReadingTitle();
		updateFocus();
		currentItem = item;
		if (player == null) {
			player = new PlayerWrapper();
			player.setOnPreparedListener(this);
			player.setOnCompletionListener(this);
			player.setOnErrorListener(this);
		} else {
			player.reset();
		}
		setNowPlayingText(item.getTitle());
		send(new Intent(BROADCAST + "TRACK_CHANGED"));
		setState(PlaybackState.Preparing);
		try {
			if (item.isAsset()) {
				String folder = playlist.getFolder();
				AssetFileDescriptor fd = getAssets().openFd(folder.length() > 0 ? folder + "/" + item.getUri() : item.getUri());
				player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				fd.close();
			} else {
				player.setDataSource(getSourcePath(item));
			}
			player.setAudioStreamType(getStreamType());
			player.prepareAsync();
		} catch (IOException | IllegalArgumentException e) {
			onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		}
	}

	private void resume() {
		updateFocus();
		setState(PlaybackState.Playing);
		showPlaying();
		startPlayer();
	}

	private void showPlaying() {
		updateNotification(nowPlayingText + " (" + getString(R.string.audio_notification_playing) + ")");
	}

	/**
	 * Starts or goes on playing at the volume the audio focus allows; without focus it waits for
	 * focus to come back.
	 */
	void startPlayer() {
		if (player != null && audioFocus != FocusState.NoFocusNoDuck) {
			float volume = audioFocus == FocusState.Focused ? 1.0f : DUCK_VOLUME;
			player.setVolume(volume, volume);
			if (!player.isPlaying()) {
				player.start();
			}
		}
	}

	void updateFocus() {
		if (audioFocus != FocusState.Focused && focusHelper != null && focusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN)) {
			audioFocus = FocusState.Focused;
		}
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
			audioFocus = FocusState.Focused;
			if (state == PlaybackState.Paused && autoResume) {
				resume();
			} else if (state == PlaybackState.Playing) {
				startPlayer();
			}
		} else {
			audioFocus = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK ? FocusState.NoFocusCanDuck : FocusState.NoFocusNoDuck;
			if (state == PlaybackState.Playing) {
				if (audioFocus == FocusState.NoFocusCanDuck) {
					startPlayer();
				} else {
					// Only a transient loss resumes by itself when focus comes back.
					pause(focusChange == AudioManager.AUDIOFOCUS_LOSS);
				}
			}
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		setState(PlaybackState.Playing);
		showPlaying();
		startPlayer();
		if (currentItem.getStreamType().isLiveStream()) {
			readStreamTitle();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		onPlaybackFinished();
	}

	/**
	 * The ERROR broadcast follows the hook, so a screen shows the message after the Stopped state.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		onPlaybackError();
		send(new Intent(BROADCAST + "ERROR").putExtra(EXTRA + "ERROR_MESSAGE", getString(R.string.audio_error_playing, getCurrentTitle())));
		return true;
	}

	private void readStreamTitle() {
		metadataTask = new StreamMetadataTask(this, 15000);
		metadataTask.execute((Object[]) new String[] { currentItem.getUri() });
	}

	private void stopReadingTitle() {
		handler.removeCallbacks(titleReader);
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
	}

	/**
	 * A stream without a title is not asked again.
	 */
	@Override
	public void onMetadata(String title, String stationName) {
		if (title.length() > 0) {
			onTitleChanged(title);
			handler.postDelayed(titleReader, TITLE_INTERVAL_MS);
		}
	}

	protected void onTitleChanged(String icyTitle) {
		setNowPlayingText(getCurrentTitle() + ": " + icyTitle);
		showPlaying();
	}

	protected void onPositionChanged(String positionText, long positionMs) {
		send(new Intent(BROADCAST + "POSITION_CHANGED").putExtra(EXTRA + "SEEK_POSITION", (int) positionMs));
	}

	protected void onPlaybackStopped() {
		stopSelf();
	}

	protected void onPlaybackPaused() {
		updateNotification(nowPlayingText + " (" + getString(R.string.audio_notification_paused) + ")");
	}

	protected void onPlaybackError() {
		stop();
	}

	/**
	 * At a track's end the playlist moves on by its repeat mode and order; a URL played on its own
	 * just ends.
	 */
	protected void onPlaybackFinished() {
		AudioItem next = null;
		if (playlist != null && AudioItem.isSameTrack(playlist.getCurrentItem(), currentItem)) {
			playlist.moveToNext(AdvanceMode.AUTOMATIC);
			next = playlist.getCurrentItem();
		}
		playItem(next);
	}

	void setState(PlaybackState state) {
		this.state = state;
		if (playlist != null) {
			playlist.setPlayerState(state);
		}
		send(new Intent(BROADCAST + "STATE_CHANGED").putExtra(EXTRA + "STATE", state.name()));
	}

	private void setNowPlayingText(String text) {
		nowPlayingText = text;
		send(new Intent(BROADCAST + "NOW_PLAYING_TEXT_CHANGED").putExtra(EXTRA + "NOW_PLAYING_TEXT", text));
	}

	private void send(Intent intent) {
		sendBroadcast(intent.setPackage(getPackageName()).putExtra(EXTRA + "PLAYER_TYPE", getSoundType()));
	}

	/**
	 * Shows the text in the ongoing notification that keeps the service in the foreground.
	 */
	void updateNotification(String text) {
		Notification.Builder builder = new Notification.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher_icon)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(text)
				.setOngoing(true);
		if (Build.VERSION.SDK_INT >= 26) {
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
					new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
			builder.setChannelId(CHANNEL_ID);
		}
		startForeground(1, builder.build());
	}

}
