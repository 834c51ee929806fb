/*
 * Shows the radio playlist screen: a track list with play, pause, stop and skip controls that
 * drive a bound AudioService through intents and direct calls. The playlist either comes from the
 * playlist manager service, which loads a saved JSON file or expands the resource arrays and
 * replies through broadcasts, or is built directly from the resource arrays. onStart binds the
 * audio and cache services and registers three receivers; onStop saves the playlist, unbinds and
 * unregisters them. Fields such as audioService, playlist, seekBar and statusText are
 * package-visible so the receiver classes can read and change them.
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
import android.widget.ListAdapter;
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

public class Radio29083 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * -1 means not yet resolved; onCreate fills it in from ActionBarHelper, and it then selects
	 * the navigation item and gives the fallback title for share text.
	 */
	int themeId = -1;
	
	private Radio29083$PlaylistManagerReceiver playlistReceiver;
	private Radio29083$AudioServiceReceiver audioServiceReceiver;
	private Radio29083$SetRingtoneReceiver ringtoneReceiver;

	/**
	 * Keys for the instance-state bundle; onSaveInstanceState writes each one and onCreate reads
	 * it back, so a key changed in one place must change in the other.
	 */
	private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
	private static final String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
	private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String REFRESH_PROGRESS_KEY = "StartProgressWhenActionReady";
	private static final String NEED_REFRESH_ACTION_KEY = "NeedRefreshAction";
	private static final String STATUS_TEXT_KEY = "StatusText";
	private static final String TRACK_TITLE_KEY = "TrackInfoTitle";
	private static final String TRACK_ALBUM_KEY = "TrackInfoAlbum";
	private static final String TRACK_ARTIST_KEY = "TrackInfoArtist";
	private static final String TRACK_YEAR_KEY = "TrackInfoYear";
	private static final String TRACK_SHOUTCAST_KEY = "TrackInfoShoutcast";
	private static final String TRACK_DESCRIPTION_KEY = "TrackInfoDescription";
	private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";


	/**
	 * Keys in the shared preferences file used by setPlaybackOrder and setRepeatMode, which store
	 * the enum names.
	 */
	private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String PREF_REPEAT_MODE = "REPEAT_MODE";

	/**
	 * Views are looked up lazily and cached; setTimeText and the receivers fill this in on first
	 * use.
	 */
	TextView timeCurrentView;
	private TextView trackTitleView;
	private ImageView backgroundView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;	

	/**
	 * Null until the service connection supplies it and cleared in onDestroy, so every use here
	 * checks it first.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	
	private PlaybackMode playbackSource = PlaybackMode.STREAM;

	boolean audioServiceActive;
	private Parcelable listState;
	private boolean configChanging;
	/**
	 * True once a bind has been requested, so a second onStart does not bind again before the
	 * connection reports; onStop clears it together with serviceBound.
	 */
	private boolean bindingPending = false;
	/**
	 * Records a spinner request made before the refresh menu item existed; onCreateOptionsMenu
	 * honours it and it is saved across recreation.
	 */
	private boolean refreshInProgress;
	/**
	 * Decides whether the options menu keeps the refresh item; it is set only when the playlist is
	 * expandable.
	 */
	private boolean needRefreshAction = false;
	private boolean playlistExpandable;
	private CacheSyncTask trackInfoTask;
	private Toast toast = null;

	boolean serviceBound = false;
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = false;
	boolean autoStartEnabled = false;

	/**
	 * Null when the refresh item was removed or the menu is not created yet, in which case
	 * showRefreshProgress only records the request.
	 */
	private MenuItem refreshItem;
	int trackInfoScrollY;

	
	String statusText;
	Playlist playlist;
	CancelableHandle pendingTask;
	
	
	String trackTitle;
	String trackAlbum;
	String trackArtist;
	String trackYear;
	String trackShoutcast;
	String trackDescription;
    AudioItem trackItem;
    Cancelable loadTask;
    /**
     * Added to list positions to get playlist indexes in list clicks and both context-menu
     * methods, so those three must use the same offset.
     */
    private int listOffset;

	
	/**
	 * Started by startProgressBlink while paused and stopped by stopProgressBlink; it runs a
	 * BlinkRunnable bound to this activity.
	 */
	RepeatingTask progressController = new RepeatingTask(new BlinkRunnable(this));
	private final Handler handler = new Handler();

	private View trackInfoView;
	boolean showingTrackInfo;
	SeekBar seekBar;
	/**
	 * Posted on the time view one second after updateProgressUi runs while the service is playing.
	 */
	Runnable positionUpdater = new ProgressUpdater(this);
	

	private ServiceConnection audioConnection = new PlaybackServiceConnection(this);


	private ServiceConnection playlistConnection = new CacheServiceConnection(this);


	/**
	 * The view is found once and cached; if the layout has no time view, the call does nothing.
	 */
	void setTimeText(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		final TextView timeCurrent = timeCurrentView;
		if (timeCurrent != null) {
			timeCurrent.setText(text);
		}
	}
	
	/**
	 * statusText is set even when the title view is missing, so saved state and the receivers'
	 * no-track comparisons always see the latest text.
	 */
	void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		final TextView trackTitleText = trackTitleView;
		if (trackTitleText != null) {
			trackTitleText.setText(title);
		}
	}
	
	
	/**
	 * Stores the first visible row and the pixel offset of the top child so bindListAdapter can
	 * restore the scroll spot; an empty list has no child, so top stays 0. Player state and
	 * current index are stored only when a playlist exists.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		int top = 0;
		View topView = getListView().getChildAt(0);
		if (topView != null) {
			top = topView.getTop();
		}

		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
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
	 * Builds "title (album, artist, year)", leaving out empty parts and the brackets when all
	 * three are empty, then appends the URI after a space when it is shareable. For example, title
	 * "Song", no album, artist "Band" and year "1999" give "Song (Band, 1999)". Without a title
	 * only the URI is used. The result is always passed through the listening_to format, even when
	 * the item is null and the track text stays empty.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String trackInfo = "";
		if (item != null) {
			String trackTitle = item.getTitle();
			if (trackTitle != null && trackTitle.length() > 0) {
				String albumTitle = item.getAlbum();
				String artistName = item.getArtist();
				String yearName = item.getYear();
				
				boolean hasAlbum = albumTitle != null && albumTitle.length() > 0;
				boolean hasArtist = artistName != null && artistName.length() > 0;
				boolean hasYear = yearName != null && yearName.length() > 0;
				boolean hasAlbumInfo = hasAlbum || hasArtist || hasYear;

				trackInfo = trackTitle;
				if (hasAlbumInfo) {
					trackInfo += " (";
					if (hasAlbum) {
						trackInfo += albumTitle;
						if (hasArtist) {
							trackInfo += ", " + artistName;
						}
						if (hasYear) {
							trackInfo += ", " + yearName;
						}
					} else if (hasArtist) {
						trackInfo += artistName;
						if (hasYear) {
							trackInfo += ", " + yearName;
						}
					} else if (hasYear) {
						trackInfo += yearName;
					}
					trackInfo += ")";
				}
				if (item.hasShareableUri()) {
					if (trackInfo.length() > 0) {
						trackInfo += " ";
					}
					trackInfo += item.getUri();
				}
			} else {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					trackInfo = item.getUri();
				}
			}
		}

		return getString(R.string.listening_to, trackInfo);
	}
	
	/**
	 * Only the types 1, 2 and 4 have names; any other value throws IllegalArgumentException, so
	 * callers must pass only these.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String typeName = "";
		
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
	 * Checks in this order: external storage mounted, a playlist present, a valid index, a
	 * non-live item, and a phone-capable device when type 1 is asked for. Each failure shows its
	 * own long toast. On success the item, the playlist folder and the type go to
	 * SetRingtoneService, whose reply arrives as a broadcast.
	 */
	private void setRingtone(int atIndex, int ringtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
    		if (playlist != null) {
    			AudioItem item = null;
    			if (playlist.isValidIndex(atIndex)) {
    				item = playlist.getItem(atIndex);
    			}
    			if (item != null) {
    				if (item.getStreamType().isLiveStream()) {
    					Toast t = Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG);
    					t.show();
    				} else {
    					boolean isPhone = true;
    					// Without a TelephonyManager the device is treated as a phone, so type 1
    					// stays allowed.
    					TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
    					if (tm != null) {
    						isPhone = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    					}
    					
    					// Do not allow setting ringtone on devices without a phone.

    					if (isPhone || ringtoneType != 1) {
    						Intent serviceIntent = new Intent(this, SetRingtoneService.class);
    						serviceIntent.putExtra("com.mivorio.dev137436.app254372.SetRingtoneService.AUDIO_ITEM", item);	
    						serviceIntent.putExtra("com.mivorio.dev137436.app254372.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
    						serviceIntent.putExtra("com.mivorio.dev137436.app254372.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
    						startService(serviceIntent);
    					} else {
    						Toast t = Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG);
    						t.show();
    					}
    				}
    			} else {
    				Toast t = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
    				t.show();
    			}
    		} else {
    			Toast t = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
    			t.show();
    		}
		} else {
            Toast t = Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG);
    		t.show();
		}
	}

	/**
	 * Asks the manager to load the saved JSON playlist if it is no older than maxAgeMillis; the
	 * reply is PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED, which makes the receiver call
	 * expandPlaylist.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.mivorio.dev137436.app254372.Radio29083.PlaylistManager.action.LOAD", null, this, Radio29083_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.FILENAME", "Radio29083_playlist.json");
		intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}
	
	/**
	 * The first call creates the adapter; later calls swap the current playlist into the existing
	 * one so the list keeps its adapter. The scroll spot saved by saveListPosition is then
	 * restored, with row 0 at offset 0 when nothing was saved.
	 */
	void bindListAdapter(ListView listView) {
		if (listView != null) {
			ListAdapter adapter = getListAdapter();
			if (adapter == null) {
				adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio29083);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) adapter;
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				int index = preferences.getInt("listIndex", 0);
				int top = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}		
		}
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty, and a file exists at the
	 * cache path the service reports for it.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	// Carries the audio service's current track over to the new playlist and hands it to the service.
	void syncWithServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist serviceList = audioService.getPlaylist();
			if (serviceList != null) {
				Playlist.prepareComparison();
				// If the service already holds this very object, no index needs carrying over; a
				// different object only passes on its index when it matches the new list,
				// otherwise the early return below leaves the service with its own playlist.
				if (serviceList != playlist) {
					if (!serviceList.matches(newPlaylist)) {
						return;
					}
					int trackIndex = serviceList.getCurrentIndex();
					// The service list's index is trusted only when the item at that index is the
					// service's current track. Otherwise the service's track is looked up in the
					// new list by item and then by URI, so a track that moved from index 5 to
					// index 6 in a refreshed list is still found.
					if (trackIndex == -1 || !AudioItem.isSameTrack(serviceList.getItem(trackIndex), audioService.getCurrentItem())) {
						AudioItem serviceTrack = audioService.getCurrentItem();
						if (serviceTrack != null) {
							// See if the service's current track is in the new list.
							trackIndex = newPlaylist.indexOf(serviceTrack);
							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(serviceTrack.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}
					// When nothing is found the index is -1, and the new list keeps its own
					// current index.
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// The player state is copied so the new list shows whether its current track is
				// playing or paused.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.updatePlaylist();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play hands this playlist to the service and starts the current index, or 0 when there is no
	 * playlist. Previous and next go through the service only when it plays this list; otherwise
	 * they move this list's cursor and redraw the rows.
	 */
	public void onClick(View view) {
		if (view != null) {
			int viewID = view.getId();
			if (viewID == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int trackIndex = 0;
					if (playlist != null) {
						trackIndex = playlist.getCurrentIndex();
					}
					intent.putExtra("com.mivorio.dev137436.app254372.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev137436.app254372.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			} else if (viewID == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (viewID == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (viewID == R.id.prev) {
				if (isCurrentPlaylist()) {
					startService(new Intent(audioService.getRewindAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToPrevious();

					notifyListDataSetChanged();
				} else {
	    			Toast t = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
	    			t.show();
				}
			} else if (viewID == R.id.next) {
				if (isCurrentPlaylist()) {
					startService(new Intent(audioService.getSkipAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceMode.MANUAL);

					notifyListDataSetChanged();
				} else {
	    			Toast t = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
	    			t.show();
				}
			} else if (viewID == R.id.indicator_shuffle_box) {
				// Toggles between SEQUENTIAL and SHUFFLE; any order other than SEQUENTIAL counts
				// as on, so the next tap turns shuffle off.
				PlaybackOrder playlistOrder = getPlaybackOrder();
				if (playlistOrder == PlaybackOrder.SEQUENTIAL) {
					setPlaybackOrder(PlaybackOrder.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaybackOrder(PlaybackOrder.SEQUENTIAL, "Shuffle is off.");
				}
			} else if (viewID == R.id.indicator_repeat_box) {
				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; with no playlist the mode
				// counts as OFF, so the first tap sets ONE_TRACK.
				RepeatMode playlistMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (playlistMode) {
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
	 * The group id picks the action and the item id is the list position, as onCreateContextMenu
	 * adds them; an item id of -1 and unknown groups go to the superclass.
	 */
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == -1) {
			return super.onContextItemSelected(item);
		}
		int index = listOffset + itemId;
		switch (item.getGroupId()) {
			case 1:
				// Groups 1 to 3 map to ringtone types 1, 2 and 4, and each still checks its
				// feature flag, since the flag may have changed after the menu was built.
				if (ringtoneEnabled) {
					setRingtone(index, 1);
				}
				break;
			case 2:
				if (notificationEnabled) {
					setRingtone(index, 2);
				}
				break;
			case 3:
				if (alarmEnabled) {
					setRingtone(index, 4);
				}
				break;
			case 4:
				if (shareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							String shareText = buildNowPlayingText(audioItem);
							if (shareText.length() == 0) {
								// buildNowPlayingText always applies the listening_to format, so
								// this fallback to the screen title is reached only when that
								// format yields an empty string.
								shareText = getString(R.string.listening_to, ActionBarHelper.titleAt(this, themeId));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
						} else {
							Toast t = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
							t.show();
						}
					} else {
						Toast t = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
						t.show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			case 6:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						trackItem = audioItem;
						showDialog(3);
					}
				}
				break;
			case 11:
			case 12:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getStreamType().isLiveStream()) {
						// Groups 11 and 12 both download a cacheable, non-live item, and only 11
						// asks for autoplay. A bound cache service is called directly; otherwise
						// the request goes out as a DOWNLOAD intent that starts the service.
						boolean autoplay = item.getGroupId() == 11;
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, autoplay);
							break;
						}
						Intent intent = new Intent("com.mivorio.dev137436.app254372.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
						intent.putExtra("com.mivorio.dev137436.app254372.extra.FROM_URI", audioItem.getUri());
						intent.putExtra("com.mivorio.dev137436.app254372.extra.AUTOPLAY", autoplay);
						startService(intent);
					}
				}
				break;
			case 13:
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case 14:
				playTrackAt(index);
				break;
			case 15:
				playTrackAt(index);
				break;
			case 16:
				// Pause and stop act only when the service plays this list and the chosen row is
				// its current track, and auto-resume is turned off first so the player stays
				// paused or stopped.
				if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					audioService.updatePlaylist();
					audioService.setAutoResume(false);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;
			case 17:
				if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					audioService.updatePlaylist();
					audioService.setAutoResume(false);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			case 18:
				if (audioService != null && playlist != null) {
					boolean changed = false;
					// For the current track the player is released before its saved progress is
					// reset to 0. Progress is reset only when the cache service is bound, and the
					// rows are redrawn only when something changed.
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						audioService.releasePlayer();
						if (audioCacheService != null) {
							audioCacheService.setItemProgress(playlist.getUriAt(index), 0);
						}
						changed = true;
					} else if (audioCacheService != null) {
						audioCacheService.setItemProgress(playlist.getUriAt(index), 0);
						changed = true;
					}
					if (changed) {
						notifyListDataSetChanged();
					}
				}
				break;
			case 19:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						// As with downloads, a bound cache service deletes directly and otherwise
						// a DELETE intent starts it.
						if (audioCacheService != null) {
							audioCacheService.deleteItem(audioItem.getUri());
							break;
						}
						Intent intent = new Intent("com.mivorio.dev137436.app254372.AudioCache.action.DELETE", null, this, AudioCacheService.class);
						intent.putExtra("com.mivorio.dev137436.app254372.extra.FROM_URI", audioItem.getUri());
						startService(intent);
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
		}
		return true;
	}
	
	/**
	 * Builds a playlist skeleton with the current order and repeat OFF, and sends it to the
	 * manager with the ids of the track resource arrays and a request to save after expanding. The
	 * spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives. If the builder
	 * returns null, a toast is shown and the current playlist is rebound as it is.
	 */
	void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev137436.app254372.Radio29083.PlaylistManager.action.EXPAND", null, this, Radio29083_PlaylistManager.class);
		PlaylistBuilder builder = new PlaylistBuilder(this)
			.setPath("Radio29083/radio_playlist_254372_137436_29083")
			.setExpandMode(ExpandMode.AUTOMATIC)
			.setPlaybackOrder(getPlaybackOrder())
			.setRepeatMode(RepeatMode.OFF)
			.setOwnerClassName(getClass().getName());
		Playlist listToExpand = builder.build();
		if (listToExpand != null) {
			intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST", listToExpand);
			intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.FILES_RES_ID", R.array.Radio29083_track_files);
			intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio29083_track_titles);
			intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio29083_track_descriptions);
			intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio29083_track_types);
			intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.FILENAME", "Radio29083_playlist.json");
			intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast t = Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG);
			t.show();
			bindListAdapter(getListView());
		}		
	}
	
	/**
	 * Prefers the activity's playlist, then the service's order, then SEQUENTIAL when neither
	 * exists.
	 */
	PlaybackOrder getPlaybackOrder() {
		PlaybackOrder playlistOrder = null;
		if (playlistOrder == null) {
			if (playlist != null) {
				playlistOrder = playlist.getPlaybackOrder();
			} else if (audioService != null) {
				playlistOrder = audioService.getPlaybackOrder();
			} else {
				playlistOrder = PlaybackOrder.SEQUENTIAL;
			}
		}
		return playlistOrder;
	}
	
	/**
	 * The index is set on the playlist before the service is given it, so the play intent and the
	 * list agree on the current track. The adapter item is only used to check that the position
	 * exists, and an adapter must already be set.
	 */
	private void playTrackAt(int atIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(atIndex);
		}
		ListAdapter adapter = getListAdapter();
		AudioItem item = (AudioItem) adapter.getItem(atIndex);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.updatePlaylist();
	            audioService.setAutoResume(false);
	            
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.mivorio.dev137436.app254372.extra.TRACK_INDEX", atIndex);
				startService(intent);
				// updateProgressUi pulls the title from the service only while this view reference
				// is null, so clearing it refreshes the title; setTrackTitle then finds the view
				// again.
				trackTitleView = null;
				// If the service is not bound yet, it is bound with the same play intent;
				// otherwise the progress display is refreshed at once.
				if (!serviceBound) {
					bindingPending = true;
					bindService(intent, audioConnection,
		                Context.BIND_AUTO_CREATE);
				} else {
					updateProgressUi();
				}
			}
		}
	}
	
	/**
	 * False whenever the service or the playlist is missing, and otherwise true only when the
	 * service's playlist matches this one.
	 */
	final boolean isCurrentPlaylist() {
		boolean hasTrack = false;
		if (audioService != null && playlist != null) {
			hasTrack = playlist.matches(audioService.getPlaylist());
		}
		
		return hasTrack;
	}
	
	/**
	 * Exactly one of play and pause is visible: pause only when playing is true and this list is
	 * the service's current one, so a playing service on another list still shows play here.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean current = playing && isCurrentPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		final ImageButton play = playButton;
	    if (play != null) {
            if (current) {
            	// The current playlist is playing, so pause takes the place of play.
                play.setVisibility(View.GONE);
            } else {
                play.setVisibility(View.VISIBLE);
            }
	    }
	    if (pauseButton == null) {
	    	pauseButton = (ImageButton) findViewById(R.id.pause);
	    }
	    final ImageButton pause = pauseButton;
	    if (pause != null) {
            if (current) {
                pause.setVisibility(View.VISIBLE);
            } else {
                pause.setVisibility(View.GONE);
            }
	    }
	}
	
	/**
	 * Does nothing unless the service is bound and plays this list. A position of -1 shows 0:00.
	 * While playing it schedules positionUpdater once, one second later, and then sets the buttons
	 * from the service's real playing state.
	 */
	void updateProgressUi() {
		if (audioService != null) {
			if (isCurrentPlaylist()) {
				if (audioService.hasCurrentTrack()) {
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					if (position != -1) {
						setTimeText(TimeFormatter.format(position));
					} else {
						setTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						final TextView time = timeCurrentView;
						if (time != null) {
							time.postDelayed(positionUpdater, 1000);
						}
					}
				} else {
					setTimeText("0:00");
				}
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}

	/**
	 * Acts only once the time view has been found, and makes it visible again after the blink task
	 * stops.
	 */
	void stopProgressBlink() {
		if (progressController != null && timeCurrentView != null) {
			progressController.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	void startProgressBlink() {
		if (progressController != null) {
			progressController.start();
		}
	}

	/**
	 * Finds the seek bar if onStop cleared it, then zeroes both the bar and the time text.
	 */
	void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	/**
	 * Changes the service and the playlist separately, stores the mode name in preferences, and
	 * shows a toast only for a non-empty message, so menu callers pass null to stay silent.
	 */
	private void setRepeatMode(RepeatMode playlistMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(playlistMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(playlistMode);
		}

		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev137436.app254372.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(PREF_REPEAT_MODE, playlistMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	private void notifyListDataSetChanged() {
		BaseAdapter adapter = (BaseAdapter) getListAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * The playlist and the service's playlist may be different objects, so each gets the new order
	 * before it is stored in preferences.
	 */
	private void setPlaybackOrder(PlaybackOrder order, String message) {
		if (playlist != null) {
			playlist.setPlaybackOrder(order);
		}
		Playlist serviceList = null;
		if (audioService != null) {
			serviceList = audioService.getPlaylist();
		}
		if (serviceList != null) {
			serviceList.setPlaybackOrder(order);
		}
		
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev137436.app254372.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(PREF_PLAYLIST_MODE, order.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	/**
	 * A single Toast is reused, so quick repeated taps replace the text instead of queueing
	 * several toasts.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Inflates the radio controls, wires the buttons and action bar, restores saved dialog and
	 * title state, and then picks the playlist source. Receivers are not registered until onStart,
	 * so replies from the manager are handled only after that.
	 */
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.audio_list);

		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.radio_controls);
			controlsStub.setInflatedId(View.NO_ID);
			if (controlsStub.inflate() == null) {
				controlsStub.setVisibility(View.GONE);
			}
		}
		
		// Setup play/pause button.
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
		
	    if (themeId == -1) {
	    	themeId = ActionBarHelper.indexOfCurrentActivity(this);
	    }
		
	    ActionBar actionBar = getSupportActionBar();
	    if (actionBar != null) {
			ActionBarHelper.configureHomeButton(actionBar, false);
			ActionBarHelper.setupNavigationList(actionBar, this.themeId);
	    }
		
		ListView listView = getListView();
		registerForContextMenu(listView);

		// Show a frosted glass effect over the summary banner.
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7f333333);
		}		
		
		// True when a track-info request was still pending at save time, which makes the playlist
		// load below use a maximum age of 0.
		boolean hasTrackInfo = false;
		if (bundle != null) {
			showingTrackInfo = bundle.getBoolean(SHOWING_TRACK_INFO_KEY);
			trackItem = bundle.getParcelable(GETTING_TRACK_INFO_KEY);
			if (trackItem != null) {
				hasTrackInfo = true;
			}
			trackTitle = bundle.getString(TRACK_TITLE_KEY);
			trackAlbum = bundle.getString(TRACK_ALBUM_KEY);
			trackArtist = bundle.getString(TRACK_ARTIST_KEY);
			trackYear = bundle.getString(TRACK_YEAR_KEY);
			trackShoutcast = bundle.getString(TRACK_SHOUTCAST_KEY);
			trackDescription = bundle.getString(TRACK_DESCRIPTION_KEY);
			trackInfoScrollY = bundle.getInt(TRACK_INFO_SCROLL_Y, 0);
			statusText = bundle.getString(STATUS_TEXT_KEY);
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			refreshInProgress = bundle.getBoolean(REFRESH_PROGRESS_KEY);
			needRefreshAction = bundle.getBoolean(NEED_REFRESH_ACTION_KEY);
			playlistExpandable = bundle.getBoolean(PLAYLIST_IS_EXPANDABLE);
		}

		// When the manager is idle, an expandable playlist is loaded through it with a one-day
		// maximum age (86,400,000 ms), or 0 while track info is shown or pending. A non-expandable
		// playlist is built from the resource arrays and bound at once.
		if (!Radio29083_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio29083_track_types, R.array.Radio29083_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Load the playlist manager. It will expand the list if it is not found.
				long age = 86400000L;
				if (showingTrackInfo || hasTrackInfo) {
					age = 0;
				}
				loadPlaylist(age);			
			} else {
				playlist = new PlaylistBuilder(this)
								.setPath("Radio29083/radio_playlist_254372_137436_29083")
								.setTrackResources(this, R.array.Radio29083_track_files, R.array.Radio29083_track_titles, R.array.Radio29083_track_descriptions, R.array.Radio29083_track_types)
								.setExpandMode(ExpandMode.AUTOMATIC)
								.setPlaybackOrder(getPlaybackOrder())
								.setRepeatMode(RepeatMode.OFF)
								.setOwnerClassName(getClass().getName())
								.build();
				
				bindListAdapter(listView);
			}
		} else {
			// The manager is already busy, so no new request is sent; on a fresh start the flags
			// are computed again, while after recreation the restored values are kept.
			if (bundle == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio29083_track_types, R.array.Radio29083_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio29083_PlaylistManager.isExpanding(this)) {
				// Show progress while the playlist manager is still expanding.
				showRefreshProgress();
			}
		}
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);
		ActivityTracker.onCreate(this);
	}
	
	/**
	 * Item ids are list positions and group ids choose the action, matching onContextItemSelected.
	 * The header shows the track title, or a generic title when the item is null, and only the
	 * enabled actions are added.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + listOffset;
		
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem audioItem = playlist.getItem(index);
				if (audioItem != null) {
					String name = audioItem.getTitle();
					menu.setHeaderTitle(name);
					menu.add(6, info.position, 0,
							R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled) {
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}
	


	/**
	 * Dialog 2 shows track info and keeps its view in trackInfoView for onPrepareDialog to fill;
	 * dialog 3 is the indeterminate fetch progress, whose cancel listener ends the fetch; dialog 0
	 * is the about box.
	 */
	protected Dialog onCreateDialog(int i) {
        switch (i) {
        	case 2:
        		LayoutInflater inflater = LayoutInflater.from(this);
	            trackInfoView = inflater.inflate(
	                            R.layout.audio_track_info, null);
	            
	            AlertDialog.Builder builder = new AlertDialog.Builder(this)
	            		.setTitle(R.string.track_info_dialog_title)
	            		.setView(trackInfoView)
	            		.setPositiveButton(android.R.string.ok, new DismissClickListener(this))
	            		.setOnCancelListener(new DismissCancelListener(this));
	            
	            return builder.create();
			case 3:
				ProgressDialog trackInfoFetchDialog = new ProgressDialog(this);
				trackInfoFetchDialog.setMessage(getString(R.string.getting_track_info));
				trackInfoFetchDialog.setIndeterminate(true);
				trackInfoFetchDialog.setOnCancelListener(new CancelFetchListener(this));
				return trackInfoFetchDialog;

        	case 0:
        		return AboutDialogFactory.createAboutDialog(this);
            default:
                return super.onCreateDialog(i);
        }
	}


	/**
	 * The share provider is set up only when shareActionEnabled is on. The refresh item is kept
	 * only when needRefreshAction is set, and a spinner that was requested before the menu existed
	 * starts now.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater(); 
		inflater.inflate(com.mivorio.dev137436.app254372.R.menu.radio_list_options_menu, menu);
		if (shareActionEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
				shareActionProvider.setShareHistoryFileName("share_history.xml");			
				shareActionProvider.setShareIntent(createShareIntent());
			}
		} else {
			// Sharing through the action provider is turned off.
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);
		
		// Remove or set up the refresh item.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);		
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * With the item present, the spinner view is shown at once and the deferred flag is cleared;
	 * otherwise the request is only recorded for onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			// Start the progress once the action item is ready.
			refreshInProgress = true;
		}
	}

	/**
	 * Always clears the deferred flag, even when no menu item exists, so a later
	 * onCreateOptionsMenu does not start the spinner again.
	 */
	void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	// The track-info request is over: no item is pending any more.
	void updateTrackInfoViews() {
		trackItem = null;
	}

	// A new track-info dialog starts at the top.
	void prepareTrackInfo() {
		trackInfoScrollY = 0;
	}

	static void syncService() {
	}

	void clearCacheBinding() {
		audioCacheService = null;
	}

	/**
	 * Cancels a running metadata task and drops references to the service, the pending item and
	 * the background image.
	 */
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();

		if (loadTask != null) {
			loadTask.cancel(true);
	        loadTask = null;
		}
        trackItem = null;
        audioService = null;
		if (backgroundView != null) {
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}
	
	/**
	 * The list position plus listOffset gives the playlist index; negative results are ignored.
	 */
	protected void onListItemClick(ListView list, View v, int position, long id) {
		int playPos = position + listOffset;
		if (playPos >= 0) {
			playTrackAt(playPos);
		}
		super.onListItemClick(list, v, position, id);
	}

	/**
	 * Shuffle and repeat items change state but still report unhandled so ActionBarHelper and the
	 * superclass see them too. Refresh saves the list position first, so the rebind after
	 * expansion returns to the same spot.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
		boolean handled = true;
		int itemId = item.getItemId();
		if (itemId == R.id.stop) {
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
		} else if (itemId == R.id.refresh) {
			saveListPosition();
			expandPlaylist();
		} else if (itemId == R.id.share) {
			handleShare();
		} else if (itemId == R.id.shuffle_mode_on) {
			setPlaybackOrder(PlaybackOrder.SHUFFLE, null);
			handled = false;
		} else if (itemId == R.id.shuffle_mode_off) {
			setPlaybackOrder(PlaybackOrder.SEQUENTIAL, null);
			handled = false;
		} else if (itemId == R.id.repeat_mode_off) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
			} else {
				handled = false;
			}
		} else if (itemId == R.id.repeat_mode_single) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			} else {
				handled = false;
			}
		} else if (itemId == R.id.repeat_mode_all) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			} else {
				handled = false;
			}
		} else if (itemId == R.id.goto_current_track) {
			// Jumps to the current track only when the service has one and plays this list;
			// otherwise a toast says there is no current track.
			if (playlist != null && audioService != null && audioService.hasCurrentTrack() && playlist.matches(audioService.getPlaylist())) {
				getListView().setSelection(playlist.getCurrentIndex());
				return true;
			}
			Toast t = Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG);
			t.show();
		} else {
			handled = false;
		}
		
		if (!handled) {
			handled = ActionBarHelper.handleOptionsItem(this, item);
		}
	    
	    if (!handled) {
	    	handled = super.onOptionsItemSelected(item);
	    }
	    return handled;
	}
	
	/**
	 * Uses the service's now-playing text when it has a track and the text is not the no-track
	 * message, appending a shareable URI; else the playlist's current item; else "listening to"
	 * the screen title. For example, a service text "Song" with no shareable URI gives the
	 * listening_to text for "Song".
	 */
	private Intent createShareIntent() {
		String shareText = "";
		
		if (audioService != null && audioService.hasCurrentTrack()) {
			String trackInfo = audioService.getNowPlayingText();
			if (trackInfo != null && trackInfo.length() > 0 && !trackInfo.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, trackInfo);
			}

			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null) {
				if (currentItem.hasShareableUri()) {
					if (shareText.length() > 0) {
						shareText += " ";
					}
					shareText += currentItem.getUri();
				}
			}
		} else if (playlist != null) {
			if (playlist.getCurrentIndex() != -1) {
				AudioItem currentItem = playlist.getCurrentItem();
				shareText = buildNowPlayingText(currentItem);
			}
		}
		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to, ActionBarHelper.titleAt(this, themeId));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		
		return shareIntent;
	}
	
	private void handleShare() {
		Intent shareIntent = createShareIntent();
		startActivity(shareIntent);
	}
	
	/**
	 * The list position is saved on every pause so bindListAdapter can restore it after a reload
	 * or expansion.
	 */
	protected void onPause() {
		ActivityTracker.pause();
		ActivityTracker.onPause(this);
		super.onPause();
		saveListPosition();
		configChanging = false;
	}
	
	/**
	 * Dialog 2 fills title, artist, album, year, shoutcast and description, hiding heading, line
	 * and text for each empty field. Dialog 3 starts the metadata fetch: live streams use
	 * PodcastLoadTask, assets AssetLoadTask on an asset descriptor, and other items
	 * RemoteTrackInfoTask, each keeping the task in loadTask so onDestroy can cancel it.
	 */
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView text = (TextView) trackInfoView.findViewById(R.id.title_text);
	
				if (text != null) {
					if (trackTitle != null && trackTitle.length() > 0) {
						text.setText(trackTitle);
					} else {
						text.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackArtist != null && trackArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackAlbum != null && trackAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackYear != null && trackYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackShoutcast != null && trackShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackDescription != null && trackDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackDescription);
						descriptionText.setVisibility(View.VISIBLE);
						// The scroll position is restored through a posted runnable, so it runs
						// after the dialog has laid out its text.
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new ScrollToRunnable(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);						
					}
				}
			}
		} else if (id == 3) {
	        AudioItem itemToQuerey = trackItem;
	        if (itemToQuerey != null) {
	        	if (itemToQuerey.getStreamType().isLiveStream()) {
	        		
	        		trackItem = itemToQuerey;
	        		
	        		ShowMetadataCallback callback = new ShowMetadataCallback(this, itemToQuerey);

	        		PodcastLoadTask loadTask = new PodcastLoadTask(callback);
	        		this.loadTask = loadTask;
	        		// Start the task
	        		loadTask.execute(itemToQuerey.getUri());
	        	} else {
		        	trackItem = itemToQuerey;
		        	MetadataLoadedCallback callback = new MetadataLoadedCallback(this, itemToQuerey);

					if (itemToQuerey.isAsset()) {
						AssetLoadTask loadTask = new AssetLoadTask(callback);
						this.loadTask = loadTask;
						try {
							String uri = itemToQuerey.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// The playlist folder is prefixed to asset paths, so folder "radio"
							// and URI "a.mp3" open "radio/a.mp3"; a null or empty folder leaves
							// the URI as it is.
							if (folder != null && !"".equals(folder)) {
								uri = folder + "/" + uri;
							}
							AssetFileDescriptor rawResData = getAssets().openFd(uri);
							// Start the task
							loadTask.execute(rawResData);
						} catch (IOException e) {
							e.printStackTrace();
							this.loadTask = null;
							trackItem = null;
							if (handler != null) {
								handler.post(new DisplayTrackRunnable(this, itemToQuerey));
							}
						}
						// Task errors are signaled to the callback.
					} else {
						RemoteTrackInfoTask loadTask = new RemoteTrackInfoTask(callback);
						this.loadTask = loadTask;
						// Start the task
						loadTask.execute(itemToQuerey.getUri());
					}
	        	}
			} else {
				// No pending item means nothing to fetch, so an error runnable is posted instead.
				if (handler != null) {
					handler.post(new TrackInfoErrorRunnable(this));
				}
			}
		}
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
	    return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Only an expandable playlist is refreshed: an EXPANDED status makes it expand again, and
	 * SAVED reloads the file with a one-day maximum age.
	 */
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus playlistStatus = Radio29083_PlaylistManager.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	/**
	 * The list's saved state is held until onResume, when the list view can apply it, and then
	 * dropped.
	 */
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onResume(this);
	}
	
	/**
	 * Marks a configuration change; onPause resets the flag.
	 */
	public Object onRetainNonConfigurationInstance() {
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	/**
	 * The dialog's scroll offset is read only while track info is showing; otherwise the last
	 * stored value is not written.
	 */
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (trackItem != null) {
			outState.putParcelable(GETTING_TRACK_INFO_KEY, trackItem);
		}
		outState.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}

		outState.putString(TRACK_TITLE_KEY, trackTitle);
		outState.putString(TRACK_ALBUM_KEY, trackAlbum);
		outState.putString(TRACK_ARTIST_KEY, trackArtist);
		outState.putString(TRACK_YEAR_KEY, trackYear);
		outState.putString(TRACK_SHOUTCAST_KEY, trackShoutcast);
		outState.putString(TRACK_DESCRIPTION_KEY, trackDescription);
		outState.putBoolean(REFRESH_PROGRESS_KEY, refreshInProgress);
		outState.putBoolean(NEED_REFRESH_ACTION_KEY, needRefreshAction);
		outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		
		outState.putString(STATUS_TEXT_KEY, statusText);
	}

	/**
	 * Both services are bound only when no bind is bound or pending. Receivers are created and
	 * registered only when null, which onStop resets, so each is registered once per start. The
	 * progress display is refreshed at the end because the service may already be bound from
	 * before.
	 */
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		
		ActionBarHelper.selectNavigationItem(getSupportActionBar(), themeId);
		
		playbackSource = PodcastPreferences.getPlaybackMode(this);
		if (!serviceBound && !bindingPending) {
			bindingPending = true;
			Intent intent = new Intent("com.mivorio.dev137436.app254372.audio.action.START", null, this, AudioService.class); 
			intent.putExtra("com.mivorio.dev137436.app254372.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection,
					Context.BIND_AUTO_CREATE);
			bindService(new Intent(this, AudioCacheService.class), playlistConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev137436.app254372.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev137436.app254372.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev137436.app254372.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev137436.app254372.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev137436.app254372.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio29083$AudioServiceReceiver(this);
			if (audioServiceReceiver  != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev137436.app254372.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev137436.app254372.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio29083$SetRingtoneReceiver(this);
			if (ringtoneReceiver  != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev137436.app254372.Radio29083.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev137436.app254372.Radio29083.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev137436.app254372.Radio29083.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev137436.app254372.Radio29083.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev137436.app254372.Radio29083.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio29083$PlaylistManagerReceiver(this);
			if (playlistReceiver  != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
		
		updateProgressUi();
	}
	
	/**
	 * Sends the current playlist to the manager to be written to the same JSON file that
	 * loadPlaylist reads.
	 */
	void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev137436.app254372.Radio29083.PlaylistManager.action.SAVE", null, this, Radio29083_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.FILENAME", "Radio29083_playlist.json");
		intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST", playlist);
		startService(intent);
	}

	/**
	 * An expandable playlist is saved only while the manager is neither saving nor expanding.
	 * Services are unbound only once the connection has reported a bind. Receivers are
	 * unregistered and nulled so onStart registers fresh ones, and cached views are dropped so
	 * they are found again.
	 */
	protected void onStop() {
		super.onStop();
		if (playlistExpandable && !Radio29083_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}		
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		if (serviceBound) {
			unbindService(audioConnection);
			unbindService(playlistConnection);
			serviceBound = false;
			bindingPending = false;
		}
		if (audioServiceReceiver  != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		
		trackTitleView = null;
		seekBar = null;
		
		hideRefreshProgress();
		ActivityTracker.stop();
	}

	protected void onUserLeaveHint() {
		if (audioService != null) {
		}
	}
}
