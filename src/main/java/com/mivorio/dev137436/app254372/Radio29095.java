/*
 * Runs the list screen for one playlist. The playlist is built straight from resource arrays, or,
 * when its track types allow expansion, loaded from or expanded into a saved JSON file by a
 * playlist manager service. Playback goes through a bound AudioService: taps and controls send
 * start-service intents, and results come back through the three receivers, which call the
 * package-visible methods here. The shown playlist and the service's playlist are separate
 * objects, kept in step through matches and setPlaylist, and isPlayingPlaylist gates most display
 * updates. Menus and dialogs cover sharing, sound setting, cache downloads and a track-info lookup
 * that runs as a background task behind a progress dialog.
 */
package com.mivorio.dev137436.app254372;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

/**
 * List screen for one radio playlist, a sibling of Radio29094 and Radio29096. onStart binds
 * AudioService and AudioCacheService and registers three receivers; onStop undoes each of them.
 */
public class Radio29095 extends SherlockListActivity implements View.OnClickListener {
	private static final String P = "com.mivorio.dev137436.app254372.";
	private static final String MANAGER = P + "Radio29095.PlaylistManager.";
	private static final String EXTRA = P + "PlaylistManager.extra.";
	/**
	 * Every manager intent carries this name, so load, save and expand all work on the same file.
	 */
	private static final String PLAYLIST_FILE = "Radio29095_playlist.json";
	/**
	 * This path is handed to every PlaylistBuilder this screen creates.
	 */
	private static final String PLAYLIST_PATH = "Radio29095/radio_playlist_254372_137436_29095";
	/**
	 * One day is 24*60*60*1000 = 86,400,000 ms, the age limit passed when loading the saved
	 * playlist.
	 */
	private static final long DAY_MILLISECS = 24 * 60 * 60 * 1000;

	/**
	 * This is null after onDestroy and whenever no connection has set it, so most callers test it
	 * first.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	/**
	 * This is the playlist shown in the list. It may stay null until the manager replies.
	 */
	Playlist playlist;
	/**
	 * It is cleared in onStop, and onStart binds only when neither this flag nor bindRequested is
	 * set.
	 */
	boolean serviceBound;
	// True while the cache service is bound.
	boolean playerReady;
	/**
	 * It is set as soon as bindService is called, so a repeated onStart does not bind twice. It
	 * also tells onStop that there is something to unbind.
	 */
	private boolean bindRequested;
	private final ServiceConnection audioConnection = new PlayerServiceConnection(this);
	private final ServiceConnection cacheConnection = new Radio29095CacheConnection(this);
	private Radio29095$AudioServiceReceiver audioServiceReceiver;
	private Radio29095$SetRingtoneReceiver ringtoneReceiver;
	private Radio29095$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Only one sync task is kept; syncCache cancels the previous one before replacing it.
	 */
	private Radio29095CacheSyncTask syncTask;

	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView trackTitleView;
	/**
	 * This is the last text given to setTitleText. It is kept even when no view exists, so the
	 * receiver can compare it with the no-track string.
	 */
	String statusText;
	/**
	 * updateNowPlaying posts this on the time view with a one-second delay while the service
	 * plays.
	 */
	Runnable positionUpdater = new Radio29095PositionRunnable(this);
	// Blink phase of the time text while paused.
	boolean currentTimeHidden;
	RepeatingTask blinkTask = new RepeatingTask(new Radio29095BlinkRunnable(this));

	/**
	 * This is the running track-info task, stored so that onDestroy can cancel it.
	 */
	TrackInfoTask pendingTrackInfoTask;
	/**
	 * This is the item dialog 3 fetches info for, and it is null when no fetch is pending. It is
	 * saved with the instance state, so a recreated screen still knows which lookup was pending.
	 */
	AudioItem gettingTrackInfo;
	boolean showingTrackInfo;
	/**
	 * These fetched fields are what dialog 2 shows. They are saved and restored with the instance
	 * state.
	 */
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * This is the info dialog's scroll offset, read from the view on save only while the dialog is
	 * shown.
	 */
	int trackInfoScrollY;
	private View trackInfoView;
	private final Handler handler = new Handler();

