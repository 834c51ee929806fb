/*
 * Shows one radio playlist as a list with play, pause and stop controls, and drives playback
 * through a bound AudioService and AudioCacheService. The playlist is either built directly from
 * resource arrays or, when expandable, obtained from Radio29089_PlaylistManager. The manager loads
 * a saved JSON copy or expands and saves a new one, and its replies reach the receivers registered
 * in onStart. The activity and the service each hold a Playlist, and isPlaylistPlaying compares
 * the two to decide whether controls go to the service or only move the local cursor. Scroll
 * position and modes go to preferences, and dialog state goes to the instance bundle.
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

public class Radio29089 extends SherlockListActivity implements
		View.OnClickListener {
	/**
	 * -1 means not resolved yet. onCreate replaces it once with
	 * ActionBarHelper.indexOfCurrentActivity. It then selects the navigation item and supplies
	 * the fallback share title.
	 */
	int themeColor = -1;

	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlaybackMode streamType = PlaybackMode.STREAM;

	private Toast statusToast = null;

	/**
	 * Not assigned by this class's own methods and cleared in onDestroy, so code here checks it
	 * for null before use.
	 */
	AudioService audioService;
	boolean serviceBound = false;
	/**
	 * Marks a bind request in flight, so onStart does not bind a second time before the connection
	 * reports back. onStop clears both flags.
	 */
	private boolean serviceBinding = false;

	/**
	 * These flags decide which context menu entries onCreateContextMenu adds and whether
	 * onContextItemSelected acts on them.
	 */
	private boolean canSetRingtone = false;
	private boolean canSetNotificationSound = false;
	private boolean canSetAlarmSound = false;
	private boolean canShare = true;
	private boolean showShareAction = false;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	TextView currentTimeView;
	private TextView trackTitleView;

	SeekBar seekBar;

	private ImageView backgroundImage;

	/**
	 * needRefresh keeps the refresh menu item. refreshInProgress remembers a spinner requested
	 * before the menu existed, so onCreateOptionsMenu can show it later.
	 */
	private boolean needRefresh;
	private MenuItem refreshMenuItem;
	private boolean refreshInProgress;

	/**
	 * List scroll state taken in onRestoreInstanceState, then applied and cleared in onResume.
	 */
	private Parcelable savedListState;
	private boolean playlistExpandable;
	private boolean configChanging;

	private ServiceConnection audioConnection = new Radio29089AudioConnection(this);
	private ServiceConnection cacheConnection = new Radio29089CacheConnection(this);

	/**
	 * Started by the audio receiver when playback pauses, and stopped by it on the other handled
	 * states.
	 */
	RepeatingTask positionTimer = new RepeatingTask(new PositionTimerTask(this));
	Runnable updateTimeRunnable = new UpdateTimeTask(this);

	boolean cacheBound;
	AudioCacheService audioCacheService;

	Playlist playlist;

	boolean pendingFlag = false;
	TrackInfoTask pendingPlaylistTask;
	/**
	 * Added to a row position to get the playlist index in clicks and context menus.
	 */
	private int listOffset;

	/**
	 * statusText mirrors the last title passed to setTrackTitle and is saved across recreation.
	 */
	boolean showingTrackInfo;
	String statusText;

	private final Handler mainHandler = new Handler();

	/**
	 * These fields hold what onPrepareDialog writes into dialog 2. They are saved in
	 * onSaveInstanceState and read back in onCreate.
	 */
	private View trackInfoView;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	AudioItem trackInfoItem;

	private Radio29089$PlaylistManagerReceiver playlistManagerReceiver;
	private Radio29089$AudioServiceReceiver audioServiceReceiver;
	private Radio29089$SetRingtoneReceiver ringtoneReceiver;

	/**
	 * The metadata load started by onPrepareDialog for dialog 3; onDestroy cancels it.
	 */
	Cancelable trackInfoTask;

	private Radio29089CacheSyncTask loadTask;

	/**
	 * Builds "title (album, artist, year)" from only the parts present, then appends the URI after
	 * a space when the track has a shareable one. An untitled track uses its URI alone. Example:
	 * title "Song", album "Live", year "1999" and no artist give "Song (Live, 1999)". The result
	 * is always wrapped in the listening_to string, even when empty.
	 */
	private String describeTrack(AudioItem track) {
		String trackDescription = "";

		if (track != null) {
			String title = track.getTitle();

			if (title != null && title.length() > 0) {
				String album = track.getAlbum();
				String artist = track.getArtist();
				String year = track.getYear();

				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);

				boolean havePrimaryProperties = (hasAlbum || hasArtist || hasYear);

				if (!havePrimaryProperties) {
					trackDescription = title;
				} else {
					trackDescription = title + " (";

					if (hasAlbum) {
						trackDescription += album;

						if (hasArtist) {
							trackDescription += ", " + artist;
						}

						if (hasYear) {
							trackDescription += ", " + year;
						}
					} else if (hasArtist) {
						trackDescription += artist;

						if (hasYear) {
							trackDescription += ", " + year;
						}
					} else if (hasYear) {
						trackDescription += year;
					}

					trackDescription += ")";
				}

				if (track.hasShareableUri()) {
					String shoutcast = track.getUri();

					if (trackDescription.length() > 0) {
						trackDescription += " ";
					}
					trackDescription += shoutcast;
				}
			} else {
				String shoutcast = track.getUri();

				if (shoutcast != null && shoutcast.length() > 0) {
					trackDescription = track.getUri();
				}
			}
		}

		return getString(R.string.listening_to, trackDescription);
	}

	/**
	 * Checks run in this order: external storage mounted, a playlist present, a valid index, not a
	 * live stream, and for ringtones a phone radio. The first failing check shows a toast; on
	 * success SetRingtoneService receives the item, playlist folder and sound type.
	 * getSoundTypeName throws for any other type, and that surfaces through the two toasts that
	 * name the type.
	 */
	private void setAsSound(int position, int soundType) {
		final String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem track;
				if (playlist.isValidIndex(position)) {
					track = playlist.getItem(position);
				} else {
					track = null;
				}
				if (track != null) {
					boolean isPodcast = track.getStreamType().isLiveStream();

					if (isPodcast) {
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream,
										getSoundTypeName(soundType)),
								Toast.LENGTH_LONG).show();
					} else {
						TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

						// without a telephony manager the device is treated as a phone
						boolean hasPhone = (telephonyManager == null
								|| telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);

						if (!hasPhone
								&& soundType == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(
									this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(this,
									SetRingtoneService.class);
							intent.putExtra(
									"com.mivorio.dev137436.app254372.SetRingtoneService.AUDIO_ITEM", track);
							intent.putExtra(
									"com.mivorio.dev137436.app254372.SetRingtoneService.AUDIO_FOLDER",
									playlist.getFolder());
							intent.putExtra(
									"com.mivorio.dev137436.app254372.SetRingtoneService.RINGTONE_TYPE",
									soundType);

							startService(intent);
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
							getSoundTypeName(soundType)), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Asks the manager service to load the saved playlist file when it is no older than
	 * maxAgeMillis. Radio29089$PlaylistManagerReceiver handles the manager's LOADED and NOT_LOADED
	 * broadcasts and falls back to expandPlaylist.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent(
				"com.mivorio.dev137436.app254372.Radio29089.PlaylistManager.action.LOAD",
				null,
				this,
				Radio29089_PlaylistManager.class);

		intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.FILENAME", "Radio29089_playlist.json");
		intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);

		startService(intent);
	}

	/**
	 * Creates the adapter on first use and otherwise swaps in the current playlist. It then
	 * scrolls to the row and pixel offset that savePlaybackState stored, and does nothing when
	 * listView is null.
	 */
	void updateListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(
						this,
						playlist,
						R.layout.audio_list_row_radio29089);

				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);

			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);

				getListView().setSelectionFromTop(listIndex, listTop);
			}
		}
	}

	/**
	 * Applies the order to both the activity's and the service's playlist, which may be different
	 * objects. It persists the order under PLAYLIST_MODE in the shared AudioActivity preferences.
	 * It toasts only a non-empty message, so menu items pass null to stay silent.
	 */
	private void setPlaylistMode(PlaybackOrder mode, String modeChangeMessage) {
		if (playlist != null) {
			playlist.setPlaybackOrder(mode);
		}

		Playlist serviceList = null;

		if (audioService != null) {
			serviceList = audioService.getPlaylist();
		}

		if (serviceList != null) {
			serviceList.setPlaybackOrder(mode);
		}

		SharedPreferences settings = getSharedPreferences(
				"com.mivorio.dev137436.app254372.AudioActivity",
				MODE_PRIVATE);

		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if (modeChangeMessage != null && modeChangeMessage.length() > 0) {
			showStatus(modeChangeMessage);
		}
	}

	/**
	 * Follows the same pattern as setPlaylistMode, except the service gets the mode through its
	 * own setRepeatMode; it is stored under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode mode, String modeChangeMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		SharedPreferences settings = getSharedPreferences(
				"com.mivorio.dev137436.app254372.AudioActivity",
				MODE_PRIVATE);

		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (modeChangeMessage != null && modeChangeMessage.length() > 0) {
			showStatus(modeChangeMessage);
		}
	}

	/**
	 * One Toast is created lazily and reused, so a new status replaces the text of one still
	 * showing instead of queueing another. Null or empty statuses are ignored.
	 */
	private void showStatus(String status) {
		if (status != null && status.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (statusToast != null) {
				statusToast.setText(status);
				statusToast.show();
			}
		}
	}

	/**
	 * The pause button shows only when isPlaying is true and the service holds this activity's
	 * playlist; in every other case the play button shows.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean showingPlayer = (isPlaying && isPlaylistPlaying());

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showingPlayer) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showingPlayer) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// True when the cache service holds a local file for the given track URI.
	boolean isTrackCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Moves the cursor, hands the playlist to the service with auto-resume off, and starts the
	 * play action with the track index. If the service is not bound yet, the same intent is used
	 * to bind; otherwise the UI refreshes at once.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

		AudioItem selected = (AudioItem) getListAdapter().getItem(index);

		if (selected != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
			audioService.setAutoResume(false);

			Intent playerIntent = new Intent(audioService.getPlayAction(), null, this,
					audioService.getClass());

			playerIntent.putExtra("com.mivorio.dev137436.app254372.extra.TRACK_INDEX", index);

			startService(playerIntent);

			// updatePlaybackUi sets the title only while this reference is null, so clearing it
			// makes the new now-playing text appear.
			trackTitleView = null; // remove cached TextView

			if (!serviceBound) {
				serviceBinding = true;
				bindService(playerIntent, audioConnection,
						Context.BIND_AUTO_CREATE);
			} else {
				updatePlaybackUi();
			}
		}
	}

	void setCurrentTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/**
	 * Maps a RingtoneManager type to its display name; any other value throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeName(int soundType) {
		String soundTypeName;
		switch (soundType) {
		case RingtoneManager.TYPE_RINGTONE:
			soundTypeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			soundTypeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			soundTypeName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + soundType);
		}

		return soundTypeName;
	}

	/**
	 * statusText is recorded even when the title view is not found, so comparisons with the
	 * no-track text and the saved state still see the latest title.
	 */
	void setTrackTitle(String text) {
		statusText = text;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Sends the manager a playlist shell with path, expand mode, order, repeat off and owner. It
	 * adds the resource array ids for files, titles, descriptions and types, and asks for a save
	 * after expanding. The receiver hides the spinner shown here on PLAYLIST_EXPANDED or an
	 * ERROR_EXPANDING status. If the builder yields no playlist, a toast appears and the list is
	 * redrawn with the current playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.mivorio.dev137436.app254372.Radio29089.PlaylistManager.action.EXPAND",
				null,
				this,
				Radio29089_PlaylistManager.class);

		PlaylistBuilder builder = new PlaylistBuilder(this);

		Playlist playlist = builder.setPath("Radio29089/radio_playlist_254372_137436_29089")
		                           .setExpandMode(ExpandMode.AUTOMATIC)
		                           .setPlaybackOrder(getPlaylistMode())
		                           .setRepeatMode(RepeatMode.OFF)
		                           .setOwnerClassName(getClass().getName())
		                           .build();

		if (playlist != null) {
			intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST", playlist);
			intent.putExtra(
					"com.mivorio.dev137436.app254372.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio29089_track_files);
			intent.putExtra(
					"com.mivorio.dev137436.app254372.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio29089_track_titles);
			intent.putExtra(
					"com.mivorio.dev137436.app254372.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio29089_track_descriptions);
			intent.putExtra(
					"com.mivorio.dev137436.app254372.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio29089_track_types);
			intent.putExtra(
					"com.mivorio.dev137436.app254372.PlaylistManager.extra.FILENAME",
					"Radio29089_playlist.json");
			intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(intent);

			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	/**
	 * order always starts null, so the fallback chain always runs: the activity's playlist, then
	 * the service, then SEQUENTIAL when neither exists.
	 */
	final PlaybackOrder getPlaylistMode() {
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);

		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// Play first hands the activity's playlist to the service, so pressing play
					// switches the service to this list. Index 0 is used when there is no
					// playlist.
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();

					Intent playIntent = new Intent(audioService.getPlayAction(), null,
							this, audioService.getClass());

					int playTrackIndex = 0;

					if (playlist != null) {
						playTrackIndex = playlist.getCurrentIndex();
					}

					playIntent.putExtra("com.mivorio.dev137436.app254372.extra.TRACK_INDEX",
							playTrackIndex);
					playIntent.putExtra("com.mivorio.dev137436.app254372.extra.PLAYER_TYPE",
							3);

					startService(playIntent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					final Intent pauseIntent = new Intent(
							audioService.getPauseAction(),
							null,
							this,
							audioService.getClass());

					startService(pauseIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					final Intent stopIntent = new Intent(
							audioService.getStopAction(),
							null,
							this,
							audioService.getClass());

					startService(stopIntent);
				}
			} else if (id == R.id.prev) {
				// Prev and next go to the service only while it holds this playlist. Otherwise
				// they move the local cursor and redraw the rows without starting playback.
				if (isPlaylistPlaying()) {
					startService(new Intent(audioService.getRewindAction(),
							null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToPrevious();

					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlaylistPlaying()) {
					startService(new Intent(audioService.getSkipAction(),
							null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceMode.MANUAL);

					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any order other than SEQUENTIAL counts as shuffle here, so a tap in that state
				// switches back to SEQUENTIAL.
				if (getPlaylistMode() == PlaybackOrder.SEQUENTIAL) {
					setPlaylistMode(PlaybackOrder.SHUFFLE,
							"Shuffle is on.");
				} else {
					setPlaylistMode(PlaybackOrder.SEQUENTIAL,
							"Shuffle is off.");
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF. Without a
				// playlist the mode counts as OFF, so the first tap requests ONE_TRACK.
				RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (mode) {
				case OFF:
					setRepeatMode(
							RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(
							RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(
							RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = false;

		// The item id carries the row position set in onCreateContextMenu, and the group id
		// selects the action. Adding listOffset gives the playlist index; for example, row 4 with
		// offset 0 is index 4.
		int rowPosition = item.getItemId();

		if (rowPosition != -1) {
			int index = listOffset + rowPosition;

			switch (item.getGroupId()) {
			case 1: // set as ringtone
				if (canSetRingtone) {
					setAsSound(index, RingtoneManager.TYPE_RINGTONE);
				}

				result = true;

				break;
			case 2: // set as notification sound
				if (canSetNotificationSound) {
					setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
				}

				result = true;

				break;
			case 3: // set as alarm sound
				if (canSetAlarmSound) {
					setAsSound(index, RingtoneManager.TYPE_ALARM);
				}

				result = true;

				break;
			case 4: // share
				Intent intent = null;

				// The share text comes from describeTrack for the chosen row. A missing playlist
				// or item leaves intent null, so only a toast is shown.
				if (canShare) {
					if (playlist != null) {
						AudioItem currentTrack = playlist.getItem(index);

						if (currentTrack != null) {
							String trackDescription = describeTrack(currentTrack);

							if (trackDescription.length() == 0) {
								trackDescription = getString(
										R.string.listening_to,
										ActionBarHelper
												.titleAt(
														Radio29089.this,
														themeColor));
							}

							intent = new Intent(
									android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(
									android.content.Intent.EXTRA_TEXT,
									trackDescription);
						} else {
							Toast.makeText(
									Radio29089.this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(
								Radio29089.this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}

				if (intent != null) {
					startActivity(intent);
				}

				result = true;

				break;
			case 6: // track info
				if (playlist != null) {
					AudioItem track = playlist.getItem(index);

					if (track != null) {
						track.getStreamType().isLiveStream();

						// Remembering the item lets onPrepareDialog for dialog 3 start the right
						// loader, and lets the item survive recreation through
						// onSaveInstanceState.
						trackInfoItem = track;
						showDialog(3);
					}
				}

				result = true;

				break;
			case 11: // download to the cache and play
			case 12: // download to the cache
				if (playlist != null) {
					AudioItem track = playlist.getItem(index);

					if (track != null && track.isCacheable()) {
						boolean isStream = track.getStreamType().isLiveStream();

						if (!isStream) {
							// Group 11 asks the cache to play after downloading, and group 12 only
							// downloads; live streams are skipped. Without a bound cache service,
							// the request goes out as a DOWNLOAD intent instead.
							boolean autoplay = (item.getGroupId() == 11);

							if (audioCacheService != null) {
								audioCacheService.download(
										track.getUri(),
										false,
										autoplay);
							} else {
								Intent cacheIntent = new Intent(
										"com.mivorio.dev137436.app254372.AudioCache.action.DOWNLOAD",
										null,
										this,
										AudioCacheService.class);

								cacheIntent
										.putExtra(
												"com.mivorio.dev137436.app254372.extra.FROM_URI",
												track.getUri());
								cacheIntent
										.putExtra(
												"com.mivorio.dev137436.app254372.extra.AUTOPLAY",
												autoplay);

								startService(cacheIntent);
							}
						}
					}
				}

				result = true;

				break;
			case 13:
				if (playlist != null && audioCacheService != null) {
					AudioItem track = playlist.getItem(index);

					if (track != null) {
						audioCacheService.cancelDownload(track.getUri());
					}
				}

				result = true;

				break;
			case 14:
				playTrack(index);

				result = true;

				break;
			case 15:
				playTrack(index);

				result = true;

				break;
			case 16: // pause the row's track if it is the current one
			case 17: // stop the row's track if it is the current one
				if (audioService != null && playlist != null) {
					// Pause or stop is sent only if this row is the service's current track in a
					// matching playlist; other rows are left alone.
					boolean isCurrent = (playlist
							.matches(audioService.getPlaylist()) && playlist
							.isCurrentIndex(index));

					if (isCurrent) {
						audioService.updatePlaylist();
						audioService.setAutoResume(false);

						Intent playIntent = new Intent(
								(item.getGroupId() == 16) ? audioService
										.getPauseAction()
										: audioService.getStopAction(),
								null,
								this,
								audioService.getClass());

						startService(playIntent);
					}
				}

				result = true;

				break;
			case 18:
				// Resets the stored playback progress of the row's URI to 0, releasing the player
				// first when the row is the current track. Rows are redrawn only when something
				// changed, which needs the cache service unless the row was current.
				if (audioService != null && playlist != null) {
					boolean isCurrent = (playlist
							.matches(audioService.getPlaylist()) && playlist
							.isCurrentIndex(index));

					boolean changed = false;

					if (isCurrent) {
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						audioService.releasePlayer();

						if (audioCacheService != null) {
							audioCacheService.setItemProgress(
									playlist.getUriAt(index),
									0);
						}

						changed = true;
					} else if (audioCacheService != null) {
						audioCacheService.setItemProgress(
								playlist.getUriAt(index),
								0);

						changed = true;
					}

					if (changed) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}

				result = true;

				break;
			case 19: // delete the cached copy
				// Deletion uses the bound cache service directly, or a DELETE intent to the cache
				// service when none is bound.
				if (playlist != null) {
					AudioItem track = playlist.getItem(index);

					if (track != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(track.getUri());
						} else {
							Intent deleteIntent = new Intent(
									"com.mivorio.dev137436.app254372.AudioCache.action.DELETE",
									null,
									this,
									AudioCacheService.class);

							deleteIntent.putExtra(
									"com.mivorio.dev137436.app254372.extra.FROM_URI",
									track.getUri());

							startService(deleteIntent);
						}
					}
				}

				result = true;
				break;
			}
		}

		// Groups not handled above fall through to the superclass.
		if (!result) {
			result = super.onContextItemSelected(item);
		}

		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// The control stub is switched to the radio controls layout, and the stub is hidden if
		// inflation yields nothing.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(-1);

			View inflated = stub.inflate();

			if (inflated == null) {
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
		if (themeColor == -1) {
			themeColor = ActionBarHelper.indexOfCurrentActivity(this);
		}

		ActionBar ab = getSupportActionBar();

		if (ab != null) {
			ActionBarHelper.configureHomeButton(ab, false);
			ActionBarHelper.setupNavigationList(ab, themeColor);
		}

		ListView listView = getListView();

		registerForContextMenu(listView);

		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(0x7F333333);
		}

		// True when a track info dialog was open or loading; it sets the saved playlist's allowed
		// age to 0 below.
		boolean needToRestoreState = false;

		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			needToRestoreState = (trackInfoItem != null) || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");

			if (statusText != null) {
				setTrackTitle(statusText);
			}

			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// When the manager is already loading, no second load is started. Only a fresh start
		// recomputes the expandable and refresh flags, and a running expansion gets its spinner
		// back.
		if (!Radio29089_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(
					this,
					R.array.Radio29089_track_types,
					R.array.Radio29089_track_files);

			// The allowed age is 86400000 ms, which is one day, or 0 while track info state is
			// being restored.
			if (playlistExpandable) {
				needRefresh = true;

				// load saved version if exists, otherwise expand
				loadPlaylist(!showingTrackInfo && !needToRestoreState ? 86400000L : 0L);
			} else {
				// A non-expandable playlist is built straight from the four resource arrays and
				// shown at once, with no manager round trip.
				PlaylistBuilder builder = new PlaylistBuilder(this);

				playlist = builder.setPath("Radio29089/radio_playlist_254372_137436_29089")
				                  .setTrackResources(
				                		this,
				                		R.array.Radio29089_track_files,
				                		R.array.Radio29089_track_titles,
				                		R.array.Radio29089_track_descriptions,
				                		R.array.Radio29089_track_types)
				                  .setExpandMode(ExpandMode.AUTOMATIC)
				                  .setPlaybackOrder(getPlaylistMode())
				                  .setRepeatMode(RepeatMode.OFF)
				                  .setOwnerClassName(getClass().getName())
				                  .build();

				updateListAdapter(listView);
			}
		} else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(
						this,
						R.array.Radio29089_track_types,
						R.array.Radio29089_track_files);
				needRefresh = playlistExpandable;
			}

			if (Radio29089_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);
		ActivityTracker.onCreate(this);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		// Only valid playlist indexes get a menu. Each entry stores the row position rather than
		// the index, and onContextItemSelected adds listOffset again.
		int index = info.position + listOffset;

		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);

			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// Track info is offered only when the row has an item.
				menu.add(
						6,
						info.position,
						0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (canSetRingtone) {
				menu.add(
						1,
						info.position,
						0,
						R.string.audio_context_menu_ringtone);
			}
			if (canSetNotificationSound) {
				menu.add(
						2,
						info.position,
						0,
						R.string.audio_context_menu_notification_sound);
			}
			if (canSetAlarmSound) {
				menu.add(
						3,
						info.position,
						0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (canShare) {
				menu.add(
						4,
						info.position,
						0,
						R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// Dialog 2 shows track info in a view kept in trackInfoView for onPrepareDialog. Dialog 3
		// is an indeterminate progress dialog whose cancellation goes to
		// Radio29089LoadCancelListener.
		case 0: // about
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		case 2: // track info
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(
					R.layout.audio_track_info,
					null);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			dialog = builder.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(
							android.R.string.ok,
							new InfoOkListener(this))
					.setOnCancelListener(
							new InfoCancelListener(this))
					.create();
			break;
		case 3: // loading track info
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(
					new Radio29089LoadCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		// The share provider gets a fresh intent from createShareIntent each time the menu is
		// built; otherwise the share item is removed.
		if (showShareAction) {
			MenuItem actionItem = menu.findItem(R.id.share);
			if (actionItem != null) {
				ShareActionProvider provider = (ShareActionProvider) actionItem
						.getActionProvider();
				provider.setShareHistoryFileName("share_history.xml");
				provider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		// A spinner requested before the menu existed is applied now through showRefreshProgress.
		if (needRefresh) {
			refreshMenuItem = menu.findItem(R.id.refresh);

			if (refreshInProgress) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);

		super.onDestroy();

		AudioService service = audioService;

		// The running metadata load is cancelled and item references are dropped, and the
		// background image's drawables are detached.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		trackInfoItem = null;
		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View itemView,
			int position, long id) {
		// Negative indexes are ignored; any other tap plays that row.
		int index = listOffset + position;

		if (index >= 0) {
			playTrack(index);
		}

		super.onListItemClick(listView, itemView, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent stopIntent = new Intent(
						audioService.getStopAction(),
						null,
						this,
						audioService.getClass());

				startService(stopIntent);
			}

			result = true;
			break;
		case R.id.refresh:
			// The scroll position is saved before expanding, so updateListAdapter can return to it
			// after the rebuilt list arrives.
			savePlaybackState();
			expandPlaylist();

			result = true;
			break;
		case R.id.share:
			result = true;
			startActivity(createShareIntent());

			break;
		// The shuffle items leave result false, so ActionBarHelper and the superclass still
		// receive them after the mode changes.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaybackOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaybackOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				result = true;
			}

			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}

			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}

			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
				// Jumping needs the service to have a current track in this same playlist;
				// otherwise a toast says there is none.
				if (service != null && service.hasCurrentTrack() && playlist.matches(service.getPlaylist())) {
					getListView().setSelection(playlist.getCurrentIndex());
					return true;
				}
			}

			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();

			result = true;

			break;
		}

		if (!result) {
			result = ActionBarHelper.handleOptionsItem(this, item)
					|| super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	protected void onPause() {
		ActivityTracker.pause();
		ActivityTracker.onPause(this);

		super.onPause();

		// Scroll and player state are saved on every pause, and configChanging, set by
		// onRetainNonConfigurationInstance, is reset.
		savePlaybackState();
		configChanging = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// Dialog 2 is filled only when showingTrackInfo is set and the view exists. Each optional
		// field shows its heading, separator line and text when non-empty and hides all three
		// otherwise. A missing title shows the track_has_no_title text.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView;
				View articleTitleView;
				View descriptionArticleSeparatorView;

				textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null
							&& trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}

				articleTitleView = trackInfoView.findViewById(R.id.artist_heading);
				descriptionArticleSeparatorView = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);

				if (trackInfoArtist != null
						&& trackInfoArtist.length() > 0) {
					if (articleTitleView != null) {
						articleTitleView.setVisibility(View.VISIBLE);
					}
					if (descriptionArticleSeparatorView != null) {
						descriptionArticleSeparatorView
								.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (articleTitleView != null) {
						articleTitleView.setVisibility(View.GONE);
					}
					if (descriptionArticleSeparatorView != null) {
						descriptionArticleSeparatorView
								.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				articleTitleView = trackInfoView.findViewById(R.id.album_heading);
				descriptionArticleSeparatorView = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);

				if (trackInfoAlbum != null
						&& trackInfoAlbum.length() > 0) {
					if (articleTitleView != null) {
						articleTitleView.setVisibility(View.VISIBLE);
					}
					if (descriptionArticleSeparatorView != null) {
						descriptionArticleSeparatorView
								.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (articleTitleView != null) {
						articleTitleView.setVisibility(View.GONE);
					}
					if (descriptionArticleSeparatorView != null) {
						descriptionArticleSeparatorView
								.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				articleTitleView = trackInfoView.findViewById(R.id.year_heading);
				descriptionArticleSeparatorView = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);

				if (trackInfoYear != null
						&& trackInfoYear.length() > 0) {
					if (articleTitleView != null) {
						articleTitleView.setVisibility(View.VISIBLE);
					}
					if (descriptionArticleSeparatorView != null) {
						descriptionArticleSeparatorView
								.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (articleTitleView != null) {
						articleTitleView.setVisibility(View.GONE);
					}
					if (descriptionArticleSeparatorView != null) {
						descriptionArticleSeparatorView
								.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				articleTitleView = trackInfoView.findViewById(R.id.shoutcast_heading);
				descriptionArticleSeparatorView = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

				if (trackInfoShoutcast != null
						&& trackInfoShoutcast.length() > 0) {
					if (articleTitleView != null) {
						articleTitleView.setVisibility(View.VISIBLE);
					}
					if (descriptionArticleSeparatorView != null) {
						descriptionArticleSeparatorView
								.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (articleTitleView != null) {
						articleTitleView.setVisibility(View.GONE);
					}
					if (descriptionArticleSeparatorView != null) {
						descriptionArticleSeparatorView
								.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				articleTitleView = trackInfoView.findViewById(R.id.description_heading);
				descriptionArticleSeparatorView = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);

				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (articleTitleView != null) {
						articleTitleView.setVisibility(View.VISIBLE);
					}
					if (descriptionArticleSeparatorView != null) {
						descriptionArticleSeparatorView
								.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);

						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll to top is posted, so it runs after the new description
							// has been laid out.
							scrollView.post(new ScrollToTopRunnable(
									this,
									scrollView));
						}
					}
				} else {
					if (articleTitleView != null) {
						articleTitleView.setVisibility(View.GONE);
					}
					if (descriptionArticleSeparatorView != null) {
						descriptionArticleSeparatorView
								.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// Dialog 3 starts the loader that fits the track: PodcastLoadTask for live streams,
			// AssetLoadTask on an asset descriptor, or RemoteTrackInfoTask on the URI. The task is
			// kept in trackInfoTask so onDestroy can cancel it.
			AudioItem track = trackInfoItem;

			if (track != null) {
				if (track.getStreamType().isLiveStream()) {
					trackInfoItem = track;

					PodcastLoadCallback callback = new PodcastLoadCallback(
							this,
							track);
					PodcastLoadTask task = new PodcastLoadTask(callback);

					trackInfoTask = task;

					task.execute(track.getUri());
				} else {
					trackInfoItem = track;

					MetadataCallback callback = new Radio29089MetadataCallback(
							this,
							track);

					if (track.isAsset()) {
						AssetLoadTask task = new AssetLoadTask(callback);
						trackInfoTask = task;

						try {
							AssetFileDescriptor af = null;
							String sourcePath = track.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;

							// An asset path is joined to the playlist folder when one exists; for
							// example, folder "radio" and URI "a.mp3" open "radio/a.mp3".
							if (folder == null || "".equals(folder)) {
								af = getAssets().openFd(sourcePath);
							} else {
								String filepath = folder + "/"
										+ sourcePath;
								af = getAssets().openFd(filepath);
							}

							task.execute(af);
						} catch (IOException e) {
							e.printStackTrace();

							trackInfoTask = null;
							trackInfoItem = null;

							if (mainHandler != null) {
								mainHandler
										.post(new AssetErrorRunnable(this, track));
							}
						}
					} else {
						RemoteTrackInfoTask task = new RemoteTrackInfoTask(callback);
						trackInfoTask = task;

						task.execute(track.getUri());
					}
				}
			} else if (mainHandler != null) {
				// Without a remembered item, NoItemErrorRunnable is posted instead.
				mainHandler.post(new NoItemErrorRunnable(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Only expandable playlists are refreshed on return. An EXPANDED status triggers a new
		// expansion, and a SAVED status reloads the saved copy if it is under a day old.
		if (playlistExpandable) {
			ActivityTracker.onRestart();

			PlaylistStatus status = Radio29089_PlaylistManager
					.getStatus(this);

			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept until onResume applies it to the list.
		savedListState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}

		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The keys written here match those onCreate reads, and the list state is also kept in
		// savedListState.
		savedListState = getListView().onSaveInstanceState();

		outState.putParcelable("listState", savedListState);

		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// The dialog's scroll offset is captured only while track info is showing; otherwise no
		// offset is written.
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					trackInfoScrollY = scrollView.getScrollY();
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

		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needRefresh);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.onStart(this);

		ActionBar ab = getSupportActionBar();
		ActionBarHelper.selectNavigationItem(ab, themeColor);

		streamType = PodcastPreferences.getPlaybackMode(this);

		// Both services are bound together, and the two flags stop a repeated onStart from binding
		// twice. The AudioService intent carries the same PLAYER_TYPE value as the play button.
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;

			Intent playIntent = new Intent("com.mivorio.dev137436.app254372.audio.action.START", null,
					this, AudioService.class);
			playIntent.putExtra("com.mivorio.dev137436.app254372.extra.PLAYER_TYPE", 3);

			bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered only while its field is null. onStop unregisters it and
		// clears the field, so each start registers it once.
		if (audioServiceReceiver == null) {
			IntentFilter broadcastFilter = new IntentFilter("com.mivorio.dev137436.app254372.broadcast.STATE_CHANGED");
			broadcastFilter.addAction("com.mivorio.dev137436.app254372.broadcast.NOW_PLAYING_TEXT_CHANGED");
			broadcastFilter.addAction("com.mivorio.dev137436.app254372.broadcast.POSITION_CHANGED");
			broadcastFilter.addAction("com.mivorio.dev137436.app254372.broadcast.TRACK_CHANGED");
			broadcastFilter.addAction("com.mivorio.dev137436.app254372.broadcast.ERROR");
			broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Radio29089$AudioServiceReceiver(this);

			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, broadcastFilter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter broadcastFilter = new IntentFilter("com.mivorio.dev137436.app254372.SetRingtoneService.RINGTONE_SET");
			broadcastFilter.addAction("com.mivorio.dev137436.app254372.SetRingtoneService.ERROR");
			broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Radio29089$SetRingtoneReceiver(this);

			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, broadcastFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter broadcastFilter = new IntentFilter("com.mivorio.dev137436.app254372.Radio29089.PlaylistManager.broadcast.PLAYLIST_LOADED");
			broadcastFilter.addAction("com.mivorio.dev137436.app254372.Radio29089.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			broadcastFilter.addAction("com.mivorio.dev137436.app254372.Radio29089.PlaylistManager.broadcast.PLAYLIST_SAVED");
			broadcastFilter.addAction("com.mivorio.dev137436.app254372.Radio29089.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			broadcastFilter.addAction("com.mivorio.dev137436.app254372.Radio29089.PlaylistManager.broadcast.ERROR");
			broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Radio29089$PlaylistManagerReceiver(this);

			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, broadcastFilter);
			}
		}

		// Brings the controls up to date with the service as soon as the activity becomes visible.
		updatePlaybackUi();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// An expandable playlist is saved on stop unless the manager is already saving.
		if (playlistExpandable) {
			if (!Radio29089_PlaylistManager.isSaving(this)) {
				savePlaylist();
			}
		}

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		// Unbinding happens only when serviceBound is set, and both connections are released
		// together, as they were bound together in onStart.
		if (serviceBound) {
			unbindService(audioConnection);
			unbindService(cacheConnection);
			serviceBound = false;
			serviceBinding = false;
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

		// Cached views are dropped so they are looked up again after the next start.
		trackTitleView = null; // remove cached TextView
		seekBar = null;

		hideRefreshProgress();

		ActivityTracker.stop();
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	private void savePlaybackState() {
		// Stores the first visible row and its top edge's pixel offset, which updateListAdapter
		// passes to setSelectionFromTop. For example, row 12 scrolled 30 px out of view saves 12
		// and -30, and an empty list saves offset 0. The player state name and current index are
		// stored too.
		int position = getListView().getFirstVisiblePosition();

		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();

			if (prefsEditor != null) {
				prefsEditor.putInt("listIndex", position);
				prefsEditor.putInt("listTop", top);

				if (playlist != null) {
					prefsEditor.putString("playerState", playlist
							.getPlayerState().name());
					prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				prefsEditor.commit();
			}
		}
	}

	/**
	 * Sends the activity's current playlist to the manager to save under the same file name that
	 * loadPlaylist reads.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"com.mivorio.dev137436.app254372.Radio29089.PlaylistManager.action.SAVE",
				null,
				this,
				Radio29089_PlaylistManager.class);

		intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.FILENAME", "Radio29089_playlist.json");
		intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST", playlist);

		startService(intent);
	}

	/**
	 * Does nothing unless the service holds this playlist. The title comes from the service only
	 * while the title view is not cached, and a position of -1 shows 0:00. While playing,
	 * updateTimeRunnable is posted to run after 1000 ms.
	 */
	final void updatePlaybackUi() {
		if (audioService != null && isPlaylistPlaying()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}

				int position = audioService.getPosition();

				if (position != -1) {
					setCurrentTimeText(TimeFormatter.format(position));
				} else {
					setCurrentTimeText("0:00");
				}

				if (audioService.isPlaying()) {
					if (currentTimeView != null) {
						currentTimeView.postDelayed(updateTimeRunnable, 1000);
					}
				}
			} else {
				setCurrentTimeText("0:00");
			}

			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Before the options menu exists, only the request is recorded in refreshInProgress. Once the
	 * item exists, the spinner view is set and the flag cleared.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}

		refreshInProgress = false;
	}

	/**
	 * True when the service exists and its playlist matches this activity's, whether the audio is
	 * playing, paused or stopped.
	 */
	final boolean isPlaylistPlaying() {
		return (audioService != null && playlist != null && playlist
				.matches(audioService.getPlaylist()));
	}

	/**
	 * Prefers the service's now-playing text, skipping the no-track placeholder, plus the current
	 * item's shareable URI. Without a current service track, it describes the playlist's current
	 * item. When both yield nothing, it uses the listening_to text with the navigation title.
	 */
	private Intent createShareIntent() {
		String trackDescription = "";

		if (audioService != null && audioService.hasCurrentTrack()) {
			String nowPlayingText = audioService.getNowPlayingText();
			String trackArtist;

			if (nowPlayingText != null && nowPlayingText.length() > 0
					&& !nowPlayingText.equals(getString(R.string.no_track))) {
				trackDescription = getString(
						R.string.listening_to,
						nowPlayingText);
			}

			AudioItem currentTrack = audioService.getCurrentItem();

			if (currentTrack != null && currentTrack.hasShareableUri()) {
				trackArtist = currentTrack.getUri();

				if (trackDescription.length() > 0) {
					trackDescription += " ";
				}
				trackDescription += trackArtist;
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem currentTrack = playlist.getCurrentItem();

			trackDescription = describeTrack(currentTrack);
		}

		if (trackDescription.length() == 0) {
			trackDescription = getString(
					R.string.listening_to,
					ActionBarHelper.titleAt(
							this,
							themeColor));
		}

		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, trackDescription);

		return intent;
	}
}
