/*
 * Activity that lists a radio playlist, with play, pause, stop, previous, next, shuffle and repeat
 * controls, and works with a bound AudioService and AudioCacheService. onStart binds both services
 * and registers three broadcast receivers; onStop saves, unbinds and unregisters them, so updates
 * from the services reach the screen only between those two calls. The playlist is either built
 * straight from string-array resources or, when expandable, loaded, expanded and saved as a JSON
 * file by a playlist manager service, whose answers come back as broadcasts. Clicks, context-menu
 * items and options-menu items become intents or calls to the services. Track info is fetched by
 * async tasks behind progress dialog 3 and shown in dialog 2.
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

public class Radio29088 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * -1 means not yet resolved; onCreate fills it in, and it selects the action-bar navigation
	 * item and the app title used in share text.
	 */
	int themeId = -1;
	boolean showingTrackInfo;
    
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlaybackMode playbackSource = PlaybackMode.STREAM;

    /**
     * Cleared together with bindRequested in onStop after unbinding; bindRequested stops onStart
     * and playTrack from binding again while a bind is already pending.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    boolean audioBound;
    /**
     * These flags decide both which entries onCreateContextMenu adds and whether
     * onContextItemSelected acts on them.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareEnabled = false;
    boolean autoPlayEnabled = false;
    /**
     * List scroll state from onRestoreInstanceState; onResume applies it once and then clears it.
     */
    private Parcelable savedListState;
    private boolean configurationChanging;
	/**
	 * True when the playlist comes from the manager service. It decides how onCreate gets the
	 * playlist, whether onStop saves it and whether onRestart reloads it.
	 */
	private boolean playlistExpandable;
	private MenuItem refreshMenuItem;
	private Cancelable expandTask;
	/**
	 * Whether the options menu keeps the refresh item; it is saved across recreation.
	 */
	private boolean needRefreshAction;
	/**
	 * Records a spinner request made before the refresh menu item existed; onCreateOptionsMenu
	 * shows the spinner once the item is found.
	 */
	private boolean refreshPending;
	AudioService audioService = null;
	AudioCacheService cacheService = null;
	private Toast toast = null;
	/**
	 * Added to every list position to turn it into a playlist index.
	 */
	private int listOffset;
	Playlist playlist;
	SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	TextView currentTimeView;
	private TextView trackTitleView;
    /**
     * Last text passed to setTrackTitle. The receiver compares it with the no-track string, and it
     * is saved as StatusText.
     */
    String statusText;
	TrackInfoTask infoLoader;
	private View trackInfoView;
	/**
	 * Scroll offset of the info dialog, saved in onSaveInstanceState and reset by
	 * prepareTrackInfo.
	 */
	int trackInfoScrollY;
	/**
	 * Track-info texts shown by onPrepareDialog for dialog 2; all of them are saved and restored,
	 * so the dialog survives recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched. It is set before showDialog(3), cleared when the request
	 * ends and saved as GettingTrackInfo.
	 */
	AudioItem trackInfoItem;
	Cancelable infoTask;
	private ImageView backgroundView; 

    private Radio29088$PlaylistManagerReceiver playlistReceiver;
    private Radio29088$AudioServiceReceiver audioReceiver;
    private Radio29088$SetRingtoneReceiver ringtoneReceiver;

    private ServiceConnection serviceConnection = new AudioServiceConnectionAlt(this);
    private ServiceConnection secondServiceConnection = new CacheServiceConnectionAlt(this);
	/**
	 * RepeatingTask around BlinkIndicatorAlt; the receivers start it when playback pauses and stop
	 * it for the other states.
	 */
	RepeatingTask timer = new RepeatingTask(new BlinkIndicatorAlt(this));
    /**
     * Posted on the time view one second after updateNowPlaying finds the service playing.
     */
    Runnable positionUpdater = new ProgressUpdaterAlt(this);
    /**
     * Used to post error reports out of onPrepareDialog.
     */
    private final Handler handler = new Handler();


	/**
	 * Builds "title (artist, album, year)", skipping empty parts, then appends a shareable uri and
	 * wraps the result in the listening_to string. For example, title "Song" with no artist, album
	 * "A" and year "1999" gives "Song (A, 1999)". Without a title the uri is used, or "" when the
	 * uri is empty too. A null item yields listening_to with "".
	 */
	private String getTrackLabel(AudioItem audioItem) {
		String trackName = "";
		if (audioItem != null) {
			trackName = audioItem.getTitle();
			if (trackName != null && trackName.length() > 0) {
				String artist = audioItem.getArtist();
				String albumName = audioItem.getAlbum();
				String year = audioItem.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbumName = albumName != null && albumName.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// The separators depend on which parts are present: the artist leads with commas
				// before album and year; without an artist the album leads; a lone year stands
				// alone.
				if (hasArtist || hasAlbumName || hasYear) {
					trackName += " (";
					if (hasArtist) {
						trackName += artist;
						if (hasAlbumName) {
							trackName += ", " + albumName;
						}
						if (hasYear) {
							trackName += ", " + year;
						}
					} else {
						if (hasAlbumName) {
							trackName += albumName;
							if (hasYear) {
								trackName += ", " + year;
							}
						} else if (hasYear) {
							trackName += year;
						}
					}
					trackName += ")";
				}
				// A shareable uri follows the label after one space, so the shared text carries a
				// link to the track.
				if (audioItem.hasShareableUri()) {
					if (trackName.length() > 0) {
						trackName += " ";
					}
					trackName += audioItem.getUri();
				}
			} else {
				trackName = audioItem.getUri();
				if (trackName == null || trackName.length() <= 0) {
					trackName = "";
				} else {
					trackName = audioItem.getUri();
				}
			}
		}
		return getString(R.string.listening_to, trackName);
	}

	/**
	 * Maps the ringtone types 1, 2 and 4 to their display names; any other value throws
	 * IllegalArgumentException, so callers must pass only these three.
	 */
	private String getTypeLabel(int ringtoneType) {
		String typeName;
		switch (ringtoneType) {
		case 1:
			typeName = getString(R.string.ringtone);
			break;

		case 2:
			typeName = getString(R.string.notification_sound);
			break;

		case 4:
			typeName = getString(R.string.alarm_sound);
			break;

		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return typeName;
	}

	/**
	 * Asks SetRingtoneService to install one playlist item as a sound. Setting fails with a toast
	 * when external storage is not mounted, when the index is invalid, when there is no playlist
	 * or when the item is a live stream.
	 */
	private void setRingtoneFromList(int position, int ringtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem audioItem = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
				if (audioItem != null) {
					if (audioItem.getStreamType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
					} else {
						TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						// A missing TelephonyManager counts as having telephony. Only a device
						// reporting PHONE_TYPE_NONE is refused, and only for type 1; notification
						// and alarm sounds still go through.
						boolean hasTelephony = tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
						if (hasTelephony || ringtoneType != 1) {
							// The service gets the item, the playlist folder and the type; its
							// outcome comes back as a broadcast to the SetRingtoneReceiver.
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev137436.app254372.SetRingtoneService.AUDIO_ITEM", audioItem);
							intent.putExtra("com.mivorio.dev137436.app254372.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev137436.app254372.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						} else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
					}
				} else {
					// This shouldn't happen
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				// This shouldn't happen either
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist, passing maxAgeMillis through as
	 * its maximum age. The result arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the
	 * second one makes the receiver expand the playlist.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.mivorio.dev137436.app254372.Radio29088.PlaylistManager.action.LOAD", null, this, Radio29088_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.FILENAME", "Radio29088_playlist.json");
        intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * On the first call this creates the adapter; later calls swap the current playlist into the
	 * existing adapter. Then it restores the scroll position that saveListPosition stored, falling
	 * back to row 0 with offset 0. A null list view does nothing.
	 */
	void setupListAdapter(ListView lv) {
		if (lv != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter listAdapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio29088);
				setListAdapter(listAdapter);
			} else {
				PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
				if (listAdapter != null) {
					listAdapter.setPlaylist(playlist);
				}
			}
			// For example, a saved listIndex of 7 and listTop of -20 reopen the list with row 7
			// twenty pixels above the top edge.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int firstVisibleItem = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				ListView listView = getListView();
				listView.setSelectionFromTop(firstVisibleItem, top);
			}
		}
	}

    /**
     * Applies the order to both the activity's playlist and the service's playlist, which may be
     * different objects. It then stores the name under PLAYLIST_MODE, and a non-empty message is
     * shown as a toast.
     */
    private void setPlaybackMode(PlaybackOrder mode, String message) {
        if (playlist != null) {
            playlist.setPlaybackOrder(mode);
        }
        Playlist p = audioService != null ? audioService.getPlaylist() : null;
        if (p != null) {
            p.setPlaybackOrder(mode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev137436.app254372.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEdit = prefs.edit();
            if (prefsEdit != null) {
                prefsEdit.putString("PLAYLIST_MODE", mode.name());
                prefsEdit.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Like setPlaybackMode, but the service is told through setRepeatMode rather than through its
     * playlist, and the name is stored under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev137436.app254372.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEdit = prefs.edit();
            if (prefsEdit != null) {
                prefsEdit.putString("REPEAT_MODE", mode.name());
                prefsEdit.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * One Toast is created lazily and reused, so each call only changes its text and shows it
     * again; null or empty messages are ignored.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "",  Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * The pause button replaces the play button only when playback is running and the service
     * plays this activity's playlist; otherwise play is shown. Both buttons are looked up lazily,
     * because the views may not exist yet.
     */
    void updatePlayButtons(boolean playing) {
        boolean showPauseButton = playing && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPauseButton) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPauseButton) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // Whether the cache service has a file for the given track
    boolean isFileCached(String uri) {
        // Without a bound cache service, or with a null or empty uri, this returns false without
        // touching the file system.
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getFilePath(uri)).exists();
    }

	/**
	 * Selects a row and starts it in the audio service. Without a bound service nothing is
	 * started, but the playlist's current index still moves.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		// The item comes from the list adapter, so the position must be valid there; a null item
		// skips playback.
		AudioItem mp3 = (AudioItem) getListAdapter().getItem(position);
		if (mp3 != null && audioService != null) {
			// The service first receives this playlist and its new index, so the TRACK_INDEX in
			// the play intent refers to this list.
			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
            audioService.setAutoResume(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev137436.app254372.extra.TRACK_INDEX", position);
			startService(intent);
			// Clearing the cached view makes updateNowPlaying set the title again, because it only
			// sets the title while trackTitleView is null.
			trackTitleView = null;
			if (!serviceBound) {
				// When no binding exists yet, the play intent itself is used to bind; the service
				// connection then takes over.
				bindRequested = true;
				bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}
	}

    // Hands the new playlist to the audio service, keeping the playing track selected
    void updateServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist oldPlaylist = audioService.getPlaylist();
            if (oldPlaylist != null) {
                Playlist.prepareComparison();
                // When the service already holds this activity's own playlist object, the index is
                // left alone. Any other playlist has to match the new one, or the service keeps
                // its playlist unchanged.
                if (oldPlaylist != playlist) {
                    if (!oldPlaylist.matches(newPlaylist)) {
                        return;
                    }
                    int trackIndex = oldPlaylist.getCurrentIndex();
                    // The old index is trusted only while it still points at the item the service
                    // plays. Otherwise the new list is searched by item, then by uri. For example,
                    // old index 3 with the playing item now at 5 in the new list gives 5.
                    if (trackIndex == -1 || !AudioItem.isSameTrack(oldPlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            trackIndex = newPlaylist.indexOf(currentItem);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // A failed search (-1) leaves the new playlist's own current index untouched.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // The new playlist takes over the service's playing state before the service
                // receives it.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.updatePlaylist();
        }
    }

    /**
     * Looks the time view up lazily, so calls made before the layout is ready change nothing.
     */
    void setCurrentTime(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * statusText is updated even when the title view cannot be found, so the text is still saved
     * and restored.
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
     * Builds an empty playlist description (path, automatic expansion, current order, repeat off)
     * and sends it with the four track resource arrays to the manager service. The service expands
     * the playlist and saves it afterwards. The spinner stays until PLAYLIST_EXPANDED or an
     * ERROR_EXPANDING broadcast hides it. If the builder returns null, a toast appears and the
     * existing playlist is shown instead.
     */
    final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev137436.app254372.Radio29088.PlaylistManager.action.EXPAND", null, this, Radio29088_PlaylistManager.class);
		String baseUri = "Radio29088/radio_playlist_254372_137436_29088";
		String fileName = "Radio29088_playlist.json";
		Playlist p = new PlaylistBuilder(this).setPath(baseUri).setExpandMode(ExpandMode.AUTOMATIC).setPlaybackOrder(getPlaybackMode()).setRepeatMode(RepeatMode.OFF).setOwnerClassName(this.getClass().getName()).build();
		if (p != null) {
			intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST", p);
			intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.FILES_RES_ID", R.array.Radio29088_track_files);
			intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio29088_track_titles);
			intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio29088_track_descriptions);
			intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio29088_track_types);
			intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.FILENAME", fileName);
			intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			setupListAdapter(getListView());
		}
	}

    /**
     * Preference order: the activity's playlist, then the audio service, then SEQUENTIAL when
     * neither exists.
     */
    final PlaybackOrder getPlaybackMode() {
        // Default
        PlaybackOrder mode = null;
        if (mode == null) {
            // Next preference: current playlist
            if (playlist != null) {
                mode = playlist.getPlaybackOrder();
            }
            // Next preference: current audio service
            else if (audioService != null) {
                mode = audioService.getPlaybackOrder();
            } else {
                mode = PlaybackOrder.SEQUENTIAL;
            }
        }
        return mode;
    }

	/**
	 * Stores the first visible row, the pixel top of the first child (0 for an empty list), and
	 * the player state and current track when a playlist exists. setupListAdapter reads listIndex
	 * and listTop back.
	 */
	private void saveListPosition() {
		ListView listView = getListView();
		int listIndex = listView.getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int listTop = v == null ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEdit = prefs.edit();
			if (prefsEdit != null) {
				prefsEdit.putInt("listIndex", listIndex);
				prefsEdit.putInt("listTop", listTop);
				if (playlist != null) {
					prefsEdit.putString("playerState", playlist.getPlayerState().name());
					prefsEdit.putInt("currentTrack", playlist.getCurrentIndex());
				}
				prefsEdit.commit();
			}
		}
	}

	/**
	 * Compares the playlists with matches rather than by identity, so a reloaded copy of the same
	 * list still counts as playing.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Share text priority: first the service's now-playing text (unless it is the no-track string)
	 * plus a shareable uri, then the label of the activity playlist's current item, and finally
	 * "listening to" with the app title when the text is still empty.
	 */
	private Intent createShareIntent() {
		String myString = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String trackText = audioService.getNowPlayingText();
			if (trackText != null && trackText.length() > 0 && !trackText.equals(getString(R.string.no_track))) {
				myString = getString(R.string.listening_to, trackText);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.hasShareableUri()) {
				if (myString.length() > 0) {
					myString += " ";
				}
				myString += audioItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem audioItem = playlist.getCurrentItem();
			myString = getTrackLabel(audioItem);
		}
		if (myString.length() == 0) {
			String appName = ActionBarHelper.titleAt(this, themeId);
			myString = getString(R.string.listening_to, appName);
		}
		Intent myIntent = new Intent(Intent.ACTION_SEND);
		myIntent.setType("text/plain");
		myIntent.putExtra(Intent.EXTRA_TEXT, myString);
		return myIntent;
	}

	/**
	 * refreshMenuItem exists only after onCreateOptionsMenu kept the refresh item. Until then the
	 * request is stored in refreshPending and replayed from there.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
		} else {
			refreshPending = true;
		}
	}

	/**
	 * Also clears refreshPending, so a spinner that was never shown is not shown later.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshPending = false;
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

	void clearCacheBinding() {
		// Without a cache service, the context-menu download and delete actions fall back to
		// starting AudioCacheService with an intent.
		cacheService = null;
	}
	
	/**
	 * Nothing happens unless the service plays this activity's playlist. The title is set only
	 * when no title view is cached. A position of -1, or no current track, shows "0:00". While
	 * playing, positionUpdater is posted on the time view one second later.
	 */
	final void updateNowPlaying() {
		if (audioService != null && isPlayingPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
                int duration = audioService.getPosition();
				if (duration != -1) {
					setCurrentTime(TimeFormatter.format(duration));
                } else {
                    setCurrentTime("0:00");
                }
				boolean isPlaying = audioService.isPlaying();
				if (isPlaying && currentTimeView != null) {
					currentTimeView.postDelayed(positionUpdater, 1000);
				}
			} else {
                setCurrentTime("0:00");
            }
			boolean isPlaying = audioService.isPlaying();
			updatePlayButtons(isPlaying);
		}
	}

	/**
	 * Sends the current playlist to the manager service to be written to the JSON file; the
	 * receiver takes no action on the PLAYLIST_SAVED reply.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev137436.app254372.Radio29088.PlaylistManager.action.SAVE", null, this, Radio29088_PlaylistManager.class);
		String fileName = "Radio29088_playlist.json";
		intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.FILENAME", fileName);
		intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST", playlist);
		startService(intent);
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

	/**
	 * Play hands the activity's playlist to the service and starts its current index, or 0 when
	 * there is no playlist. Previous and next act through the service only when it plays this
	 * playlist; otherwise only the activity playlist's cursor moves and the list redraws.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int viewId = v.getId();
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.mivorio.dev137436.app254372.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev137436.app254372.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			} else if (viewId == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
			} else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
			} else if (viewId == R.id.prev) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getRewindAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
			} else if (viewId == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.moveToNext(AdvanceMode.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                // Only SEQUENTIAL turns shuffle on; any other order, SHUFFLE included, switches to
                // SEQUENTIAL.
                if (getPlaybackMode() == PlaybackOrder.SEQUENTIAL) {
                    setPlaybackMode(PlaybackOrder.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlaybackMode(PlaybackOrder.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; without a playlist the
                // cycle starts from OFF.
                RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (mode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }
		}
	}

	/**
	 * The menu item id carries the list position set by onCreateContextMenu, and listOffset turns
	 * it into a playlist index; the group id selects the action. Items with id -1 and unknown
	 * groups go to the superclass. Every handled group reports the item as consumed, even when its
	 * guard skipped the action.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean consumed = false;
        int mIndex = item.getItemId();
        if (mIndex != -1) {
			mIndex += listOffset;
            switch (item.getGroupId()) {
                case 1:
                    // Groups 1, 2 and 3 map to ringtone types 1, 2 and 4, each only while its
                    // allow flag is set.
                    if (ringtoneAllowed) {
                        setRingtoneFromList(mIndex, 1);
                    }
                    break;

                case 2:
                    if (notificationAllowed) {
                        setRingtoneFromList(mIndex, 2);
                    }
                    break;

                case 3:
                    if (alarmAllowed) {
                        setRingtoneFromList(mIndex, 4);
                    }
                    break;

                case 4:
                    if (shareAllowed) {
                        // The share text is built the same way as in getTrackLabel, with the app
                        // title as a fallback; the chooser starts only when an intent was built.
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(mIndex);
                            if (audioItem != null) {
                                String myString = getTrackLabel(audioItem);
                                if (myString.length() == 0) {
                                    String appName = ActionBarHelper.titleAt(this, themeId);
                                    myString = getString(R.string.listening_to, appName);
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, myString);
                            } else {
                                // This shouldn't happen
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // This shouldn't happen either
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;

                // Both stream types store the item and open progress dialog 3, whose
                // onPrepareDialog picks the right fetch task.
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(mIndex);
                        if (audioItem != null) {
                            if (audioItem.getStreamType().isLiveStream()) {
                                trackInfoItem = audioItem;
                                showDialog(3);
                            } else {
                                trackInfoItem = audioItem;
                                showDialog(3);
                            }
                        }

                    }
                    break;

                // Group 11 downloads with autoplay and group 12 without. Non-cacheable items and
                // live streams are skipped. A bound cache service is called directly; otherwise a
                // DOWNLOAD intent starts the service.
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(mIndex);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getStreamType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(audioItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev137436.app254372.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev137436.app254372.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev137436.app254372.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;

                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(mIndex);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getStreamType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(audioItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev137436.app254372.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev137436.app254372.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev137436.app254372.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;

                case 13:
                    // Cancelling needs a bound cache service; without one the choice is silently
                    // dropped.
                    if (playlist != null && cacheService != null) {
                        AudioItem audioItem = playlist.getItem(mIndex);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;

                // Groups 14 and 15 both start playback of the chosen row.
                case 14:
                    playTrack(mIndex);
					break;

                case 15:
                    playTrack(mIndex);
                    break;

                case 16:
                    if (audioService != null && playlist != null) {
                        // Pause and stop act only when the row is the current track of the
                        // playlist the service plays.
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(mIndex)) {
                            audioService.updatePlaylist();
                            audioService.setAutoResume(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;

				case 17:
					if (audioService != null && playlist != null) {
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(mIndex)) {
							audioService.updatePlaylist();
                            audioService.setAutoResume(false);
                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;

				case 18:
					if (audioService != null && playlist != null) {
						boolean updateList = false;
						// For the current track the player is released and the cached progress
						// reset. For other rows only the progress is reset, and only with a bound
						// cache service; the list redraws when something changed.
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(mIndex)) {
							audioService.updatePlaylist();
							audioService.setAutoResume(false);
							audioService.releasePlayer();
							if (cacheService != null) {
								cacheService.setItemProgress(playlist.getUriAt(mIndex), 0);
							}
							updateList = true;
						} else {
							if (cacheService != null) {
								cacheService.setItemProgress(playlist.getUriAt(mIndex), 0);
								updateList = true;
							}
						}
						if (updateList) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;

				case 19:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(mIndex);
						if (audioItem != null) {
							// Deletion goes through the bound cache service, or through a DELETE
							// intent when none is bound.
							if (cacheService != null) {
								cacheService.deleteItem(audioItem.getUri());
							} else {
								Intent intent = new Intent("com.mivorio.dev137436.app254372.AudioCache.action.DELETE", null, this, AudioCacheService.class);
								intent.putExtra("com.mivorio.dev137436.app254372.extra.FROM_URI", audioItem.getUri());
								startService(intent);
							}
						}
					}
					break;

				default:
                    // Returning here skips setting consumed, so the superclass's answer is passed
                    // on unchanged.
                    return super.onContextItemSelected(item);
            }
            consumed = true;
        } else {
            consumed = super.onContextItemSelected(item);
        }
        
        return consumed;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
		if (musicControls != null) {
			// Inflates the radio controls into the stub. With an inflated id of -1 (View.NO_ID)
			// the inflated root keeps its own id.
			musicControls.setLayoutResource(R.layout.radio_controls);
			musicControls.setInflatedId(-1);
			View inflatedView = musicControls.inflate();
			if (inflatedView == null) {
				musicControls.setVisibility(View.GONE);
			}
		}

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
		if (playButton != null) {
			// Only play, pause and stop are wired to this listener here; onClick sends each to the
			// audio service.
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
		
		if (themeId == -1) {
			// Resolved once, so a later onCreate on this instance keeps the value.
			themeId = ActionBarHelper.indexOfCurrentActivity(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configureHomeButton(actionBar, false);
			ActionBarHelper.setupNavigationList(actionBar, themeId);
		}

        ListView listView = getListView();
		// Long-presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		View backgroundFrostingView = findViewById(R.id.background_frosting);
		if (backgroundFrostingView != null) {
			backgroundFrostingView.setBackgroundColor(0x7F333333);
		}

		boolean itemFound = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// True when a track-info fetch or dialog was in progress at recreation; it makes the
			// load below use 0 instead of a one-day maximum age.
			itemFound = trackInfoItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			// The saved title is put back at once, because no service broadcast may arrive to
			// restore it.
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			
			refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

        // When the manager is not already loading, an expandable playlist is loaded from file and
        // a fixed playlist is built from the resources and shown at once. While loading is under
        // way, the PLAYLIST_LOADED broadcast will deliver the list; only a fresh start recomputes
        // the flags here, and a running expansion shows the spinner.
        if (!Radio29088_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio29088_track_types, R.array.Radio29088_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// 86400000 ms is one day (24 × 60 × 60 × 1000).
				loadPlaylist(!showingTrackInfo && !itemFound ? 86400000L : 0L);
			} else {
				String baseUri = "Radio29088/radio_playlist_254372_137436_29088";
				playlist = new PlaylistBuilder(this).setPath(baseUri).setTrackResources(this, R.array.Radio29088_track_files, R.array.Radio29088_track_titles, R.array.Radio29088_track_descriptions, R.array.Radio29088_track_types).setExpandMode(ExpandMode.AUTOMATIC).setPlaybackOrder(getPlaybackMode()).setRepeatMode(RepeatMode.OFF).setOwnerClassName(this.getClass().getName()).build();
				// Populate the playlist window
				setupListAdapter(listView);
			}
		} else {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio29088_track_types, R.array.Radio29088_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio29088_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// The hardware volume keys control the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this);
		ActivityTracker.onCreate(this);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		int mIndex = info.position;
		mIndex += listOffset;
		
		boolean isPlaylistItem = false;
		if (playlist != null) {
			if (playlist.isValidIndex(mIndex)) {
				isPlaylistItem = true;
			}
		}
		if (isPlaylistItem) {
			AudioItem audioItem = playlist.getItem(mIndex);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
                // The track-info entry is added only when the item exists; otherwise a generic
                // header is used.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
	        }
            if (ringtoneAllowed) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
	        }
            if (alarmAllowed) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
	        }
            if (shareAllowed) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;

		case 2:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok,
					new Radio29088TrackInfoOkListener(this))
					.setOnCancelListener(new Radio29088TrackInfoCancelListener(this))
					.create();
			break;

		case 3:
			ProgressDialog loading = new ProgressDialog(this);
			dialog = loading;
			loading.setMessage(getString(R.string.getting_track_info));
			loading.setIndeterminate(true);
			loading.setOnCancelListener(new ProgressCancelListener(this));
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater;
		inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// The share intent is built when the menu is created, so it describes the track playing at
		// that moment; without shareEnabled the share item is removed.
		if (shareEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
				shareActionProvider.setShareHistoryFileName("share_history.xml");
				Intent shareIntent = createShareIntent();
                shareActionProvider.setShareIntent(shareIntent);
            }
        } else {
            menu.removeItem(R.id.share);
        }
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only when needRefreshAction is set, and a spinner requested
		// earlier is shown now that the item exists.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);		
			if (refreshPending) {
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
		
		AudioService interimAudioService = audioService;

		// A running info fetch is cancelled, so its result cannot reach this destroyed activity.
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}

		trackInfoItem = null;
		audioService = null;
		// The background image's drawables are detached before the view reference is dropped.
		if (backgroundView != null) {
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// A negative playlist index is ignored, but the superclass still sees the click.
		int mIndex = position + listOffset;
		if (mIndex >= 0) {
			playTrack(mIndex);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // First try the audio-specific options
        boolean consumed = true;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;

            case R.id.refresh:
                // Remember the list position
                saveListPosition();
                expandPlaylist();
				break;
			
            case R.id.share:
                startActivity(createShareIntent());
                break;
            
            case R.id.shuffle_mode_on:
                // Shuffle changes are applied silently and left unconsumed, so ActionBarHelper and
                // the superclass also see the item.
                setPlaybackMode(PlaybackOrder.SHUFFLE, null);
                consumed = false;
                break;

            case R.id.shuffle_mode_off:
                setPlaybackMode(PlaybackOrder.SEQUENTIAL, null);
                consumed = false;
                break;

            case R.id.repeat_mode_off:
                // Each repeat item is consumed only when a playlist exists; otherwise it falls
                // through to the helpers below.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                } else {
                    consumed = false;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                } else {
                    consumed = false;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                } else {
                    consumed = false;
                }
                break;

            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService audioService = this.audioService;
                    // Jumps to the current track only when the service has one and plays this
                    // playlist; any other case ends in a toast.
                    if (audioService != null && audioService.hasCurrentTrack() && playlist.matches(audioService.getPlaylist())) {
                        getListView().setSelection(playlist.getCurrentIndex());
                        return true;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;

            default:
                consumed = false;
                break;
        }
        // Items not handled above go first to ActionBarHelper, then to the superclass.
        if (!consumed) {
            if (ActionBarHelper.handleOptionsItem(this, item)) {
                consumed = true;
            }
        }
        if (!consumed) {
            consumed = super.onOptionsItemSelected(item);
        }
        
		return consumed;
	}

	@Override
	protected void onPause() {
		ActivityTracker.pause();
		ActivityTracker.onPause(this);
		super.onPause();
		// The list position is stored on every pause, so setupListAdapter can restore it after a
		// reload.
		saveListPosition();
		configurationChanging = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		if (id == 2) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (titleTextView != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							titleTextView.setText(trackInfoTitle);
						} else {
							titleTextView.setText(getString(R.string.track_has_no_title));
	         	   		}
	         	   	}
					View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
					View artistLineView = trackInfoView.findViewById(R.id.artist_line);
					TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
					// Each section (artist, album, year, shoutcast, description) hides its
					// heading, divider line and text when its field is null or empty.
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (artistHeadingView != null) {
							artistHeadingView.setVisibility(View.VISIBLE);
						}
						if (artistLineView != null) {
							artistLineView.setVisibility(View.VISIBLE);
						}
						if (artistTextView != null) {
							artistTextView.setText(trackInfoArtist);
							artistTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistHeadingView != null) {
							artistHeadingView.setVisibility(View.GONE);
						}
						if (artistLineView != null) {
							artistLineView.setVisibility(View.GONE);
						}
						if (artistTextView != null) {
							artistTextView.setVisibility(View.GONE);
						}
					}
					View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
					View albumLineView = trackInfoView.findViewById(R.id.album_line);
					TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (albumHeadingView != null) {
							albumHeadingView.setVisibility(View.VISIBLE);
						}
						if (albumLineView != null) {
							albumLineView.setVisibility(View.VISIBLE);
						}
						if (albumTextView != null) {
							albumTextView.setText(trackInfoAlbum);
							albumTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumHeadingView != null) {
							albumHeadingView.setVisibility(View.GONE);
						}
						if (albumLineView != null) {
							albumLineView.setVisibility(View.GONE);
						}
						if (albumTextView != null) {
							albumTextView.setVisibility(View.GONE);
						}
					}
					View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
					View yearLineView = trackInfoView.findViewById(R.id.year_line);
					TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (yearHeadingView != null) {
							yearHeadingView.setVisibility(View.VISIBLE);
						}
						if (yearLineView != null) {
							yearLineView.setVisibility(View.VISIBLE);
						}
						if (yearTextView != null) {
							yearTextView.setText(trackInfoYear);
							yearTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearHeadingView != null) {
							yearHeadingView.setVisibility(View.GONE);
						}
						if (yearLineView != null) {
							yearLineView.setVisibility(View.GONE);
						}
						if (yearTextView != null) {
							yearTextView.setVisibility(View.GONE);
						}
					}
					View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (shoutcastHeadingView != null) {
							shoutcastHeadingView.setVisibility(View.VISIBLE);
						}
						if (shoutcastLineView != null) {
							shoutcastLineView.setVisibility(View.VISIBLE);
						}
						if (shoutcastTextView != null) {
							shoutcastTextView.setText(trackInfoShoutcast);
							shoutcastTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (shoutcastHeadingView != null) {
							shoutcastHeadingView.setVisibility(View.GONE);
						}
						if (shoutcastLineView != null) {
							shoutcastLineView.setVisibility(View.GONE);
						}
						if (shoutcastTextView != null) {
							shoutcastTextView.setVisibility(View.GONE);
						}
					}
					View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (descriptionHeadingView != null) {
							descriptionHeadingView.setVisibility(View.VISIBLE);
						}
						if (descriptionLineView != null) {
							descriptionLineView.setVisibility(View.VISIBLE);
						}
						if (descriptionTextView != null) {
							descriptionTextView.setText(trackInfoDescription);
							descriptionTextView.setVisibility(View.VISIBLE);
							ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// The scroll is posted, so it runs after the new description text
								// has been laid out.
								scrollView.post(new ScrollToBottom(this, scrollView));
							}
						}
					} else {
						if (descriptionHeadingView != null) {
							descriptionHeadingView.setVisibility(View.GONE);
						}
						if (descriptionLineView != null) {
							descriptionLineView.setVisibility(View.GONE);
						}
						if (descriptionTextView != null) {
							descriptionTextView.setVisibility(View.GONE);
						}
					}
				}
			}
		} else if (id == 3) {
			// Get info about the selected item
			AudioItem audioItem = trackInfoItem;
            if (audioItem != null) {
				// Live streams are queried by uri with PodcastLoadTask. Asset items are read by
				// AssetLoadTask from an asset file descriptor. Any other item goes to
				// RemoteTrackInfoTask. Results go to the handler objects given to each task.
				if (audioItem.getStreamType().isLiveStream()) {
					trackInfoItem = audioItem;
					MetadataResultHandlerAlt resultHandler = new MetadataResultHandlerAlt(this, audioItem);
					PodcastLoadTask task = new PodcastLoadTask(resultHandler);
                    infoTask = task;
					task.execute(new String[] { audioItem.getUri() });
				} else {
					trackInfoItem = audioItem;
					TrackInfoResultHandlerAlt callback = new TrackInfoResultHandlerAlt(this, audioItem);
					if (audioItem.isAsset()) {
						AssetLoadTask task = new AssetLoadTask(callback);
						infoTask = task;
						try {
							String assetName = audioItem.getUri();
							String folderName = playlist != null ? playlist.getFolder() : null;
							// The playlist folder prefixes the asset name; for example, folder
							// "music" and uri "a.mp3" open "music/a.mp3".
							if (folderName != null && !"".equals(folderName)) {
								assetName = folderName + "/" + assetName;
							}
							AssetFileDescriptor afd = getAssets().openFd(assetName);
							task.execute(new AssetFileDescriptor[] { afd });
						} catch (IOException e) {
							e.printStackTrace();
							infoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new ReportErrorRunnable(this, audioItem));
							}
						}
					} else {
						RemoteTrackInfoTask task = new RemoteTrackInfoTask(callback);
						infoTask = task;
						task.execute(new String[] { audioItem.getUri() });
					}
				}
			} else {
				// Shouldn't happen
				if (handler != null) {
					// With no item, a no-track report is posted instead of starting a fetch.
					handler.post(new ShowNoTrackRunnable(this));
				}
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
		// Only an expandable playlist is refreshed on restart: an EXPANDED status triggers a new
		// expansion, SAVED reloads from file with a one-day maximum age, and any other status does
		// nothing.
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus expanderStatus = Radio29088_PlaylistManager.getStatus(this);
			if (expanderStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (expanderStatus == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is kept until onResume, where it is applied to the list view.
		savedListState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
        
        if (savedListState != null) {
            ListView listView = getListView();
            // Applied once and then cleared, so later resumes keep the user's own scrolling.
            listView.onRestoreInstanceState(savedListState);
            savedListState = null;
        }

        ActivityTracker.onResume(this);
    }

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a configuration change in progress; onPause resets the flag.
		configurationChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves everything onCreate and onRestoreInstanceState read back: list state, track-info
		// request and texts, the dialog's scroll offset, refresh flags and the title.
		super.onSaveInstanceState(outState);

		ListView listView = getListView();
		savedListState = listView.onSaveInstanceState();
		outState.putParcelable("listState", savedListState);

		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					// The scroll offset is read only while the info dialog is showing, so a closed
					// dialog saves nothing.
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

		outState.putBoolean("StartProgressWhenActionReady", refreshPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		ActionBar actionBar = getSupportActionBar();
		ActionBarHelper.selectNavigationItem(actionBar, themeId);
		playbackSource = PodcastPreferences.getPlaybackMode(this);
		
		// Both services are bound together under one request flag, so a bind already in flight is
		// not repeated on the next start.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.mivorio.dev137436.app254372.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev137436.app254372.extra.PLAYER_TYPE", 3);
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			bindService(new Intent(this, AudioCacheService.class), secondServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only while its field is null. onStop unregisters
		// it and nulls the field, so no receiver is registered twice.
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev137436.app254372.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev137436.app254372.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev137436.app254372.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev137436.app254372.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev137436.app254372.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Radio29088$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter flt = new IntentFilter("com.mivorio.dev137436.app254372.SetRingtoneService.RINGTONE_SET");
			flt.addAction("com.mivorio.dev137436.app254372.SetRingtoneService.ERROR");
			flt.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio29088$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, flt);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter flt = new IntentFilter("com.mivorio.dev137436.app254372.Radio29088.PlaylistManager.broadcast.PLAYLIST_LOADED");
			flt.addAction("com.mivorio.dev137436.app254372.Radio29088.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			flt.addAction("com.mivorio.dev137436.app254372.Radio29088.PlaylistManager.broadcast.PLAYLIST_SAVED");
			flt.addAction("com.mivorio.dev137436.app254372.Radio29088.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			flt.addAction("com.mivorio.dev137436.app254372.Radio29088.PlaylistManager.broadcast.ERROR");
			flt.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio29088$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, flt);
			}
		}

		// Brings the title, time and buttons up to date if the service is already connected.
		updateNowPlaying();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// An expandable playlist is written back unless the manager is already saving it.
		if (playlistExpandable && !Radio29088_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}

		if (expandTask != null) {
			expandTask.cancel(true);
			expandTask = null;
		}
		// Both services are unbound only once the connection has set serviceBound; clearing
		// bindRequested lets the next onStart bind again.
		if (serviceBound) {
			unbindService(serviceConnection);
			unbindService(secondServiceConnection);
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
		// Cached views are dropped, so the lazy lookups find them again after a restart.
		trackTitleView = null;
        seekBar = null;
		hideRefreshProgress();
		ActivityTracker.stop();
	}

	@Override
	protected void onUserLeaveHint() {
	}
}
