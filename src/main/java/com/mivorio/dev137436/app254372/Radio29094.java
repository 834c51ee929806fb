/*
 * Screen that lists the radio playlist and drives playback through a bound audio service and a
 * bound cache service. onCreate either asks the playlist manager service to load a saved playlist
 * or builds one directly from resource arrays. The manager's answers, the player's broadcasts and
 * the ringtone service's results come back through three receivers that are registered in onStart
 * and unregistered in onStop. List taps, transport buttons and menu items mostly become intents to
 * the audio, cache or ringtone services, while the activity's playlist is kept in step with the
 * one the service holds. Preferences keep the scroll position, playback order and repeat mode, and
 * the instance-state bundle keeps the track info dialog across recreation.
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

public class Radio29094 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Connection for the cache service. onStart binds it in the same step as the audio service,
	 * and onStop unbinds both only when serviceBound is set.
	 */
	private ServiceConnection cacheServiceConnection = new RadioCacheConnection(this);
	private Radio29094$PlaylistManagerReceiver playlistManagerReceiver;
	private Radio29094CacheRefreshTask expandTask;
	private View trackInfoView;
	/**
	 * Track info task in flight, set in onPrepareDialog; onDestroy cancels it.
	 */
	Cancelable currentTask;
	/**
	 * Navigation position of this screen, -1 until onCreate looks it up; it also supplies the
	 * fallback title used when sharing.
	 */
	int currentIndex = -1;
	/**
	 * True when the track resources need expanding. It makes onStop save the playlist and
	 * onRestart reload it, and it is kept in the instance state.
	 */
	private boolean playlistExpandable;
	private boolean leavingForResult;
	private Parcelable listState;
	private MenuItem refreshMenuItem;
	/**
	 * Set when showProgress runs before the options menu exists; onCreateOptionsMenu then shows
	 * the indicator.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item.
	 */
	private boolean refreshNeeded;
	private Radio29094$SetRingtoneReceiver ringtoneReceiver;
	/**
	 * Posted on the time view with a one-second delay by updateNowPlaying while the service is
	 * playing.
	 */
	Runnable nowPlayingUpdater = new RadioProgressTask(this);
	private PlaybackMode playbackMode = PlaybackMode.STREAM;
	private Toast toast = null;
	private ServiceConnection audioServiceConnection = new RadioPlayerConnection(this);
	boolean serviceBound = false;
	/**
	 * Stops onStart from binding again while a bind is pending; onStop clears it together with
	 * serviceBound.
	 */
	private boolean bindRequested = false;
	boolean cacheServiceBound;
	/**
	 * Added to list positions to turn them into playlist indexes in the click and context menu
	 * handlers.
	 */
	private int listOffset;
	/**
	 * These flags gate which ringtone, notification, alarm and share entries the context menu
	 * offers, and are checked again when an entry is chosen.
	 */
	private boolean canSetRingtone = false;
	private boolean canSetNotificationSound = false;
	private boolean canSetAlarmSound = false;
	private boolean canShare = true;
	private boolean showShareAction = false;
	/**
	 * The track info fields feed the info dialog in onPrepareDialog and survive recreation through
	 * onSaveInstanceState.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * Item whose info is being fetched behind dialog 3; it is saved in the instance state and
	 * cleared by updateTrackInfoDisplay, a failed asset open or onDestroy.
	 */
	AudioItem gettingTrackInfo;
	Playlist playlist;
	/**
	 * Repeating helper that is started while paused and stopped on the preparing, playing and
	 * stopped states.
	 */
	RepeatingTask listActionHelper = new RepeatingTask(new RadioBlinkTask(this));
	AudioService audioService;
	AudioCacheService audioCacheService;
	/**
	 * Last text passed to setTitleText; the receivers compare it with the no-track string.
	 */
	String statusText;
	private Radio29094$AudioServiceReceiver audioServiceReceiver;
	TextView timeCurrentView;
	SeekBar seekBar;
	private TextView trackTitleView;
	private ImageView albumArtView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private final Handler handler = new Handler();
	TrackInfoTask playlistTask;
	boolean blinkVisible = false;

	/**
	 * Builds the "listening to" text for one item. For example, title "Song" with artist "T" and
	 * year "1999" gives "Song (T, 1999)". Remote items also get " " plus their path appended. With
	 * no title the path alone is used, and a null item yields an empty label.
	 */
	private String getTrackLabel(AudioItem audioItem) {
		String trackName = "";
		if (audioItem != null) {
			trackName = audioItem.getTitle();
			if (trackName != null && trackName.length() > 0) {
				// The local named title holds the artist, so the parts inside the parentheses run
				// artist, album, year.
				final String title = audioItem.getArtist();
				final String album = audioItem.getAlbum();
				final String year = audioItem.getYear();
				final boolean hasTitle = title != null && title.length() > 0;
				final boolean hasAlbum = album != null && album.length() > 0;
				final boolean hasYear = year != null && year.length() > 0;
				if (hasTitle || hasAlbum || hasYear) {
					trackName += " (";
					if (hasTitle) {
						trackName += title;
						if (hasAlbum) {
							trackName += ", " + album;
						}
						if (hasYear) {
							trackName += ", " + year;
						}
					} else if (hasAlbum) {
						trackName += album;
						if (hasYear) {
							trackName += ", " + year;
						}
					} else if (hasYear) {
						trackName += year;
					}
					trackName += ")";
				}
				// Items with a shareable URI get the URI appended after a space, even when no
				// details were added.
				if (audioItem.hasShareableUri()) {
					if (trackName.length() > 0) {
						trackName += " ";
					}
					trackName += audioItem.getUri();
				}
			} else {
				final String filename = audioItem.getUri();
				if (filename != null && filename.length() > 0) {
					trackName = audioItem.getUri();
				} else {
					trackName = "";
				}
			}
		}
		// The name is always wrapped in the listening_to resource string, including the empty name
		// produced for a null item.
		return getString(R.string.listening_to, trackName);
	}

	/**
	 * Checks in turn that external storage is mounted, a playlist exists, the index is valid, the
	 * item is not a live stream and, for ringtones only, that the device has a phone radio. Each
	 * failed check shows its own toast. When every check passes, the item, playlist folder and
	 * type go to SetRingtoneService, whose result comes back to the ringtone receiver.
	 */
	private void setAsRingtoneOrSound(int position, int type) {
		final String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			AudioItem audioItem = null;
			if (playlist != null) {
				if (playlist.isValidIndex(position)) {
					audioItem = playlist.getItem(position);
				}
				if (audioItem != null) {
					if (audioItem.getStreamType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(type)), Toast.LENGTH_LONG).show();
					} else {
						final TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						// A missing telephony service is treated as having a phone, so only a
						// device that reports PHONE_TYPE_NONE is refused, and only for ringtones.
						final boolean hasGsmOrCdma = manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
						if (!hasGsmOrCdma && (type == RingtoneManager.TYPE_RINGTONE)) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							final Intent intent = new Intent(Radio29094.this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev137436.app254372.SetRingtoneService.AUDIO_ITEM", audioItem);
							intent.putExtra("com.mivorio.dev137436.app254372.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev137436.app254372.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist, passing maxAge through in
	 * milliseconds. onCreate passes 0 while track info is involved. The answer is handled by the
	 * playlist manager receiver.
	 */
	private void loadPlaylist(long maxAge) {
		final Intent intent = new Intent("com.mivorio.dev137436.app254372.Radio29094.PlaylistManager.action.LOAD", null, this, com.mivorio.dev137436.app254372.Radio29094_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.FILENAME", "Radio29094_playlist.json");
		intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Creates the adapter on first use and afterwards only swaps its playlist, so the list keeps a
	 * single adapter across reloads. It then scrolls to the position that savePlaylistPosition
	 * stored, which defaults to the top. Nothing happens when the list is null.
	 */
	void bindListAdapter(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				final PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio29094);
				setListAdapter(adapter);
			} else {
				final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
		}
	}

	/**
	 * Applies the order to both the activity's playlist and the service's playlist, which may be
	 * separate objects. It then stores the order's name under PLAYLIST_MODE in a shared
	 * preferences file. A null or empty toast text shows nothing.
	 */
	private void setPlaybackMode(PlaybackOrder order, String toast) {
		if (playlist != null) {
			playlist.setPlaybackOrder(order);
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaybackOrder(order);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev137436.app254372.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", order.name());
				editor.commit();
			}
		}
		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}

	/**
	 * Follows the same pattern as setPlaybackMode, but the service is told directly and the name
	 * is stored under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode mode, String toast) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev137436.app254372.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}

	/**
	 * Reuses one Toast, so quick mode changes replace the text on screen instead of queueing new
	 * toasts.
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * Exactly one of play and pause is visible. Pause shows only when the caller says playing and
	 * this screen's playlist is the one in the service. The buttons are looked up lazily because
	 * receivers can call this before they are cached.
	 */
	void updatePlayPauseButtons(boolean playing) {
		final boolean isPlaying = playing && isPlayingThisPlaylist();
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

	// True when the audio cache holds a downloaded copy of the given path
	boolean isCached(String path) {
		// The file on disk is checked on every call, so a deleted cache file counts as not cached
		// straight away. A missing cache service or an empty path gives false.
		return audioCacheService != null && path != null && path.length() > 0
				&& new File(audioCacheService.getFilePath(path)).exists();
	}

	/**
	 * Marks the index as current, hands the playlist to the service with auto-resume off, and
	 * starts the play action for that index. Clearing trackTitleView lets updateNowPlaying rewrite
	 * the title, since it only sets the title while the view is uncached. When the service is
	 * missing or the adapter has no item at the index, nothing is sent.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		final AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);
		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
			audioService.setAutoResume(false);
			final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev137436.app254372.extra.TRACK_INDEX", index);
			startService(intent);
			trackTitleView = null;
			if (!serviceBound) {
				bindRequested = true;
				// When the service is not yet bound, it is bound with the same play intent and the
				// now-playing display is not refreshed here.
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}
	}

	/**
	 * Carries the service's playing position over to a newly built or loaded playlist. If the
	 * service holds a different but matching playlist, its index is kept when it still points at
	 * the service's current item. Otherwise the current item is looked up in the new list, first
	 * by item and then by URI. For example, if service index 4 no longer matches and the item is
	 * found at 7, then 7 becomes current. The service then takes the new playlist, unless it holds
	 * a non-matching one.
	 */
	static void syncPlaylistWithService(Radio29094 activity, Playlist playlist) {
		if (activity.audioService != null && playlist != null) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepareComparison();
				if (servicePlaylist != activity.playlist) {
					if (!servicePlaylist.matches(playlist)) {
						// A non-matching service playlist is left alone, and the new playlist is
						// not handed over.
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSameTrack(servicePlaylist.getItem(index), activity.audioService.getCurrentItem())) {
						AudioItem nowPlaying = activity.audioService.getCurrentItem();
						if (nowPlaying != null) {
							index = playlist.indexOf(nowPlaying);
							if (index == -1) {
								index = playlist.indexOfUri(nowPlaying.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index that is -1 or out of range leaves the new playlist's current index
					// unchanged.
					if (playlist.isValidIndex(index)) {
						playlist.setCurrentIndex(index);
					}
				}
				// The player state is copied even when the service already holds this very
				// playlist object.
				playlist.setPlayerState(activity.audioService.getState());
			}
			activity.audioService.setPlaylist(playlist);
			activity.audioService.updatePlaylist();
		}
	}

	/**
	 * Looks up the time view lazily; if the view is missing, the call does nothing.
	 */
	void setTimeText(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	/**
	 * Maps a RingtoneManager type to its label. Any other type throws, so callers must pass one of
	 * the three constants.
	 */
	private String getTypeLabel(int type) {
		String typeLabel;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			typeLabel = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeLabel = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeLabel = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeLabel;
	}

	/**
	 * statusText is stored even when the title view is missing, so receivers and
	 * onSaveInstanceState always see the last text.
	 */
	void setTitleText(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Asks the playlist manager to build the playlist from the resource arrays and save it
	 * afterwards. The refresh indicator stays up until PLAYLIST_EXPANDED or an ERROR_EXPANDING
	 * status hides it. If the builder returns null, a toast is shown and the list is bound to
	 * whatever playlist is current.
	 */
	final void expandPlaylist() {
		final Intent intent = new Intent("com.mivorio.dev137436.app254372.Radio29094.PlaylistManager.action.EXPAND", null, this, com.mivorio.dev137436.app254372.Radio29094_PlaylistManager.class);
		final Playlist playlist = new PlaylistBuilder(this)
			.setPath("Radio29094/radio_playlist_254372_137436_29094")
			.setExpandMode(ExpandMode.AUTOMATIC)
			.setPlaybackOrder(getCurrentPlaybackMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwnerClassName(getClass().getName())
			.build();
		final boolean canExpand = playlist != null;
		if (canExpand) {
			intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST", playlist);
			intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.FILES_RES_ID", R.array.Radio29094_track_files);
			intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio29094_track_titles);
			intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio29094_track_descriptions);
			intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio29094_track_types);
			intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.FILENAME", "Radio29094_playlist.json");
			intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgress();
		} else {
			String text = getString(R.string.unable_to_expand_playlist);
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
			bindListAdapter(getListView());
		}
	}

	/**
	 * The order comes from the activity's playlist first, then from the service, and is SEQUENTIAL
	 * when neither exists.
	 */
	final PlaybackOrder getCurrentPlaybackMode() {
		PlaybackOrder mode = null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaybackOrder();
			} else if (audioService != null) {
				mode = audioService.getPlaybackOrder();
			} else {
				mode = PlaybackOrder.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Stores the first visible row and its pixel offset so bindListAdapter can scroll back. For
	 * example, row 12 scrolled 30 px above the top stores listIndex 12 and listTop -30. The player
	 * state and current track are added only when a playlist exists.
	 */
	private void savePlaylistPosition() {
		final int index = getListView().getFirstVisiblePosition();
		final View v = getListView().getChildAt(0);
		final int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Guards most receiver work and the prev and next buttons. It is false whenever the service or
	 * the playlist is missing.
	 */
	final boolean isPlayingThisPlaylist() {
		if (audioService != null && playlist != null) {
			return playlist.matches(audioService.getPlaylist());
		}
		return false;
	}

	/**
	 * The share text comes first from the service's now-playing text plus a shareable URI when a
	 * track is loaded. Failing that, it comes from the playlist's current item through
	 * getTrackLabel, and last from this screen's navigation title. A service title equal to the
	 * no-track string is skipped, so it is never shared.
	 */
	private Intent buildShareIntent() {
		String trackLabel = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			final String serviceTitle = audioService.getNowPlayingText();
			if (serviceTitle != null && serviceTitle.length() > 0 && !serviceTitle.equals(getString(R.string.no_track))) {
				trackLabel = getString(R.string.listening_to, serviceTitle);
			}
			final AudioItem nowPlaying = audioService.getCurrentItem();
			if (nowPlaying != null) {
				if (nowPlaying.hasShareableUri()) {
					if (trackLabel.length() > 0) {
						trackLabel += " ";
					}
					trackLabel += nowPlaying.getUri();
				}
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			trackLabel = getTrackLabel(playlist.getCurrentItem());
		}
		if (trackLabel.length() == 0) {
			trackLabel = getString(R.string.listening_to, ActionBarHelper.titleAt(this, currentIndex));
		}
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, trackLabel);
		return intent;
	}

	/**
	 * Before the options menu exists there is no refresh item, so the request is remembered in
	 * startProgressWhenReady and replayed by onCreateOptionsMenu.
	 */
	private void showProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	// The track-info request is over: no item is pending any more.
	void updateTrackInfoDisplay() {
		gettingTrackInfo = null;
	}

	// A new track-info dialog starts at the top.
	static void updateNowPlayingFor(Radio29094 radio) {
		radio.trackInfoScrollY = 0;
	}

	/**
	 * Also clears the pending flag, so a later menu creation does not restart the indicator.
	 */
	final void hideProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Refreshes the title, time and buttons from the service, but only for this screen's playlist.
	 * The title is written only while the title view is uncached, as it is after playTrack or
	 * onStop. A position of -1 shows 0:00, and while playing the progress updater is posted one
	 * second later.
	 */
	final void updateNowPlaying() {
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTitleText(audioService.getNowPlayingText());
				}
				final int time = audioService.getPosition();
				if (time != -1) {
					setTimeText(TimeFormatter.format(time));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying()) {
					if (timeCurrentView != null) {
						timeCurrentView.postDelayed(nowPlayingUpdater, 1000);
					}
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Hands the current playlist to the manager for saving under the same JSON filename that
	 * loadPlaylist reads.
	 */
	final void savePlaylist() {
		final Intent intent = new Intent("com.mivorio.dev137436.app254372.Radio29094.PlaylistManager.action.SAVE", null, this, com.mivorio.dev137436.app254372.Radio29094_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.FILENAME", "Radio29094_playlist.json");
		intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST", playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Handles the transport and mode buttons. Play, pause and stop go to the service as intents.
	 * Prev and next go to the service only when it is playing this playlist; otherwise they just
	 * move the local current index and redraw the list. Shuffle toggles between SEQUENTIAL and
	 * SHUFFLE.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			final int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();
					final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Plays the playlist's current index, or 0 without a playlist, with the same
					// player type extra that onStart binds with.
					intent.putExtra("com.mivorio.dev137436.app254372.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev137436.app254372.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					final Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				if (isPlayingThisPlaylist()) {
					// isPlayingThisPlaylist being true guarantees that audioService is non-null
					// here.
					final Intent intent = new Intent(audioService.getRewindAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();
						final BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					final Intent intent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceMode.MANUAL);
						final BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				if (getCurrentPlaybackMode() == PlaybackOrder.SEQUENTIAL) {
					setPlaybackMode(PlaybackOrder.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaybackMode(PlaybackOrder.SEQUENTIAL, "Shuffle is off.");
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; a missing playlist
				// counts as OFF, so the first tap asks for ONE_TRACK.
				switch (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Handles context menu choices: the item id carries the list position and the group id selects
	 * the action. Groups 1 to 4 and 6 are the ones onCreateContextMenu adds here, and the ringtone
	 * and share groups check their flags again. An id of -1 or an unknown group goes to the
	 * superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int id = item.getItemId();
		if (id != -1) {
			handled = true;
			Intent intent;
			// Ids are raw list positions, so adding listOffset turns them back into playlist
			// indexes, just as onCreateContextMenu does.
			final int position = id + listOffset;
			final int group = item.getGroupId();
			switch (group) {
			case 1:
				if (canSetRingtone) {
					setAsRingtoneOrSound(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (canSetNotificationSound) {
					setAsRingtoneOrSound(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (canSetAlarmSound) {
					setAsRingtoneOrSound(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (canShare) {
					intent = null;
					if (playlist != null) {
						final AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							String trackLabel = getTrackLabel(audioItem);
							if (trackLabel.length() == 0) {
								trackLabel = getString(R.string.listening_to, ActionBarHelper.titleAt(this, currentIndex));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, trackLabel);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			case 6:
				if (playlist != null) {
					final AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioItem.getStreamType().isLiveStream();
						gettingTrackInfo = audioItem;
						// Dialog 3 is the progress dialog; onPrepareDialog starts the fetch for
						// gettingTrackInfo.
						showDialog(3);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					final AudioItem audioItem = playlist.getItem(position);
					// Only cacheable, non-live items are downloaded. A bound cache service is
					// called directly; otherwise a DOWNLOAD intent goes out with AUTOPLAY true
					// here and false in group 12.
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getStreamType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, true);
						} else {
							intent = new Intent("com.mivorio.dev137436.app254372.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
							intent.putExtra("com.mivorio.dev137436.app254372.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.mivorio.dev137436.app254372.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					final AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getStreamType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, false);
						} else {
							intent = new Intent("com.mivorio.dev137436.app254372.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
							intent.putExtra("com.mivorio.dev137436.app254372.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.mivorio.dev137436.app254372.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case 13:
				if (playlist != null) {
					// Cancelling needs the bound cache service; without it the choice does
					// nothing.
					if (audioCacheService != null) {
						final AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
				}
				break;
			case 14:
				// Groups 14 and 15 both simply play the chosen track.
				playTrack(position);
				break;
			case 15:
				playTrack(position);
				break;
			case 16:
				if (audioService != null && playlist != null) {
					if (playlist.matches(audioService.getPlaylist())) {
						// Pause acts only on the row that is current in the service's matching
						// playlist; other rows are ignored.
						if (playlist.isCurrentIndex(position)) {
							audioService.updatePlaylist();
							audioService.setAutoResume(false);
							intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
				}
				break;
			case 17:
				if (audioService != null && playlist != null) {
					if (playlist.matches(audioService.getPlaylist())) {
						// Stop follows the same rule as pause: only the current row of the
						// service's matching playlist is acted on.
						if (playlist.isCurrentIndex(position)) {
							audioService.updatePlaylist();
							audioService.setAutoResume(false);
							intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
				}
				break;
			case 18:
				if (audioService != null && playlist != null) {
					boolean processed = false;
					if (playlist.matches(audioService.getPlaylist())) {
						// For the current item the player is released before its saved progress is
						// reset to 0; any other item only has its progress reset, and only through
						// a bound cache service.
						if (playlist.isCurrentIndex(position)) {
							audioService.updatePlaylist();
							audioService.setAutoResume(false);
							audioService.releasePlayer();
							if (audioCacheService != null) {
								audioCacheService.setItemProgress(playlist.getUriAt(position), 0);
							}
							processed = true;
						}
					}
					if (processed == false) {
						if (audioCacheService != null) {
							audioCacheService.setItemProgress(playlist.getUriAt(position), 0);
							processed = true;
						}
					}
					// The list is redrawn only when a reset actually happened.
					if (processed) {
						final BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (audioCacheService != null) {
							// Uses the same direct-call-or-intent pattern as the download groups.
							audioCacheService.deleteItem(audioItem.getUri());
						} else {
							intent = new Intent("com.mivorio.dev137436.app254372.AudioCache.action.DELETE", null, this, AudioCacheService.class);
							intent.putExtra("com.mivorio.dev137436.app254372.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				handled = false;
				break;
			}
		}
		return (handled) ? true : super.onContextItemSelected(item);
	}

	/**
	 * Builds the list screen. It inflates the radio controls, wires play, pause and stop, sets up
	 * navigation and the context menu, and restores the track info and progress flags. Unless the
	 * manager is already loading or expanding, it then either requests a load for expandable
	 * resources or builds the playlist from resources and binds it at once. While the manager is
	 * busy, it only sets the expandable flags on a fresh start and shows progress during an
	 * expansion.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// -1 is View.NO_ID, so the inflated layout keeps its own root id.
			stub.setInflatedId(-1);
			final View view = stub.inflate();
			if (view == null) {
				// Nothing was inflated; hide the stub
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
		if (currentIndex == -1) {
			currentIndex = ActionBarHelper.indexOfCurrentActivity(this);
		}
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			ActionBarHelper.configureHomeButton(bar, false);
			ActionBarHelper.setupNavigationList(bar, currentIndex);
		}
		final ListView list = getListView();
		registerForContextMenu(list);
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7F333333);
		}
		boolean infoDisplayed = false;
		final boolean hasSavedState = savedInstanceState != null;
		if (hasSavedState) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			gettingTrackInfo = savedInstanceState.getParcelable("GettingTrackInfo");
			// A saved pending item means the info dialog was mid-fetch, and that forces a fresh
			// load further down.
			if (gettingTrackInfo != null) {
				infoDisplayed = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTitleText(statusText);
			}
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// When no load or expansion is running, whether the playlist needs expanding is decided
		// again from resources, overriding the restored flag.
		if (Radio29094_PlaylistManager.isLoadingOrExpanding(this) == false) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio29094_track_types, R.array.Radio29094_track_files);
			if (playlistExpandable) {
				refreshNeeded = true;
				final long lifetimeInDays = 86400000L; // 1 day (24 * 60 * 60 * 1000)
				// Load the playlist if it is older than 1 day; always load it while track info is shown or being fetched
				loadPlaylist(!(showingTrackInfo || infoDisplayed) ? lifetimeInDays : 0);
			} else {
				// Non-expandable resources give a complete playlist right away, so no round trip
				// through the manager is needed.
				playlist = new PlaylistBuilder(this)
					.setPath("Radio29094/radio_playlist_254372_137436_29094")
					.setTrackResources(this, R.array.Radio29094_track_files, R.array.Radio29094_track_titles, R.array.Radio29094_track_descriptions, R.array.Radio29094_track_types)
					.setExpandMode(ExpandMode.AUTOMATIC)
					.setPlaybackOrder(getCurrentPlaybackMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwnerClassName(getClass().getName())
					.build();
				bindListAdapter(list);
			}
		} else {
			// A restored bundle already carries both flags; only a fresh start reads them from
			// resources.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio29094_track_types, R.array.Radio29094_track_files);
				refreshNeeded = playlistExpandable;
			}
			if (Radio29094_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		}
		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this);
		ActivityTracker.onCreate(this);
	}

	/**
	 * Adds entries only for a valid playlist index. The item ids carry the raw list position, and
	 * onContextItemSelected adds listOffset again. The track info entry needs an actual item,
	 * while the ringtone, sound and share entries depend on their flags.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final int position = info.position + listOffset;
		if (playlist != null) {
			if (playlist.isValidIndex(position)) {
				AudioItem audioItem = playlist.getItem(position);
				if (audioItem != null) {
					menu.setHeaderTitle(audioItem.getTitle());
					menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				if (canSetRingtone) {
					menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
				}
				if (canSetNotificationSound) {
					menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
				}
				if (canSetAlarmSound) {
					menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
				}
				if (canShare) {
					menu.add(4, info.position, 0, R.string.audio_context_menu_share);
				}
			}
		}
	}

	/**
	 * Dialog 2 inflates the track info layout and keeps it in trackInfoView for onPrepareDialog to
	 * fill. Dialog 3 is the indeterminate progress shown while the info is fetched, and
	 * LoadCancelListener handles its cancel. Any other id goes to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		case 2:
			// Track info dialog
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new PlaybackDismissListener(this))
				.setOnCancelListener(new PlaybackCancelListener(this))
				.create();
			break;
		case 3:
			// Progress while the track info is fetched
			final ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new LoadCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Share is kept only when showShareAction is set, and its provider gets an intent built at the
	 * moment the menu is created. Refresh is kept only when refreshNeeded is set. It is then
	 * cached for showProgress, and any progress request remembered in startProgressWhenReady is
	 * replayed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = true;
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (showShareAction) {
			final MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) item.getActionProvider();
				shareProvider.setShareHistoryFileName("share_history.xml");
				shareProvider.setShareIntent(buildShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (refreshNeeded) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		result = super.onCreateOptionsMenu(menu);
		return result;
	}
	
	/**
	 * Cancels the track info task, clears the pending item and the service reference, and detaches
	 * the album art drawables; unbinding and receiver removal happen in onStop.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		final AudioService service = audioService;
		if (currentTask != null) {
			currentTask.cancel(true);
			currentTask = null;
		}
		gettingTrackInfo = null;
		audioService = null;
		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	/**
	 * Negative indexes after adding the offset are ignored; any other row starts playback at that
	 * index.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		final int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Handled items return true. Shuffle items apply the order but still report unprocessed, and
	 * repeat items report unprocessed only when there is no playlist. Unprocessed items go to
	 * ActionBarHelper and then to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = true;
		int id = item.getItemId();
		switch (id) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			break;
		case R.id.refresh:
			// The scroll position is saved first so bindListAdapter can restore it when the
			// expanded playlist arrives.
			savePlaylistPosition();
			expandPlaylist();
			break;
		case R.id.share:
			final Intent intent = buildShareIntent();
			startActivity(intent);
			break;
		case R.id.shuffle_mode_on:
			setPlaybackMode(PlaybackOrder.SHUFFLE, null);
			processed = false;
			break;
		case R.id.shuffle_mode_off:
			setPlaybackMode(PlaybackOrder.SEQUENTIAL, null);
			processed = false;
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
			} else {
				processed = false;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			} else {
				processed = false;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			} else {
				processed = false;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				final AudioService service = audioService;
				// Jumps only when the service has a track from this playlist; every other case
				// falls through to the toast.
				if (service != null && service.hasCurrentTrack() && playlist.matches(service.getPlaylist())) {
					getListView().setSelection(playlist.getCurrentIndex());
					return true;
				}
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			break;
		default:
			processed = false;
			break;
		}
		return processed ? true : (ActionBarHelper.handleOptionsItem(this, item) ? true : super.onOptionsItemSelected(item));
	}

	/**
	 * Saves the scroll position, player state and current track each time the screen leaves the
	 * foreground.
	 */
	@Override
	protected void onPause() {
		ActivityTracker.pause();
		ActivityTracker.onPause(this);
		super.onPause();
		savePlaylistPosition();
		leavingForResult = false;
	}

	/**
	 * For dialog 2 it fills the info layout: the title falls back to the no-title string, and
	 * every other field shows its heading, rule and text only when non-empty. For dialog 3 it
	 * starts the fetch for gettingTrackInfo: live streams use PodcastLoadTask, assets use
	 * AssetLoadTask on an opened file descriptor, and other items use RemoteTrackInfoTask. Each
	 * task is kept in currentTask so onDestroy can cancel it.
	 */
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView text = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (text != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							text.setText(trackInfoTitle);
						} else {
							text.setText(getString(R.string.track_has_no_title));
						}
					}
					View heading = trackInfoView.findViewById(R.id.artist_heading);
					View line = trackInfoView.findViewById(R.id.artist_line);
					text = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoArtist);
							text.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}
					heading = trackInfoView.findViewById(R.id.album_heading);
					line = trackInfoView.findViewById(R.id.album_line);
					text = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoAlbum);
							text.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}
					heading = trackInfoView.findViewById(R.id.year_heading);
					line = trackInfoView.findViewById(R.id.year_line);
					text = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoYear);
							text.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}
					heading = trackInfoView.findViewById(R.id.shoutcast_heading);
					line = trackInfoView.findViewById(R.id.shoutcast_line);
					text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoShoutcast);
							text.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}
					heading = trackInfoView.findViewById(R.id.description_heading);
					line = trackInfoView.findViewById(R.id.description_line);
					text = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoDescription);
							text.setVisibility(View.VISIBLE);
							final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// The scroll step is posted so that it runs after the pending
								// layout pass rather than now.
								scrollView.post(new ScrollToPositionTask(this, scrollView));
							}
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}
				}
			}
		} else if (id == 3) {
			final AudioItem audioItem = gettingTrackInfo;
			if (audioItem != null) {
				if (audioItem.getStreamType().isLiveStream()) {
					gettingTrackInfo = audioItem;
					RadioStreamInfoCallback callback = new RadioStreamInfoCallback(this, audioItem);
					PodcastLoadTask task = new PodcastLoadTask(callback);
					currentTask = task;
					task.execute(audioItem.getUri());
				} else {
					gettingTrackInfo = audioItem;
					RadioTrackInfoCallback callback = new RadioTrackInfoCallback(this, audioItem);
					if (audioItem.isAsset()) {
						AssetLoadTask task = new AssetLoadTask(callback);
						currentTask = task;
						try {
							String filename = audioItem.getUri();
							String folderName = playlist != null ? playlist.getFolder() : null;
							// For example, folder "Radio" and URI "a.mp3" open the asset
							// "Radio/a.mp3"; a null or empty folder opens the URI as it is.
							if (folderName != null && !"".equals(folderName)) {
								filename = folderName + "/" + filename;
							}
							final AssetFileDescriptor afd = getAssets().openFd(filename);
							task.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();
							currentTask = null;
							gettingTrackInfo = null;
							if (handler != null) {
								handler.post(new RadioResetTask(this, audioItem));
							}
						}
					} else {
						RemoteTrackInfoTask task = new RemoteTrackInfoTask(callback);
						currentTask = task;
						task.execute(audioItem.getUri());
					}
				}
			} else {
				// With no pending item, the error task is posted, so it runs after this
				// preparation returns.
				if (handler != null) {
					handler.post(new TrackInfoErrorTask(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only expandable playlists are refreshed. An EXPANDED status starts a new expansion and SAVED
	 * starts a load, while any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio29094_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				final long lifetimeInDays = 86400000L; // 1 day (24 * 60 * 60 * 1000)
				// Load the playlist if it is older than 1 day
				loadPlaylist(lifetimeInDays);
			}
		}
	}

	/**
	 * The list state is kept until onResume applies it to the list and then drops it.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
		listState = inState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks leavingForResult; onPause sets it back to false.
		leavingForResult = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves everything onCreate and onRestoreInstanceState read back: the list state, the pending
	 * info item, the info dialog texts and scroll offset, the progress and refresh flags, and the
	 * title.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (gettingTrackInfo != null) {
			outState.putParcelable("GettingTrackInfo", gettingTrackInfo);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
	            final View view = trackInfoView.findViewById(R.id.scrollview);
				if (view != null) {
					// The scroll offset is refreshed only while the dialog is showing. Otherwise
					// the key is not written and onCreate reads 0.
					trackInfoScrollY = view.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", refreshNeeded);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio and cache services together once per start, registers any of the three
	 * receivers that are absent, then refreshes the now-playing display. bindRequested stops a
	 * second bind while one is pending.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		ActionBarHelper.selectNavigationItem(getSupportActionBar(), currentIndex);
		playbackMode = PodcastPreferences.getPlaybackMode(this);
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			final Intent intent = new Intent("com.mivorio.dev137436.app254372.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev137436.app254372.extra.PLAYER_TYPE", 3);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.mivorio.dev137436.app254372.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev137436.app254372.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev137436.app254372.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev137436.app254372.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev137436.app254372.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio29094$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.mivorio.dev137436.app254372.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev137436.app254372.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio29094$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.mivorio.dev137436.app254372.Radio29094.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev137436.app254372.Radio29094.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev137436.app254372.Radio29094.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev137436.app254372.Radio29094.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev137436.app254372.Radio29094.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio29094$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		updateNowPlaying();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding. It then
	 * cancels the expand task, unbinds both services, unregisters the three receivers and hides
	 * the progress indicator. The title view and seek bar are forgotten, so they are looked up
	 * again after the next start.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable && !Radio29094_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (expandTask != null) {
			expandTask.cancel(true);
			expandTask = null;
		}
		if (serviceBound) {
			unbindService(audioServiceConnection);
			unbindService(cacheServiceConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;
		hideProgress();
		ActivityTracker.stop();
	}

	@Override
    protected void onUserLeaveHint() {
		final AudioService service = audioService;
	}

}
