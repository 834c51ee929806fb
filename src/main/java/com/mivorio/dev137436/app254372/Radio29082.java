/*
 * Plays one radio playlist in a list screen. onCreate loads, expands or builds the playlist;
 * onStart binds AudioService and AudioCacheService and registers two receivers, and onStop undoes
 * both and saves the list. The playlist manager service answers LOAD, EXPAND and SAVE requests by
 * broadcast, which its receiver turns into showPlaylist or a new expansion, while the audio
 * receiver redraws playback through updatePlaybackUi. Track info runs through dialog 3, whose
 * prepare step starts a task, and dialog 2, which shows the fields that showTrackInfo fills.
 */
package com.mivorio.dev137436.app254372;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

/**
 * List screen for one radio playlist, of Radio29083's lineage. CacheStatusTask keeps the
 * playlist's cache records in step with the cache settings and the playback.
 */
public class Radio29082 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Prefix shared by every action, extra and preference name built here; the receivers filter on
	 * P + "broadcast." and MANAGER + "broadcast." actions.
	 */
	private static final String P = "com.mivorio.dev137436.app254372.";
	/**
	 * Manager requests are MANAGER + "action." + a verb and its replies MANAGER + "broadcast." +
	 * an event, e.g. the LOAD request ends in "Radio29082.PlaylistManager.action.LOAD".
	 */
	private static final String MANAGER = P + "Radio29082.PlaylistManager.";
	private static final String EXTRA = P + "PlaylistManager.extra.";
	/**
	 * Every LOAD, SAVE and EXPAND request names this one file, so a load reads what the last
	 * expansion or save wrote.
	 */
	private static final String PLAYLIST_FILE = "Radio29082_playlist.json";

	/**
	 * Set once the audio binding connects; the many null checks on it cover commands that arrive
	 * before then.
	 */
	AudioService audioService;
	/**
	 * Null until the cache binding connects and again after it disconnects; isCached and the
	 * download and delete menu items choose their path by it.
	 */
	AudioCacheService audioCacheService;
	/**
	 * Built from the track arrays in onCreate or delivered by the manager through showPlaylist; on
	 * connect it may be swapped for the service's own matching instance.
	 */
	Playlist playlist;
	/**
	 * syncCache and onStop cancel the previous task, so at most one is kept running.
	 */
	private CacheStatusTask cacheStatusTask;

	// A service playing this playlist lends its instance of it; one without a playlist takes it.
	private final ServiceConnection audioConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder binder) {
			audioService = (AudioService) ((ServiceBinder) binder).getService();
			if (playlist != null && playlist.matches(audioService.getPlaylist())) {
				playlist = audioService.getPlaylist();
				((PlaylistAdapter) getListAdapter()).setPlaylist(playlist);
			} else if (playlist != null && audioService.getPlaylist() == null) {
				audioService.setPlaylist(playlist);
				audioService.updatePlaylist();
			}
			// Playback and the cache records are redrawn once bound, because broadcasts received
			// before the binding did nothing while audioService was null.
			updatePlaybackUi();
			syncCache();
		}

		public void onServiceDisconnected(ComponentName name) {
		}
	};

	private final ServiceConnection cacheConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder binder) {
			audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
			// The cache records file is queued for loading before syncCache starts its task.
			audioCacheService.queueLoad("Radio29082_cache.dat");
			syncCache();
		}

		public void onServiceDisconnected(ComponentName name) {
			// Clearing it sends isCached and the menu's download and delete items down their
			// no-service paths.
			audioCacheService = null;
		}
	};
	private Radio29082$AudioServiceReceiver audioServiceReceiver;
	private Radio29082$PlaylistManagerReceiver playlistReceiver;

	/**
	 * Package-visible; updatePlaybackUi writes the position into it and progressBlink toggles its
	 * visibility.
	 */
	TextView currentTimeView;
	private TextView trackTitleView;
	// The time blinks while paused.
	private final RepeatingTask progressBlink = new RepeatingTask(() -> currentTimeView.setVisibility(currentTimeView.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE));
	private final Handler handler = new Handler();
	/**
	 * The method reference is kept in a field so the same instance can be both posted and removed
	 * from handler.
	 */
	private final Runnable positionUpdater = this::updatePlaybackUi;

	/**
	 * The item dialog 3 is fetching info for, null when no request is pending; it is saved in the
	 * instance state, and onCreate uses it to choose the load age.
	 */
	AudioItem trackInfoItem;
	/**
	 * The running info task; onDestroy and dialog 3's cancel listener cancel it.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * True while dialog 2 is open; onPrepareDialog fills dialog 2 only when it is set, and the
	 * dialog's OK and cancel clear it.
	 */
	boolean showingTrackInfo;
	/**
	 * Dialog 2's text is kept here rather than only in its views, so onSaveInstanceState can store
	 * it and onCreate restore it.
	 */
	String trackInfoTitle, trackInfoArtist, trackInfoAlbum, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
	/**
	 * Dialog 2's scroll offset after a recreation; showTrackInfo resets it to 0 for a new item.
	 */
	int trackInfoScrollY;
	/**
	 * Inflated by onCreateDialog(2) and null until then, so onSaveInstanceState checks it first.
	 */
	private View trackInfoView;

	/**
	 * This screen's index for the action bar helper, used for the navigation selection and the
	 * fallback share text.
	 */
	private int themeId;
	/**
	 * True when the track arrays hold something to expand; it decides between manager loading and
	 * a direct build, and whether the refresh item exists.
	 */
	private boolean playlistExpandable;
	/**
	 * Null until the menu is created, and always null when refresh is removed.
	 */
	private MenuItem refreshItem;
	/**
	 * Records a spinner request made before the menu existed, for onCreateOptionsMenu to honour.
	 */
	private boolean refreshInProgress;
	// Sounds are switched off, as in the sibling screens.
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;

	boolean isCached(String uri) {
		// True only while the cache service is bound and a file exists at the path it gives for
		// the uri.
		return audioCacheService != null && new File(audioCacheService.getFilePath(uri)).exists();
	}

	// Brings the playlist's cache records in step with the cache settings and the playback.
	void syncCache() {
		// Cancelling the previous task first leaves only the newest request running.
		if (cacheStatusTask != null)
			cacheStatusTask.cancel(true);
		cacheStatusTask = new CacheStatusTask();
		// The task reaches this screen through its radio field, which is set before execute starts
		// it.
		cacheStatusTask.radio = this;
		cacheStatusTask.execute();
	}

	final boolean isPlaylistPlaying() {
		// Compared with matches rather than identity; false while unbound or before the playlist
		// has arrived.
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	void setTitleText(String text) {
		trackTitleView.setText(text);
	}

	/**
	 * Shows what the service does with this playlist: its now-playing text, the position (read
	 * again every second while playing), pause in place of play, the time blinking while paused.
	 */
	void updatePlaybackUi() {
		// Removing any pending post first keeps at most one update loop, since receivers and
		// lifecycle methods call this too.
		handler.removeCallbacks(positionUpdater);
		if (!isPlaylistPlaying())
			return;
		// Preparing counts as playing, so pause already shows while the service is still
		// preparing.
		boolean playing = audioService.isPlaying() || audioService.getState() == PlaybackState.Preparing;
		findViewById(R.id.play).setVisibility(playing ? View.GONE : View.VISIBLE);
		findViewById(R.id.pause).setVisibility(playing ? View.VISIBLE : View.GONE);
		setTitleText(audioService.hasCurrentTrack() ? audioService.getNowPlayingText() : "");
		// Math.max turns a negative position such as -1 into 0, so the time reads from zero.
		currentTimeView.setText(TimeFormatter.format(Math.max(audioService.getPosition(), 0)));
		// A stop mid-blink could leave the time invisible, so the non-paused branch forces it
		// visible.
		if (audioService.isPaused()) {
			progressBlink.start();
		} else {
			progressBlink.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
		// The next update is posted only while playing, so the one-second loop ends on pause or
		// stop until a broadcast or onStart calls this again.
		if (audioService.isPlaying())
			handler.postDelayed(positionUpdater, 1000);
	}

	void showRefreshProgress() {
		// With the action item ready, the spinner shows at once.
		if (refreshItem != null)
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
		// Otherwise it starts once the action item is ready.
		refreshInProgress = refreshItem == null;
	}

	void hideRefreshProgress() {
		// The pending flag is cleared too, so a later menu creation shows no spinner for a
		// finished request.
		if (refreshItem != null)
			refreshItem.setActionView(null);
		refreshInProgress = false;
	}

	/**
	 * Dialog 3 gives way to dialog 2, at its top, with the track's tags, or a stream's song and
	 * status lines; without either, title and description only.
	 */
	void showTrackInfo(AudioItem item, TrackInfo tags, StreamInfo2 stream) {
		// The progress dialog goes first so the info replaces it, and clearing trackInfoItem marks
		// the request as done.
		removeDialog(3);
		trackInfoItem = null;
		// empty() is compared by identity, as the value the stream task returns on failure; any
		// other non-null value counts as data.
		boolean hasStream = stream != null && stream != StreamInfo2.empty();
		String nl = System.getProperty("line.separator");
		// Example: title "Jazz FM" with song "Blue" gives "Jazz FM", two line separators, then
		// "Blue"; an empty song title leaves the title alone.
		trackInfoTitle = item.getTitle() + (hasStream && stream.getSongTitle().length() > 0 ? nl + nl + stream.getSongTitle() : "");
		// Without tags (a stream, or a failed read) artist, album and year stay empty, and showTag
		// then hides their rows.
		trackInfoArtist = tags != null ? tags.getArtist() : "";
		trackInfoAlbum = tags != null ? tags.getAlbum() : "";
		trackInfoYear = tags != null ? tags.getYear() : "";
		// Status 0 reads offline and any other value online, followed by current and unique
		// listeners, peak, max and bitrate, one per line.
		trackInfoShoutcast = !hasStream ? "" : getString(stream.getStatus() == 0 ? R.string.metadata_status_offline : R.string.metadata_status_online)
				+ nl + getString(R.string.metadata_current_listeners, stream.getCurrentListeners(), stream.getUniqueListeners())
				+ nl + getString(R.string.metadata_peak_listeners, stream.getPeakListeners())
				+ nl + getString(R.string.metadata_max_listeners, stream.getMaxListeners())
				+ nl + getString(R.string.metadata_bitrate, stream.getBitrate());
		trackInfoDescription = item.getDescription();
		// A new item starts at the top of the scroll.
		trackInfoScrollY = 0;
		showingTrackInfo = true;
		// showDialog(2) runs onPrepareDialog(2), which copies these fields into the dialog's
		// views.
		showDialog(2);
	}

	private Intent managerIntent(String action) {
		// Every request goes to Radio29082_PlaylistManager with the action MANAGER + "action." +
		// the verb and the shared file name.
		return new Intent(MANAGER + "action." + action, null, this, Radio29082_PlaylistManager.class).putExtra(EXTRA + "FILENAME", PLAYLIST_FILE);
	}

	// The manager answers with PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED when no fresh copy is saved.
	private void loadPlaylist(long maxAgeMillis) {
		// 86400000 ms is one day (24 × 60 × 60 × 1000).
		startService(managerIntent("LOAD").putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAgeMillis));
	}

	void savePlaylist() {
		// The whole current playlist travels in the intent, to be written to the shared file.
		startService(managerIntent("SAVE").putExtra(EXTRA + "PLAYLIST", playlist));
	}

	private PlaylistBuilder newPlaylist() {
		// A new playlist expands automatically, plays in order without repeat and is owned by this
		// class's name.
		return new PlaylistBuilder(this).setPath("Radio29082/radio_playlist_254372_137436_29082").setExpandMode(ExpandMode.AUTOMATIC)
				.setPlaybackOrder(PlaybackOrder.SEQUENTIAL).setRepeatMode(RepeatMode.OFF).setOwnerClassName(getClass().getName());
	}

	// The manager fills the playlist from the track arrays, expands its remote playlists and saves it.
	void expandPlaylist() {
		// A newly built playlist goes with the ids of the file, title, description and type
		// arrays; the spinner runs until PLAYLIST_EXPANDED or ERROR arrives.
		startService(managerIntent("EXPAND").putExtra(EXTRA + "PLAYLIST", newPlaylist().build())
				.putExtra(EXTRA + "FILES_RES_ID", R.array.Radio29082_track_files)
				.putExtra(EXTRA + "TITLES_RES_ID", R.array.Radio29082_track_titles)
				.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Radio29082_track_descriptions)
				.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Radio29082_track_types)
				.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true));
		showRefreshProgress();
	}

	// Shows a loaded or expanded playlist; a service without one, or with the same one, takes it.
	void showPlaylist(Playlist list) {
		// Repeat and order are forced to OFF and SEQUENTIAL on every delivery, whatever the saved
		// playlist held.
		list.setRepeatMode(RepeatMode.OFF);
		list.setPlaybackOrder(PlaybackOrder.SEQUENTIAL);
		playlist = list;
		// A service busy with another playlist keeps it; only an idle service or one on a matching
		// list takes this one.
		if (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(list))) {
			audioService.setPlaylist(list);
			audioService.updatePlaylist();
		}
		// The adapter receives the new list and the saved scroll position before playback is
		// redrawn.
		bindListAdapter();
		updatePlaybackUi();
	}

	// At the list position saved on pause.
	void bindListAdapter() {
		// The first call creates the adapter; later calls only swap its playlist, keeping the same
		// adapter on the list view.
		if (getListAdapter() == null)
			setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio29082));
		else
			((PlaylistAdapter) getListAdapter()).setPlaylist(playlist);
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		// Missing keys restore index 0 at offset 0, the top of the list.
		getListView().setSelectionFromTop(preferences.getInt("listIndex", 0), preferences.getInt("listTop", 0));
	}

	private void saveListPosition() {
		// The first child's top is its pixel offset, negative when it is scrolled partly out of
		// view; with no children the offset saved is 0.
		View top = getListView().getChildAt(0);
		SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit().putInt("listIndex", getListView().getFirstVisiblePosition()).putInt("listTop", top != null ? top.getTop() : 0);
		// The player state and current index are written only when a playlist exists.
		if (playlist != null)
			editor.putString("playerState", playlist.getPlayerState().name()).putInt("currentTrack", playlist.getCurrentIndex());
		// commit writes synchronously, so the values are stored before the pause finishes.
		editor.commit();
	}

	private void sendToService(String action, int trackIndex) {
		// The intent is addressed to the running service's own class; callers pass -1 when the
		// command needs no track.
		startService(new Intent(action, null, this, audioService.getClass()).putExtra(P + "extra.TRACK_INDEX", trackIndex).putExtra(P + "extra.PLAYER_TYPE", 3));
	}

	private void playTrackAt(int index) {
		if (audioService != null && playlist != null && playlist.isValidIndex(index)) {
			// The index is set before the list is handed over, so the service starts at the chosen
			// track.
			playlist.setCurrentIndex(index);
			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
			audioService.setAutoResume(false);
			sendToService(audioService.getPlayAction(), index);
		}
	}

	private void setPlaybackOrder(PlaybackOrder order, String message) {
		if (playlist != null)
			playlist.setPlaybackOrder(order);
		if (audioService != null)
			audioService.setPlaybackOrder(order);
		// The order is stored by enum name under PLAYLIST_MODE in the shared AudioActivity
		// preferences, even with no playlist or service.
		getSharedPreferences(P + "AudioActivity", MODE_PRIVATE).edit().putString("PLAYLIST_MODE", order.name()).commit();
		// Menu choices pass null for no toast; the shuffle toggle passes its message.
		if (message != null)
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * onClick cycles modes with (ordinal + 1) % 3, e.g. ONE_TRACK (1) gives 2, ALL_TRACKS, and
	 * ALL_TRACKS (2) gives 0, OFF.
	 */
	private void setRepeatMode(RepeatMode mode, boolean toast) {
		if (playlist != null)
			playlist.setRepeatMode(mode);
		if (audioService != null)
			audioService.setRepeatMode(mode);
		getSharedPreferences(P + "AudioActivity", MODE_PRIVATE).edit().putString("REPEAT_MODE", mode.name()).commit();
		// The message array is indexed by ordinal, so its order must match RepeatMode's: OFF,
		// ONE_TRACK, ALL_TRACKS.
		if (toast)
			Toast.makeText(this, new int[] { R.string.repeat_is_off, R.string.repeating_current_song, R.string.repeating_all_songs }[mode.ordinal()], Toast.LENGTH_SHORT).show();
	}

	// "Listening to Title (album, artist, year)" with the uri of a shareable item; the uri without a title.
	private String buildNowPlayingText(AudioItem item) {
		String text = item.getTitle();
		String details = "";
		// Example: album "Live", artist "" and year "1999" give details "Live, 1999" and text
		// "Title (Live, 1999)"; empty parts are skipped with no stray commas.
		for (String part : new String[] { item.getAlbum(), item.getArtist(), item.getYear() })
			if (part.length() > 0)
				details += (details.length() > 0 ? ", " : "") + part;
		// An item without a title is shown by its uri alone, without details.
		if (text.length() == 0)
			text = item.getUri();
		else
			text += (details.length() > 0 ? " (" + details + ")" : "") + (item.hasShareableUri() ? " " + item.getUri() : "");
		return getString(R.string.listening_to, text);
	}

	// The service's now-playing text, else the list's current track, else this screen's title.
	private Intent createShareIntent() {
		String text;
		if (audioService != null && audioService.hasCurrentTrack()) {
			text = getString(R.string.listening_to, audioService.getNowPlayingText());
			// The current item's uri follows only when it is shareable, as in buildNowPlayingText.
			if (audioService.getCurrentItem().hasShareableUri())
				text += " " + audioService.getCurrentItem().getUri();
		} else if (playlist != null && playlist.getCurrentItem() != null) {
			text = buildNowPlayingText(playlist.getCurrentItem());
		} else {
			// As a last resort the screen is named by its navigation title.
			text = getString(R.string.listening_to, ActionBarHelper.titleAt(this, themeId));
		}
		return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
	}

	private void setRingtone(int index, int type) {
		// Without a playlist the item stays null, and the item check below reports which case it
		// is.
		AudioItem item = playlist != null ? playlist.getItem(index) : null;
		String typeName = getString(type == RingtoneManager.TYPE_RINGTONE ? R.string.ringtone : type == RingtoneManager.TYPE_NOTIFICATION ? R.string.notification_sound : R.string.alarm_sound);
		// A null TelephonyManager skips the phone check, so a ringtone request goes ahead.
		TelephonyManager phone = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// The checks run in order and the first one that fails shows its toast: mounted storage,
		// an item, not a live stream, and a phone radio for a ringtone.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeName), Toast.LENGTH_LONG).show();
		else if (item == null)
			Toast.makeText(this, playlist == null ? R.string.error_no_playlist : R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		else if (item.getStreamType().isLiveStream())
			Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeName), Toast.LENGTH_LONG).show();
		// A ringtone needs a phone.
		else if (type == RingtoneManager.TYPE_RINGTONE && phone != null && phone.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
			Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
		else
			startService(new Intent(this, SetRingtoneService.class).putExtra(P + "SetRingtoneService.AUDIO_ITEM", item)
					.putExtra(P + "SetRingtoneService.AUDIO_FOLDER", playlist.getFolder()).putExtra(P + "SetRingtoneService.RINGTONE_TYPE", type));
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.audio_list);
		// The controls stub is inflated before the time and title views are looked up, since those
		// views live in the inflated layout.
		ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
		controls.setLayoutResource(R.layout.radio_controls);
		controls.inflate();
		currentTimeView = (TextView) findViewById(R.id.time_current);
		trackTitleView = (TextView) findViewById(R.id.track_title);
		for (int id : new int[] { R.id.play, R.id.pause, R.id.stop })
			findViewById(id).setOnClickListener(this);
		// themeId is read before the action bar setup that uses it.
		themeId = ActionBarHelper.indexOfCurrentActivity(this);
		ActionBarHelper.configureHomeButton(getSupportActionBar(), false);
		ActionBarHelper.setupNavigationList(getSupportActionBar(), themeId);
		registerForContextMenu(getListView());
		// Show a frosted glass effect over the summary banner.
		findViewById(R.id.background_frosting).setBackgroundColor(0x7f333333);
		// After a recreation the six strings come back in the order onSaveInstanceState wrote
		// them.
		if (bundle != null) {
			showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
			trackInfoItem = bundle.getParcelable("GettingTrackInfo");
			String[] info = bundle.getStringArray("TrackInfo");
			trackInfoTitle = info[0];
			trackInfoArtist = info[1];
			trackInfoAlbum = info[2];
			trackInfoYear = info[3];
			trackInfoShoutcast = info[4];
			trackInfoDescription = info[5];
			trackInfoScrollY = bundle.getInt("TrackInfoScrollY");
		}
		playlistExpandable = Playlist.isExpandable(this, R.array.Radio29082_track_types, R.array.Radio29082_track_files);
		// There are three ways to a playlist: a manager job already running, a load from the saved
		// file, or a direct build from the track arrays when there is nothing to expand.
		if (Radio29082_PlaylistManager.isLoadingOrExpanding(this)) {
			// The running request answers through the receiver registered in onStart.
			if (Radio29082_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		} else if (playlistExpandable) {
			// A saved copy up to a day old is used; any age while track info is restored.
			loadPlaylist(showingTrackInfo || trackInfoItem != null ? 0 : 86400000L);
		} else {
			// A list with nothing to expand is never saved or reloaded, since onStop and onRestart
			// check playlistExpandable.
			playlist = newPlaylist().setTrackResources(this, R.array.Radio29082_track_files, R.array.Radio29082_track_titles, R.array.Radio29082_track_descriptions, R.array.Radio29082_track_types).build();
			bindListAdapter();
		}
		// The volume keys adjust music volume while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this);
	}

	private static IntentFilter filter(String prefix, String... actions) {
		// One filter gets each action with the prefix added, e.g. P + "broadcast." and "ERROR"
		// give the audio error action.
		IntentFilter filter = new IntentFilter();
		for (String action : actions)
			filter.addAction(prefix + action);
		return filter;
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		ActionBarHelper.selectNavigationItem(getSupportActionBar(), themeId);
		// BIND_AUTO_CREATE starts the service if needed; the connection callbacks set audioService
		// and audioCacheService later.
		bindService(new Intent(P + "audio.action.START", null, this, AudioService.class).putExtra(P + "extra.PLAYER_TYPE", 3), audioConnection, BIND_AUTO_CREATE);
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		// Registered here and unregistered in onStop, so broadcasts reach this screen only while
		// it is started.
		registerReceiver(audioServiceReceiver = new Radio29082$AudioServiceReceiver(this),
				filter(P + "broadcast.", "STATE_CHANGED", "NOW_PLAYING_TEXT_CHANGED", "POSITION_CHANGED", "TRACK_CHANGED", "ERROR"));
		registerReceiver(playlistReceiver = new Radio29082$PlaylistManagerReceiver(this),
				filter(MANAGER + "broadcast.", "PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_SAVED", "PLAYLIST_EXPANDED", "ERROR"));
		// Without a bound service this returns at once, and the connection callback redraws later.
		updatePlaybackUi();
	}

	// Broadcasts missed while stopped: an expanded list is expanded again, a saved one loaded.
	@Override
	protected void onRestart() {
		super.onRestart();
		ActivityTracker.onRestart();
		// The manager's last stored status decides what onRestart re-requests.
		PlaylistStatus status = Radio29082_PlaylistManager.readSavedStatus(this);
		if (playlistExpandable && status == PlaylistStatus.EXPANDED)
			expandPlaylist();
		else if (playlistExpandable && status == PlaylistStatus.SAVED)
			loadPlaylist(86400000L);
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// Saved on every pause so that bindListAdapter can return to the same row.
		saveListPosition();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Not while the manager writes the same file.
		if (playlistExpandable && playlist != null && !Radio29082_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();
		// onStop undoes onStart step by step: both services are unbound, both receivers
		// unregistered, and the update loop and the blink stopped.
		unbindService(audioConnection);
		unbindService(cacheConnection);
		if (cacheStatusTask != null)
			cacheStatusTask.cancel(true);
		unregisterReceiver(audioServiceReceiver);
		unregisterReceiver(playlistReceiver);
		handler.removeCallbacks(positionUpdater);
		progressBlink.stop();
		// A spinner does not outlive the stop; if the stored status is EXPANDED, onRestart
		// requests the expansion again.
		hideRefreshProgress();
		ActivityTracker.stop();
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		// A cancelled PodcastLoadTask never calls its listener, so no result reaches a destroyed
		// screen.
		if (trackInfoTask != null)
			trackInfoTask.cancel(true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		outState.putParcelable("GettingTrackInfo", trackInfoItem);
		// Title, artist, album, year, status, description: this order must match onCreate's
		// indices 0 to 5.
		outState.putStringArray("TrackInfo", new String[] { trackInfoTitle, trackInfoArtist, trackInfoAlbum, trackInfoYear, trackInfoShoutcast, trackInfoDescription });
		// The scroll is read only while dialog 2 shows and its view exists; otherwise the key is
		// absent and getInt gives 0.
		if (showingTrackInfo && trackInfoView != null)
			outState.putInt("TrackInfoScrollY", trackInfoView.findViewById(R.id.scrollview).getScrollY());
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Play hands the list to the service, then plays its current index, or 0 when there is no
		// playlist.
		if (id == R.id.play && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
			sendToService(audioService.getPlayAction(), playlist != null ? playlist.getCurrentIndex() : 0);
		} else if (id == R.id.pause && audioService != null) {
			// -1 because pause and stop name no track.
			sendToService(audioService.getPauseAction(), -1);
		} else if (id == R.id.stop && audioService != null) {
			sendToService(audioService.getStopAction(), -1);
		} else if (id == R.id.prev || id == R.id.next) {
			// The service moves through its list; otherwise only the current track moves.
			if (isPlaylistPlaying()) {
				sendToService(id == R.id.prev ? audioService.getRewindAction() : audioService.getSkipAction(), -1);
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
			// The toggle turns SHUFFLE into SEQUENTIAL and any other order into SHUFFLE.
			if (playlist != null && playlist.getPlaybackOrder() == PlaybackOrder.SHUFFLE)
				setPlaybackOrder(PlaybackOrder.SEQUENTIAL, "Shuffle is off.");
			else
				setPlaybackOrder(PlaybackOrder.SHUFFLE, "Shuffle is on.");
		} else if (id == R.id.indicator_repeat_box && playlist != null) {
			// OFF, ONE_TRACK, ALL_TRACKS and round again.
			setRepeatMode(RepeatMode.values()[(playlist.getRepeatMode().ordinal() + 1) % 3], true);
		}
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		// A tap plays the row tapped; playTrackAt ignores it with no service, no playlist or an
		// invalid index.
		playTrackAt(position);
		super.onListItemClick(list, view, position, id);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.radio_list_options_menu, menu);
		// Sharing through the action provider is off, as in the sibling screens.
		menu.removeItem(R.id.share);
		getSupportMenuInflater().inflate(R.menu.default_options_menu, menu);
		// Refresh only for an expandable playlist.
		refreshItem = playlistExpandable ? menu.findItem(R.id.refresh) : null;
		// Refresh is removed for a list that cannot expand; otherwise a spinner requested before
		// the menu existed is shown now.
		if (refreshItem == null)
			menu.removeItem(R.id.refresh);
		else if (refreshInProgress)
			showRefreshProgress();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null)
				sendToService(audioService.getStopAction(), -1);
			return true;
		case R.id.refresh:
			// The position is saved first so the expanded list reopens at the same row.
			saveListPosition();
			expandPlaylist();
			return true;
		case R.id.share:
			startActivity(createShareIntent());
			return true;
		case R.id.shuffle_mode_on:
			setPlaybackOrder(PlaybackOrder.SHUFFLE, null);
			return true;
		case R.id.shuffle_mode_off:
			setPlaybackOrder(PlaybackOrder.SEQUENTIAL, null);
			return true;
		case R.id.repeat_mode_off:
			setRepeatMode(RepeatMode.OFF, false);
			return true;
		case R.id.repeat_mode_single:
			setRepeatMode(RepeatMode.ONE_TRACK, false);
			return true;
		case R.id.repeat_mode_all:
			setRepeatMode(RepeatMode.ALL_TRACKS, false);
			return true;
		case R.id.goto_current_track:
			// The list jumps to the current row only when that index is valid.
			if (playlist != null && playlist.isValidIndex(playlist.getCurrentIndex()))
				getListView().setSelection(playlist.getCurrentIndex());
			else
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			return true;
		}
		// Items not handled here go to the action bar helper, then to the framework.
		return ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// The long-pressed position becomes each item's id and the group number names the action,
		// which onContextItemSelected decodes.
		int index = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
		if (playlist != null && playlist.isValidIndex(index)) {
			menu.setHeaderTitle(playlist.getItem(index).getTitle());
			menu.add(6, index, 0, R.string.audio_context_menu_track_info);
			// The three sound flags start false and are not changed here, so only track info and
			// share are added.
			if (ringtoneEnabled)
				menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
			if (notificationEnabled)
				menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
			if (alarmEnabled)
				menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
			menu.add(4, index, 0, R.string.audio_context_menu_share);
		}
	}

	/**
	 * The item id is the track index, the group the action: 1-3 sounds, 4 share, 6 track info,
	 * 11/12 download with/without autoplay, 13 cancel the download, 14/15 play, 16 pause, 17 stop,
	 * 18 back to the start, 19 delete the cached file.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		int index = menuItem.getItemId();
		AudioItem item = playlist != null ? playlist.getItem(index) : null;
		// Pause, stop and back to start touch the player only for the current row of this playlist
		// while the service holds it.
		boolean current = isPlaylistPlaying() && playlist.isCurrentIndex(index);
		String uri = item != null ? item.getUri() : null;
		switch (menuItem.getGroupId()) {
		case 1:
			setRingtone(index, RingtoneManager.TYPE_RINGTONE);
			break;
		case 2:
			setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
			break;
		case 3:
			setRingtone(index, RingtoneManager.TYPE_ALARM);
			break;
		case 4:
			if (item != null)
				startActivity(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, buildNowPlayingText(item)));
			break;
		case 6:
			// onPrepareDialog(3) asks for this item's info.
			trackInfoItem = item;
			if (item != null)
				showDialog(3);
			break;
		case 11:
		case 12:
			// Autoplay is on for 11 and off for 12; without a bound cache service the request goes
			// as a DOWNLOAD intent.
			if (item != null && item.isCacheable()) {
				if (audioCacheService != null)
					audioCacheService.download(uri, false, menuItem.getGroupId() == 11);
				else
					startService(new Intent(P + "AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class).putExtra(P + "extra.FROM_URI", uri).putExtra(P + "extra.AUTOPLAY", menuItem.getGroupId() == 11));
			}
			break;
		case 13:
			if (item != null && audioCacheService != null)
				audioCacheService.cancelDownload(uri);
			break;
		case 14:
		case 15:
			playTrackAt(index);
			break;
		case 16:
		case 17:
			if (current) {
				audioService.setAutoResume(false);
				sendToService(menuItem.getGroupId() == 16 ? audioService.getPauseAction() : audioService.getStopAction(), -1);
			}
			break;
		case 18:
			// Back to start releases the player only for the current track, then resets the cached
			// progress to 0 and redraws the rows.
			if (current)
				audioService.releasePlayer();
			if (item != null && audioCacheService != null) {
				audioCacheService.setItemProgress(uri, 0);
				((BaseAdapter) getListAdapter()).notifyDataSetChanged();
			}
			break;
		case 19:
			// A bound cache service deletes directly; otherwise a DELETE intent carries the uri.
			if (item != null && audioCacheService != null)
				audioCacheService.deleteItem(uri);
			else if (item != null)
				startService(new Intent(P + "AudioCache.action.DELETE", null, this, AudioCacheService.class).putExtra(P + "extra.FROM_URI", uri));
			break;
		default:
			// Unknown groups go to the framework, and its answer is returned.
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
			// Kept in trackInfoView because onPrepareDialog, showTag and onSaveInstanceState reach
			// the dialog's views through it.
			trackInfoView = getLayoutInflater().inflate(R.layout.audio_track_info, null);
			return new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, (dialog, which) -> showingTrackInfo = false)
					.setOnCancelListener(dialog -> showingTrackInfo = false).create();
		case 3:
			ProgressDialog progress = new ProgressDialog(this);
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			// Cancel stops the task, clears the pending item and removes the dialog, so the next
			// showDialog(3) builds and prepares it afresh.
			progress.setOnCancelListener(dialog -> {
				if (trackInfoTask != null)
					trackInfoTask.cancel(true);
				trackInfoItem = null;
				removeDialog(3);
			});
			return progress;
		}
		return super.onCreateDialog(id);
	}

	// A tag's heading, line and text are shown only when it has text.
	private void showTag(int headingId, int lineId, int textId, String text) {
		int visibility = text != null && text.length() > 0 ? View.VISIBLE : View.GONE;
		trackInfoView.findViewById(headingId).setVisibility(visibility);
		trackInfoView.findViewById(lineId).setVisibility(visibility);
		((TextView) trackInfoView.findViewById(textId)).setText(text);
		trackInfoView.findViewById(textId).setVisibility(visibility);
	}

	/**
	 * Dialog 2 shows the track info. Dialog 3 asks for it: the stream's status for a live stream,
	 * else the tags of the asset or the remote file.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2 && showingTrackInfo) {
			// A null or empty title shows the no-title string instead.
			boolean hasTitle = trackInfoTitle != null && trackInfoTitle.length() > 0;
			((TextView) trackInfoView.findViewById(R.id.title_text)).setText(hasTitle ? trackInfoTitle : getString(R.string.track_has_no_title));
			showTag(R.id.artist_heading, R.id.artist_line, R.id.artist_text, trackInfoArtist);
			showTag(R.id.album_heading, R.id.album_line, R.id.album_text, trackInfoAlbum);
			showTag(R.id.year_heading, R.id.year_line, R.id.year_text, trackInfoYear);
			showTag(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, trackInfoShoutcast);
			showTag(R.id.description_heading, R.id.description_line, R.id.description_text, trackInfoDescription);
			ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
			// The scroll is posted so it runs after the views have been laid out.
			scrollView.post(() -> scrollView.scrollTo(0, trackInfoScrollY));
		} else if (id == 3) {
			// Copied to a local so the callbacks keep this item even if trackInfoItem changes
			// before the task ends.
			AudioItem item = trackInfoItem;
			// Shared by the asset and remote tasks, which report tags only; the live stream path
			// reports the stream's status instead.
			MetadataCallback callback = tags -> showTrackInfo(item, tags, null);
			try {
				if (item == null) {
					// Posted rather than run now, so the dialog is removed after this prepare call
					// returns.
					handler.post(() -> {
						removeDialog(3);
						Toast.makeText(this, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
					});
				} else if (item.getStreamType().isLiveStream()) {
					// The stream task's result goes to showTrackInfo with no tags.
					trackInfoTask = (TrackInfoTask) new PodcastLoadTask(stream -> showTrackInfo(item, null, stream)).execute(item.getUri());
				} else if (item.isAsset()) {
					// Assets are opened under the playlist's folder, e.g. folder "radio" and uri
					// "a.mp3" give "radio/a.mp3"; openFd's IOException lands in the catch below.
					trackInfoTask = (TrackInfoTask) new AssetLoadTask(callback).execute(getAssets().openFd((playlist != null ? playlist.getFolder() + "/" : "") + item.getUri()));
				} else {
					trackInfoTask = (TrackInfoTask) new RemoteTrackInfoTask(callback).execute(item.getUri());
				}
			} catch (IOException e) {
				// Without the file, title and description only.
				handler.post(() -> showTrackInfo(item, null, null));
			}
		}
	}
}