	/**
	 * This is the screen's position in the action bar navigation list, and it stays -1 until
	 * onCreate.
	 */
	private int navIndex = -1;
	/**
	 * It decides between loading through the manager and building the playlist directly from the
	 * arrays.
	 */
	private boolean playlistExpandable;
	/**
	 * It is null until the menu exists, and it stays null when the playlist cannot be expanded.
	 */
	private MenuItem refreshItem;
	/**
	 * It records a progress request made before the menu existed, so onCreateOptionsMenu can show
	 * it later.
	 */
	private boolean progressPending;
	/**
	 * These flags choose which context-menu entries are offered; as set here, only sharing is on.
	 */
	private boolean canSetRingtone = false;
	private boolean canSetNotificationSound = false;
	private boolean canSetAlarmSound = false;
	private boolean canShare = true;

	/**
	 * Every adopted playlist is reset to this order.
	 */
	static PlaybackOrder getDefaultPlaybackMode() {
		return PlaybackOrder.SEQUENTIAL;
	}

	/**
	 * With the reference gone, isCached reports false for every uri.
	 */
	static void clearCacheReference(Radio29095 radio) {
		radio.audioCacheService = null;
	}

	// Nothing outside the activity to reset; the helpers call it before reading the position.
	static void resetPlaybackView() {
	}

	/**
	 * This is used when a freshly loaded playlist turns out to be paused in the service.
	 */
	static void showPausedState(Radio29095 radio) {
		radio.blinkTask.start();
	}

	// A new track-info dialog starts at the top.
	static void updateNowPlayingFor(Radio29095 radio) {
		radio.trackInfoScrollY = 0;
	}

	static String formatTime(int ms) {
		return TimeFormatter.format(ms);
	}

	// The track-info request is over: no item is pending any more.
	void updateTrackInfoDisplay() {
		gettingTrackInfo = null;
	}

	/**
	 * It is true only when the cache service is bound, the uri is non-empty and a file exists at
	 * the service's path. A null or empty uri returns false without asking the service.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * This gates almost every display update. It is false without a service or a playlist;
	 * otherwise matches against the service's playlist decides.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * The view is looked up once and then reused; if the layout has no such id, the text is simply
	 * not shown.
	 */
	void setTimeText(String text) {
		if (timeCurrentView == null)
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		if (timeCurrentView != null)
			timeCurrentView.setText(text);
	}

	/**
	 * statusText is updated even when no title view is found.
	 */
	void setTitleText(String text) {
		statusText = text;
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(text);
	}

	// Pause is shown only while the service plays this playlist, play otherwise.
	void updatePlayPauseButtons(boolean playing) {
		boolean pause = playing && isPlayingPlaylist();
		findViewById(R.id.play).setVisibility(pause ? View.GONE : View.VISIBLE);
		findViewById(R.id.pause).setVisibility(pause ? View.VISIBLE : View.GONE);
	}

