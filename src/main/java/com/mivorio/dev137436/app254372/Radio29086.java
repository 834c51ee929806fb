/*
 * Shows a radio playlist and controls its playback through a bound audio service and an audio
 * cache service. onCreate either builds the playlist directly from resource arrays or, when the
 * playlist is expandable, asks a playlist manager service to load a saved copy or expand a new
 * one; the manager's broadcasts, handled by the playlist manager receiver, then install the
 * result. onStart binds both services and registers the three receivers, and onStop saves the
 * playlist, unbinds and unregisters them, so receivers and service references only exist between
 * those two calls. Many fields are package-private because the receivers and helper callbacks read
 * and write them directly.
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
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Radio29086 extends SherlockListActivity implements View.OnClickListener {

	// Saved instance state keys.

	private static final String KEY_LIST_STATE = "listState";
	private static final String KEY_GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String KEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String KEY_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String KEY_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
	private static final String KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String KEY_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private static final String KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String KEY_STATUS_TEXT = "StatusText";

	// Theme colour used for this activity.
	int themeColor = -1;

	/**
	 * File name under which the playlist manager loads and saves this playlist; sent with every
	 * load, expand and save intent.
	 */
	private static final String PLAYLIST_FILENAME = "Radio29086_playlist.json";

	/**
	 * Playlist shown in the list; the playlist manager receiver replaces it, and it is compared
	 * with the service's playlist to decide whether this screen controls playback.
	 */
	Playlist playlist;
	/**
	 * Null whenever no service is held, including after onDestroy, so every use is guarded by a
	 * null check or by isPlaylistPlaying.
	 */
	AudioService audioService;
	private ImageView albumArtView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Looked up lazily by setCurrentTime; the receivers check it for null before changing its
	 * visibility.
	 */
	TextView currentTimeView;
	/**
	 * Last title passed to setTrackTitle; saved across recreation and compared with the no-track
	 * string to decide whether a stop should blank it.
	 */
	String statusText;
	// SeekBar widget, used by ie. podcasts but not live streams.
	SeekBar seekBar;
	/**
	 * Saved in instance state; on recreation, a true value makes onCreate ask for the saved
	 * playlist with a maximum age of 0 instead of one day, and it gates filling dialog 2 in
	 * onPrepareDialog.
	 */
	boolean showingTrackInfo;
	/** Asynchronous task to get a track's info. */
	TrackInfoTask trackInfoTask;
	/** Audio item which is the "target" of a track info task. */
	AudioItem trackInfoItem;
	/** Container while building the track info dialog. */
	private View trackInfoView;
	/**
	 * Vertical scroll offset of the track info dialog, captured in onSaveInstanceState and reset
	 * to 0 by prepareTrackInfo.
	 */
	int trackInfoScrollY;
	/**
	 * Text for the track info dialog; a null or empty value hides that section, except the title,
	 * which falls back to a no-title message.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * One toast reused by showToast, so a new message replaces the text of the toast already on
	 * screen.
	 */
	private Toast toast = null;
	private static final int TOAST_DURATION = Toast.LENGTH_SHORT;

	// Ringtone functions
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	// Share functions
	private boolean shareAllowed = true;
	private boolean shareProviderEnabled = false;
	boolean sharedFlag = false;

	/**
	 * Whether the options menu keeps the refresh item; set only for expandable playlists.
	 */
	private boolean needRefresh;
	/**
	 * Remembers a request to show refresh progress made before the menu item existed, so
	 * onCreateOptionsMenu can apply it; also carried across rotation.
	 */
	private boolean progressVisible;
	private MenuItem refreshMenuItem;
	/**
	 * Set from Playlist.isExpandable in onCreate; when true, onStop saves the playlist and
	 * onRestart reloads or re-expands it.
	 */
	private boolean playlistExpandable;

	// Offset added to list positions to get playlist indices.
	private int listOffset;

	// Saved list view state, restored in onResume().
	private Parcelable listState;

	// True while the activity is retaining state for a configuration change.
	private boolean configChanging;

	/**
	 * Cancelled and cleared in onStop.
	 */
	private CacheRefreshTask expandTask;
	CancelableHandle audioTask;

	/**
	 * Created and registered in onStart only when null, then unregistered and set to null in
	 * onStop, which prevents double registration.
	 */
	private Radio29086$PlaylistManagerReceiver playlistManagerReceiver;
	private Radio29086$AudioServiceReceiver audioServiceReceiver;
	private Radio29086$SetRingtoneReceiver ringtoneReceiver;

	/**
	 * Null while unbound; cache actions then fall back to explicit AudioCacheService intents.
	 */
	AudioCacheService audioCacheService;
	boolean cacheEnabled;

	// Type of stream we're playing.
	private PlaybackMode streamType = PlaybackMode.STREAM;

	// Handler for doing Runnable jobs on main thread
	private final Handler handler = new Handler();

	// Service connections.
	private ServiceConnection audioConnection = new AudioConnection(this);
	/**
	 * Both connections are bound together in onStart and unbound together in onStop while
	 * serviceBound is true.
	 */
	private ServiceConnection cacheConnection = new CacheConnection(this);

	// Flag for whether AudioService is bound or not.
	boolean serviceBound = false;

	// Flag for whether we're in the process of binding to service (so we don't
	// try to bind multiple times).
	private boolean bindPending = false;

	/**
	 * Started when playback pauses and stopped when it prepares, plays or stops.
	 */
	RepeatingTask frostingAnimator = new RepeatingTask(new FrostingCallback(
			this));

	/** Periodically updates position in audio stream. */
	Runnable positionUpdater = new PositionUpdater(this);

	/**
	 * Get string used for "Listening to XXXX" description of an audio item.
	 * 
	 * @param item
	 *            Audio item to describe. If null, the description is blank.
	 * @return "Listening to" text describing the item.
	 */
	private String describeItem(AudioItem item) {
		// Starts empty, so a null item yields the listening_to text with a blank description.
		String desc = "";
		if (item != null) {
			String track = item.getTitle();
			if (track != null && track.length() > 0) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				desc = track;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// Example: title "Song", no album, artist "Band" and year "1999" gives "Song
				// (Band, 1999)"; with none of album, artist or year it is just "Song".
				if (hasAlbum || hasArtist || hasYear) {
					desc += " (";
					if (hasAlbum) {
						desc += album;
						if (hasArtist) {
							desc += ", " + artist;
						}
						if (hasYear) {
							desc += ", " + year;
						}
					} else if (hasArtist) {
						desc += artist;
						if (hasYear) {
							desc += ", " + year;
						}
					} else if (hasYear) {
						desc += year;
					}
					desc += ")";
				}
				// The URI is appended after a space only for items whose URI may be shared.
				if (item.hasShareableUri()) {
					if (desc.length() > 0) {
						desc += " ";
					}
					desc += item.getUri();
				}
			} else {
				// Without a title, the URI itself becomes the description if it is non-empty.
				String title = item.getUri();
				if (title != null && title.length() > 0) {
					desc = item.getUri();
				}
			}
		}
		// The description is always wrapped in the listening_to format string before it is
		// returned.
		return getString(R.string.listening_to, desc);
	}

	/**
	 * Checks external storage, the playlist, the position and the stream type, then asks
	 * SetRingtoneService to apply the item as the given RingtoneManager type; every failed check
	 * shows a long toast instead.
	 */
	private void setRingtone(int position, int type) {

		// Check that external storage is mounted.

		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {

			// Get the relevant item and check that it isn't a live stream.

			if (playlist != null) {
				AudioItem item = null;
				// An out-of-range position leaves item null and reports that the selected item
				// could not be got.
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.getStreamType().isLiveStream()) {
						Toast.makeText(
								this,
								getString(
										R.string.unable_to_set_live_stream,
										getRingtoneTypeLabel(type)),
								Toast.LENGTH_LONG).show();
					} else {

						// Only allow ringtones to be applied if telephony is
						// supported.

						boolean telephonySupported = true;
						final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						// A null TelephonyManager counts as supporting telephony; on a device with
						// no phone type, notification and alarm sounds are still allowed and only
						// the ringtone type is refused.
						if (tm != null
								&& tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
							telephonySupported = false;
						}

						if (telephonySupported
								|| type != RingtoneManager.TYPE_RINGTONE) {
							// The service receives the item, the playlist folder and the type; its
							// result broadcasts reach the ringtone receiver, which takes no
							// action.
							Intent intent = new Intent(this,
									SetRingtoneService.class);
							intent.putExtra(
									"com.mivorio.dev137436.app254372.SetRingtoneService.AUDIO_ITEM",
									item);
							intent.putExtra(
									"com.mivorio.dev137436.app254372.SetRingtoneService.AUDIO_FOLDER",
									playlist.getFolder());
							intent.putExtra(
									"com.mivorio.dev137436.app254372.SetRingtoneService.RINGTONE_TYPE",
									type);
							this.startService(intent);
						} else {
							Toast.makeText(
									this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						}

					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}

		} else {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							getRingtoneTypeLabel(type)), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Ask the playlist manager service to load the saved playlist, if it is
	 * no older than the given age.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		// The explicit intent targets the manager class; the outcome comes back as a
		// PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
		Intent loadIntent = new Intent(
				"com.mivorio.dev137436.app254372.Radio29086.PlaylistManager.action.LOAD",
				null, this, Radio29086_PlaylistManager.class);
		loadIntent.putExtra(
				"com.mivorio.dev137436.app254372.PlaylistManager.extra.FILENAME",
				PLAYLIST_FILENAME);
		loadIntent.putExtra(
				"com.mivorio.dev137436.app254372.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillis);
		startService(loadIntent);
	}

	/**
	 * Creates the adapter the first time and afterwards just gives it the current playlist, then
	 * restores the list position saved by saveListPosition. A null view does nothing.
	 */
	void setupList(ListView view) {
		if (view != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter playlistAdapter = new PlaylistAdapter(this,
						playlist, R.layout.audio_list_row_radio29086);
				setListAdapter(playlistAdapter);
			} else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}

			// Get the shared preferences

			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {

				// Get list position

				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				// Uses getListView() rather than the argument; the defaults of 0 and 0 put the
				// first row at the top.
				getListView().setSelectionFromTop(index, top);
			}
		}
	}

	/**
	 * Applies the order to both the activity's and the service's playlist, since they can be
	 * different objects, and stores it as PLAYLIST_MODE in the AudioActivity preferences file; a
	 * null or empty message shows no toast.
	 */
	private void setPlaybackOrder(PlaybackOrder order, String message) {

		if (playlist != null) {
			playlist.setPlaybackOrder(order);
		}

		// Update playlist in audio service

		Playlist asPlaylist = null;
		if (audioService != null) {
			asPlaylist = audioService.getPlaylist();
		}
		if (asPlaylist != null) {
			asPlaylist.setPlaybackOrder(order);
		}

		// Save the new playlist order to preferences.

		SharedPreferences prefs = this.getSharedPreferences(
				"com.mivorio.dev137436.app254372.AudioActivity",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEd = prefs.edit();
			if (prefsEd != null) {
				prefsEd.putString("PLAYLIST_MODE", order.name());
				prefsEd.commit();
			}
		}

		// Display feedback if required.

		if (message != null && message.length() > 0) {
			showToast(message);
		}

	}

	/**
	 * Works like setPlaybackOrder but for repeat mode: the service is updated through its own
	 * setter, then the playlist, and the value is stored as REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}

		// Update repeat mode in playlist

		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		// Save repeat mode to preferences.

		SharedPreferences prefs = this.getSharedPreferences(
				"com.mivorio.dev137436.app254372.AudioActivity",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEd = prefs.edit();
			if (prefsEd != null) {
				prefsEd.putString("REPEAT_MODE", repeatMode.name());
				prefsEd.commit();
			}
		}

		// Display feedback if required.

		if (message != null && message.length() > 0) {
			showToast(message);
		}

	}

	private void showToast(String message) {
		// Toast to display short messages on a single line
		if (message != null && message.length() > 0) {
			// Created once with empty text and then reused for every later message.
			if (toast == null) {
				toast = Toast.makeText(this, "", TOAST_DURATION);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Shows pause and hides play when isPlaying holds, otherwise the reverse; the buttons are
	 * looked up lazily because they come from the inflated controls stub.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		// A playing service only counts when it is playing this activity's playlist; otherwise the
		// play button is shown.
		isPlaying = isPlaying && isPlaylistPlaying();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Whether the audio cache service holds a cached file for the given URI.
	 */
	boolean isCached(String uri) {
		// Short-circuits before calling getFilePath, so a null service or a null or empty URI
		// returns false without touching the file system.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Makes index current, hands the playlist to the service and starts playback at that index,
	 * binding first if no binding exists yet.
	 */
	private void playTrack(int index) {

		// Get new item to play.

		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

		AudioItem item = (AudioItem) getListAdapter().getItem(index);

		if (item != null && audioService != null) {

			// Load state of playlist to audio service.

			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
			audioService.setAutoResume(false);

			// Play new item

			Intent intent = new Intent(audioService.getPlayAction(), null,
					this, audioService.getClass());
			intent.putExtra("com.mivorio.dev137436.app254372.extra.TRACK_INDEX",
					index);
			startService(intent);

			// Clearing the cached title view makes refreshPlaybackUi set the title again from the
			// service's now-playing text.
			trackTitleView = null;
			// bindPending keeps onStart from issuing a second bind while this one is outstanding;
			// when already bound, the controls are refreshed at once.
			if (!serviceBound) {
				bindPending = true;
				bindService(intent, audioConnection,
						Context.BIND_AUTO_CREATE);
			} else {
				refreshPlaybackUi();
			}
		}
	}

	/**
	 * Bring the given playlist in line with the one the audio service is
	 * playing, then hand it to the service.
	 */
	void syncPlaylist(Playlist newPlaylist) {
		// Does nothing when either the service or the new playlist is null.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepareComparison();
				// When the service already holds the activity's own playlist object, only the
				// player state is copied before handing it over.
				if (servicePlaylist != playlist) {
					// A different playlist that does not match the new one is left alone, and
					// nothing is handed to the service.
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}

					// Find the item the player is currently on.

					int index = servicePlaylist.getCurrentIndex();
					// The service's index is trusted only if its item is the same track the
					// service is playing; otherwise that track is searched in the new playlist,
					// first as an item and then by URI. Example: service index 4 holds another
					// track while the playing one sits at 2 in the new playlist, so index becomes
					// 2.
					if (index == -1
							|| !AudioItem.isSameTrack(
									servicePlaylist.getItem(index),
									audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index of -1 or out of range leaves the new playlist's current index
					// unchanged.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				newPlaylist.setPlayerState(audioService.getState());
			}
			// Reached when the service had no playlist or the two playlists match.
			audioService.setPlaylist(newPlaylist);
			audioService.updatePlaylist();
		}
	}

	/**
	 * Writes the formatted time to its view, looking the view up once and ignoring the call if the
	 * layout has none.
	 */
	void setCurrentTime(String formattedTime) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(formattedTime);
		}
	}

	/**
	 * Maps the three RingtoneManager types to their labels; any other value throws
	 * IllegalArgumentException out to the caller.
	 */
	private String getRingtoneTypeLabel(int type) {
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);
		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);
		}
		throw new IllegalArgumentException("Invalid type: " + type);
	}

	/**
	 * Records the title in statusText even when the view cannot be found, so it still reaches the
	 * saved state.
	 */
	void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Ask the playlist manager service to expand the playlist from the track
	 * resources and save it afterwards.
	 */
	final void expandPlaylist() {
		Intent expandIntent = new Intent(
				"com.mivorio.dev137436.app254372.Radio29086.PlaylistManager.action.EXPAND",
				null, this, Radio29086_PlaylistManager.class);
		// A fresh playlist description is built here; the manager fills it from the resource
		// arrays passed below and, because SAVE_AFTER_EXPANDING is true, writes it to
		// PLAYLIST_FILENAME, replying with PLAYLIST_EXPANDED or ERROR.
		Playlist playlist = new PlaylistBuilder(this)
				.setPath("Radio29086/radio_playlist_254372_137436_29086")
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlaybackOrder(getPlaybackOrder())
				.setRepeatMode(RepeatMode.OFF)
				.setOwnerClassName(getClass().getName()).build();
		if (playlist != null) {
			expandIntent.putExtra(
					"com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST",
					playlist);
			expandIntent.putExtra(
					"com.mivorio.dev137436.app254372.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio29086_track_files);
			expandIntent.putExtra(
					"com.mivorio.dev137436.app254372.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio29086_track_titles);
			expandIntent.putExtra(
					"com.mivorio.dev137436.app254372.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio29086_track_descriptions);
			expandIntent.putExtra(
					"com.mivorio.dev137436.app254372.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio29086_track_types);
			expandIntent.putExtra(
					"com.mivorio.dev137436.app254372.PlaylistManager.extra.FILENAME",
					PLAYLIST_FILENAME);
			expandIntent.putExtra(
					"com.mivorio.dev137436.app254372.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(expandIntent);

			// Progress stays up until the receiver calls hideRefreshProgress on PLAYLIST_EXPANDED
			// or ERROR_EXPANDING.
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();

			// Show the stub playlist instead.

			setupList(getListView());
		}
	}

	/**
	 * Prefers the activity's playlist, then the service, and falls back to SEQUENTIAL when neither
	 * exists.
	 */
	final PlaybackOrder getPlaybackOrder() {
		PlaybackOrder order = null;
		if (order == null) {
			if (playlist != null) {
				order = playlist.getPlaybackOrder();
			} else if (audioService != null) {
				order = audioService.getPlaybackOrder();
			} else {
				order = PlaybackOrder.SEQUENTIAL;
			}
		}
		return order;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	// Handle onClick events for our buttons.
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			// Play pushes the current playlist to the service and starts at the playlist's current
			// index, or at 0 when there is no playlist.
			if (id == R.id.play) {
				if (audioService != null) {

					// Notify audio service that playlist changed so it can
					// reload.

					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();

					Intent playIntent = new Intent(
							audioService.getPlayAction(), null, this,
							audioService.getClass());

					// Set track back to last track we played.

					int track = 0;
					if (playlist != null) {
						track = playlist.getCurrentIndex();
					}

					playIntent.putExtra(
							"com.mivorio.dev137436.app254372.extra.TRACK_INDEX",
							track);
					playIntent.putExtra(
							"com.mivorio.dev137436.app254372.extra.PLAYER_TYPE",
							3);
					startService(playIntent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent pauseIntent = new Intent(
							audioService.getPauseAction(), null, this,
							audioService.getClass());
					startService(pauseIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent stopIntent = new Intent(
							audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(stopIntent);
				}
			} else if (id == R.id.prev) {
				// Previous and next go to the service only when it plays this playlist, which also
				// guarantees audioService is non-null; otherwise only the playlist's current index
				// moves and the rows are redrawn.
				if (isPlaylistPlaying()) {
					Intent skipIntent = new Intent(
							audioService.getRewindAction(), null, this,
							audioService.getClass());
					startService(skipIntent);
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlaylistPlaying()) {
					Intent skipIntent = new Intent(
							audioService.getSkipAction(), null, this,
							audioService.getClass());
					startService(skipIntent);
				} else {
					if (playlist != null) {
						// Advance to the next track manually.
						playlist.moveToNext(AdvanceMode.MANUAL);
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any order other than SEQUENTIAL switches back to SEQUENTIAL.
				if (getPlaybackOrder() == PlaybackOrder.SEQUENTIAL) {
					setPlaybackOrder(PlaybackOrder.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaybackOrder(PlaybackOrder.SEQUENTIAL,
							"Shuffle is off.");
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF; without a
				// playlist the cycle starts from OFF.
				switch (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Runs the context action chosen for a row: the item id is the row position, turned into a
	 * playlist index with listOffset, and the group id selects the action. Handled groups return
	 * true, while unknown groups and an id of -1 go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		AudioItem selectedItem = null;
		boolean result;
		int id = item.getItemId();
		if (id != -1) {
			// Example: with listOffset 0, a long-press on row 5 gives playlist index 5.
			int index = listOffset + id;
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneAllowed) {
					setRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationAllowed) {
					setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmAllowed) {
					setRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareAllowed) {
					Intent intent = null;
					if (playlist != null) {
						selectedItem = playlist.getItem(index);
						if (selectedItem != null) {
							String desc = describeItem(selectedItem);
							if (desc.length() == 0) {
								desc = getString(R.string.listening_to,
										ActionBarHelper.titleAt(this,
												themeColor));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, desc);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						this.startActivity(intent);
					}
				}
				break;
			case 6:
				if (playlist != null) {
					selectedItem = playlist.getItem(index);
					if (selectedItem != null) {

						// Show the progress dialog, which starts the track
						// info task.

						trackInfoItem = selectedItem;
						// trackInfoItem must be set first, because showing dialog 3 runs
						// onPrepareDialog, which starts the info task for that item.
						showDialog(3);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					selectedItem = playlist.getItem(index);
					if (selectedItem != null) {
						// Only cacheable items that are not live streams are downloaded; the last
						// download argument matches the AUTOPLAY extra of the fallback intent,
						// true for group 11 and false for group 12.
						if (selectedItem.isCacheable()
								&& !selectedItem.getStreamType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(
										selectedItem.getUri(), false,
										true);
							} else {
								// Without a bound cache service, the download is requested through
								// an explicit service intent instead.
								Intent intent = new Intent(
										"com.mivorio.dev137436.app254372.AudioCache.action.DOWNLOAD",
										null, this, AudioCacheService.class);
								intent.putExtra(
										"com.mivorio.dev137436.app254372.extra.FROM_URI",
										selectedItem.getUri());
								intent.putExtra(
										"com.mivorio.dev137436.app254372.extra.AUTOPLAY",
										true);
								startService(intent);
							}
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					selectedItem = playlist.getItem(index);
					if (selectedItem != null) {
						if (selectedItem.isCacheable()
								&& !selectedItem.getStreamType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(
										selectedItem.getUri(), false,
										false);
							} else {
								Intent intent = new Intent(
										"com.mivorio.dev137436.app254372.AudioCache.action.DOWNLOAD",
										null, this, AudioCacheService.class);
								intent.putExtra(
										"com.mivorio.dev137436.app254372.extra.FROM_URI",
										selectedItem.getUri());
								intent.putExtra(
										"com.mivorio.dev137436.app254372.extra.AUTOPLAY",
										false);
								startService(intent);
							}
						}
					}
				}
				break;
			case 13:
				if (playlist != null && audioCacheService != null) {
					selectedItem = playlist.getItem(index);
					if (selectedItem != null) {
						audioCacheService.cancelDownload(selectedItem.getUri());
					}
				}
				break;
			// Groups 14 and 15 both play the selected track.
			case 14:
				playTrack(index);
				break;
			case 15:
				playTrack(index);
				break;
			case 16:
				// Pause and stop act only when the row is the current track of the playlist the
				// service is playing.
				if (audioService != null && playlist != null
						&& playlist.matches(audioService.getPlaylist())
						&& playlist.isCurrentIndex(index)) {
					audioService.updatePlaylist();
					audioService.setAutoResume(false);
					Intent pauseIntent = new Intent(
							audioService.getPauseAction(), null, this,
							audioService.getClass());
					startService(pauseIntent);
				}
				break;
			case 17:
				if (audioService != null && playlist != null
						&& playlist.matches(audioService.getPlaylist())
						&& playlist.isCurrentIndex(index)) {
					audioService.updatePlaylist();
					audioService.setAutoResume(false);
					Intent stopIntent = new Intent(
							audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(stopIntent);
				}
				break;
			case 18:

				// Stop and delete item from cache, or just delete from cache.

				if (audioService != null && playlist != null) {
					// A row that is playing has its player released before its cached progress is
					// reset to 0; otherwise only the progress is reset, and only while the cache
					// service is bound.
					boolean wasPlaying = playlist.matches(
							audioService.getPlaylist())
							&& playlist.isCurrentIndex(index);
					boolean refresh = false;
					if (wasPlaying) {
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						audioService.releasePlayer();
						if (audioCacheService != null) {
							audioCacheService.setItemProgress(
									playlist.getUriAt(index), 0);
						}
						refresh = true;
					} else {
						if (audioCacheService != null) {
							audioCacheService.setItemProgress(
									playlist.getUriAt(index), 0);
							refresh = true;
						}
					}
					if (refresh) {
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				if (playlist != null) {
					selectedItem = playlist.getItem(index);
					if (selectedItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(selectedItem.getUri());
						} else {
							Intent intent = new Intent(
									"com.mivorio.dev137436.app254372.AudioCache.action.DELETE",
									null, this, AudioCacheService.class);
							intent.putExtra(
									"com.mivorio.dev137436.app254372.extra.FROM_URI",
									selectedItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			result = true;
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	/**
	 * Inflates the layout and controls, restores saved fields, then either asks the manager to
	 * load or expand the playlist or builds it directly from resources; a load or expansion
	 * already running is not restarted.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// View.NO_ID keeps the inflated root's own id, which the button lookups below rely on.
			stub.setInflatedId(-1);
			View controls = stub.inflate();
			if (controls == null) {
				stub.setVisibility(View.GONE);
			}
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null) {
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		// Set theme colour for action bar

		if (themeColor == -1) {
			themeColor = ActionBarHelper.indexOfCurrentActivity(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configureHomeButton(actionBar, false);
			ActionBarHelper.setupNavigationList(actionBar, themeColor);
		}

		ListView listView = getListView();
		// Needed so long-presses on rows reach onCreateContextMenu.
		registerForContextMenu(listView);

		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(0x7F333333);
		}

		// Restore saved state

		boolean trackInfoPending;
		if (savedInstanceState != null) {

			this.showingTrackInfo = savedInstanceState
					.getBoolean(KEY_SHOWING_TRACK_INFO);
			this.trackInfoItem = savedInstanceState
					.getParcelable(KEY_GETTING_TRACK_INFO);
			// Track info counts as pending if an item was mid-request or the dialog was showing
			// when state was saved.
			trackInfoPending = this.trackInfoItem != null
					|| this.showingTrackInfo;
			this.trackInfoTitle = savedInstanceState
					.getString(KEY_TRACK_INFO_TITLE);
			this.trackInfoAlbum = savedInstanceState
					.getString(KEY_TRACK_INFO_ALBUM);
			this.trackInfoArtist = savedInstanceState
					.getString(KEY_TRACK_INFO_ARTIST);
			this.trackInfoYear = savedInstanceState
					.getString(KEY_TRACK_INFO_YEAR);
			this.trackInfoShoutcast = savedInstanceState
					.getString(KEY_TRACK_INFO_SHOUTCAST);
			this.trackInfoDescription = savedInstanceState
					.getString(KEY_TRACK_INFO_DESCRIPTION);

			this.trackInfoScrollY = savedInstanceState.getInt(
					KEY_TRACK_INFO_SCROLL_Y, 0);

			// Get current song name for status view

			this.statusText = savedInstanceState.getString(KEY_STATUS_TEXT);
			if (this.statusText != null) {
				setTrackTitle(this.statusText);
			}

			// Needed to manage progress icon when screen rotates.

			this.progressVisible = savedInstanceState
					.getBoolean(KEY_START_PROGRESS_WHEN_ACTION_READY);
			this.needRefresh = savedInstanceState
					.getBoolean(KEY_NEED_REFRESH_ACTION);

			this.playlistExpandable = savedInstanceState
					.getBoolean(KEY_PLAYLIST_IS_EXPANDABLE);
		} else {
			trackInfoPending = false;
		}

		// While the manager is already loading or expanding, no new request is sent; its broadcast
		// will deliver the playlist.
		if (!Radio29086_PlaylistManager.isLoadingOrExpanding(this)) {

			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio29086_track_types,
					R.array.Radio29086_track_files);

			// The maximum age is normally 24 × 60 × 60 × 1000 = 86,400,000 ms (one day), and 0
			// when track info was pending.
			if (playlistExpandable) {

				needRefresh = true;

				// Load the saved playlist; accept only a fresh one unless
				// track info is being shown.

				loadPlaylist(this.showingTrackInfo || trackInfoPending ? 0
						: 24 * 60 * 60 * 1000);
			} else {

				// Build the playlist directly from the track resources.

				playlist = new PlaylistBuilder(this)
						.setPath("Radio29086/radio_playlist_254372_137436_29086")
						.setTrackResources(
								this,
								R.array.Radio29086_track_files,
								R.array.Radio29086_track_titles,
								R.array.Radio29086_track_descriptions,
								R.array.Radio29086_track_types)
						.setExpandMode(ExpandMode.AUTOMATIC)
						.setPlaybackOrder(getPlaybackOrder())
						.setRepeatMode(RepeatMode.OFF)
						.setOwnerClassName(getClass().getName()).build();
				setupList(listView);
			}
		} else {

			if (savedInstanceState == null) {
				// On a fresh start during a running load or expansion the flags are recomputed;
				// after recreation they came from the saved state.
				needRefresh = this.playlistExpandable = Playlist
						.isExpandable(this,
								R.array.Radio29086_track_types,
								R.array.Radio29086_track_files);
			}

			// Show the progress indicator while the playlist is expanding.

			if (Radio29086_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}

		}

		// Volume keys adjust the music stream while this activity is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);
		ActivityTracker.onCreate(this);

	}

	/**
	 * Builds the long-press menu for a valid row; item ids carry the raw row position, and
	 * onContextItemSelected adds listOffset itself. Nothing is added when there is no playlist or
	 * the index is invalid.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneAllowed) {
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Creates dialogs by id: 0 is the about dialog, 2 the track info dialog with OK and cancel
	 * listeners, and 3 an indeterminate progress dialog; their contents are filled in
	 * onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder = null;
		switch (id) {
		case 0:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		case 2: // Track Info
			LayoutInflater inflater = LayoutInflater.from(this);
			// Kept in trackInfoView so onPrepareDialog and onSaveInstanceState can reach its child
			// views.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.track_info_dialog_title);
			builder.setView(trackInfoView);
			builder.setPositiveButton(android.R.string.ok,
					new TrackInfoOkListener(this));
			builder.setOnCancelListener(new TrackInfoCancelListener(this));
			dialog = builder.create();
			break;
		case 3:
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog)
					.setMessage(getString(R.string.getting_track_info));
			((ProgressDialog) dialog).setIndeterminate(true);
			((ProgressDialog) dialog)
					.setOnCancelListener(new TrackInfoProgressCancelListener(
							this));
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Inflates the options menu, wires up or removes the share item, then keeps the refresh item
	 * only when needRefresh is set.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.radio_list_options_menu, menu);

		if (shareProviderEnabled) {

			// Hook the share item up to our share provider.

			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider actionProvider = (ShareActionProvider) shareMenuItem
						.getActionProvider();
				actionProvider.setShareHistoryFileName("share_history.xml");
				actionProvider.setShareIntent(buildShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}

		menuInflater.inflate(R.menu.default_options_menu, menu);

		// Show the progress icon when the playlist is being updated.

		refreshMenuItem = null;

		if (needRefresh) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			// A progress request made before the menu existed is applied now that refreshMenuItem
			// is set.
			if (progressVisible) {
				showRefreshProgress();
			}
		} else {
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any running track info task and drops the service reference and the album art
	 * drawables.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;

		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	/**
	 * Tapping a row plays the playlist entry at listOffset + position; negative indices are
	 * ignored.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = listOffset + position;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Handles stop, refresh, share, shuffle, repeat and go-to-current items; anything not consumed
	 * goes to ActionBarHelper and then the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;
		switch (item.getItemId()) {

		case R.id.stop:
			if (audioService != null) {
				Intent stopIntent = new Intent(
						audioService.getStopAction(), null,
						this, audioService.getClass());
				startService(stopIntent);
			}
			consumed = true;
			break;

		// Playlist management

		case R.id.refresh:

			// Expand the playlist.

			saveListPosition();

			// The list position is saved first so setupList can restore it when the
			// PLAYLIST_EXPANDED broadcast arrives.
			expandPlaylist();

			consumed = true;
			break;

		// Share

		case R.id.share:
			Intent intent = buildShareIntent();
			startActivity(intent);
			consumed = true;
			break;

		// Shuffle and repeat modes

		case R.id.shuffle_mode_on:
			setPlaybackOrder(PlaybackOrder.SHUFFLE, null);
			// Left unconsumed, so the item also reaches ActionBarHelper and the superclass below.
			consumed = false;
			break;
		case R.id.shuffle_mode_off:
			setPlaybackOrder(PlaybackOrder.SEQUENTIAL, null);
			consumed = false;
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				consumed = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				consumed = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				consumed = true;
			}
			break;

		// Navigation

		case R.id.goto_current_track:
			// isPlaylistPlaying guarantees both the service and the playlist are non-null before
			// the list scrolls to the current index.
			if (isPlaylistPlaying() && audioService.hasCurrentTrack()) {
				getListView().setSelection(playlist.getCurrentIndex());
				return true;
			}
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			consumed = true;
			break;
		}

		if (!consumed) {
			if (ActionBarHelper.handleOptionsItem(this, item)) {
				consumed = true;
			} else if (super.onOptionsItemSelected(item)) {
				consumed = true;
			}
		}

		return consumed;
	}

	/**
	 * Builds a plain-text send intent from the service's now-playing text plus a shareable URI
	 * when a track is current, else from the playlist's current item, else from listening_to with
	 * the current navigation title.
	 */
	private Intent buildShareIntent() {

		// Build the "Listening to" text for the share intent.

		StringBuilder desc = new StringBuilder();
		if (audioService != null && audioService.hasCurrentTrack()) {
			String track = audioService.getNowPlayingText();
			// The no-track placeholder is never put into the shared text.
			if (track != null && track.length() > 0
					&& !track.equals(getString(R.string.no_track))) {
				desc.append(getString(R.string.listening_to, track));
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.hasShareableUri()) {
				if (desc.length() > 0) {
					desc.append(' ');
				}
				desc.append(item.getUri());
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			desc.append(describeItem(playlist.getCurrentItem()));
		}
		String descStr = desc.toString();
		if (descStr.length() == 0) {
			descStr = getString(R.string.listening_to,
					ActionBarHelper.titleAt(this, themeColor));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, descStr);

		return intent;
	}

	/**
	 * Saves the list position and playback state whenever the activity leaves the foreground, and
	 * resets configChanging.
	 */
	@Override
	protected void onPause() {
		ActivityTracker.pause();
		ActivityTracker.onPause(this);
		super.onPause();

		// Save information required for returning to the proper page.

		saveListPosition();

		configChanging = false;
	}

	/**
	 * Save list position to shared preferences.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// Top offset of the first visible child, or 0 for an empty list; setupList passes it to
		// setSelectionFromTop to restore a partly scrolled row.
		int top = (v == null) ? 0 : v.getTop();

		// Get shared preferences

		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {

			// Save list position

			SharedPreferences.Editor prefsEd = prefs.edit();
			if (prefsEd != null) {
				prefsEd.putInt("listIndex", index);
				prefsEd.putInt("listTop", top);
				// Player state and current track are stored only when a playlist exists.
				if (playlist != null) {
					prefsEd.putString("playerState", playlist.getPlayerState()
							.name());
					prefsEd.putInt("currentTrack", playlist.getCurrentIndex());
				}
				prefsEd.commit();
			}
		}
	}

	/**
	 * For dialog 2, fills the sections from the track info fields; for dialog 3, starts the task
	 * that fetches info for trackInfoItem.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case 2: // Track info
			// Each optional section below shows its heading, divider line and text when its value
			// is non-empty, and hides all three otherwise.
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView = (TextView) trackInfoView.findViewById(
						R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(
						R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(
						R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(
						R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(
						R.id.shoutcast_text);
				if (trackInfoShoutcast != null
						&& trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView
						.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(
						R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the scroll to the saved offset runs after the dialog has
							// been laid out.
							scrollView.post(new ScrollToSavedOffset(this,
									scrollView));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
			break;
		case 3: // Track info progress
			AudioItem item = trackInfoItem;
			if (item != null) {
				// Live streams are looked up with PodcastLoadTask; other items use an asset task
				// for bundled files or a remote task by URI, each reporting to a callback bound to
				// the item.
				if (item.getStreamType().isLiveStream()) {
					PodcastLoadTask task = new PodcastLoadTask(
							new PlaylistItemCallback(this, item));
					trackInfoItem = item;
					trackInfoTask = task;
					task.execute(item.getUri());
				} else {
					TrackInfoCallback callback = new TrackInfoCallback(this,
							item);
					trackInfoItem = item;
					if (item.isAsset()) {
						AssetLoadTask task = new AssetLoadTask(callback);
						trackInfoTask = task;
						AssetFileDescriptor afd;
						try {
							String filename = item.getUri();
							String dir = playlist != null ? playlist.getFolder()
									: null;
							// Asset paths get the playlist folder prefixed when it is non-empty,
							// so folder "radio" and URI "a.mp3" open "radio/a.mp3".
							if (dir != null && !"".equals(dir)) {
								filename = dir + "/" + filename;
							}
							afd = getAssets().openFd(filename);
							task.execute(afd);
						} catch (IOException ex) {
							// If the asset cannot be opened, the task state is cleared and the
							// failure is reported from a runnable posted to the main thread.
							ex.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new ItemFailureRunnable(
										this, item));
							}
						}
					} else {
						RemoteTrackInfoTask task = new RemoteTrackInfoTask(callback);
						trackInfoTask = task;
						task.execute(item.getUri());
					}
				}
			} else {
				if (handler != null) {
					// With no item, an empty-item runnable is posted instead of starting a task.
					handler.post(new EmptyItemRunnable(this));
				}
			}
			break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * On return from the background, an expandable playlist is expanded again if the manager's
	 * last status was EXPANDED, or reloaded with a one-day age limit if it was SAVED.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio29086_PlaylistManager
					.loadStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 60 * 60 * 1000);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept until onResume, which applies it to the list once and then clears it.
		listState = savedInstanceState.getParcelable(KEY_LIST_STATE);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Restore list position

		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityTracker.onResume(this);
	}

	/**
	 * Marks a configuration change as in progress; onPause clears the flag again.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		this.configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Writes the list state, the pending track info item, the dialog fields, scroll offset,
	 * progress and refresh flags, and the status text under the keys onCreate reads back.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable(KEY_LIST_STATE, listState);

		if (this.trackInfoItem != null) {
			savedInstanceState
					.putParcelable(KEY_GETTING_TRACK_INFO, trackInfoItem);
		}
		savedInstanceState.putBoolean(KEY_SHOWING_TRACK_INFO,
				showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				// The scroll offset is captured only while the dialog is showing; otherwise no
				// offset is written.
				this.trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt(KEY_TRACK_INFO_SCROLL_Y,
						this.trackInfoScrollY);
			}
		}
		savedInstanceState.putString(KEY_TRACK_INFO_TITLE,
				this.trackInfoTitle);
		savedInstanceState.putString(KEY_TRACK_INFO_ALBUM,
				this.trackInfoAlbum);
		savedInstanceState.putString(KEY_TRACK_INFO_ARTIST,
				this.trackInfoArtist);
		savedInstanceState.putString(KEY_TRACK_INFO_YEAR,
				this.trackInfoYear);
		savedInstanceState.putString(KEY_TRACK_INFO_SHOUTCAST,
				this.trackInfoShoutcast);
		savedInstanceState.putString(KEY_TRACK_INFO_DESCRIPTION,
				this.trackInfoDescription);

		savedInstanceState.putBoolean(KEY_START_PROGRESS_WHEN_ACTION_READY,
				this.progressVisible);
		savedInstanceState.putBoolean(KEY_NEED_REFRESH_ACTION,
				this.needRefresh);
		savedInstanceState.putBoolean(KEY_PLAYLIST_IS_EXPANDABLE,
				this.playlistExpandable);

		savedInstanceState.putString(KEY_STATUS_TEXT, this.statusText);
	}

	/**
	 * Binds both services once per start and stop cycle, registers the three receivers and
	 * refreshes the playback controls.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);

		ActionBarHelper.selectNavigationItem(getSupportActionBar(), themeColor);

		// Get the stream type currently selected in settings.

		streamType = PodcastPreferences.getPlaybackMode(this);

		// Bind to audio service.

		if (!serviceBound && !bindPending) {
			// Set before binding so a repeated onStart or playTrack does not bind again before the
			// connection is established.
			bindPending = true;
			Intent intent = new Intent(
					"com.mivorio.dev137436.app254372.audio.action.START", null,
					this, AudioService.class);
			intent.putExtra("com.mivorio.dev137436.app254372.extra.PLAYER_TYPE",
					3);
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		}

		// Initialise receivers.

		if (audioServiceReceiver == null) {
			IntentFilter audioServiceFilter = new IntentFilter(
					"com.mivorio.dev137436.app254372.broadcast.STATE_CHANGED");
			audioServiceFilter
					.addAction("com.mivorio.dev137436.app254372.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceFilter
					.addAction("com.mivorio.dev137436.app254372.broadcast.POSITION_CHANGED");
			audioServiceFilter
					.addAction("com.mivorio.dev137436.app254372.broadcast.TRACK_CHANGED");
			audioServiceFilter
					.addAction("com.mivorio.dev137436.app254372.broadcast.ERROR");
			audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.audioServiceReceiver = new Radio29086$AudioServiceReceiver(this);
			if (this.audioServiceReceiver != null) {
				this.registerReceiver(this.audioServiceReceiver,
						audioServiceFilter);
			}
		}
		if (this.ringtoneReceiver == null) {
			IntentFilter ringtoneServiceFilter = new IntentFilter(
					"com.mivorio.dev137436.app254372.SetRingtoneService.RINGTONE_SET");
			ringtoneServiceFilter
					.addAction("com.mivorio.dev137436.app254372.SetRingtoneService.ERROR");
			ringtoneServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.ringtoneReceiver = new Radio29086$SetRingtoneReceiver(this);
			if (this.ringtoneReceiver != null) {
				this.registerReceiver(this.ringtoneReceiver,
						ringtoneServiceFilter);
			}
		}
		if (this.playlistManagerReceiver == null) {
			IntentFilter playlistManagerFilter = new IntentFilter(
					"com.mivorio.dev137436.app254372.Radio29086.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistManagerFilter
					.addAction("com.mivorio.dev137436.app254372.Radio29086.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistManagerFilter
					.addAction("com.mivorio.dev137436.app254372.Radio29086.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistManagerFilter
					.addAction("com.mivorio.dev137436.app254372.Radio29086.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistManagerFilter
					.addAction("com.mivorio.dev137436.app254372.Radio29086.PlaylistManager.broadcast.ERROR");
			playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.playlistManagerReceiver = new Radio29086$PlaylistManagerReceiver(this);
			if (this.playlistManagerReceiver != null) {
				this.registerReceiver(this.playlistManagerReceiver,
						playlistManagerFilter);
			}
		}

		refreshPlaybackUi();
	}

	/**
	 * Undoes onStart: saves the playlist when it is expandable and the manager is not already
	 * saving or expanding, cancels expansion, unbinds, unregisters the receivers and drops cached
	 * views.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		// Save the playlist unless the manager is already doing so.

		if (playlistExpandable) {
			if (!Radio29086_PlaylistManager
					.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}

		if (expandTask != null) {
			expandTask.cancel(true);
			expandTask = null;
		}

		if (serviceBound) {
			// Both connections are unbound together, and both flags are reset so the next onStart
			// binds again.
			unbindService(audioConnection);
			unbindService(cacheConnection);
			serviceBound = false;
			bindPending = false;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(this.audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(this.ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(this.playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Cleared so the views are looked up again after a restart; the audio receiver looks
		// seekBar up again in its Stopped case.
		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();

		ActivityTracker.stop();
	}

	/**
	 * Brings the title, time and buttons in line with the service, but only when the service is
	 * playing this activity's playlist.
	 */
	final void refreshPlaybackUi() {

		// Initialise the audio status view for this activity.

		if (audioService != null) {
			if (isPlaylistPlaying()) {
				if (audioService.hasCurrentTrack()) {
					// The title is taken from the service only while no title view is cached, as
					// after playTrack or onStop clears it.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int pos = audioService.getPosition();
					// A position of -1 is shown as 0:00.
					if (pos != -1) {
						setCurrentTime(TimeFormatter.format(pos));
					} else {
						setCurrentTime("0:00");
					}
					if (audioService.isPlaying()) {
						if (currentTimeView != null) {
							// Position updates begin one second later, and only while the service
							// is playing.
							currentTimeView.postDelayed(positionUpdater, 1000L);
						}
					}
				} else {
					setCurrentTime("0:00");
				}
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Update playlist in persistent store.
	 */
	final void savePlaylist() {
		// The manager replies with PLAYLIST_SAVED, which the receiver takes no action on.
		Intent saveIntent = new Intent(
				"com.mivorio.dev137436.app254372.Radio29086.PlaylistManager.action.SAVE",
				null, this, Radio29086_PlaylistManager.class);
		saveIntent.putExtra(
				"com.mivorio.dev137436.app254372.PlaylistManager.extra.FILENAME",
				PLAYLIST_FILENAME);
		saveIntent.putExtra(
				"com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST",
				playlist);
		startService(saveIntent);
	}

	/**
	 * True only when both the service and the playlist exist and the playlist matches the
	 * service's; receiver handling and button routing depend on it.
	 */
	final boolean isPlaylistPlaying() {
		return audioService != null
				&& playlist != null
				&& (playlist.matches(audioService
						.getPlaylist()));
	}

	/**
	 * Shows the spinner on the refresh item if it exists; otherwise sets progressVisible so
	 * onCreateOptionsMenu shows it later.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressVisible = false;
		} else {
			progressVisible = true;
		}
	}

	/**
	 * Removes the spinner and also cancels any pending request to show it.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressVisible = false;
	}

	// The track-info request is over: no item is pending any more.
	void updateTrackInfoViews() {
		trackInfoItem = null;
	}

	// A new track-info dialog starts at the top.
	void prepareTrackInfo() {
		trackInfoScrollY = 0;
	}

	static void syncService() {
	}

	/**
	 * Drops the cache service reference; later cache actions then go through explicit service
	 * intents.
	 */
	void clearCacheBinding() {
		audioCacheService = null;
	}

}
