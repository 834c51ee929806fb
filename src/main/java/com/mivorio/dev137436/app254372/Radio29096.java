/*
 * Runs a radio playlist screen: it builds or loads a playlist, shows it in a list, and drives
 * playback through a bound AudioService, with an AudioCacheService for downloads. onStart binds
 * both services and registers three receivers, which feed service and playlist-manager broadcasts
 * back through package-private fields and methods such as setTrackTitle and refreshPlaybackUi;
 * onStop undoes all of it. Expandable playlists go through Radio29096_PlaylistManager:
 * loadPlaylist, expandPlaylist and savePlaylist send it intents, and results arrive as broadcasts.
 * Buttons and menus send play, pause, stop, skip and rewind intents to the service, and list
 * position, player state, order and repeat mode persist in shared preferences.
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

public class Radio29096 extends SherlockListActivity implements View.OnClickListener {
	
	/**
	 * -1 means not yet resolved; onCreate fills it from ActionBarHelper, and it selects the
	 * navigation item and supplies the fallback share title.
	 */
	int navigationIndex = -1;
	
	/**
	 * The list this screen shows; the playlist manager receiver replaces it on load or expand, and
	 * most actions do nothing or show an error toast while it is null.
	 */
	Playlist playlist;
	/**
	 * Scroll state captured by onRestoreInstanceState, applied once in onResume and then cleared.
	 */
	private Parcelable listState;
	private PlaybackMode playbackMode = PlaybackMode.STREAM;
	
	/**
	 * Null until a connection supplies it and again after onDestroy; every use here first checks
	 * for null or goes through isPlaylistActive.
	 */
	AudioService audioService;
	/**
	 * When no cache service is bound, download and delete fall back to sending intents to
	 * AudioCacheService, and cancel and restart do less.
	 */
	AudioCacheService cacheService;
	private Radio29096$PlaylistManagerReceiver playlistManagerReceiver;
	private Radio29096$AudioServiceReceiver audioServiceReceiver;
	private Radio29096$SetRingtoneReceiver ringtoneReceiver;
	
	/**
	 * File the playlist manager loads from and saves to for this screen.
	 */
	private static final String PLAYLIST_FILE = "Radio29096_playlist.json";
	
	// Context menu groups
	private static final int MENU_GROUP_SET_RINGTONE = 1;
	/**
	 * Item ids in these groups carry the list row position, which onContextItemSelected offsets by
	 * listOffset to reach the playlist index.
	 */
	private static final int MENU_GROUP_SET_NOTIFICATION = 2;
	private static final int MENU_GROUP_SET_ALARM = 3;
	private static final int MENU_GROUP_SHARE = 4;
	private static final int MENU_GROUP_TRACK_INFO = 6;
	private static final int MENU_GROUP_CACHE = 11;
	private static final int MENU_GROUP_DOWNLOAD = 12;
	private static final int MENU_GROUP_CANCEL_DOWNLOAD = 13;
	private static final int MENU_GROUP_PLAY = 14;
	private static final int MENU_GROUP_PLAY_PAUSE = 15;
	private static final int MENU_GROUP_PAUSE = 16;
	private static final int MENU_GROUP_STOP = 17;
	private static final int MENU_GROUP_RESTART = 18;
	private static final int MENU_GROUP_DELETE = 19;
	
	// Dialog ids
	private static final int DIALOG_ABOUT = 0;
	/**
	 * Ids for showDialog; onCreateDialog builds each dialog once and onPrepareDialog fills or
	 * starts it every time it is shown.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_INFO = 3;
	
	// Cached views, reset in onStop
	private TextView trackTitleView;
	/**
	 * Cached on first use by setCurrentTime; also the view whose postDelayed schedules progress
	 * updates in refreshPlaybackUi.
	 */
	TextView currentTimeView;
	/**
	 * Cached by resetProgress and cleared in onStop; the service receiver moves it only while a
	 * reference is held.
	 */
	SeekBar seekBar;
	private ImageButton playButton, pauseButton, stopButton;
	private ImageView artView;
	
	boolean playerReady;
	boolean serviceBound = false;
	/**
	 * binding keeps onStart from binding again while a request is pending; onStop resets both
	 * flags only when serviceBound is true.
	 */
	private boolean binding = false;
	
	/**
	 * True when the playlist comes from the playlist manager; decides whether onStop saves it and
	 * onRestart reloads or re-expands it.
	 */
	private boolean playlistExpandable;
	/**
	 * Set when a configuration change retains the instance, cleared again in onPause.
	 */
	private boolean configChanging;
	
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, the maximum age passed to loadPlaylist in the normal
	 * case.
	 */
	private static final long DAY_MILLISECS = 24 * 60 * 60 * 1000;
	
	/**
	 * Ringtone, notification and alarm entries start off and share starts on; each flag decides
	 * both whether its context menu entry is added and whether choosing it acts.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	/**
	 * One toast is reused, so rapid shuffle or repeat toggles replace its text instead of queueing
	 * several toasts.
	 */
	private Toast toast = null;
	
	// Whether the share action is shown in the options menu
	private boolean showShare = false;

	/**
	 * Refresh action from the options menu, null before the menu is built or when the action is
	 * removed; its action view is swapped for the spinner.
	 */
	private MenuItem refreshItem;
	private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
	/**
	 * Remembers a spinner request made before refreshItem existed, so onCreateOptionsMenu can show
	 * it; saved across recreation.
	 */
	private boolean progressPending;
	boolean currentTimeHidden = false;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh action; set for expandable playlists.
	 */
	private boolean needRefreshAction;
	private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	
	/**
	 * Posts dialog runnables from onPrepareDialog so they run after the current dialog callback
	 * returns.
	 */
	private final Handler handler = new Handler();
	/**
	 * Background fetch for the track-info dialog; kept so onDestroy can cancel it.
	 */
	TrackInfoTask trackInfoTask;
	
    private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";

	private static final String CURRENT_TRACK = "currentTrack";
	
	/**
	 * Item whose info is being fetched; saved across recreation, and a pending item makes onCreate
	 * load the playlist with max age 0 instead of a day.
	 */
	AudioItem trackInfoItem;
	/**
	 * Fetched fields shown by onPrepareDialog; for each one, null or empty hides its heading,
	 * divider line and text.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
	/**
	 * True while the info dialog is up; saved so its contents and scroll position survive
	 * recreation.
	 */
	boolean showingTrackInfo;
	int trackInfoScrollY;
	private View trackInfoView;

	/**
	 * Added to list positions to get playlist indices; it stays 0 in this class, so rows and
	 * playlist indices match.
	 */
	private int listOffset;

    private static final String STATUS_TEXT = "StatusText";
	private static final String LIST_STATE = "listState";
	private static final String LIST_INDEX = "listIndex";
	private static final String LIST_TOP = "listTop";
	
	/**
	 * Last text given to setTrackTitle, kept even when the title view is missing; receivers
	 * compare it with the no-track string.
	 */
	String statusText;
	
	CancelableHandle backgroundTask;
	private Radio29096CacheSyncTask syncTask;
	
	/**
	 * Both connections receive this activity so they can call back into its fields.
	 */
	private ServiceConnection audioConnection = new Radio29096AudioServiceConnection(this);
	private ServiceConnection cacheConnection = new Radio29096CacheServiceConnection(this);
	/**
	 * Repeats ToggleVisibilityRunnable to blink the time while paused; startProgressBlink and
	 * stopProgressBlink drive it.
	 */
	RepeatingTask progressTask = new RepeatingTask(new ToggleVisibilityRunnable(this));
	/**
	 * Posted one second ahead by refreshPlaybackUi while the service is playing.
	 */
	Runnable progressRunnable = new Radio29096ProgressUpdateRunnable(this);
	
    /**
     * Shows the pause button while this playlist is playing,
     * the play button otherwise.
     * @param visible
     */
    void setPlayPauseVisible(boolean visible) {
    	
		// Pause is shown only when the caller asks and this activity's list is the one playing;
		// otherwise play is shown. Example: a true while another list plays still shows play.
		if (visible && !isPlaylistActive()) 
			visible = false;
    	
    	// Each button is looked up once and cached, and a missing view is skipped instead of
    	// throwing.
    	if (playButton == null) {
    		playButton = (ImageButton) findViewById(R.id.play);
    	}
    	if (playButton != null) {
    		playButton.setVisibility(visible ? View.GONE : View.VISIBLE);
    	}
    	
    	if (pauseButton == null) {
    		pauseButton = (ImageButton) findViewById(R.id.pause);
    	}
    	if (pauseButton != null) {
    		pauseButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    	}
    }

	void setTrackTitle(String title) {
		// Stored before the view is touched, so saved state and receiver checks see the text even
		// when no title view is found.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}
	
	/**
	 * Create the "listening to" text for an item:
	 * title (album, artist, year), followed by the item's URI when it is a link.
	 * Only those fields which are present are included.
	 * @return
	 */
	private String describeItem(AudioItem item) {
		// Example: title "Song", album "A", no artist, year "1999" gives "Song (A, 1999)"; with
		// only artist "B" it gives "Song (B)". A shareable URI is then added after a space. The
		// text is always passed through the listening_to format.
		String title;
		
		if (item != null) {
			title = item.getTitle();
			if (title != null && title.length() > 0) {
				final String album = item.getAlbum();
				final String artist = item.getArtist();
				final String year = item.getYear();
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveYear = year != null && year.length() > 0;
				
				if (haveAlbum || haveArtist || haveYear) {
					title += " (";
					if (haveAlbum) {
						title += album;
						if (haveArtist) {
							title += ", " + artist;
						}
						if (haveYear) {
							title += ", " + year;
						}
					} else if (haveArtist) {
						title += artist;
						if (haveYear) {
							title += ", " + year;
						}
					} else if (haveYear) {
						title += year;
					}
					title += ")";
				}
				
				if (item.hasShareableUri()) {
					if (title.length() > 0) {
						title += " ";
					}
					title += item.getUri();
				}

			} else {
				// no title - use the URI, if it is present
				final String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					title = item.getUri();
				} else {
					// An item with neither title nor URI, or a null item, gives an empty title
					// that is still formatted.
					title = "";
				}
			}
		} else {
			title = "";
		}
			
		return getString(R.string.listening_to, title);
	}
	
	/**
	 * Binds the playlist to the list and restores the saved list position.
	 */
	void bindListAdapter(ListView list) {
		if (list != null) {
			// The first call creates the adapter; later calls swap the new playlist into the
			// existing one, so the list keeps the same adapter.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio29096));
			} else {
				final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Restores the first visible row and its pixel offset saved by savePreferences; both
			// default to 0, the top of the list.
			final SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				final int index = preferences.getInt(LIST_INDEX, 0);
				final int top = preferences.getInt(LIST_TOP, 0);
				getListView().setSelectionFromTop(index, top);
			}

		}
	}

	/**
	 * @return true if the given item has been downloaded to the cache
	 */
	boolean isCached(String uri) {
		// Checks whether the cache service's file for the URI exists on disk; false when no cache
		// service is bound or the URI is null or empty.
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getFilePath(uri)).exists();
	}

	/**
	 * Hands the given playlist to the audio service, keeping the service's
	 * current track and state when it is playing a matching list.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		// Does nothing when the service or the new list is null.
		if (audioService != null && newPlaylist != null) {
			final Playlist tracks = audioService.getPlaylist();
			// A service with no playlist takes the new one directly, without copying index or
			// state.
			if (tracks != null) {
				Playlist.prepareComparison();
				// When the service already holds this exact object nothing needs copying;
				// otherwise a service list that does not match the new one is left alone and
				// nothing is handed over.
				if (tracks != playlist) {
					if (!tracks.matches(newPlaylist)) {
						return;
					}
					// Preserve current track
					int currentItemIndex = tracks.getCurrentIndex();
					// The service list's index is trusted only if the item there is the service's
					// current item. Otherwise that item is looked up in the new list, first as an
					// item, then by URI, and -1 is used when the service has no current item.
					// Example: the service is on item X, which sits at index 4 in the new list, so
					// index 4 is used.
					if (currentItemIndex == -1 || 
							!AudioItem.isSameTrack(tracks.getItem(currentItemIndex), audioService.getCurrentItem())) {
						final AudioItem serviceCurrentItem = audioService.getCurrentItem();
						if (serviceCurrentItem != null) {
							currentItemIndex = newPlaylist.indexOf(serviceCurrentItem);
							if (currentItemIndex == -1) {
								// not found so search by URI
								currentItemIndex = newPlaylist.indexOfUri(serviceCurrentItem.getUri());
							}
						} else {
							currentItemIndex = -1;
						}
					}
					// An index that was not found (-1) leaves the new list's current index
					// unchanged.
					if (newPlaylist.isValidIndex(currentItemIndex)) {
						newPlaylist.setCurrentIndex(currentItemIndex);
					}
				}
				// Copying the service's state lets list rows show what the service is doing.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.updatePlaylist();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);
		
		// Override view to replace default controls
		final ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.radio_controls);
			controlsStub.setInflatedId(View.NO_ID);
			final View view = controlsStub.inflate();
			if (view == null) {
				controlsStub.setVisibility(View.GONE);
			}
		}
		
		// Add simple handlers for buttons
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
		
		// Setup navigation list
		if (navigationIndex == -1) {
			navigationIndex = ActionBarHelper.indexOfCurrentActivity(this);
		}
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configureHomeButton(actionBar, false);
			ActionBarHelper.setupNavigationList(actionBar, navigationIndex);
		}
		
		final ListView list = getListView();
		registerForContextMenu(list);
		
		final View frost = findViewById(R.id.background_frosting);
		if (frost != null) {
			frost.setBackgroundColor(0x7f333333);
		}
		
		boolean gettingTrackInfo;
		// Restoring state: a dialog that was shown or a pending item means track info is wanted,
		// and the title is put back before any broadcast arrives.
		if (savedInstanceState != null) {
			// Restore state
			showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
			trackInfoItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO);
			gettingTrackInfo = showingTrackInfo || trackInfoItem != null;
			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
			statusText = savedInstanceState.getString(STATUS_TEXT);
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
			needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
		} else {
			gettingTrackInfo = false;
		}
		
		// While the manager is already loading or expanding, its broadcast will deliver the
		// playlist, so no new request is started.
		if (!Radio29096_PlaylistManager.isLoadingOrExpanding(this)) {
			// Check whether the playlist is expandable
			playlistExpandable = Playlist.isExpandable(this, 
					R.array.Radio29096_track_types, R.array.Radio29096_track_files);
			// Expandable lists are loaded from the saved file; with track info pending, max age 0
			// is passed instead of a day.
			if (playlistExpandable) {
				// Use the refresh button to update the list
				needRefreshAction = true;
				loadPlaylist(gettingTrackInfo ? 0 : DAY_MILLISECS);
			} else {
				// A fixed list is built straight from the resource arrays and bound at once, with
				// no round trip through the manager.
				playlist = new PlaylistBuilder(this)
				.setPath("Radio29096/radio_playlist_254372_137436_29096")
				.setTrackResources(this, 
						R.array.Radio29096_track_files,
						R.array.Radio29096_track_titles,
						R.array.Radio29096_track_descriptions,
						R.array.Radio29096_track_types)
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlaybackOrder(getPlaybackOrder())
				.setRepeatMode(RepeatMode.OFF)
				.setOwnerClassName(getClass().getName())
				.build();
				
				bindListAdapter(list);
			}
		} else {
			// After recreation the saved flags are kept; only a fresh start recomputes them.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, 
						R.array.Radio29096_track_types, R.array.Radio29096_track_files);
				needRefreshAction = playlistExpandable;
			}
			// Brings the spinner back while an expansion started earlier is still running.
			if (Radio29096_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		/*
		 *  Ensure also that we control music volume
		 */
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);
		ActivityTracker.onCreate(this);
	}
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    
        // Adding listOffset turns the row into a playlist index; the menu item ids store the raw
        // row, and onContextItemSelected adds the offset again.
        final int position = info.position + listOffset;
        // A position outside the playlist gets no entries at all.
        if (playlist != null && playlist.isValidIndex(position))  {
        	final AudioItem item = playlist.getItem(position);
        	// The track-info entry is offered only for a real item; a null item gets the generic
        	// header.
        	if (item != null) {
        		menu.setHeaderTitle(item.getTitle());
        		menu.add(MENU_GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
        	} else {
        		menu.setHeaderTitle(R.string.audio_context_menu_title);
        	}
        	if (ringtoneEnabled) {
        		menu.add(MENU_GROUP_SET_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
        	}
        	if (notificationEnabled) {
        		menu.add(MENU_GROUP_SET_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
        	}
        	if (alarmEnabled) {
        		menu.add(MENU_GROUP_SET_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
        	}
        	if (shareEnabled) {
        		menu.add(MENU_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
        	}
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog;
    	
    	switch (id) {
    	case DIALOG_ABOUT:
    		dialog = AboutDialogFactory.createAboutDialog(this);
    		break;
    	// Indeterminate progress shown while onPrepareDialog fetches the info; cancelling it goes
    	// to Radio29096CancelTaskOnCancelListener.
    	case DIALOG_GETTING_INFO:
    		ProgressDialog progress = new ProgressDialog(this);
    		dialog = progress;
    		progress.setMessage(getString(R.string.getting_track_info));
            progress.setIndeterminate(true);
            progress.setOnCancelListener(new Radio29096CancelTaskOnCancelListener(this));
    		break;
    	case DIALOG_TRACK_INFO:
    		// Kept in trackInfoView so onPrepareDialog and onSaveInstanceState can reach its
    		// fields and scroll view.
    		trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
    		dialog = new AlertDialog.Builder(this)
    			.setTitle(R.string.track_info_dialog_title)
    			.setView(trackInfoView)
    			.setPositiveButton(android.R.string.ok, new Radio29096ResetFlagOnClickListener(this))
    			.setOnCancelListener(new Radio29096ResetFlagOnCancelListener(this))
    		    .create();
    		break;
        default: 
        	dialog = super.onCreateDialog(id);
        	break;
    	}
    	
		return dialog;
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = true;
		
		final MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.radio_list_options_menu, menu);

		// showShare is false in this class, so the share item is removed from the menu.
		if (showShare) {
			final MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
				provider.setShareHistoryFileName("share_history.xml");
				provider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		menuInflater.inflate(R.menu.default_options_menu, menu);
		
		// Only show the refresh action for expandable playlists
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		result = super.onCreateOptionsMenu(menu);
		
		return result;
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();

		AudioService service = audioService;
		
		// Cancel any pending track info task
		if (trackInfoTask != null) {
			// cancel(true) may interrupt the running fetch; the field is cleared so no later code
			// uses it.
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;

		audioService = null;
		
		// Drops the art view's drawables so they are not held past the activity's end.
		if (artView != null) {
			artView.setImageDrawable(null);
			artView.setBackgroundDrawable(null);
			artView = null;
		}
	}
	
	@Override
	protected void onListItemClick(ListView list, View v, int position, long id) {
		
		// Adjust the position to allow for items which are not displayed in the list
		final int actualPosition = position + listOffset;
		if (actualPosition >= 0) {
			playTrack(actualPosition);
		}
		
		super.onListItemClick(list, v, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				// Stop is sent whether or not the service plays this list.
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			result = true;
			break;
		case R.id.refresh:
			// Saving the scroll first lets bindListAdapter restore it when the expanded list
			// arrives.
			savePreferences();
			expandPlaylist();
			result = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			result = true;
			break;
		// Shuffle leaves result false, so the item is also passed on to ActionBarHelper and super.
		case R.id.shuffle_mode_on:
			setPlaybackOrder(PlaybackOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaybackOrder(PlaybackOrder.SEQUENTIAL, null);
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
		// Jumps to the current track only when the service has one and plays a matching list;
		// every other case shows the no-current-track toast.
		case R.id.goto_current_track:
			if (playlist != null) {
				final AudioService service = audioService;
				if (service != null && service.hasCurrentTrack() && playlist.matches(service.getPlaylist())) {
					getListView().setSelection(playlist.getCurrentIndex());
					return true;
				}
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			result = true;
			break;
		}
			
		// Items not handled above go to ActionBarHelper first, then to super.
		if (!result) {
			result = ActionBarHelper.handleOptionsItem(this, item);
		}
		if (!result) {
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	protected void onPause() {
		ActivityTracker.pause();
		ActivityTracker.onPause(this);
		super.onPause();
        // List scroll, player state and current index are saved every time the screen leaves the
        // foreground.
        savePreferences();
		configChanging = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
    	super.onPrepareDialog(id, dialog);
    	// Each field toggles its heading, divider line and text together: present fields are shown
    	// with their text, null or empty ones are all set GONE.
    	if (id == DIALOG_TRACK_INFO) {
    		if (showingTrackInfo && trackInfoView != null) {
            	TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
            	if (titleText != null) {
            		// A missing or empty title shows the track_has_no_title string instead of a
            		// blank.
            		if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                		titleText.setText(trackInfoTitle);
            		} else {
            			titleText.setText(getString(R.string.track_has_no_title));
            		}
            	}
            	final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
            	final View artistLine = trackInfoView.findViewById(R.id.artist_line);
            	final TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
            	if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
            		if (artistHeading != null) {
            			artistHeading.setVisibility(View.VISIBLE);
            		}
            		if (artistLine != null) {
            			artistLine.setVisibility(View.VISIBLE);
            		}
            		if (artistText != null) {
        				artistText.setText(trackInfoArtist);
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
            	final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
            	final View albumLine = trackInfoView.findViewById(R.id.album_line);
            	final TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
            	if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
            		if (albumHeading != null) {
            			albumHeading.setVisibility(View.VISIBLE);
            		}
            		if (albumLine != null) {
            			albumLine.setVisibility(View.VISIBLE);
            		}
            		if (albumText != null) {
            			albumText.setText(trackInfoAlbum);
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
            	final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
            	final View yearLine = trackInfoView.findViewById(R.id.year_line);
            	final TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
            	if (trackInfoYear != null && trackInfoYear.length() > 0) {
            		if (yearHeading != null) {
            			yearHeading.setVisibility(View.VISIBLE);
            		}
            		if (yearLine != null) {
            			yearLine.setVisibility(View.VISIBLE);
            		}
            		if (yearText != null) {
            			yearText.setText(trackInfoYear);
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
            	final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
            	final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
            	final TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
            	if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
            		if (shoutcastHeading != null) {
            			shoutcastHeading.setVisibility(View.VISIBLE);
            		}
            		if (shoutcastLine != null) {
            			shoutcastLine.setVisibility(View.VISIBLE);
            		}
            		if (shoutcastText != null) {
            			shoutcastText.setText(trackInfoShoutcast);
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
            	final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
            	final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
            	final TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
            	if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
            		if (descriptionHeading != null) {
            			descriptionHeading.setVisibility(View.VISIBLE);
            		}
            		if (descriptionLine != null) {
            			descriptionLine.setVisibility(View.VISIBLE);
            		}
            		if (descriptionText != null) {
            			descriptionText.setText(trackInfoDescription);
            			descriptionText.setVisibility(View.VISIBLE);
            			final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
            			if (scrollView != null) {
            				// Posted to the scroll view's queue so it runs after this pass has set
            				// every field.
            				scrollView.post(new Radio29096ScrollToBottomRunnable(this, scrollView));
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
    	} else if (id == DIALOG_GETTING_INFO) {
    		// Starts the fetch for the pending item: live streams use PodcastLoadTask on the URI,
    		// assets open a file descriptor for AssetLoadTask, and other items use
    		// RemoteTrackInfoTask; each task is stored in trackInfoTask so it can be cancelled.
    		final AudioItem item = trackInfoItem;
    		if (item != null) {
    			if (item.getStreamType().isLiveStream()) {
    				trackInfoItem = item;
        			final Radio29096MetadataCallback callback = new Radio29096MetadataCallback(this, item);
        			final PodcastLoadTask task = new PodcastLoadTask(callback);
        			trackInfoTask = task;
        			task.execute(item.getUri());
    			} else {
	    			trackInfoItem = item;
	    			final Radio29096TrackInfoCallback callback = new Radio29096TrackInfoCallback(this, item);
		    		if (item.isAsset()) {
		    			final AssetLoadTask task = new AssetLoadTask(callback);
		    			trackInfoTask = task;
		    			try {
		    				String primaryName = item.getUri();
		    				String secondaryName;
		    				// The asset path is folder/uri when the playlist has a non-empty
		    				// folder; for example folder "audio" and URI "a.mp3" give
		    				// "audio/a.mp3".
		    				final String audioFolder = playlist != null ? playlist.getFolder() : null;
		    				if (audioFolder != null && !"".equals(audioFolder)) {
		    					secondaryName = audioFolder + "/" + primaryName;
		    				} else {
		    					secondaryName = primaryName;
		    				}
		    				// openFd throws IOException for a missing asset; the catch clears the
		    				// task and item and posts ShowTrackDialogRunnable instead.
		    				AssetFileDescriptor fileDescription = getAssets().openFd(secondaryName);
							task.execute(fileDescription);
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new ShowTrackDialogRunnable(this, item));
							}
						}
		    		} else {
		    			final RemoteTrackInfoTask task = new RemoteTrackInfoTask(callback);
		    			trackInfoTask = task;
		    			task.execute(item.getUri());
		    		}
    			}
    		} else {
    			// With no pending item, the error runnable is posted instead of starting a fetch.
    			if (handler != null) {
    				handler.post(new Radio29096ShowTrackInfoErrorRunnable(this));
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
		
		// Only manager-driven playlists refresh here: EXPANDED re-expands, SAVED reloads the file
		// with a one-day max age, and other statuses do nothing.
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			
			final PlaylistStatus status = Radio29096_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(DAY_MILLISECS);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable(LIST_STATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Scroll state is applied once after recreation and dropped, so later resumes do not jump
		// back.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onResume(this);
	}

	@Override
    public Object onRetainNonConfigurationInstance() {
    	configChanging = true;
    	return super.onRetainNonConfigurationInstance();
    }

	@Override
	public void onClick(View view) {
		if (view != null) {
			final int id = view.getId();
			if (id == R.id.play) {
				// Play first hands this activity's list to the service, so the service plays it
				// from the list's current index (0 when there is no list).
				AudioService service = audioService;
				if (service != null) {
					service.setPlaylist(playlist);
					service.updatePlaylist();
					Intent intent = new Intent(service.getPlayAction(), null, this, service.getClass());
		            intent.putExtra("com.mivorio.dev137436.app254372.extra.TRACK_INDEX", 
		            		playlist != null ? playlist.getCurrentIndex() : 0);
		            intent.putExtra("com.mivorio.dev137436.app254372.extra.PLAYER_TYPE", 3);
		            startService(intent);
				}
			} else if (id == R.id.pause) {
				AudioService service = audioService;
				if (service != null) {
					Intent intent = new Intent(service.getPauseAction(), null, this, service.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				AudioService service = audioService;
				if (service != null) {
					Intent intent = new Intent(service.getStopAction(), null, this, service.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// While the service plays this list, prev and next go to the service; otherwise
				// only the list's current index moves and the rows are redrawn.
				if (isPlaylistActive()) {
	            	Intent intent = new Intent(audioService.getRewindAction(), null, this, audioService.getClass());
	            	startService(intent);
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlaylistActive()) {
		            Intent intent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
		            startService(intent);
				} else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceMode.MANUAL);
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Toggles between sequential and shuffle and shows the new state in a toast.
				if (getPlaybackOrder() == PlaybackOrder.SEQUENTIAL) {
					setPlaybackOrder(PlaybackOrder.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaybackOrder(PlaybackOrder.SEQUENTIAL, "Shuffle is off.");
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; a null playlist counts
				// as OFF and moves to ONE_TRACK.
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

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result;
		
		final int itemId = item.getItemId();
		// An id of -1 goes straight to super; any other id is a row position, made a playlist
		// index by adding listOffset.
		if (itemId != -1) {
	        final int position = listOffset + itemId;
	        
			switch (item.getGroupId()) {
			case MENU_GROUP_SET_RINGTONE:
				if (ringtoneEnabled) {
					setRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case MENU_GROUP_SET_NOTIFICATION:
				if (notificationEnabled) {
					setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case MENU_GROUP_SET_ALARM:
				if (alarmEnabled) {
					setRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case MENU_GROUP_SHARE:
				if (shareEnabled) {
					Intent intent = null;
					
					if (playlist != null) {
						final AudioItem selectedItem = playlist.getItem(position);
						if (selectedItem != null) {
							// Describe the item selected from the context menu
							String shareMessage = describeItem(selectedItem);
							// An empty description falls back to the navigation title formatted
							// with listening_to.
							if (shareMessage.length() == 0) {
								shareMessage = getString(R.string.listening_to, ActionBarHelper.titleAt(this, navigationIndex));
							}

							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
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
			case MENU_GROUP_TRACK_INFO:
				if (playlist != null) {
					final AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null) {
						selectedItem.getStreamType().isLiveStream();
						trackInfoItem = selectedItem;
						showDialog(DIALOG_GETTING_INFO);
					}
				}
				break;
			case MENU_GROUP_CACHE:
				if (playlist != null) {
					final AudioItem item2 = playlist.getItem(position);
					// CACHE and DOWNLOAD both skip live streams and items that are not cacheable;
					// when no cache service is bound they send an intent instead, with AUTOPLAY
					// true for CACHE and false for DOWNLOAD.
					if (item2 != null && item2.isCacheable() && !item2.getStreamType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(item2.getUri(), false, true);
						} else {
							final Intent intent = new Intent("com.mivorio.dev137436.app254372.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
							intent.putExtra("com.mivorio.dev137436.app254372.extra.FROM_URI", item2.getUri());
							intent.putExtra("com.mivorio.dev137436.app254372.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case MENU_GROUP_DOWNLOAD:
				if (playlist != null) {
					final AudioItem item2 = playlist.getItem(position);
					if (item2 != null && item2.isCacheable() && !item2.getStreamType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(item2.getUri(), false, false);
						} else {
							final Intent intent = new Intent("com.mivorio.dev137436.app254372.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
							intent.putExtra("com.mivorio.dev137436.app254372.extra.FROM_URI", item2.getUri());
							intent.putExtra("com.mivorio.dev137436.app254372.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case MENU_GROUP_CANCEL_DOWNLOAD:
				// Cancelling a download needs a bound cache service; without one, nothing happens.
				if (playlist != null && cacheService != null) {
					final AudioItem item2 = playlist.getItem(position);
					if (item2 != null) {
						cacheService.cancelDownload(item2.getUri());
					}
				}
				break;
			case MENU_GROUP_PLAY:
				playTrack(position);
				break;
			case MENU_GROUP_PLAY_PAUSE:
				playTrack(position);
				break;
			case MENU_GROUP_PAUSE:
				// Pause and stop act only on the row that is the current track of the list the
				// service plays, and turn auto-resume off first.
				if (audioService != null && playlist != null
						&& playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
					audioService.updatePlaylist();
					audioService.setAutoResume(false);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;
			case MENU_GROUP_STOP:
				if (audioService != null && playlist != null
						&& playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
					audioService.updatePlaylist();
					audioService.setAutoResume(false);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			case MENU_GROUP_RESTART:
				if (audioService != null && playlist != null) {
					boolean reset;
					// For the row that is playing, the player is released and its saved progress
					// reset to 0; for other rows only the saved progress is reset, which needs the
					// cache service. The rows are redrawn only if something was reset.
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						audioService.releasePlayer();
						if (cacheService != null) {
							cacheService.setItemProgress(playlist.getUriAt(position), 0);
						}
						reset = true;
					} else if (cacheService != null) {
						cacheService.setItemProgress(playlist.getUriAt(position), 0);
						reset = true;
					} else {
						reset = false;
					}
					
					if (reset) {
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case MENU_GROUP_DELETE:
				if (playlist != null) {
					final AudioItem item2 = playlist.getItem(position);
					if (item2 != null) {
						if (cacheService != null) {
							cacheService.deleteItem(item2.getUri());
						} else {
							final Intent intent = new Intent("com.mivorio.dev137436.app254372.AudioCache.action.DELETE", null, this, AudioCacheService.class);
							intent.putExtra("com.mivorio.dev137436.app254372.extra.FROM_URI", item2.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				// An unknown group returns super's result directly instead of reporting the item
				// as handled.
				return super.onContextItemSelected(item);
			}
			result = true;
		} else {
			result = super.onContextItemSelected(item);
		}
		
		return result;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		ActivityTracker.onStart(this);
		
		ActionBarHelper.selectNavigationItem(getSupportActionBar(), navigationIndex);
		
		// The playback mode is read again on every start, so preference changes made elsewhere
		// take effect.
		playbackMode = PodcastPreferences.getPlaybackMode(this);

		// Both services are bound together once per visible period; binding marks the request as
		// pending until a connection arrives.
		if (!serviceBound && !binding) {
			binding = true;
			Intent playIntent = new Intent("com.mivorio.dev137436.app254372.audio.action.START", null, this, AudioService.class);
            playIntent.putExtra("com.mivorio.dev137436.app254372.extra.PLAYER_TYPE", 3);
			bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Each receiver is registered only when its field is null, and onStop unregisters and
		// nulls it, so registrations stay paired.
		if (audioServiceReceiver == null) {
			final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev137436.app254372.broadcast.STATE_CHANGED");
	        intentFilter.addAction("com.mivorio.dev137436.app254372.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        intentFilter.addAction("com.mivorio.dev137436.app254372.broadcast.POSITION_CHANGED");
	        intentFilter.addAction("com.mivorio.dev137436.app254372.broadcast.TRACK_CHANGED");
	        intentFilter.addAction("com.mivorio.dev137436.app254372.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        audioServiceReceiver = new Radio29096$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
		if (ringtoneReceiver == null) {
			final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev137436.app254372.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev137436.app254372.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio29096$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intentFilter);
			}
		}
		if (playlistManagerReceiver == null) {
			final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev137436.app254372.Radio29096.PlaylistManager.broadcast.PLAYLIST_LOADED");
		    intentFilter.addAction("com.mivorio.dev137436.app254372.Radio29096.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		    intentFilter.addAction("com.mivorio.dev137436.app254372.Radio29096.PlaylistManager.broadcast.PLAYLIST_SAVED");
		    intentFilter.addAction("com.mivorio.dev137436.app254372.Radio29096.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev137436.app254372.Radio29096.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        playlistManagerReceiver = new Radio29096$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}
		
		// Updates the controls if the service is already bound; without a service this call does
		// nothing.
		refreshPlaybackUi();
	}

	/**
	 * @return true if the audio service is playing this activity's playlist
	 */
	final boolean isPlaylistActive() {
		// Identity alone is not used; the service's list only has to match this one.
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	final PlaybackOrder getPlaybackOrder() {
		PlaybackOrder playbackOrder = null;
		if (playbackOrder == null) {
			// The order comes from this list first, then from the service, and is SEQUENTIAL when
			// neither exists.
			if (playlist != null) {
				playbackOrder = playlist.getPlaybackOrder();
			} else {
				final AudioService service = audioService;
				if (service != null) {
					playbackOrder = service.getPlaybackOrder();
				} else {
					playbackOrder = PlaybackOrder.SEQUENTIAL;
				}
			}
		}
		return playbackOrder;
	}

	/**
	 * Refresh UI when track starts playing or changes to a new track
	 */
	final void refreshPlaybackUi() {
		final AudioService service = audioService;
		if (service != null) {
			// Nothing changes unless the service is playing this activity's list.
			if (isPlaylistActive()) {
				if (service.hasCurrentTrack()) {
					// The title is taken from the service only while no title view is cached;
					// playTrack clears the cache to force this.
					if (trackTitleView == null) {
						setTrackTitle(service.getNowPlayingText());
					}
					final int pos = service.getPosition();
					// A position of -1 means unknown and shows 0:00.
					if (pos != -1) {
						setCurrentTime(TimeFormatter.format(pos));
					} else {
						setCurrentTime("0:00");
					}
					if (service.isPlaying()) {
						if (currentTimeView != null) {
							// Progress updates begin one second later and only while the service
							// is actually playing.
							currentTimeView.postDelayed(progressRunnable, 1000L);
						}
					}
				} else {
					setCurrentTime("0:00");
				}
				// Set play/pause button to match playback state
				setPlayPauseVisible(service.isPlaying());
			}
		}
	}
	
	void setCurrentTime(String duration) {
		
		// The view is looked up once and cached; when it is missing the text is dropped.
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(duration);
		}
	}

	/**
	 * Reset the seek bar and the current time.
	 */
	void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * Stop blinking the current time and leave it visible.
	 */
	void stopProgressBlink() {
		// Needs a cached time view; the blink may have left the view hidden, so it is made visible
		// after stopping.
		if (progressTask != null && currentTimeView != null) {
			progressTask.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Start blinking the current time, e.g. while paused.
	 */
	void startProgressBlink() {
		if (progressTask != null) {
			progressTask.start();
		}
	}
	
	private void savePreferences() {
		// Stores the first visible row and its pixel offset; for example row 12 scrolled 30 px up
		// saves 12 and -30, which bindListAdapter restores with setSelectionFromTop.
		final int listIndex = getListView().getFirstVisiblePosition();
		final View listTopView = getListView().getChildAt(0);
		final int listTop = listTopView == null ? 0 : listTopView.getTop();
		
		final SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor edit = preferences.edit();
			if (edit != null) {
				edit.putInt(LIST_INDEX, listIndex);
				edit.putInt(LIST_TOP, listTop);
				
				// Player state name and current index are saved only when a playlist exists;
				// commit writes them synchronously.
				if (playlist != null) {
					edit.putString("playerState", playlist.getPlayerState().name());
					edit.putInt(CURRENT_TRACK, playlist.getCurrentIndex());
				}
				
				edit.commit();
			}
		}
	}
	
	/**
	 * Ask the playlist manager to load the saved playlist file
	 */
	private void loadPlaylist(long maxAgeMillisecs) {
		// The answer is expected as the LOADED or NOT_LOADED broadcasts that the playlist manager
		// receiver handles.
		final Intent intent = new Intent("com.mivorio.dev137436.app254372.Radio29096.PlaylistManager.action.LOAD", null, this, Radio29096_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
		intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
		startService(intent);
	}

	final void expandPlaylist() {
		/*
		 * Ask the playlist manager to expand the playlist
		 * and save it afterwards
		 */
		final Intent intent = new Intent("com.mivorio.dev137436.app254372.Radio29096.PlaylistManager.action.EXPAND", null, this, Radio29096_PlaylistManager.class);
		// Builds the list without track resources and passes the resource array ids separately;
		// SAVE_AFTER_EXPANDING asks for the result to be written to PLAYLIST_FILE.
		final Playlist list = new PlaylistBuilder(this)
		.setPath("Radio29096/radio_playlist_254372_137436_29096")
		.setExpandMode(ExpandMode.AUTOMATIC)
		.setPlaybackOrder(getPlaybackOrder())
		.setRepeatMode(RepeatMode.OFF)
		.setOwnerClassName(getClass().getName())
		.build();
		if (list != null) {
			intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST", list);
			intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio29096_track_files);
			intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio29096_track_titles);
			intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio29096_track_descriptions);
			intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio29096_track_types);
			intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
			intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	
			startService(intent);
			// The spinner stays until the playlist manager receiver hides it on EXPANDED or
			// ERROR_EXPANDING.
			showRefreshProgress();
		} else {
			// When no list could be built, the current playlist is bound again so the screen still
			// shows something.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			bindListAdapter(getListView());
		}
	}

	final void savePlaylist() {
		// Sends the current playlist for the manager to write to PLAYLIST_FILE.
		final Intent intent = new Intent("com.mivorio.dev137436.app254372.Radio29096.PlaylistManager.action.SAVE", null, this, Radio29096_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
		intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST", playlist);
		startService(intent);
	}

	private Intent createShareIntent() {
		String message = "";
		
		// check if the service has a track
		if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				message = getString(R.string.listening_to, title);
			}
			final AudioItem item = audioService.getCurrentItem();
			if (item != null && item.hasShareableUri()) {
				if (message.length() > 0) {
					message += " ";
				}
				message += item.getUri();
			}
		// otherwise describe the playlist's current item
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem item = playlist.getCurrentItem();
			message = describeItem(item);
		}
			
		/*
		 * If there is no text,
		 * use the navigation title instead
		 */
		if (message.length() == 0) {
			message = getString(R.string.listening_to, ActionBarHelper.titleAt(this, navigationIndex));
		}

		// Send the text to other apps
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, message);

		return intent;
	}
	
	/**
	 * Show the progress indicator on the refresh action, or remember
	 * to show it once the action is available.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	// A new track-info dialog starts at the top.
	void prepareTrackInfo() {
		trackInfoScrollY = 0;
	}

	// The track-info request is over: no item is pending any more.
	void resetTrackInfo() {
		trackInfoItem = null;
	}

	final void hideRefreshProgress() {
		// Clearing the pending flag as well keeps a later onCreateOptionsMenu from showing an old
		// spinner.
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * Start playback of the track at the given position
	 * @param position
	 */
	private void playTrack(final int position) {
		
		if (playlist != null) {
			// The index is set before the service takes the list, so playback starts at this row.
			playlist.setCurrentIndex(position);
		}
		
    	AudioItem item = (AudioItem) getListAdapter().getItem(position);
    	if (item != null) {
			AudioService service = audioService;
			if (service != null) {
				service.setPlaylist(playlist);
				service.updatePlaylist();
	            service.setAutoResume(false);
	            
				final Intent intent = new Intent(service.getPlayAction(), null, this, service.getClass());
	            intent.putExtra("com.mivorio.dev137436.app254372.extra.TRACK_INDEX", position);
				startService(intent);
	            
            	// Dropping the cached title view makes refreshPlaybackUi take the new track's
            	// now-playing text.
            	trackTitleView = null;
            	
            	// When not yet bound, binding is requested with the play intent and
            	// refreshPlaybackUi is not called here; when bound, the controls refresh at once.
            	if (!serviceBound) {
            		binding = true;
            		bindService(intent, audioConnection, 
            				Context.BIND_AUTO_CREATE);
            	} else {
            		refreshPlaybackUi();
            	}
			}
    	}
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// Save an expandable playlist unless the manager is already saving or expanding it
		if (playlistExpandable && !Radio29096_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		
		if (syncTask != null) {
			syncTask.cancel(true);
			syncTask = null;
		}
		// Services and receivers are released here to pair with onStart, and views cached during
		// this visible period are dropped.
		if (serviceBound) {
			unbindService(audioConnection);
			unbindService(cacheConnection);
			serviceBound = false;
			binding = false;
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
		hideRefreshProgress();
		ActivityTracker.stop();
	}

	@Override
	protected void onUserLeaveHint() {
		final AudioService service = audioService;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		
        /*
         * Save state of the list to allow it to be restored after configuration changes
         */
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable(LIST_STATE, listState);

		// The pending item is saved only when present; onCreate reads its absence as null.
		if (trackInfoItem != null) {
			savedInstanceState.putParcelable(GETTING_TRACK_INFO, trackInfoItem);
		}

		savedInstanceState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
		
		// The scroll offset is read from the live dialog, and only while it is shown.
		if (showingTrackInfo && trackInfoView != null) {
			final View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}
		savedInstanceState.putString(TRACK_INFO_TITLE, trackInfoTitle);
		savedInstanceState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
		savedInstanceState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
		savedInstanceState.putString(TRACK_INFO_YEAR, trackInfoYear);
		savedInstanceState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		savedInstanceState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
		savedInstanceState.putBoolean(START_PROGRESS_WHEN_ACTION_READY, progressPending);
		savedInstanceState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
		savedInstanceState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);

		savedInstanceState.putString(STATUS_TEXT, statusText);
	}
	
	private String typeName(int ringtoneType) {
		String typeName;
		
		// Only the three RingtoneManager types are valid; any other value throws
		// IllegalArgumentException.
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		
		return typeName;
	}

	private void setRingtone(int position, int ringtoneType) {
		
		// Ringtones need external storage
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeName(ringtoneType)), Toast.LENGTH_LONG).show();
        } else {
			if (playlist != null) {
				// A position outside the playlist gives null and leads to the could-not-get-item
				// toast.
				AudioItem playlistItem = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
				if (playlistItem != null) {
					if (playlistItem.getStreamType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else {
						// Devices without phone hardware can't use a ringtone
						TelephonyManager systemService = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						// A null TelephonyManager counts as having phone hardware.
						boolean noPhoneHardware = systemService != null && systemService.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE;
						// Only plain ringtones need phone hardware; notification and alarm sounds
						// still go to the service.
						if (noPhoneHardware && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							// SetRingtoneService gets the item, the playlist folder and the
							// requested type.
							final Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev137436.app254372.SetRingtoneService.AUDIO_ITEM", playlistItem);
			        		intent.putExtra("com.mivorio.dev137436.app254372.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
			        		intent.putExtra("com.mivorio.dev137436.app254372.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
			                startService(intent);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
        }
	}

	private void setPlaybackOrder(PlaybackOrder playbackOrder, String toastText) {
		// Applied to this list and also to the service's list, which may be a separate object,
		// then stored under PLAYLIST_MODE in the AudioActivity preferences.
		if (playlist != null) {
			playlist.setPlaybackOrder(playbackOrder);
		}
		final AudioService service = audioService;
		final Playlist playlist2 = service != null ? service.getPlaylist() : null;
		if (playlist2 != null) {
			playlist2.setPlaybackOrder(playbackOrder);
		}
		
		final SharedPreferences preferences = getSharedPreferences("com.mivorio.dev137436.app254372.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			final SharedPreferences.Editor preferencesEdit = preferences.edit();
			if (preferencesEdit != null) {
				preferencesEdit.putString("PLAYLIST_MODE", playbackOrder.name());
				preferencesEdit.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	private void setRepeatMode(RepeatMode repeatMode, String toastText) {
		// Set on the service and on this list, then stored under REPEAT_MODE in the same
		// preferences as the playback order.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		final SharedPreferences preferences = getSharedPreferences("com.mivorio.dev137436.app254372.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
	        final SharedPreferences.Editor preferencesEditor = preferences.edit();
	        if (preferencesEditor != null) {
	        	preferencesEditor.putString("REPEAT_MODE", repeatMode.name());
	        	preferencesEditor.commit();
	        }
		}
		
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}
	
	private void showToast(String text) {
        if (text != null && text.length() > 0) {
			// Created once with empty text and then reused, so each call replaces the text that is
			// showing.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
	    		toast.show();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
    	ActivityTracker.onBackPressed(this);
    	super.onBackPressed();
	}
}