	// Ends the paused blink with the time text shown.
	void stopBlinking() {
		blinkTask.stop();
		if (timeCurrentView != null)
			timeCurrentView.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the service's title and position while it plays this playlist; while playing the
	 * position is read again every second.
	 */
	final void updateNowPlaying() {
		if (isPlayingPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				// The title is written only when the view has not been looked up yet, which is the
				// case after onStop or playTrack clear it. Otherwise the broadcasts keep the title
				// current.
				if (trackTitleView == null)
					setTitleText(audioService.getNowPlayingText());
				int time = audioService.getPosition();
				// A position of -1 is shown as the start, 0:00.
				setTimeText(time != -1 ? formatTime(time) : "0:00");
				// The runnable is posted on the time view, so nothing is scheduled while that view
				// is missing.
				if (audioService.isPlaying() && timeCurrentView != null)
					timeCurrentView.postDelayed(positionUpdater, 1000);
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	void showRefreshProgress() {
		if (refreshItem != null)
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
		// Without a menu item the request stays pending. A later call made after the item exists
		// clears the flag again.
		progressPending = refreshItem == null;
	}

	void hideRefreshProgress() {
		if (refreshItem != null)
			refreshItem.setActionView(null);
		progressPending = false;
	}

	private Intent managerIntent(String action) {
		// The action name is MANAGER + "action." + the verb, for example "LOAD".
		return new Intent(MANAGER + "action." + action, null, this, Radio29095_PlaylistManager.class).putExtra(EXTRA + "FILENAME", PLAYLIST_FILE);
	}

	// The answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
	private void loadPlaylist(long maxAge) {
		startService(managerIntent("LOAD").putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge));
	}

	void savePlaylist() {
		// The whole playlist travels as an extra, and the manager writes it to PLAYLIST_FILE.
		startService(managerIntent("SAVE").putExtra(EXTRA + "PLAYLIST", playlist));
	}

	private PlaylistBuilder playlistBuilder() {
		// Both the expanded and the directly built playlist start from these settings: automatic
		// expansion, the default order and repeat off.
		return new PlaylistBuilder(this).setPath(PLAYLIST_PATH).setExpandMode(ExpandMode.AUTOMATIC).setPlaybackOrder(getDefaultPlaybackMode()).setRepeatMode(RepeatMode.OFF);
	}

	// The manager fills an empty playlist from the track arrays, expands it and saves it.
	void expandPlaylist() {
		startService(managerIntent("EXPAND").putExtra(EXTRA + "PLAYLIST", playlistBuilder().build())
				.putExtra(EXTRA + "FILES_RES_ID", R.array.Radio29095_track_files)
				.putExtra(EXTRA + "TITLES_RES_ID", R.array.Radio29095_track_titles)
				.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Radio29095_track_descriptions)
				.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Radio29095_track_types)
				.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true));
		// Progress stays visible until PLAYLIST_EXPANDED arrives, or an ERROR whose status is
		// ERROR_EXPANDING.
		showRefreshProgress();
	}

	/**
	 * Takes a loaded or expanded playlist with repeat off and the default order and shows it. The
	 * service gets it when it has none or plays the same list; then the track it plays stays
	 * current.
	 */
	void adoptPlaylist(Playlist loaded) {
		loaded.setRepeatMode(RepeatMode.OFF);
		loaded.setPlaybackOrder(getDefaultPlaybackMode());
		playlist = loaded;
		if (audioService != null) {
			Playlist current = audioService.getPlaylist();
			// A service already playing a different playlist keeps it, so playback of an unrelated
			// list continues undisturbed.
			if (current == null || current.matches(loaded)) {
				audioService.setPlaylist(loaded);
				audioService.updatePlaylist();
			}
		}
		bindListAdapter();
	}

	// Creates the adapter once, then swaps the playlist in, at the list position saved on pause.
	void bindListAdapter() {
		if (getListAdapter() == null)
			setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio29095));
		else
			((PlaylistAdapter) getListAdapter()).setPlaylist(playlist);
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		// This restores what saveListPosition stored; the first time, both values default to 0.
		getListView().setSelectionFromTop(prefs.getInt("listIndex", 0), prefs.getInt("listTop", 0));
	}

	private void saveListPosition() {
		// Saving the first child's top offset lets the scroll be restored to the pixel; an empty
		// list stores 0.
		View first = getListView().getChildAt(0);
		SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit().putInt("listIndex", getListView().getFirstVisiblePosition()).putInt("listTop", first == null ? 0 : first.getTop());
		// The player state and current index are stored only when a playlist exists.
		if (playlist != null)
			editor.putString("playerState", playlist.getPlayerState().name()).putInt("currentTrack", playlist.getCurrentIndex());
		// commit writes synchronously, so the values are on disk before onPause returns.
		editor.commit();
	}

	// Brings the playlist's cache entries in line with storage and playback.
	void syncCache() {
		// The previous sync is cancelled so that only the latest one keeps running. The new task
		// gets this activity through its field before execute.
		if (syncTask != null)
			syncTask.cancel(true);
		syncTask = new Radio29095CacheSyncTask();
		syncTask.activity = this;
		syncTask.execute();
	}

	private void startAudio(String action, int index) {
		// An explicit intent sends the action to the service's own class. A negative index leaves
		// out the track and player-type extras, which is how pause, stop, skip and rewind are
		// sent.
		Intent intent = new Intent(action, null, this, audioService.getClass());
		if (index >= 0)
			intent.putExtra(P + "extra.TRACK_INDEX", index).putExtra(P + "extra.PLAYER_TYPE", 3);
		startService(intent);
	}

	// The playlist is handed to the service, which plays the track at index.
	private void playTrack(int index) {
		if (playlist != null)
			playlist.setCurrentIndex(index);
		// Nothing plays without a service or when the adapter has no item at that index, but the
		// playlist's current index has already moved.
		if (audioService != null && getListAdapter().getItem(index) != null) {
			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
			audioService.setAutoResume(false);
			startAudio(audioService.getPlayAction(), index);
			// Clearing the view reference makes updateNowPlaying write the new track's title.
			trackTitleView = null;
			updateNowPlaying();
		}
	}

	private void setPlaybackOrder(PlaybackOrder order) {
		if (playlist != null)
			playlist.setPlaybackOrder(order);
		if (audioService != null)
			audioService.setPlaybackOrder(order);
		// The order is stored by enum name under PLAYLIST_MODE in the shared AudioActivity
		// preferences, not in this activity's own preferences.
		getSharedPreferences(P + "AudioActivity", MODE_PRIVATE).edit().putString("PLAYLIST_MODE", order.name()).commit();
	}

	private void setRepeatMode(RepeatMode mode, int toast) {
		if (audioService != null)
			audioService.setRepeatMode(mode);
		if (playlist != null)
			playlist.setRepeatMode(mode);
		getSharedPreferences(P + "AudioActivity", MODE_PRIVATE).edit().putString("REPEAT_MODE", mode.name()).commit();
		// A toast id of 0 means no toast, which the options menu uses.
		if (toast != 0)
			Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
	}

	/**
	 * "Title (album, artist, year)", empty parts left out, plus the uri of a shareable item; the
	 * uri alone when there is no title.
	 */
	private String describeItem(AudioItem item) {
		// A title of length 0 falls back to the uri alone, wrapped in the listening_to string.
		String text = item.getTitle();
		if (text.length() == 0)
			return getString(R.string.listening_to, item.getUri());
		String details = "";
		// For example, an empty album, artist Band and year 1999 give details "Band, 1999" and
		// text "Song (Band, 1999)".
		for (String part : new String[] { item.getAlbum(), item.getArtist(), item.getYear() })
			if (part.length() > 0)
				details += (details.length() > 0 ? ", " : "") + part;
		if (details.length() > 0)
			text += " (" + details + ")";
		if (item.hasShareableUri())
			text += " " + item.getUri();
		return getString(R.string.listening_to, text);
	}

	// The service's now-playing text, else the current item, else this screen's title.
	private Intent buildShareIntent() {
		// If the service has a track but its text is empty or reads "no track", the text is only
		// the shareable uri, or it stays empty and the title fallback applies.
		String text = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String playing = audioService.getNowPlayingText();
			if (playing.length() > 0 && !playing.equals(getString(R.string.no_track)))
				text = getString(R.string.listening_to, playing);
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.hasShareableUri())
				text += (text.length() > 0 ? " " : "") + item.getUri();
		} else if (playlist != null && playlist.getCurrentItem() != null) {
			text = describeItem(playlist.getCurrentItem());
		}
		// With nothing playing or current, the share names this screen's navigation title.
		if (text.length() == 0)
			text = getString(R.string.listening_to, ActionBarHelper.titleAt(this, navIndex));
		return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
	}

	private String soundTypeLabel(int type) {
		// Any type other than ringtone or notification is labelled as an alarm sound.
		return getString(type == RingtoneManager.TYPE_RINGTONE ? R.string.ringtone : type == RingtoneManager.TYPE_NOTIFICATION ? R.string.notification_sound : R.string.alarm_sound);
	}

	/**
	 * Storage must be mounted and a live stream is refused; only a ringtone needs a phone. The
	 * sound is set by SetRingtoneService.
	 */
	private void setAsSound(int position, int type) {
		AudioItem item = playlist != null ? playlist.getItem(position) : null;
		// The telephony manager is consulted only for a ringtone, and a null manager lets the
		// request through.
		TelephonyManager phone = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, soundTypeLabel(type)), Toast.LENGTH_LONG).show();
		else if (item == null)
			Toast.makeText(this, playlist == null ? R.string.error_no_playlist : R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		else if (item.getStreamType().isLiveStream())
			Toast.makeText(this, getString(R.string.unable_to_set_live_stream, soundTypeLabel(type)), Toast.LENGTH_LONG).show();
		else if (type == RingtoneManager.TYPE_RINGTONE && phone != null && phone.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
			Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
		else
			startService(new Intent(this, SetRingtoneService.class).putExtra(P + "SetRingtoneService.AUDIO_ITEM", item)
					.putExtra(P + "SetRingtoneService.AUDIO_FOLDER", playlist.getFolder()).putExtra(P + "SetRingtoneService.RINGTONE_TYPE", type));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		// The stub must get its layout before it is inflated, because the control ids wired below
		// exist only after inflate.
		stub.setLayoutResource(R.layout.radio_controls);
		stub.inflate();
		for (int id : new int[] { R.id.play, R.id.pause, R.id.stop, R.id.prev, R.id.next, R.id.indicator_shuffle_box, R.id.indicator_repeat_box })
			findViewById(id).setOnClickListener(this);
		navIndex = ActionBarHelper.indexOfCurrentActivity(this);
		ActionBarHelper.configureHomeButton(getSupportActionBar(), false);
		ActionBarHelper.setupNavigationList(getSupportActionBar(), navIndex);
		registerForContextMenu(getListView());
		// About 50% dark grey behind the controls.
		findViewById(R.id.background_frosting).setBackgroundColor(0x7F333333);
		// Restoring the track-info state lets an open info dialog or a pending lookup survive
		// recreation.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			gettingTrackInfo = savedInstanceState.getParcelable("GettingTrackInfo");
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY");
		}
		playlistExpandable = Playlist.isExpandable(this, R.array.Radio29095_track_types, R.array.Radio29095_track_files);
		// A request already running answers through the receiver registered in onStart.
		if (Radio29095_PlaylistManager.isLoadingOrExpanding(this)) {
			if (Radio29095_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		} else if (playlistExpandable) {
			// Older than a day it is expanded again, except while track info is shown or fetched.
			loadPlaylist(showingTrackInfo || gettingTrackInfo != null ? 0 : DAY_MILLISECS);
		} else {
			// When the playlist is not expandable, it is built straight from the four track arrays
			// and shown without the manager.
			playlist = playlistBuilder().setTrackResources(this, R.array.Radio29095_track_files, R.array.Radio29095_track_titles, R.array.Radio29095_track_descriptions, R.array.Radio29095_track_types).build();
			bindListAdapter();
		}
		// Hardware volume keys adjust music volume while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		ActionBarHelper.selectNavigationItem(getSupportActionBar(), navIndex);
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			// BIND_AUTO_CREATE creates the service if it is not running yet.
			bindService(new Intent(P + "audio.action.START", null, this, AudioService.class).putExtra(P + "extra.PLAYER_TYPE", 3), audioConnection, Context.BIND_AUTO_CREATE);
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		IntentFilter filter = new IntentFilter();
		for (String action : new String[] { "STATE_CHANGED", "NOW_PLAYING_TEXT_CHANGED", "POSITION_CHANGED", "TRACK_CHANGED", "ERROR" })
			filter.addAction(P + "broadcast." + action);
		registerReceiver(audioServiceReceiver = new Radio29095$AudioServiceReceiver(this), filter);
		filter = new IntentFilter(P + "SetRingtoneService.RINGTONE_SET");
		filter.addAction(P + "SetRingtoneService.ERROR");
		registerReceiver(ringtoneReceiver = new Radio29095$SetRingtoneReceiver(this), filter);
		filter = new IntentFilter();
		for (String action : new String[] { "PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_SAVED", "PLAYLIST_EXPANDED", "ERROR" })
			filter.addAction(MANAGER + "broadcast." + action);
		registerReceiver(playlistManagerReceiver = new Radio29095$PlaylistManagerReceiver(this), filter);
		// This refreshes the display at once instead of waiting for a broadcast. It does nothing
		// until the service is connected.
		updateNowPlaying();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		ActivityTracker.onRestart();
		// When the screen comes back, an EXPANDED status is expanded again and a SAVED one is
		// reloaded with the one-day limit. Any other status leaves the playlist alone.
		if (playlistExpandable) {
			PlaylistStatus status = Radio29095_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
				loadPlaylist(DAY_MILLISECS);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityTracker.onResume(this);
	}

	@Override
	protected void onPause() {
		ActivityTracker.pause();
		ActivityTracker.onPause(this);
		super.onPause();
		saveListPosition();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Not while the manager writes the same file.
		if (playlistExpandable && playlist != null && !Radio29095_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();
		if (syncTask != null) {
			syncTask.cancel(true);
			syncTask = null;
		}
		// Only what onStart bound is unbound, and both flags are reset so the next onStart binds
		// again.
		if (bindRequested) {
			unbindService(audioConnection);
			unbindService(cacheConnection);
			serviceBound = false;
			bindRequested = false;
		}
		// All three receivers are unregistered every time, matching their registration in every
		// onStart.
		unregisterReceiver(audioServiceReceiver);
		unregisterReceiver(ringtoneReceiver);
		unregisterReceiver(playlistManagerReceiver);
		stopBlinking();
		// The title and seek bar views are looked up again later. Clearing the title view lets
		// updateNowPlaying rewrite the title after a restart.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityTracker.stop();
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		// This cancels any info lookup still running and forgets the pending item.
		if (pendingTrackInfoTask != null)
			pendingTrackInfoTask.cancel(true);
		pendingTrackInfoTask = null;
		gettingTrackInfo = null;
		audioService = null;
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The scroll offset is read only while the dialog is shown; otherwise the last stored
		// value is saved.
		if (showingTrackInfo && trackInfoView != null)
			trackInfoScrollY = trackInfoView.findViewById(R.id.scrollview).getScrollY();
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		outState.putParcelable("GettingTrackInfo", gettingTrackInfo);
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putInt("TrackInfoScrollY", trackInfoScrollY);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The shown playlist is handed to the service before playing. Playback starts at its
		// current index, or at 0 with no playlist.
		if (id == R.id.play) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.updatePlaylist();
				startAudio(audioService.getPlayAction(), playlist != null ? playlist.getCurrentIndex() : 0);
			}
		} else if (id == R.id.pause || id == R.id.stop) {
			if (audioService != null)
				startAudio(id == R.id.pause ? audioService.getPauseAction() : audioService.getStopAction(), -1);
		} else if (id == R.id.prev || id == R.id.next) {
			// The service moves through its list; otherwise only the current row moves.
			if (isPlayingPlaylist()) {
				startAudio(id == R.id.prev ? audioService.getRewindAction() : audioService.getSkipAction(), -1);
			} else if (playlist != null) {
				if (id == R.id.prev)
					playlist.moveToPrevious();
				else
					playlist.moveToNext(AdvanceMode.MANUAL);
				((BaseAdapter) getListAdapter()).notifyDataSetChanged();
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.indicator_shuffle_box) {
			// A null playlist counts as sequential, so the first tap turns shuffle on.
			boolean shuffle = playlist == null || playlist.getPlaybackOrder() == PlaybackOrder.SEQUENTIAL;
			setPlaybackOrder(shuffle ? PlaybackOrder.SHUFFLE : PlaybackOrder.SEQUENTIAL);
			Toast.makeText(this, shuffle ? "Shuffle is on." : "Shuffle is off.", Toast.LENGTH_SHORT).show();
		} else if (id == R.id.indicator_repeat_box) {
			// The mode cycles from off to one track to all tracks and back to off. A null playlist
			// counts as off, so a tap then sets one track.
			switch (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF) {
			case OFF:
				setRepeatMode(RepeatMode.ONE_TRACK, R.string.repeating_current_song);
				break;
			case ONE_TRACK:
				setRepeatMode(RepeatMode.ALL_TRACKS, R.string.repeating_all_songs);
				break;
			default:
				setRepeatMode(RepeatMode.OFF, R.string.repeat_is_off);
				break;
			}
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		playTrack(position);
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.radio_list_options_menu, menu);
		menu.removeItem(R.id.share);
		getSupportMenuInflater().inflate(R.menu.default_options_menu, menu);
		// Refresh is offered only for an expandable playlist; a waiting progress request shows now.
		refreshItem = playlistExpandable ? menu.findItem(R.id.refresh) : null;
		if (refreshItem == null)
			menu.removeItem(R.id.refresh);
		else if (progressPending)
			showRefreshProgress();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Most cases return true at once, but the shuffle cases break out and still pass through
		// ActionBarHelper and the superclass.
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null)
				startAudio(audioService.getStopAction(), -1);
			return true;
		case R.id.refresh:
			// The list position is saved first, so bindListAdapter can restore it when the
			// expanded playlist arrives.
			saveListPosition();
			expandPlaylist();
			return true;
		case R.id.share:
			startActivity(buildShareIntent());
			return true;
		case R.id.shuffle_mode_on:
			setPlaybackOrder(PlaybackOrder.SHUFFLE);
			break;
		case R.id.shuffle_mode_off:
			setPlaybackOrder(PlaybackOrder.SEQUENTIAL);
			break;
		case R.id.repeat_mode_off:
			setRepeatMode(RepeatMode.OFF, 0);
			return true;
		case R.id.repeat_mode_single:
			setRepeatMode(RepeatMode.ONE_TRACK, 0);
			return true;
		case R.id.repeat_mode_all:
			setRepeatMode(RepeatMode.ALL_TRACKS, 0);
			return true;
		case R.id.goto_current_track:
			// The list jumps only when the service has a track and plays this playlist; otherwise
			// a toast is shown.
			if (playlist != null && audioService != null && audioService.hasCurrentTrack() && playlist.matches(audioService.getPlaylist()))
				getListView().setSelection(playlist.getCurrentIndex());
			else
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			return true;
		}
		return ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// Each entry uses the list position as its item id and the action as its group, as
		// onContextItemSelected expects.
		int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
		if (playlist != null && playlist.isValidIndex(position)) {
			menu.setHeaderTitle(playlist.getItem(position).getTitle());
			// Track info is offered for every valid row; the other entries depend on the
			// can-flags.
			menu.add(6, position, 0, R.string.audio_context_menu_track_info);
			if (canSetRingtone)
				menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
			if (canSetNotificationSound)
				menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
			if (canSetAlarmSound)
				menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
			if (canShare)
				menu.add(4, position, 0, R.string.audio_context_menu_share);
		}
	}

	/**
	 * The item id is the playlist index and the group the action: 1-3 sounds, 4 share, 6 track
	 * info, 11/12 download with/without autoplay, 13 cancel the download, 14/15 play, 16 pause,
	 * 17 stop, 18 back to the start, 19 delete the cached file.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		// For example, sharing row 5 arrives as group 4 with id 5.
		int position = menuItem.getItemId();
		AudioItem item = playlist != null ? playlist.getItem(position) : null;
		// This is true only when the service plays this list and the row is its current track;
		// pause, stop and releasePlayer depend on it.
		boolean current = isPlayingPlaylist() && playlist.isCurrentIndex(position);
		switch (menuItem.getGroupId()) {
		case 1:
			setAsSound(position, RingtoneManager.TYPE_RINGTONE);
			break;
		case 2:
			setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
			break;
		case 3:
			setAsSound(position, RingtoneManager.TYPE_ALARM);
			break;
		case 4:
			if (item != null)
				startActivity(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, describeItem(item)));
			else
				Toast.makeText(this, playlist == null ? R.string.error_no_playlist : R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			break;
		case 6:
			if (item != null) {
				// onPrepareDialog starts the lookup for this item.
				gettingTrackInfo = item;
				showDialog(3);
			}
			break;
		case 11:
		case 12:
			if (item != null && item.isCacheable()) {
				// With the cache service bound, the download starts directly; otherwise an intent
				// starts the service with the uri and the autoplay flag. Group 11 means autoplay.
				if (audioCacheService != null)
					audioCacheService.download(item.getUri(), false, menuItem.getGroupId() == 11);
				else
					startService(new Intent(P + "AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class).putExtra(P + "extra.FROM_URI", item.getUri()).putExtra(P + "extra.AUTOPLAY", menuItem.getGroupId() == 11));
			}
			break;
		case 13:
			if (item != null && audioCacheService != null)
				audioCacheService.cancelDownload(item.getUri());
			break;
		case 14:
		case 15:
			playTrack(position);
			break;
		case 16:
		case 17:
			if (current) {
				audioService.setAutoResume(false);
				startAudio(menuItem.getGroupId() == 16 ? audioService.getPauseAction() : audioService.getStopAction(), -1);
			}
			break;
		case 18:
			// The player is released only for the current row, but the cached progress goes back
			// to 0 for any row.
			if (current)
				audioService.releasePlayer();
			if (item != null && audioCacheService != null) {
				audioCacheService.setItemProgress(item.getUri(), 0);
				((BaseAdapter) getListAdapter()).notifyDataSetChanged();
			}
			break;
		case 19:
			if (item != null) {
				if (audioCacheService != null)
					audioCacheService.deleteItem(item.getUri());
				else
					startService(new Intent(P + "AudioCache.action.DELETE", null, this, AudioCacheService.class).putExtra(P + "extra.FROM_URI", item.getUri()));
			}
			break;
		default:
			// Only unknown groups reach the superclass, and only they can return false.
			return super.onContextItemSelected(menuItem);
		}
		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 0:
			return AboutDialogFactory.createAboutDialog(this);
		case 2:
			// The info view is inflated once and kept, because onPrepareDialog and
			// onSaveInstanceState read it later.
			trackInfoView = getLayoutInflater().inflate(R.layout.audio_track_info, null);
			return new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new ResetFlagOnClickListener(this)).setOnCancelListener(new ResetFlagOnCancelListener(this)).create();
		case 3:
			ProgressDialog progress = new ProgressDialog(this);
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new CancelTaskOnCancelListener(this));
			return progress;
		}
		return super.onCreateDialog(id);
	}

	// A field's heading, line and text are shown only when it has text.
	private void showInfoField(int headingId, int lineId, int textId, String text) {
		// Null text and empty text both hide the field.
		int visibility = text != null && text.length() > 0 ? View.VISIBLE : View.GONE;
		trackInfoView.findViewById(headingId).setVisibility(visibility);
		trackInfoView.findViewById(lineId).setVisibility(visibility);
		TextView view = (TextView) trackInfoView.findViewById(textId);
		view.setText(text);
		view.setVisibility(visibility);
	}

	/**
	 * Dialog 2 shows the fetched fields. Dialog 3 starts the fetch: PodcastLoadTask for a live
	 * stream, AssetLoadTask for an asset under the playlist folder, else MetadataTask.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2 && showingTrackInfo) {
			// An empty title shows the no-title string instead of being hidden.
			boolean hasTitle = trackInfoTitle != null && trackInfoTitle.length() > 0;
			((TextView) trackInfoView.findViewById(R.id.title_text)).setText(hasTitle ? trackInfoTitle : getString(R.string.track_has_no_title));
			showInfoField(R.id.artist_heading, R.id.artist_line, R.id.artist_text, trackInfoArtist);
			showInfoField(R.id.album_heading, R.id.album_line, R.id.album_text, trackInfoAlbum);
			showInfoField(R.id.year_heading, R.id.year_line, R.id.year_text, trackInfoYear);
			showInfoField(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, trackInfoShoutcast);
			showInfoField(R.id.description_heading, R.id.description_line, R.id.description_text, trackInfoDescription);
			ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
			// This is posted to the scroll view so it runs after the new text is laid out.
			scrollView.post(new ScrollToBottomRunnable(this, scrollView));
		} else if (id == 3) {
			AudioItem item = gettingTrackInfo;
			if (item == null) {
				// The error is posted rather than run here, so it runs after onPrepareDialog
				// returns.
				handler.post(new ShowTrackInfoErrorRunnable(this));
			} else if (item.getStreamType().isLiveStream()) {
				PodcastLoadTask task = new PodcastLoadTask(new ExpandCallback(this, item));
				// Each branch stores its task before execute, so onDestroy can cancel it.
				pendingTrackInfoTask = task;
				task.execute(item.getUri());
			} else if (item.isAsset()) {
				AssetLoadTask task = new AssetLoadTask(new Radio29095TrackInfoCallback(this, item));
				pendingTrackInfoTask = task;
				try {
					// Asset paths are relative to the playlist folder, or to the asset root when
					// there is no playlist; for example, folder "music" and uri "a.mp3" open
					// "music/a.mp3".
					task.execute(getAssets().openFd((playlist != null ? playlist.getFolder() + "/" : "") + item.getUri()));
				} catch (IOException e) {
					// Without the file the dialog shows the title and description only.
					pendingTrackInfoTask = null;
					gettingTrackInfo = null;
					handler.post(new ErrorPostRunnable(this, item));
				}
			} else {
				RemoteTrackInfoTask task = new RemoteTrackInfoTask(new Radio29095TrackInfoCallback(this, item));
				pendingTrackInfoTask = task;
				task.execute(item.getUri());
			}
		}
	}
}
