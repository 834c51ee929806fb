/*
 * Shows one radio station's playlist in a list and controls playback through a bound AudioService,
 * sending it start-service intents for play, pause, stop, skip and rewind. Three receivers,
 * registered in onStart and removed in onStop, feed service and playlist-manager state back into
 * the views. The playlist is either built from resource arrays or, when Playlist.isExpandable says
 * so, loaded or expanded by the playlist manager, whose broadcasts later replace the playlist
 * field; mergePlaylists then carries the service's current track over. Context-menu and options
 * handlers map group and item ids to actions. Dialog ids 2 and 3 run the track-info flow, whose
 * fields survive recreation through the saved instance state.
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

public class Radio29098 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Posts track-info follow-up tasks from onPrepareDialog to the main thread.
	 */
	private final Handler			handler				= new Handler();

	/**
	 * Stays -1 until onCreate asks ActionBarHelper for this activity's position. It selects the
	 * navigation entry and names the station when sharing finds no track.
	 */
	int								navIndex			= -1;

	/**
	 * Re-read from PodcastPreferences on every onStart.
	 */
	private PlaybackMode			playbackMode		= PlaybackMode.STREAM;
	/**
	 * Created on first use by showToast and reused afterwards, so there is one toast for all short
	 * messages.
	 */
	private Toast					toast				= null;

	/**
	 * Read by onStart, playTrack and onStop; onStop resets it after unbinding.
	 */
	boolean							serviceBound		= false;
	/**
	 * Keeps onStart from calling bindService again while an earlier bind is pending; onStop clears
	 * it.
	 */
	private boolean					bindRequested		= false;

	/**
	 * True while the track-info dialog is showing data. It is saved and restored, and it gates
	 * filling dialog 2.
	 */
	boolean							showingTrackInfo;
	/**
	 * The item whose info is being fetched. A non-null value in the saved state means a fetch was
	 * in progress when the activity was torn down.
	 */
	AudioItem						trackInfoItem;
	String							trackInfoTitle;
	String							trackInfoAlbum;
	String							trackInfoArtist;
	String							trackInfoYear;
	String							trackInfoShoutcast;
	String							trackInfoDescription;
	/**
	 * The scroll offset of the info dialog, saved in onSaveInstanceState and reset to 0 by
	 * updateTrackInfoFields.
	 */
	int								trackInfoScrollY;
	private View					trackInfoView;
	/**
	 * The load started by onPrepareDialog for dialog 3; onDestroy cancels it.
	 */
	Cancelable						loadTask;

	/**
	 * The ringtone, notification and alarm menu entries are added and acted on only when these
	 * flags are true, and all three start false.
	 */
	private boolean					ringtoneAllowed		= false;
	private boolean					notificationAllowed	= false;
	private boolean					alarmAllowed		= false;
	private boolean					shareAllowed		= true;
	/**
	 * Decides whether onCreateOptionsMenu keeps the share action provider or removes the share
	 * item.
	 */
	private boolean					shareEnabled		= false;
	boolean							currentTimeHidden	= false;

	/**
	 * Added to every list position to get the playlist index, both when the context menu is built
	 * and when an item is clicked or chosen.
	 */
	private int						positionOffset;

	/**
	 * The list scroll state from onRestoreInstanceState. onResume applies it once and then clears
	 * it.
	 */
	private Parcelable				listState;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared again in onPause.
	 */
	private boolean					retainingConfig;

	// Refresh action
	private MenuItem				refreshItem;
	/**
	 * Whether the options menu keeps the refresh item. onCreate sets it for expandable playlists,
	 * and it is saved across recreation.
	 */
	private boolean					refreshNeeded;
	/**
	 * Records a showProgress call made before the refresh item existed, so that
	 * onCreateOptionsMenu can show the spinner once the item is created.
	 */
	private boolean					progressWhenReady;

	// UI elements
	private TextView				trackTitleView;
	/**
	 * Package-private so that the receivers can update it. setTimeText looks it up lazily.
	 */
	TextView						timeView;
	/**
	 * Cleared in onStop and looked up again by the Stopped case of the audio receiver.
	 */
	SeekBar							seekBar;
	private ImageButton				playButton;
	private ImageButton				pauseButton;
	private ImageButton				stopButton;
	private ImageView				albumArt;

	// Current track playing, from metadata
	String							statusText;

	// Playlist management
	private boolean					playlistExpandable;
	/**
	 * The playlist the list shows. It is replaced by the playlist manager receiver and stays null
	 * while an expandable playlist is still loading.
	 */
	Playlist						playlist;
	private Radio29098$PlaylistManagerReceiver	playlistReceiver;
	/**
	 * Started by the receivers while the service is paused and stopped in the other states.
	 */
	RepeatingTask					progressTask		= new RepeatingTask(new Radio29098BlinkIndicator(this));
	/**
	 * refreshPlayback posts this on timeView one second after it finds the service playing.
	 */
	Runnable						playbackRefresh		= new PlaybackProgressTaskAlt(this);
	TrackInfoTask					infoTask;
	private Cancelable				pendingTask;

	// Audio service
	AudioService					audioService;
	AudioCacheService				cacheService;
	private Radio29098$AudioServiceReceiver	audioReceiver;
	private Radio29098$SetRingtoneReceiver	ringtoneReceiver;
	/**
	 * Passed to bindService in onStart and playTrack, and to unbindService in onStop.
	 */
	private ServiceConnection		audioConnection	= new Radio29098AudioServiceConnection(this);
	private ServiceConnection		cacheConnection	= new Radio29098CacheServiceConnection(this);

	boolean							cacheServiceBound;

	/**
	 * Get a friendly description of the item, suitable for display to the user
	 * or to be passed to an intent to share with another application.
	 * 
	 * @param item
	 *            the audio item to describe
	 * @return a description of the audio item
	 */
	private String describeItem(AudioItem item) {
		String msg = null;
		if (item != null) {
			msg = item.getTitle();
			if (msg != null && msg.length() > 0) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean hasAlbum = (album != null) && (album.length() > 0);
				boolean hasArtist = (artist != null) && (artist.length() > 0);
				boolean hasYear = (year != null) && (year.length() > 0);
				// Only the non-empty parts go inside the parentheses, separated by commas. For
				// example, title Song with only year 1999 gives "Song (1999)", and with no album,
				// artist or year the title stays bare.
				if (hasAlbum || hasArtist || hasYear) {
					StringBuilder sb = new StringBuilder(msg);
					sb.append(" (");
					if (hasAlbum) {
						sb.append(album);
						if (hasArtist) {
							sb.append(", ");
							sb.append(artist);
						}
						if (hasYear) {
							sb.append(", ");
							sb.append(year);
						}
					} else if (hasArtist) {
						sb.append(artist);
						if (hasYear) {
							sb.append(", ");
							sb.append(year);
						}
					} else if (hasYear) {
						sb.append(year);
					}
					sb.append(")");
					msg = sb.toString();
				}
				// The URI follows after a space, but only for items whose URI is shareable. An
				// item without a title falls back to its URI, or to an empty string.
				if (item.hasShareableUri()) {
					if (msg.length() > 0)
						msg += " ";
					msg += item.getUri();
				}
			} else {
				String name = item.getUri();
				if (name != null && name.length() > 0)
					msg = item.getUri();
				else
					msg = "";
			}
		} else {
			msg = "";
		}
		// Every path, including a null item, ends in the listening_to format string.
		msg = getString(R.string.listening_to, msg);
		return msg;
	}

	/**
	 * Called by @implements View.OnClickListener onClick
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			// Play hands the activity's playlist to the service before starting it, so the service
			// starts at the list's current index, or at 0 when there is no playlist.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();
					Intent intent = new Intent(audioService.getPlayAction(),
							null, this, audioService.getClass());
					intent.putExtra(
							"com.mivorio.dev137436.app254372.extra.TRACK_INDEX",
							(playlist != null ? playlist
									.getCurrentIndex() : 0));
					intent.putExtra("com.mivorio.dev137436.app254372.extra.PLAYER_TYPE",
							3);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null,
							this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// While the service is on this playlist, prev and next go to the service.
				// Otherwise only the list's current index moves and the rows are redrawn, and
				// without a playlist a toast is shown.
				if (isPlaylistPlaying()) {
					startService(new Intent(audioService.getRewindAction(), null,
							this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();

				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlaylistPlaying()) {
					startService(new Intent(audioService.getSkipAction(), null,
							this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Toggles between SEQUENTIAL and SHUFFLE according to currentPlaybackOrder, and
				// shows a toast with the new state.
				if (currentPlaybackOrder() == PlaybackOrder.SEQUENTIAL) {
					setPlaybackOrder(PlaybackOrder.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaybackOrder(PlaybackOrder.SEQUENTIAL, "Shuffle is off.");
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. Without a playlist the mode
				// is read as OFF, so the first tap selects ONE_TRACK.
				RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (mode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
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
	 * Handles the selection of an item of the track context menu.
	 * 
	 * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result;
		int itemId = item.getItemId();
		// The item id is the list position that onCreateContextMenu stored, and the group id picks
		// the action. An id of -1 goes straight to the superclass.
		if (itemId != -1) {
			int index = positionOffset + itemId;
			switch (item.getGroupId()) {

			// Set as ringtone
			case 1:
				// The permission flags are checked again here, not only when the menu is built.
				if (ringtoneAllowed)
					setAsSound(index, RingtoneManager.TYPE_RINGTONE);
				break;

			// Set as notification sound
			case 2:
				if (notificationAllowed)
					setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
				break;

			// Set as alarm sound
			case 3:
				if (alarmAllowed)
					setAsSound(index, RingtoneManager.TYPE_ALARM);
				break;

			// Share the track
			case 4:
				if (shareAllowed) {
					Intent intent;
					if (playlist != null) {
						AudioItem trackItem = playlist.getItem(index);
						if (trackItem != null) {
							String msg = describeItem(trackItem);
							// When describeItem returns an empty string, the share text names the
							// station at navIndex instead.
							String text = msg.length() == 0
									? getString(R.string.listening_to,
											ActionBarHelper.titleAt(this, navIndex))
									: msg;
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, text);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
							intent = null;
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
						intent = null;
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;

			// Show the track info
			case 6:
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(index);
					if (trackItem != null) {
						trackItem.getStreamType().isLiveStream();
						trackInfoItem = trackItem;
						// showDialog(3) opens the progress dialog, and onPrepareDialog(3) then
						// starts the load for trackInfoItem.
						showDialog(3);
					}
				}
				break;

			// Download the track and play it
			case 11:
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(index);
					// Only cacheable items that are not live streams are downloaded. A bound cache
					// service is called directly; otherwise a DOWNLOAD intent starts the service
					// with FROM_URI and AUTOPLAY true.
					if (trackItem != null && trackItem.isCacheable()
							&& !trackItem.getStreamType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(trackItem.getUri(), false, true);
						} else {
							Intent intent = new Intent(
									"com.mivorio.dev137436.app254372.AudioCache.action.DOWNLOAD",
									null, this, AudioCacheService.class);
							intent.putExtra("com.mivorio.dev137436.app254372.extra.FROM_URI",
									trackItem.getUri());
							intent.putExtra("com.mivorio.dev137436.app254372.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;

			// Download the track only
			case 12:
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(index);
					// Same as the case above, but AUTOPLAY is false, so the track is only
					// downloaded.
					if (trackItem != null && trackItem.isCacheable()
							&& !trackItem.getStreamType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(trackItem.getUri(), false, false);
						} else {
							Intent intent = new Intent(
									"com.mivorio.dev137436.app254372.AudioCache.action.DOWNLOAD",
									null, this, AudioCacheService.class);
							intent.putExtra("com.mivorio.dev137436.app254372.extra.FROM_URI",
									trackItem.getUri());
							intent.putExtra("com.mivorio.dev137436.app254372.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;

			// Cancel the download of the track
			case 13:
				// Cancelling needs a bound cache service; no intent is sent as a fallback.
				if (playlist != null && cacheService != null) {
					AudioItem trackItem = playlist.getItem(index);
					if (trackItem != null) {
						cacheService.cancelDownload(trackItem.getUri());
					}
				}
				break;

			// Play the track
			case 14:
				// Groups 14 and 15 both play the chosen track.
				playTrack(index);
				break;
			case 15:
				playTrack(index);
				break;

			// Pause the track if it is the current one
			case 16:
				// Pause and stop act only on the current item of the playlist the service is
				// using. Auto-resume is turned off before the intent is sent.
				if (audioService != null && playlist != null
						&& playlist.matches(audioService.getPlaylist())
						&& playlist.isCurrentIndex(index)) {
					audioService.updatePlaylist();
					audioService.setAutoResume(false);
					startService(new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass()));
				}
				break;

			// Stop the track if it is the current one
			case 17:
				if (audioService != null && playlist != null
						&& playlist.matches(audioService.getPlaylist())
						&& playlist.isCurrentIndex(index)) {
					audioService.updatePlaylist();
					audioService.setAutoResume(false);
					startService(new Intent(audioService.getStopAction(),
							null, this, audioService.getClass()));
				}
				break;

			// Clear the play position of the track
			case 18:
				if (audioService != null && playlist != null) {
					boolean cleared;
					// For the current track the player is released as well as its stored progress
					// set to 0. For any other track only the cache progress is reset, and that
					// needs the cache service.
					if (playlist.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(index)) {
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						audioService.releasePlayer();
						if (cacheService != null) {
							cacheService.setItemProgress(playlist.getUriAt(index), 0);
						}
						cleared = true;
					} else if (cacheService != null) {
						cacheService.setItemProgress(playlist.getUriAt(index), 0);
						cleared = true;
					} else {
						cleared = false;
					}
					// The rows are redrawn only when some progress was actually cleared.
					if (cleared) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				break;

			// Delete the downloaded track
			case 19:
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(index);
					if (trackItem != null) {
						// As with downloads, a bound cache service is called directly, and
						// otherwise a DELETE intent starts it.
						if (cacheService != null) {
							cacheService.deleteItem(trackItem.getUri());
						} else {
							Intent intent = new Intent(
									"com.mivorio.dev137436.app254372.AudioCache.action.DELETE",
									null, this, AudioCacheService.class);
							intent.putExtra("com.mivorio.dev137436.app254372.extra.FROM_URI",
									trackItem.getUri());
							startService(intent);
						}
					}
				}
				break;

			default:
				// Unknown groups go to the superclass. Every handled group returns true, even when
				// its guard skipped the action.
				return super.onContextItemSelected(item);
			}
			result = true;
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	/**
	 * Builds the views and restores the track-info and refresh state from the bundle. It then
	 * either starts a playlist load for expandable playlists, or builds the playlist from the
	 * resource arrays and binds the list. When the manager is already busy, it only waits and may
	 * show the spinner.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Call the parent method
		super.onCreate(savedInstanceState);

		// Set the view for this activity
		setContentView(R.layout.audio_list);

		// Add the playback controls
		int controlsResId = R.layout.radio_controls;
		ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
		if (controls != null) {
			controls.setLayoutResource(controlsResId);
			controls.setInflatedId(-1);
			// If the controls layout cannot be inflated, the stub is hidden.
			if (controls.inflate() == null) {
				// Error inflating controls, so we'll hide the view stub
				controls.setVisibility(View.GONE);
			}
		}

		// Set up the display for controls.
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		if (stopButton == null)
			stopButton = (ImageButton) findViewById(R.id.stop);
		if (stopButton != null)
			stopButton.setOnClickListener(this);

		// Add navigation list
		if (navIndex == -1)
			navIndex = ActionBarHelper.indexOfCurrentActivity(this);
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ActionBarHelper.configureHomeButton(ab, false);
			ActionBarHelper.setupNavigationList(ab, navIndex);
		}

		// Configure list view
		ListView lv = getListView();
		registerForContextMenu(lv);

		// Set the opaque background color
		View backgroundFrost = findViewById(R.id.background_frosting);
		if (backgroundFrost != null) {
			backgroundFrost.setBackgroundColor(2134061875);
		}

		boolean showTrackInfo = false;

		// Check for a saved state
		if (savedInstanceState != null) {

			// Restore the saved state
			showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem) savedInstanceState
					.getParcelable("GettingTrackInfo");
			// Both a pending fetch (a saved item) and a dialog that was showing count as showing
			// track info.
			showTrackInfo = (trackInfoItem != null) || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt(
					"TrackInfoScrollY", 0);

			// Get the saved status text
			statusText = savedInstanceState.getString("StatusText");
			// The saved title is shown again, and setTitleText also stores it back in statusText.
			if (statusText != null)
				setTitleText(statusText);

			// Retrieve the state of the Refresh item
			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");

			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");

		}

		// Update tracks
		updateTracks: {
			// If the playlist manager is not loading or expanding
			if (!Radio29098_PlaylistManager.isLoadingOrExpanding(this)) {
				// If the playlist needs expansion
				playlistExpandable = Playlist.isExpandable(
						this, R.array.Radio29098_track_types,
						R.array.Radio29098_track_files);
				// Expandable playlists come from the playlist manager. The max age sent is 0 when
				// track info is showing and 86400000 otherwise, and the break skips building the
				// playlist from resources.
				if (playlistExpandable) {
					refreshNeeded = true;
					// Load and expand the playlist
					loadPlaylist(showingTrackInfo || showTrackInfo ? 0
							: 86400000L);
					break updateTracks;
				}
				// Otherwise use the current tracks from resources
				playlist = new PlaylistBuilder(this)
						.setPath("Radio29098/radio_playlist_254372_137436_29098")
						.setTrackResources(
								this,
								R.array.Radio29098_track_files,
								R.array.Radio29098_track_titles,
								R.array.Radio29098_track_descriptions,
								R.array.Radio29098_track_types)
						.setExpandMode(ExpandMode.AUTOMATIC)
						.setPlaybackOrder(currentPlaybackOrder())
						.setRepeatMode(RepeatMode.OFF)
						.setOwnerClassName(getClass().getName())
						.build();
				// The resource playlist is available at once, so the list is bound right away.
				bindListAdapter(lv);
			} else {
				// The Playlist Manager is loading or expanding a playlist, so
				// show a progress spinner and wait.
				if (savedInstanceState == null) {
					// If we do not have a saved state, initialize from the
					// resources (needed only when expanding).
					playlistExpandable = Playlist.isExpandable(
							this, R.array.Radio29098_track_types,
							R.array.Radio29098_track_files);
					// Without a bundle the expandable flag is recomputed so that the refresh item
					// appears; with a bundle the saved values are kept.
					refreshNeeded = playlistExpandable;
				}
				// Only an expansion shows the spinner. In both cases the playlist arrives later
				// through the manager's broadcast.
				if (Radio29098_PlaylistManager.isExpanding(this)) {
					showProgress();
				}
			}
		}

		// Set up audio volume control
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Track status
		ActivityTracker.onCreate(this);
		ActivityTracker.onCreate(this);

	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu, android.view.View, android.view.ContextMenu.ContextMenuInfo)
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The offset gives the playlist index for the checks, but the raw list position is stored
		// as the item id, and onContextItemSelected adds the offset again.
		int position = info.position + positionOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist
					.getItem(position);
			if (item != null) {
				// The group ids here match the cases in onContextItemSelected: 6 for info, 1 to 3
				// for sounds and 4 for share.
				menu.setHeaderTitle(item.getTitle());
				// Track info
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneAllowed)
				menu.add(
						1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			if (notificationAllowed)
				menu.add(
						2,
						info.position,
						0, R.string.audio_context_menu_notification_sound);
			if (alarmAllowed)
				menu.add(3,
						info.position, 0, R.string.audio_context_menu_alarm_sound);
			if (shareAllowed)
				menu.add(
						4, info.position, 0,
						R.string.audio_context_menu_share);
		}
	}

	/**
	 * Called when a new dialog is about to be displayed.
	 * 
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		// Initialize result
		Dialog result;

		// Build dialog based on provided id
		switch (id) {

		// About dialog
		case 0:
			result = AboutDialogFactory.createAboutDialog(this);
			break;

		// Track info dialog
		case 2:
			// The inflated view is kept in trackInfoView so that onPrepareDialog can fill it every
			// time dialog 2 is shown.
			trackInfoView = LayoutInflater
					.from(this)
					.inflate(
							R.layout.audio_track_info,
							null);
			result = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(
							android.R.string.ok,
							new ResetFlagOnClickAlt(this))
					.setOnCancelListener(
							new ResetFlagOnCancelAlt(this))
					.create();
			break;

		// Build progress dialog
		case 3:
			// An indeterminate spinner whose cancel listener is tied to this activity. The load
			// itself starts in onPrepareDialog.
			ProgressDialog pd = new ProgressDialog(this);
			result = pd;
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			pd.setOnCancelListener(new TaskCancelListenerAlt(this));
			break;

		// Default action
		default:
			result = super.onCreateDialog(id);

		}

		// Return result
		return result;

	}

	/**
	 * Called by the infrastructure to initialize the options menu.
	 * 
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Use Android menu inflater
		MenuInflater inflater = getSupportMenuInflater();

		// Inflate the menu listed in the XML file
		inflater.inflate(
				R.menu.radio_list_options_menu,
				menu);

		// If share is enabled
		if (shareEnabled) {
			// Set the share history file and the share intent of the provider
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				// The provider is given a share intent built from the track that is current when
				// the menu is created.
				ShareActionProvider shareProvider = (ShareActionProvider) item.getActionProvider();
				shareProvider.setShareHistoryFileName("share_history.xml");
				shareProvider.setShareIntent(buildShareIntent());
			}
		} else {
			// Remove it from the menu
			menu.removeItem(R.id.share);
		}

		// Inflate the menu listed in the XML file
		inflater.inflate(
				R.menu.default_options_menu,
				menu);

		// Remove the refresh item if disabled
		if (refreshNeeded) {
			// The item exists now, so a showProgress request that was deferred through
			// progressWhenReady is replayed.
			refreshItem = menu.findItem(R.id.refresh);
			if (progressWhenReady) showProgress();
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		// Call the superclass and return its result
		return super.onCreateOptionsMenu(menu);

	}

	/**
	 * Called before the activity is destroyed.
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {

		// The tracker is told first, before the superclass tears the activity down.
		ActivityTracker.onDestroy(this);
		AudioService service = audioService;

		// Call the parent method
		super.onDestroy();

		// Clean up
		if (loadTask != null) {
			// The running info load is cancelled, and the item and album art drawables are
			// dropped.
			loadTask.cancel(true);
			loadTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		if (albumArt != null) {
			albumArt.setImageDrawable(null);
			albumArt.setBackgroundDrawable(null);
			albumArt = null;
		}
	}

	/**
	 * Method invoked for us thanks to an implements ListActivity directive.
	 * 
	 * @see android.app.ListActivity#onListItemClick(android.widget.ListView,
	 *      android.view.View, int, long)
	 */
	@Override
	protected void onListItemClick(
			ListView l,
			View v,
			int position,
			long id) {

		// Change playback track to selected one
		int index = position + positionOffset;
		// Negative indices are ignored, but the superclass is still called.
		if (index >= 0) {
			playTrack(index);
		}

		// Call the parent
		super.onListItemClick(
				l,
				v,
				position,
				id);

	}

	/**
	 * Called by the infrastructure when a menu item has been selected by the
	 * user.
	 * 
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Initialize result
		boolean result = true;

		// Check ID of selected item
		switch (item.getItemId()) {

		// Stop playback
		case R.id.stop:

			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(),
						null, this, audioService.getClass()));
			}

			break;

		// Refresh playlist
		case R.id.refresh:
			// The list position is saved before the new expansion is requested.
			savePosition();
			expandPlaylist();
			break;

		// Share the current track
		case R.id.share:
			startActivity(buildShareIntent());
			break;

		// Change playback order
		case R.id.shuffle_mode_on:
			setPlaybackOrder(PlaybackOrder.SHUFFLE, null);
			// The shuffle items return false after changing the order, so ActionBarHelper and the
			// superclass still get the item.
			result = false;
			break;
		case R.id.shuffle_mode_off:
			setPlaybackOrder(PlaybackOrder.SEQUENTIAL, null);
			result = false;
			break;

		// Change repeat mode
		case R.id.repeat_mode_off: // has been switched to off
			// The repeat items need a playlist; without one they return false and fall through to
			// the helpers.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
			} else {
				result = false;
			}
			break;
		case R.id.repeat_mode_single: // has been switched to
										// single
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			} else {
				result = false;
			}
			break;
		case R.id.repeat_mode_all: // has been switched to all
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			} else {
				result = false;
			}
			break;
		// Current track
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
				// The list jumps only when the service has a current track from this playlist;
				// otherwise a toast says there is no current track.
				if (service != null && service.hasCurrentTrack() && playlist.matches(service.getPlaylist())) {
					getListView().setSelection(playlist.getCurrentIndex());
					return true;
				}
			}
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			break;

		// Stop processing
		default:
			result = false;
			break;

		}

		// If we got no match here then let the navigation helper process the
		// item
		if (!result) {
			// Items not handled above go first to the navigation helper and then to the
			// superclass.
			if (ActionBarHelper.handleOptionsItem(this, item)) {
				result = true;
			} else if (super.onOptionsItemSelected(item)) {
				// Finally, if we haven't processed this then call the parent
				// method to handle
				result = true;
			}
		}

		// Return result
		return result;
	}

	/**
	 * Called by the infrastructure when the activity is about to move to the
	 * background state so save its status for display the next time it is
	 * resumed.
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		ActivityTracker.pause();
		// Pausing also saves the list position and clears retainingConfig.
		ActivityTracker.onPause(this);

		// Call the superclass' method
		super.onPause();

		// Save the current position, selection and top of visible area so that
		// we can restore the same situation when we
		// next move to the resumed state
		savePosition();

		// Reset the flag set in onRetainNonConfigurationInstance
		retainingConfig = false;

	}

	/**
	 * Called before a dialog is about to be displayed to the user. Here we can
	 * prepare the dialog.
	 * 
	 * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
	 */
	@Override
	protected void onPrepareDialog(
			int id,
			Dialog dialog) {

		// Call the parent method
		super.onPrepareDialog(id, dialog);

		// Prepare the track info dialog if needed
		if (id == 2) {
			// Filled only while showingTrackInfo is set. Artist, album, year, shoutcast and
			// description each show their heading, divider line and text when they have a value
			// and hide all three when empty.
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					// Set the title
					TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (tv != null) {
						// A missing or empty title shows the track_has_no_title text instead.
						if (trackInfoTitle != null && trackInfoTitle.length() > 0)
							tv.setText(trackInfoTitle);
						else
							tv.setText(getString(R.string.track_has_no_title));
					}
					// Set the artist
					View heading = trackInfoView.findViewById(R.id.artist_heading);
					View line = trackInfoView.findViewById(R.id.artist_line);
					tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (heading != null)
							heading.setVisibility(View.VISIBLE);
						if (line != null)
							line.setVisibility(View.VISIBLE);
						if (tv != null) {
							tv.setText(trackInfoArtist);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null)
							heading.setVisibility(View.GONE);
						if (line != null)
							line.setVisibility(View.GONE);
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}
					// Set the album
					heading = trackInfoView.findViewById(R.id.album_heading);
					line = trackInfoView.findViewById(R.id.album_line);
					tv = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (heading != null)
							heading.setVisibility(View.VISIBLE);
						if (line != null)
							line.setVisibility(View.VISIBLE);
						if (tv != null) {
							tv.setText(trackInfoAlbum);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null)
							heading.setVisibility(View.GONE);
						if (line != null)
							line.setVisibility(View.GONE);
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}
					// Set the year
					heading = trackInfoView.findViewById(R.id.year_heading);
					line = trackInfoView.findViewById(R.id.year_line);
					tv = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (heading != null)
							heading.setVisibility(View.VISIBLE);
						if (line != null)
							line.setVisibility(View.VISIBLE);
						if (tv != null) {
							tv.setText(trackInfoYear);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null)
							heading.setVisibility(View.GONE);
						if (line != null)
							line.setVisibility(View.GONE);
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}
					// Set the shoutcast group
					heading = trackInfoView.findViewById(R.id.shoutcast_heading);
					line = trackInfoView.findViewById(R.id.shoutcast_line);
					tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (heading != null)
							heading.setVisibility(View.VISIBLE);
						if (line != null)
							line.setVisibility(View.VISIBLE);
						if (tv != null) {
							tv.setText(trackInfoShoutcast);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null)
							heading.setVisibility(View.GONE);
						if (line != null)
							line.setVisibility(View.GONE);
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}
					// Set the description and scroll to the previous position,
					// if any
					heading = trackInfoView.findViewById(R.id.description_heading);
					line = trackInfoView.findViewById(R.id.description_line);
					tv = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (heading != null)
							heading.setVisibility(View.VISIBLE);
						if (line != null)
							line.setVisibility(View.VISIBLE);
						if (tv != null) {
							tv.setText(trackInfoDescription);
							tv.setVisibility(View.VISIBLE);
							ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (sv != null) {
								// The scroll is posted to the scroll view, so it runs later on the
								// UI thread after the new text has been set.
								sv.post(new ScrollToPositionTaskAlt(this, sv));
							}
						}
					} else {
						if (heading != null)
							heading.setVisibility(View.GONE);
						if (line != null)
							line.setVisibility(View.GONE);
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}
				}
			}
		// Prepare the progress dialog
		} else if (id == 3) {
			// The loader is chosen by item: live streams use PodcastLoadTask, assets use
			// AssetLoadTask on a file descriptor, and all others use RemoteTrackInfoTask. Each
			// task is kept in loadTask so that onDestroy can cancel it.
			AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getStreamType().isLiveStream()) {
					trackInfoItem = item;
					Radio29098MetadataLoadedListener listener = new Radio29098MetadataLoadedListener(this, item);
					PodcastLoadTask task = new PodcastLoadTask(listener);
					loadTask = task;
					task.execute(item.getUri());
				} else {
					trackInfoItem = item;
					TrackInfoLoadedListenerAlt listener = new TrackInfoLoadedListenerAlt(this, item);
					if (item.isAsset()) {
						AssetLoadTask task = new AssetLoadTask(listener);
						loadTask = task;
						try {
							String uri = item.getUri();
							// Asset URIs are relative to the playlist folder when one is set. For
							// example, folder a and uri b.mp3 open a/b.mp3.
							String assetPath = playlist != null ? playlist.getFolder() : null;
							if (assetPath != null && !"".equals(assetPath)) {
								uri = assetPath + "/" + uri;
							}
							task.execute(getAssets().openFd(uri));
						} catch (IOException e) {
							// If the asset cannot be opened, the pending item is dropped and a
							// ShowTrackInfoTaskAlt is posted with that item.
							e.printStackTrace();
							loadTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new ShowTrackInfoTaskAlt(this, item));
							}
						}
					} else {
						RemoteTrackInfoTask task = new RemoteTrackInfoTask(listener);
						loadTask = task;
						task.execute(item.getUri());
					}
				}
			} else {
				// Without an item, no load starts and TrackInfoErrorTaskAlt is posted instead.
				if (handler != null)
					handler.post(new TrackInfoErrorTaskAlt(this));
			}
		}

	}

	/**
	 * Called by the infrastructure to do any processing required when the menu
	 * is about to be opened for this activity.
	 * 
	 * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// Call the inherited method
		return super.onPrepareOptionsMenu(menu);

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Our playlist is expandable
		if (playlistExpandable) {
			// Only expandable playlists react here. An EXPANDED status runs the expansion again, a
			// SAVED status reloads the saved file, and any other status does nothing.
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio29098_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}		
	}

	/**
	 * Retrieve a saved state.
	 * 
	 * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		// Call parent method
		super.onRestoreInstanceState(savedInstanceState);

		// Restore list view configuration (selected position + top of visible
		// area)
		listState = savedInstanceState.getParcelable("listState");
	}

	/**
	 * We are resuming active state so restore the list position.
	 * 
	 * @see android.app.ListActivity#onResume()
	 */
	@Override
	protected void onResume() {

		// Call superclass method
		super.onResume();

		// Re-position list
		if (listState != null) {
			// The state is applied once; clearing it keeps later resumes from jumping back to it.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityTracker.onResume(this);

	}

	@Override
	public Object onRetainNonConfigurationInstance() {

		// Flag that we are retaining the configuration
		retainingConfig = true;

		// Call the superclass' method
		return super.onRetainNonConfigurationInstance();

	}

	/**
	 * Save the current state.
	 * 
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {

		// Call the inherited method
		super.onSaveInstanceState(outState);

		// Store list view configuration (selected position + top of visible
		// area)
		listState = getListView().onSaveInstanceState();
		// These keys must match the ones read in onCreate and onRestoreInstanceState.
		outState.putParcelable("listState", listState);

		// Store current track info parameters
		if (trackInfoItem != null) outState.putParcelable("GettingTrackInfo", trackInfoItem);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View sv = trackInfoView.findViewById(R.id.scrollview);
			if (sv != null) {
				// The scroll offset is captured only while the dialog shows data. Otherwise the
				// key is left out and onCreate reads the default of 0.
				trackInfoScrollY = sv.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		// Store the state of the refresh item
		outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		outState.putBoolean("NeedRefreshAction", refreshNeeded);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		// Save the current status text
		outState.putString("StatusText", statusText);

	}

	/**
	 * We are starting so install a receiver to get playing state updates from
	 * the audio service.
	 * 
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {

		// Call the inherited method
		super.onStart();

		// Add tracker
		ActivityTracker.onStart(this);

		// Verify current item in navigation
		ActionBarHelper.selectNavigationItem(getSupportActionBar(), navIndex);

		// Get the playback mode
		playbackMode = PodcastPreferences.getPlaybackMode(this);

		// Bind to the audio service
		if (!serviceBound && !bindRequested) {
			// The flag is set before binding so that a second onStart before the connection
			// reports does not bind again. Both services are bound together here and unbound
			// together in onStop.
			bindRequested = true;
			Intent intent = new Intent(
					"com.mivorio.dev137436.app254372.audio.action.START",
					null,
					this,
					AudioService.class);
			intent.putExtra(
					"com.mivorio.dev137436.app254372.extra.PLAYER_TYPE",
					3);
			bindService(
					intent,
					audioConnection,
					Context.BIND_AUTO_CREATE);
			// The cache service is bound with a plain intent; only the audio service gets the
			// START action and the player type.
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Set up to receive audio service status changes, install if needed
		if (audioReceiver == null) {

			IntentFilter filter;

			// Add the intents to be received
			filter = new IntentFilter();
			// These actions must match the ones the audio receiver compares against.
			filter.addAction("com.mivorio.dev137436.app254372.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev137436.app254372.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev137436.app254372.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev137436.app254372.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev137436.app254372.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			// Register the broadcast receiver
			audioReceiver = new Radio29098$AudioServiceReceiver(this);
			if (audioReceiver != null)
				registerReceiver(audioReceiver, filter);

		}

		// Set up to receive ringtone status changes, install if needed
		if (ringtoneReceiver == null) {
			IntentFilter filter;
			filter = new IntentFilter();
			filter.addAction("com.mivorio.dev137436.app254372.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev137436.app254372.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Radio29098$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, filter);
		}

		// Set up to receive playlist manager status changes, install if needed
		if (playlistReceiver == null) {
			IntentFilter filter;
			filter = new IntentFilter();
			filter.addAction(
					"com.mivorio.dev137436.app254372.Radio29098.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction(
					"com.mivorio.dev137436.app254372.Radio29098.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction(
					"com.mivorio.dev137436.app254372.Radio29098.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction(
					"com.mivorio.dev137436.app254372.Radio29098.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev137436.app254372.Radio29098.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new Radio29098$PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
				registerReceiver(playlistReceiver, filter);
		}

		// If anything is playing, display it
		refreshPlayback();

	}

	/**
	 * We've stopped so undo anything we've done in onStart
	 * 
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {

		// Call the inherited method
		super.onStop();

		// Save the playlist unless we're waiting on a Save or Expand from the
		// Playlist Manager
		if (playlistExpandable && !Radio29098_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();

		// Cancel pending tasks
		if (pendingTask != null) {
			// Pending work is cancelled before the services are unbound.
			pendingTask.cancel(true);
			pendingTask = null;
		}
		
		// Stop receiving service status changes
		if (serviceBound) {
			// Unbinding happens only while serviceBound is set, and clearing bindRequested lets
			// the next onStart bind again.
			unbindService(audioConnection);
			unbindService(cacheConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		
		// Clean up display
		trackTitleView = null;
		// Both views are dropped here and found again later by setTitleText and by the Stopped
		// receiver case.
		seekBar = null;
		
		// Clean up progress
		hideProgress();
		
		// Remove tracker
		ActivityTracker.stop();

	}

	/**
	 * When the user leaves the activity back into a non-active state.
	 * 
	 * @see android.app.Activity#onUserLeaveHint()
	 */
	@Override
	protected void onUserLeaveHint() {

		AudioService service = audioService;

	}

	/**
	 * Build a share intent for sharing the current track with the user's
	 * friends.
	 * 
	 * @return an intent to share the current track with the user's friends
	 */
	private Intent buildShareIntent() {
		// Prefers the service's now-playing text, unless it is no_track, followed by a shareable
		// URI. Otherwise it describes the playlist's current item. An empty result falls back to
		// the station name at navIndex.
		String msg = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			boolean hasTrack = (trackTitle != null) && (trackTitle.length() > 0);
			if (hasTrack && !trackTitle.equals(getString(R.string.no_track))) {
				msg += getString(R.string.listening_to, trackTitle);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.hasShareableUri()) {
				if (msg.length() > 0)
					msg += " ";
				msg += item.getUri();
			}
		// Describe the current track of the playlist
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			msg = describeItem(playlist.getCurrentItem());
		} else {
			// We are not currently playing anything, so display the name of this
			// station
			msg = "";
		}
		if (msg.length() == 0) {
			String stationName = ActionBarHelper.titleAt(this, navIndex);
			msg += getString(R.string.listening_to, stationName);
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, msg);
		return intent;
	}
	
	/**
	 * Displays the progress bar of the action item, with postponement until it
	 * becomes ready.
	 */
	private void showProgress() {
		// If the menu item does not exist yet, the request is deferred through progressWhenReady.
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		} else {
			progressWhenReady = true;
		}
	}

	/**
	 * Restores the appearance of the action item to what it has been.
	 */
	// A new track-info dialog starts at the top.
	void updateTrackInfoFields() {
		trackInfoScrollY = 0;
	}

	// The track-info request is over: no item is pending any more.
	void resetTrackInfo() {
		trackInfoItem = null;
	}

	/**
	 * Always clears progressWhenReady, so a deferred spinner request is cancelled as well.
	 */
	final void hideProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressWhenReady = false;
	}	
	
	/**
	 * Refresh the display of the playback metadata, depending on whether the
	 * current playlist is playing.
	 */
	final void refreshPlayback() {
		// Does nothing unless the service is playing this playlist. The title is reloaded only
		// when trackTitleView is null, as it is after onStop or playTrack, and a position of -1
		// shows 0:00.
		if (audioService != null && isPlaylistPlaying()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTitleText(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				if (position != -1)
					setTimeText(TimeFormatter.format(position));
				else
					setTimeText("0:00");
				if (audioService.isPlaying()) {
					// Start updating the progress bar
					if (timeView != null) {
						// The refresh runnable is posted on timeView only while the service is
						// playing.
						timeView.postDelayed(playbackRefresh, 1000);
					}
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPause(audioService.isPlaying());
		}
	}

	/** Save the current list position and playback state to the preferences. */
	private void savePosition() {
		// Stores the first visible row and its pixel offset. For example, row 12 scrolled 30
		// pixels up gives listIndex 12 and listTop -30, which bindListAdapter restores with
		// setSelectionFromTop.
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null ? 0 : v.getTop());
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					// The player state and current track are saved only when a playlist exists.
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	/**
	 * Asks the playlist manager to expand the playlist based on the resource
	 * identifiers.
	 */
	final void expandPlaylist() {
		// Sends the manager an empty playlist template together with the resource array ids to
		// expand from. SAVE_AFTER_EXPANDING is true, and the file name is the same one that
		// loadPlaylist and savePlaylist use.
		Intent intent = new Intent(
				"com.mivorio.dev137436.app254372.Radio29098.PlaylistManager.action.EXPAND",
				null,
				this,
				Radio29098_PlaylistManager.class);
		// This local builder result hides the field; the activity's playlist is replaced only when
		// PLAYLIST_EXPANDED arrives.
		Playlist playlist = new PlaylistBuilder(this)
				.setPath("Radio29098/radio_playlist_254372_137436_29098")
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlaybackOrder(currentPlaybackOrder())
				.setRepeatMode(RepeatMode.OFF)
				.setOwnerClassName(getClass().getName())
				.build();
		if (playlist != null) {
			intent.putExtra(
					"com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST",
					playlist);
			intent.putExtra(
					"com.mivorio.dev137436.app254372.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio29098_track_files);
			intent.putExtra(
					"com.mivorio.dev137436.app254372.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio29098_track_titles);
			intent.putExtra(
					"com.mivorio.dev137436.app254372.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio29098_track_descriptions);
			intent.putExtra(
					"com.mivorio.dev137436.app254372.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio29098_track_types);
			intent.putExtra(
					"com.mivorio.dev137436.app254372.PlaylistManager.extra.FILENAME",
					"Radio29098_playlist.json");
			intent.putExtra(
					"com.mivorio.dev137436.app254372.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			// The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it.
			showProgress();
		} else {
			// If no template could be built, the list is bound with whatever playlist is present
			// now.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			bindListAdapter(getListView());
		}
	}

	/**
	 * Get the configured playback order, falling back to the playlist or the
	 * audio service.
	 */
	final PlaybackOrder currentPlaybackOrder() {
		// Falls back from the activity's playlist to the service's order and then to SEQUENTIAL.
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

	/** The repeat mode used for this station. */
	static RepeatMode currentRepeatMode() {
		return RepeatMode.OFF;
	}

	/** Whether playback of this station supports seeking. */
	static boolean supportsSeeking() {
		return false;
	}

	/** Whether this station plays a live stream. */
	static boolean isLiveStream() {
		return true;
	}

	/** Whether the now playing text of the stream is displayed. */
	static boolean showsNowPlayingText() {
		return true;
	}

	/** Whether this station uses the audio cache. */
	static boolean usesAudioCache() {
		return false;
	}
	
	final void savePlaylist() {
		// Sends the current playlist to the manager under the file that loadPlaylist reads. onStop
		// skips this while a save or expansion is pending.
		Intent intent = new Intent(
				"com.mivorio.dev137436.app254372.Radio29098.PlaylistManager.action.SAVE",
				null,
				this,
				Radio29098_PlaylistManager.class);
		intent.putExtra(
				"com.mivorio.dev137436.app254372.PlaylistManager.extra.FILENAME",
				"Radio29098_playlist.json");
		intent.putExtra(
				"com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST",
				playlist);
		startService(intent);
	}
	
	/**
	 * Check whether the audio service is using the current playlist.
	 * 
	 * @return true if the current playlist is playing, false otherwise
	 */
	final boolean isPlaylistPlaying() {
		// The gate for every receiver update; it is false when the service or the playlist is
		// null.
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}
	
	private void loadPlaylist(long maxAgeSeconds) {
		// The argument is sent as MAX_AGE_MILLISECS. The manager answers with PLAYLIST_LOADED, or
		// with PLAYLIST_NOT_LOADED, which leads to an expansion.
		Intent intent = new Intent(
				"com.mivorio.dev137436.app254372.Radio29098.PlaylistManager.action.LOAD",
				null,
				this,
				Radio29098_PlaylistManager.class);
		intent.putExtra(
				"com.mivorio.dev137436.app254372.PlaylistManager.extra.FILENAME",
				"Radio29098_playlist.json");
		intent.putExtra(
				"com.mivorio.dev137436.app254372.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeSeconds);
		startService(intent);
	}

	/**
	 * Hands the given playlist to the audio service, carrying over the current
	 * track and the playback state of the playlist the service is using.
	 * 
	 * @param newPlaylist
	 *            the playlist for the audio service
	 */
	void mergePlaylists(Playlist newPlaylist) {
		// When the service holds a different playlist object that matches newPlaylist, its current
		// index is reused if the item there is the service's current item. Otherwise that item is
		// looked up in newPlaylist, first by item and then by URI. For example, if the service is
		// at index 3 but playing an item found at 5, the new list's current index becomes 5. A
		// service playlist that does not match returns early and leaves the service unchanged.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// prepareComparison runs before any matches call made below.
				Playlist.prepareComparison();
				if (servicePlaylist != playlist) {
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSameTrack(servicePlaylist.getItem(index),
							audioService.getCurrentItem())) {
						AudioItem current = audioService.getCurrentItem();
						if (current != null) {
							index = newPlaylist.indexOf(current);
							if (index == -1) {
								index = newPlaylist.indexOfUri(current.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The player state is copied whenever the service already has a playlist,
				// including when it is the same object.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.updatePlaylist();
		}
	}

	/**
	 * Checks whether the audio cache holds a file for the given URI.
	 * 
	 * @param uri
	 *            the URI of the track
	 * @return true if the cached file exists, false otherwise
	 */
	boolean isCached(String uri) {
		// Needs the cache service and a non-empty URI; whether a file exists at the cache's path
		// for that URI decides the result.
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getFilePath(uri)).exists();
	}

	/**
	 * Plays the track at the given index of the playlist.
	 * 
	 * @param index
	 *            the index of the track
	 */
	private void playTrack(int index) {
		// The current index is set before the service gets the playlist, so the list and the play
		// intent agree.
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		// Relies on the list adapter being set; the service is started only when an item exists at
		// the index.
		if ((AudioItem) getListAdapter().getItem(index) != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
			audioService.setAutoResume(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this,
					audioService.getClass());
			intent.putExtra("com.mivorio.dev137436.app254372.extra.TRACK_INDEX", index);
			startService(intent);
			// Clearing the view reference makes refreshPlayback read the new now-playing title.
			trackTitleView = null;
			// If the service is not bound yet, the same play intent is used to bind, and
			// refreshPlayback runs only when already bound.
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				refreshPlayback();
			}
		}
	}
	
	/**
	 * Called when an activity launched exits, giving you the requestCode you
	 * started it with, the resultCode it returned, and any additional data from
	 * it.
	 * 
	 * @param requestCode
	 *            The integer request code originally supplied to
	 *            startActivityForResult(), allowing you to identify who this
	 *            result came from.
	 * @param resultCode
	 *            The integer result code returned by the child activity through
	 *            its setResult().
	 * @param data
	 *            An Intent, which can return result data to the caller
	 *            (various data can be attached to Intent "extras").
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Called when the activity has detected the user's press of the back key.
	 */
	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Updates the current time display to show the given time string.
	 * 
	 * @param s
	 *            the time string to display
	 */
	void setTimeText(String s) {
		// The view is looked up on first use and again after onStop has cleared references.
		if (timeView == null) {
			timeView = (TextView) findViewById(R.id.time_current);
		}
		if (timeView != null) {
			timeView.setText(s);
		}
	}
	
	/**
	 * Sets (replaces) the text of the title display to the given string.
	 * 
	 * @param s
	 *            the text to display
	 */
	void setTitleText(String s) {
		// statusText always follows the last title, even when the view is missing, and the
		// receivers compare it against no_track.
		statusText = s;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(s);
		}
	}	
	
	/**
	 * Updates the visibility of the Play and Pause buttons.
	 * 
	 * @param wasPlaying
	 *            true if the playback has just been paused or has just
	 *            resumed, false otherwise
	 */
	void updatePlayPause(boolean wasPlaying) {
		// Pause is shown only when the caller reports playing and the service is on this playlist;
		// otherwise play is shown, so exactly one of the two buttons is visible.
		boolean playing = wasPlaying && isPlaylistPlaying();
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			if (playing)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			if (playing)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
	}

	/**
	 * Accepts only the three RingtoneManager types; any other value throws
	 * IllegalArgumentException.
	 */
	private String soundTypeName(int type) {
		String name = "";
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}	
	
	
	/**
	 * Sets the given sound type to the specified track.
	 * 
	 * @param trackIndex
	 *            the index of the track to use as new sound source
	 * @param soundType
	 *            the sound type to set to
	 */
	private void setAsSound(int trackIndex, int soundType) {
		// The checks run in order: external storage mounted, playlist present, valid index, not a
		// live stream, and for ringtones a device with a phone radio. Each failure shows a toast,
		// and only after all of them does SetRingtoneService get the item, folder and type.
		boolean mediaMounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		if (mediaMounted) {
			Playlist playlist = this.playlist;
			if (playlist != null) {
				AudioItem item = playlist.isValidIndex(trackIndex) ? playlist
						.getItem(trackIndex) : null;
				if (item != null) {
					if (item.getStreamType().isLiveStream()) {
						String soundName = soundTypeName(soundType);
						// Display warning
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream,
										soundName),
								Toast.LENGTH_LONG).show();
					} else {
						boolean disallowed = false;
						TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
						// A device whose TelephonyManager reports PHONE_TYPE_NONE is refused a
						// ringtone, and a missing TelephonyManager counts as handheld.
						boolean isHandheld = !(tm != null && tm
								.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE);
						if (!isHandheld && soundType == RingtoneManager.TYPE_RINGTONE) {
							disallowed = true;
							Toast.makeText(
									this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						}
						if (!disallowed) {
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
			String soundName = soundTypeName(soundType);
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, soundName),
					Toast.LENGTH_LONG).show();
		}		
	}

	/**
	 * Sets the playback order to the specified order.
	 * 
	 * @param order
	 *            the playback order
	 */
	private void setPlaybackOrder(PlaybackOrder order, String message) {

		// The order is applied to both the activity's playlist and the service's playlist, which
		// can be different objects, and then stored under PLAYLIST_MODE.
		if (playlist != null) {
			playlist.setPlaybackOrder(order);
		}
		
		AudioService service = audioService;
		Playlist servicePlaylist = service != null ? service.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlaybackOrder(order);
		}
		
		// Save the new playback order
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev137436.app254372.AudioActivity",
				MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", order.name());
				editor.commit();
			}
		}
		
		// Display a message
		if (message != null && message.length() > 0) {
			showToast(message);
		}

	}


	/**
	 * Sets and saves the specified repeat mode.
	 * 
	 * @param mode
	 *            the repeat mode
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		
		// The mode goes to the service and to the activity's playlist, and is then stored under
		// REPEAT_MODE.
		AudioService service = audioService;
		if (service != null) {
			service.setRepeatMode(mode);
		}
		
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		
		// Save the new repeat mode
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev137436.app254372.AudioActivity",
				MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		
		// Display a message
		if (message != null && message.length() > 0) {
			showToast(message);
		}
			
	}

	/**
	 * Displays a toast with a short duration.
	 * 
	 * @param msg
	 *            the message
	 */
	private void showToast(String msg) {
		if (msg != null && msg.length() > 0) {
			if (toast == null) toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(msg);
				toast.show();
			}
		}
	}
	
	/**
	 * Binds the list view to this activity's adapter with the current
	 * playlist.
	 */
	void bindListAdapter(ListView lv) {
		// The first call creates the PlaylistAdapter with the station row layout, and later calls
		// only swap its playlist. The saved listIndex and listTop from savePosition are then
		// restored, with the top of the list as default.
		if (lv != null) {
			// Create the adapter, or hand the current playlist to the
			// existing one
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this,
						playlist,
						R.layout.audio_list_row_radio29098);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Retrieve the position, selection and top of visible area where
			// we where last time we were visible and restore the same situation
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}		
		}
	}	

}
