/*
 * Shows a radio playlist in a list and drives playback by sending intents to AudioService, while
 * also binding to it to read state and hand it the playlist. Expandable playlists come from
 * Radio29092_PlaylistManager, which reports back through broadcasts that PlaylistManagerReceiver
 * turns into a new playlist for the list adapter and the service. Other playlists are built
 * directly from the track resource arrays. onStart binds AudioService and AudioCacheService and
 * registers the three receivers, and onStop undoes all of it, so every service and receiver call
 * here assumes the activity is between those two callbacks. Track-info fields, list scroll, status
 * text and refresh flags survive recreation through the saved-instance Bundle.
 */
package com.mivorio.dev137436.app254372;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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

/**
 * List activity for one radio station: the rows come from the playlist field through a
 * PlaylistAdapter, and the play, pause, stop, prev, next, shuffle and repeat controls all arrive
 * in onClick.
 */
public class Radio29092
  extends SherlockListActivity
  implements View.OnClickListener
{
    /**
     * Index of this activity in the action bar navigation list, or -1 until onCreate looks it up.
     * It selects the spinner item in onStart and supplies the fallback title for share text.
     */
    int selectedIndex = -1;
    /**
     * Looked up lazily by resetProgress. onStop sets it to null, so the next lookup finds the view
     * again.
     */
    SeekBar seekBar;
    /**
     * Found lazily by setCurrentTime. It also hosts the one-second progressRunnable posts, so no
     * progress is scheduled until some time text has been set.
     */
    TextView currentTimeView;

    // Music player interface
    AudioService audioService;
    Cancelable taskHolder;
    /**
     * The task currently fetching track info for dialog 3. onDestroy cancels it, and it is cleared
     * when an asset cannot be opened.
     */
    Cancelable loadTask;
    boolean cacheServiceBound;
    boolean currentTimeHidden;
    /**
     * When this is null, downloads and deletes fall back to starting AudioCacheService with an
     * intent, a cancel request is dropped, and isCached returns false.
     */
    AudioCacheService audioCacheService;
    /**
     * Reloaded from PodcastPreferences on every onStart.
     */
    private PlaybackMode playerType = PlaybackMode.STREAM;

    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is set for expandable
     * playlists and saved in the Bundle, so a recreated activity keeps the item even while the
     * manager is still busy.
     */
    private boolean needRefreshAction;
    /**
     * Set from Playlist.isExpandable on the track resources. It picks between loading through the
     * playlist manager and building from resources, and it gates the reload in onRestart and the
     * save in onStop.
     */
    private boolean playlistExpandable;
    /**
     * While true, onPrepareDialog fills the track info dialog and onSaveInstanceState also stores
     * its scroll offset.
     */
    boolean showingTrackInfo;
    /**
     * The item whose info dialog 3 is loading. It is stored under "GettingTrackInfo" so a
     * recreated activity knows a lookup was in progress.
     */
    AudioItem trackInfoItem;
    private boolean shareEnabled = true;

    /**
     * These four flags gate the ringtone, notification, alarm and share context entries, and the
     * share action provider. onContextItemSelected checks the same flags again before acting.
     */
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean ringtoneEnabled = false;
    private boolean shareActionEnabled = false;

    // Handler to run code on the UI thread
    private final Handler handler = new Handler();

    /**
     * Started when playback pauses and stopped by hideToastNotice, which also makes the
     * current-time view visible again.
     */
    RepeatingTask ticker = new RepeatingTask(new Radio29092BlinkRunnable(this));
    /**
     * Posted on currentTimeView one second at a time by updateProgress while the service reports
     * it is playing.
     */
    Runnable progressRunnable = new Radio29092ProgressRunnable(this);

    // Other activity state
    private int listOffset;
    /**
     * Created once with empty text and reused, so a new message replaces the one on screen instead
     * of queueing behind it.
     */
    private Toast toast = null;

    // Main UI
    private ImageView albumArtView;
    /**
     * Found lazily by setTrackTitle. playTrack and onStop set it to null, and updateProgress only
     * copies the service's now-playing text into the title while this is null, which forces a
     * title refresh after those calls.
     */
    private TextView trackTitleView;
    /**
     * The play, pause and stop buttons are each looked up once and reused. updatePlayPauseButtons
     * looks them up again if they are still null.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * The last text passed to setTrackTitle. It is saved in the Bundle and compared with the
     * no_track string when the player stops, to decide whether the title is blanked.
     */
    String statusText;
    /**
     * List scroll state captured in onSaveInstanceState or read back in onRestoreInstanceState.
     * onResume applies it once and then clears it.
     */
    private Parcelable listState;

    /**
     * Each receiver is created and registered in onStart and unregistered and set to null in
     * onStop, so null means not registered.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * bindRequested stops onStart from issuing a second pair of bindService calls while a bind is
     * outstanding. onStop resets both flags only when serviceBound is set.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * The playlist behind the list rows. The playlist manager's broadcasts replace it wholesale,
     * so code holding an old reference may see a different object afterwards.
     */
    Playlist playlist;

    boolean setupCancelled = false;
    private boolean refreshPending;

    // Track info stuff
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Service connections used by bindService in onStart and playTrack and released by
     * unbindService in onStop.
     */
    private ServiceConnection audioConnection = new Radio29092AudioServiceConnection(this);
    private ServiceConnection cacheConnection = new Radio29092CacheServiceConnection(this);

    /**
     * True when refresh progress was requested before the refresh menu item existed.
     * onCreateOptionsMenu shows the progress once the item is created, and the flag is saved under
     * "StartProgressWhenActionReady".
     */
    private boolean refreshInProgress;

    /**
     * Null until the options menu is built, and also when the refresh item is removed. The
     * progress helpers skip the view change in that case.
     */
    private MenuItem refreshMenuItem;
    /**
     * Cancelled and cleared in onStop.
     */
    private Radio29092CacheSyncTask expandTask;
    /**
     * Inflated in onCreateDialog for dialog 2 and kept so onPrepareDialog can fill its fields and
     * onSaveInstanceState can read its scroll offset.
     */
    private View trackInfoView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // Inflate the radio controls into their placeholder
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);

        // The stub exists only until it is inflated, so after inflation this lookup returns null
        // and the controls are not added twice.
        if (viewStub != null)
        {
            viewStub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated controls keep the ids from their own layout, which
            // the button lookups below depend on.
            viewStub.setInflatedId(-1);
            View controlsView = viewStub.inflate();

            // If inflation yields no view, the placeholder is hidden so it takes no space.
            if (controlsView == null)
            {
                viewStub.setVisibility(View.GONE);
            }
        }

        // Connect to the UI
        if (playButton == null)
        {
            // The controls must be inflated before these lookups. Each button gets this activity
            // as its click listener, and onClick dispatches on the view id.
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }

        if (stopButton == null)
        {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }

        if (stopButton != null)
        {
            stopButton.setOnClickListener(this);
        }

		// The navigation index is looked up only while it still holds its initial -1.
		if (selectedIndex == -1)
        {
            // Look up this activity's navigation index
            selectedIndex = ActionBarHelper.indexOfCurrentActivity(this);
		}

        ActionBar ab = getSupportActionBar();
        if (ab != null)
        {
            // Set up navigation for app
            ActionBarHelper.configureHomeButton(ab, false);
            // Show the spinner
            ActionBarHelper.setupNavigationList(ab, selectedIndex);
        }

        ListView listView = getListView();
        // Registering the list makes a long press on a row call onCreateContextMenu.
        registerForContextMenu(listView);

        // Set the background frosting color
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null)
        {
            // The value is an ARGB int with alpha 0x7F, so the frosting is drawn partly
            // transparent over the background.
            frosting.setBackgroundColor(0x7F333333);
        }

        // True when the restored state was showing track info or was still loading it. In that
        // case the saved playlist is loaded with no age limit rather than the one-day limit.
        boolean trackInfoPending;
        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            trackInfoPending = trackInfoItem != null || showingTrackInfo;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // Restores the title text on recreation, before any service data arrives.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
            {
                setTrackTitle(statusText);
            }

            // The refresh menu item does not exist yet, so the saved progress flag is kept until
            // onCreateOptionsMenu can show it.
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else
        {
            trackInfoPending = false;
        }

        // Check if the playlist manager is busy
        if (!Radio29092_PlaylistManager.isLoading(this))
        {
            playlistExpandable = Playlist.isExpandable(this,
                R.array.Radio29092_track_types,
                R.array.Radio29092_track_files);

            if (playlistExpandable)
            {
                needRefreshAction = true;
                // Load the saved playlist (maximum age of one day unless track info is being restored)
                loadPlaylist(!showingTrackInfo && !trackInfoPending ? 24 * 60 * 60 * 1000L : 0L);
            }
            else
            {
                // A non-expandable playlist is built from the resource arrays and shown at once,
                // with sequential or stored order and repeat off.
                playlist = new PlaylistBuilder(this)
                        .setPath("Radio29092/radio_playlist_254372_137436_29092")
                        .setTrackResources(this, R.array.Radio29092_track_files, R.array.Radio29092_track_titles, R.array.Radio29092_track_descriptions, R.array.Radio29092_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC)
                        .setPlaybackOrder(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwnerClassName(getClass().getName())
                        .build();

                updateListAdapter(listView);
            }
        }
        else
        {
            // On a fresh start the flags are computed here. After recreation they were already
            // restored from the Bundle.
            if (savedInstanceState == null)
            {
                // Save this so we know we need to enable refresh
                playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio29092_track_types,
                    R.array.Radio29092_track_files);
                needRefreshAction = playlistExpandable;
            }

            // Check if the playlist is being expanded: if so, show the refresh progress
            if (Radio29092_PlaylistManager.isExpanding(this))
            {
                // The menu usually does not exist yet in onCreate, so this mostly just sets
                // refreshInProgress for onCreateOptionsMenu to act on.
                showRefreshProgress();
            }
        }

        // Makes the hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);
        ActivityTracker.onCreate(this);
	}

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Add listOffset back to get the right item
        int itemIndex = info.position + listOffset;
        if (playlist != null)
        {
            // For an index outside the playlist nothing is added, so no menu entries are offered.
            if (playlist.isValidIndex(itemIndex))
            {
                AudioItem item = playlist.getItem(itemIndex);
                // Set the header to track title
                if (item != null)
                {
                    String title = item.getTitle();
                    menu.setHeaderTitle(title);
                    // The group id selects the action in onContextItemSelected: 6 is track info, 1
                    // ringtone, 2 notification sound, 3 alarm sound and 4 share.
                    menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
                }
                else
                {
                    // With no item at that index, only a generic header is set and the track info
                    // entry is left out.
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }

                if (ringtoneEnabled)
                {
                    menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
                }
                if (notificationEnabled)
                {
                    menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
                }
                if (alarmEnabled)
                {
                    menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (shareEnabled)
                {
                    menu.add(4, info.position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean rc = true;
        int itemId = item.getItemId();
        // An id of -1 carries no row position, so the selection goes to the superclass unchanged.
        if (itemId != -1)
        {
            // Converts the stored list position back to a playlist index, the reverse of
            // onCreateContextMenu.
            itemId += listOffset;
            switch (item.getGroupId())
            {
            // Group 11 downloads and autoplays. Items that are not cacheable or are live streams
            // are skipped without any message.
            case 11:
                // Download this item and play it
                if (playlist != null)
                {
                    AudioItem t = playlist.getItem(itemId);
                    if (t != null)
                    {
                        if (t.isCacheable() && !t.getStreamType().isLiveStream())
                        {
                            if (audioCacheService != null)
                            {
                                // The last argument is true here and false in group 12, the same
                                // as the AUTOPLAY extra used when the service is not bound.
                                audioCacheService.download(t.getUri(), false, true);
                            }
                            else
                            {
                                // Without a binding, the request goes to AudioCacheService as a
                                // DOWNLOAD intent carrying the URI and the autoplay choice.
                                Intent i = new Intent("com.mivorio.dev137436.app254372.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                                i.putExtra("com.mivorio.dev137436.app254372.extra.FROM_URI", t.getUri());
                                i.putExtra("com.mivorio.dev137436.app254372.extra.AUTOPLAY", true);

                                startService(i);
                            }
                        }
                    }
                }
                break;

            // Group 12 works like group 11 but only downloads, without autoplay.
            case 12:
                // Download this item
                if (playlist != null)
                {
                    AudioItem t = playlist.getItem(itemId);
                    if (t != null)
                    {
                        if (t.isCacheable() && !t.getStreamType().isLiveStream())
                        {
                            if (audioCacheService != null)
                            {
                                audioCacheService.download(t.getUri(), false, false);
                            }
                            else
                            {
                                Intent i = new Intent("com.mivorio.dev137436.app254372.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                                i.putExtra("com.mivorio.dev137436.app254372.extra.FROM_URI", t.getUri());
                                i.putExtra("com.mivorio.dev137436.app254372.extra.AUTOPLAY", false);

                                startService(i);
                            }
                        }
                    }
                }
                break;

            case 13: // Cancel the download
                if (playlist != null)
                {
                    // Cancelling a download needs the bound cache service; with no binding the
                    // request is dropped.
                    if (audioCacheService != null)
                    {
                        AudioItem track = playlist.getItem(itemId);
                        if (track != null)
                        {
                            audioCacheService.cancelDownload(track.getUri());
                        }
                    }
                }
                break;

            // Group 19 deletes the cached copy, either directly or through a DELETE intent when
            // the cache service is not bound.
            case 19: // Remove item from offline cache
                if (playlist != null)
                {
                    AudioItem track = playlist.getItem(itemId);
                    if (track != null)
                    {
                        if (audioCacheService != null)
                        {
                            audioCacheService.deleteItem(track.getUri());
                        }
                        else
                        {
                            Intent i = new Intent("com.mivorio.dev137436.app254372.AudioCache.action.DELETE", null, this, AudioCacheService.class);
                            i.putExtra("com.mivorio.dev137436.app254372.extra.FROM_URI", track.getUri());
                            startService(i);
                        }
                    }
                }
                break;

            // Groups 1 to 3 check their flag again before calling setAsRingtone with the matching
            // RingtoneManager type.
            case 1:
                if (ringtoneEnabled)
                {
                    setAsRingtone(itemId, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case 2:
                if (notificationEnabled)
                {
                    setAsRingtone(itemId, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3:
                if (alarmEnabled)
                {
                    setAsRingtone(itemId, RingtoneManager.TYPE_ALARM);
                }
                break;

            // Group 4 shares a plain-text description of the chosen item, or shows a toast when
            // there is no item or no playlist.
            case 4:
                if (shareEnabled)
                {
                    Intent i = null;
                    if (playlist != null)
                    {
                        AudioItem selectedItem = playlist.getItem(itemId);
                        if (selectedItem != null)
                        {
                            String desc = describeItem(selectedItem);
                            if (desc.length() == 0)
                            {
                                // Falls back to the navigation title when the description is
                                // empty.
                                desc = getString(R.string.listening_to, ActionBarHelper.titleAt(this, selectedIndex));
                            }

                            i = new Intent(Intent.ACTION_SEND);
                            i.setType("text/plain");
                            i.putExtra(Intent.EXTRA_TEXT, desc);
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (i != null)
                    {
                        startActivity(i);
                    }
                }
                break;

            // Group 6 records the item and shows dialog 3. onPrepareDialog then starts the
            // matching metadata load for that item.
            case 6:
                // Show track info dialog
                if (playlist != null)
                {
                    AudioItem t = playlist.getItem(itemId);
                    if (t != null)
                    {
                        t.getStreamType().isLiveStream();
                        trackInfoItem = t;
                        showDialog(3);
                    }
                }
                break;

            // Groups 14 and 15 both play the chosen index.
            case 14:
                playTrack(itemId);
                break;

            case 15:
                playTrack(itemId);
                break;

            // Groups 16 and 17 act only when the service is using this playlist and the chosen
            // item is its current track. They push the playlist, turn auto-resume off and send a
            // pause or stop intent.
            case 16:
                if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId))
                {
                    audioService.updatePlaylist();
                    audioService.setAutoResume(false);

                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
                break;

            case 17:
                if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId))
                {
                    audioService.updatePlaylist();
                    audioService.setAutoResume(false);

                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                break;

            // Group 18 resets the item's saved progress to 0. If the item is playing in the
            // service, the player is released first.
            case 18:
                if (audioService != null && playlist != null)
                {
                    boolean redraw;

                    if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId))
                    {
                        audioService.updatePlaylist();
                        audioService.setAutoResume(false);

                        // Stop playing and close the player to release resources
                        audioService.releasePlayer();

                        if (audioCacheService != null)
                        {
                            // Requires the cache service. Without it, only the player release
                            // above happens and no redraw is requested.
                            audioCacheService.setItemProgress(playlist.getUriAt(itemId), 0);
                        }
                        redraw = true;
                    }
                    else if (audioCacheService != null)
                    {
                        audioCacheService.setItemProgress(playlist.getUriAt(itemId), 0);
                        redraw = true;
                    }
                    else
                    {
                        redraw = false;
                    }

                    // Redrawing lets the rows show the reset progress.
                    if (redraw)
                    {
                        BaseAdapter playlistAdapter = (BaseAdapter) getListAdapter();
                        if (playlistAdapter != null)
                        {
                            playlistAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            default:
                rc = super.onContextItemSelected(item);
                break;
            }
        }
        else
        {
            rc = super.onContextItemSelected(item);
        }

        return rc;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // The share intent is built once here from the current track, so the provider keeps that
        // text until the menu is recreated.
        if (shareActionEnabled)
        {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null)
            {
                ShareActionProvider sap = (ShareActionProvider) shareItem.getActionProvider();
                sap.setShareHistoryFileName("share_history.xml");
                sap.setShareIntent(createShareIntent());
            }
        }
        else
        {
            // Without the share action, its item is removed from the inflated menu.
            menu.removeItem(R.id.share);
        }

        // Add the default menu items
        inflater.inflate(R.menu.default_options_menu, menu);

        // Keeping the refresh item also shows any progress that was requested before the menu
        // existed.
        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress)
            {
                showRefreshProgress();
            }
        }
        else
        {
            refreshMenuItem = null;
            // Doesn't have an expandable playlist (refresh command doesn't make sense)
            menu.removeItem(R.id.refresh);
        }

        // The refresh item is removed, and refreshMenuItem set to null, when the playlist cannot
        // be expanded.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        // The tracker is told before the superclass finishes the activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog d = null;
        switch (id)
        {
        // Id 0 is the about dialog.
        case 0:
            d = AboutDialogFactory.createAboutDialog(this);
            break;

        // Id 2 is the track info dialog. Its view is kept in trackInfoView, and its OK and cancel
        // listeners are the Radio29092 helper classes.
        case 2:
            LayoutInflater inflater = LayoutInflater.from(this);
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new Radio29092ClickListener(this))
                .setOnCancelListener(new Radio29092CancelListener(this))
                ;
            d = dialogBuilder.create();
            break;

        // Id 3 is an indeterminate progress dialog. Its cancel listener is
        // Radio29092CancelTaskListener.
        case 3:
            // Show a progress dialog until the track info task returns
            ProgressDialog pd = new ProgressDialog(this);
            d = pd;
            pd.setMessage(getString(R.string.getting_track_info));
            pd.setIndeterminate(true);
            pd.setOnCancelListener(new Radio29092CancelTaskListener(this));
            break;

        default:
            d = super.onCreateDialog(id);
            break;
        }

        return d;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        // Dialog 2 is filled only while showingTrackInfo is set and its view exists.
        if (id == 2)
        {
            if (showingTrackInfo)
            {
                if (trackInfoView != null)
                {
                    TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (textView != null)
                    {
                        // An empty or missing title shows the track_has_no_title string instead.
                        if (trackInfoTitle != null && trackInfoTitle.length()>0)
                        {
                            textView.setText(trackInfoTitle);
                        }
                        else
                        {
                            textView.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    // Each optional field has a heading, a divider line and a text view. All three
                    // are shown together when the value is non-empty and hidden with GONE together
                    // otherwise, so no empty section takes space.
                    View labelView = trackInfoView.findViewById(R.id.artist_heading);
                    View lineView = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length()>0)
                    {
                        if (labelView != null)
                        {
                            labelView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null)
                        {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null)
                        {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (labelView != null)
                        {
                            labelView.setVisibility(View.GONE);
                        }
                        if (lineView != null)
                        {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null)
                        {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    // Same show-or-hide pattern for the album.
                    labelView = trackInfoView.findViewById(R.id.album_heading);
                    lineView = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length()>0)
                    {
                        if (labelView != null)
                        {
                            labelView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null)
                        {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null)
                        {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (labelView != null)
                        {
                            labelView.setVisibility(View.GONE);
                        }
                        if (lineView != null)
                        {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null)
                        {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    // Same show-or-hide pattern for the year.
                    labelView = trackInfoView.findViewById(R.id.year_heading);
                    lineView = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length()>0)
                    {
                        if (labelView != null)
                        {
                            labelView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null)
                        {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null)
                        {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (labelView != null)
                        {
                            labelView.setVisibility(View.GONE);
                        }
                        if (lineView != null)
                        {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null)
                        {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    // Same show-or-hide pattern for the Shoutcast field.
                    labelView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length()>0)
                    {
                        if (labelView != null)
                        {
                            labelView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null)
                        {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null)
                        {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (labelView != null)
                        {
                            labelView.setVisibility(View.GONE);
                        }
                        if (lineView != null)
                        {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null)
                        {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    // Same pattern for the description, which also schedules the scroll runnable.
                    labelView = trackInfoView.findViewById(R.id.description_heading);
                    lineView = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length()>0)
                    {
                        if (labelView != null)
                        {
                            labelView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null)
                        {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null)
                        {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);

                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null)
                            {
                                // Posting defers Radio29092ScrollRunnable until the scroll view's
                                // queue runs it, after this method has set the text.
                                scrollView.post(new Radio29092ScrollRunnable(this, scrollView));
                            }
                        }
                    }
                    else
                    {
                        if (labelView != null)
                        {
                            labelView.setVisibility(View.GONE);
                        }
                        if (lineView != null)
                        {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null)
                        {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
        else if (id == 3)
        {
            final AudioItem selectedTrack = trackInfoItem;
            if (selectedTrack != null)
            {
                // Live streams are read with PodcastLoadTask from the stream URI, and
                // Radio29092StreamInfoCallback receives the result.
                if (selectedTrack.getStreamType().isLiveStream())
                {
                    // Stream: read the stream's metadata
                    trackInfoItem = selectedTrack;
                    Radio29092StreamInfoCallback callback = new Radio29092StreamInfoCallback(this, selectedTrack);
                    PodcastLoadTask streamTask = new PodcastLoadTask(callback);
                    loadTask = streamTask;
                    streamTask.execute(selectedTrack.getUri());
                }
                else
                {
                    // Local file: read the metadata from the asset or the file
                    trackInfoItem = selectedTrack;

                    Radio29092TrackInfoCallback callback = new Radio29092TrackInfoCallback(this, selectedTrack);
                    // Assets are opened from the APK. The playlist folder, when non-empty, is
                    // prefixed with a slash, so folder "audio" and URI "a.mp3" give "audio/a.mp3".
                    if (selectedTrack.isAsset())
                    {
                        AssetLoadTask assetTask = new AssetLoadTask(callback);
                        loadTask = assetTask;
                        try
                        {
                            String filename = selectedTrack.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder))
                            {
                                filename = folder + '/' + filename;
                            }
                            // openFd throws IOException when the asset cannot be opened.
                            AssetFileDescriptor afd = getAssets().openFd(filename);
                            assetTask.execute(afd);
                        }
                        catch (IOException e)
                        {
                            // The asset could not be opened
                            e.printStackTrace();
                            loadTask = null;
                            trackInfoItem = null;
                            if (handler != null)
                            {
                                handler.post(new Radio29092TrackUpdater(this, selectedTrack));
                            }
                        }
                    }
                    else
                    {
                        // Any other item has its metadata fetched by RemoteTrackInfoTask from its
                        // URI.
                        RemoteTrackInfoTask metadataTask = new RemoteTrackInfoTask(callback);
                        loadTask = metadataTask;
                        metadataTask.execute(selectedTrack.getUri());
                    }
                }
            }
            else
            {
                // With no item to look up, an error toast is posted instead.
                if (handler != null)
                {
                    handler.post(new Radio29092TrackErrorToast(this));
                }
            }
        }
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item)
    {
        // Items left unhandled go to ActionBarHelper first and then to the superclass.
        boolean handled = false;

		// Handle item selection
		switch (item.getItemId())
		{
		case R.id.stop:
			if (audioService != null)
            {
				Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(stopIntent);
			}
			handled = true;
			break;

        // Refresh saves the list position before expanding, so the new adapter can restore the
        // scroll.
        case R.id.refresh:
            savePlaybackPosition();
            expandPlaylist();
            handled = true;
            break;

        case R.id.share:
            {
                Intent i = createShareIntent();
                startActivity(i);
            }
            handled = true;
            break;

        // The shuffle items leave handled false, so after the mode change they still go through
        // ActionBarHelper and possibly the superclass.
        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaybackOrder.SHUFFLE, null);
            break;

        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaybackOrder.SEQUENTIAL, null);
            break;

        // The repeat items count as handled only when a playlist exists.
        case R.id.repeat_mode_off:
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
            break;

        case R.id.repeat_mode_single:
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
            break;

        case R.id.repeat_mode_all:
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
            break;

        case R.id.goto_current_track:
            if (playlist != null)
            {
                AudioService as = audioService;
                // Jumps only when the service has a current track from this same playlist.
                // Otherwise it shows the no_current_track toast.
                if (as != null && as.hasCurrentTrack() && playlist.matches(as.getPlaylist()))
                {
                    getListView().setSelection(playlist.getCurrentIndex());
                    return true;
                }
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
		}

        if (!handled)
        {
            if (!ActionBarHelper.handleOptionsItem(this, item))
            {
                return super.onOptionsItemSelected(item);
            }
        }

		return true;
	}

	@Override
	protected void onDestroy()
	{
        ActivityTracker.onDestroy(this);

		super.onDestroy();

        AudioService as = audioService;

        // Cancelling the metadata task keeps its callback from working on a destroyed activity.
        if (loadTask != null)
        {
            loadTask.cancel(true);
            loadTask = null;
        }

        trackInfoItem = null;
        audioService = null;

        // Clearing both drawables drops the album-art images along with the view reference.
        if (albumArtView != null)
        {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
        // Negative indices are ignored. The row is not checked against the playlist size here.
        int index = position + listOffset; // translate list position to playlist index
        if (index >= 0)
        {
            // Play the track at that position
            playTrack(index);
        }

		super.onListItemClick(l, v, position, id);
	}

    @Override
    protected void onPause()
    {
        ActivityTracker.pause();
        ActivityTracker.onPause(this);
        super.onPause();

        // The list position and the current track are saved on every pause, so onCreate and
        // updateListAdapter can restore the scroll later.
        savePlaybackPosition();

        refreshPending = false;
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // For an expandable playlist, onRestart acts on the manager's status: EXPANDED expands
        // again, and SAVED reloads with the one-day age limit.
        if (playlistExpandable)
        {
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio29092_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                loadPlaylist(24 * 60 * 60 * 1000L);
            }
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        refreshPending = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

        // Only read here. onResume applies it to the list after the adapter may have been set.
        listState = savedInstanceState.getParcelable("listState");
	}

    @Override
    protected void onResume() {
        super.onResume();
        // The state is applied once and then set to null, so a later resume does not jump the list
        // back.
        if (listState != null)
        {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onResume(this);
    }

    @Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

        // Save list position
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        // The item is written only when a lookup is in progress. onCreate treats its presence as
        // pending track info.
        if (trackInfoItem != null)
        {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is saved only while it is showing, and only if its scroll
        // view is found.
        if (showingTrackInfo)
        {
            if (trackInfoView != null)
            {
                // Find the scroll view if it's there
                View view = trackInfoView.findViewById(R.id.scrollview);
                if (view != null)
                {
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

        // These three flags let onCreate restore the refresh state even while the manager is still
        // busy.
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        // Select the correct navigation spinner item
        ActionBarHelper.selectNavigationItem(getSupportActionBar(), selectedIndex);
        // The playback mode preference is read again on each start.
        playerType = PodcastPreferences.getPlaybackMode(this);
        // Connect to the audio service
        if (!serviceBound && !bindRequested)
        {
            bindRequested = true;
            Intent bindIntent = new Intent("com.mivorio.dev137436.app254372.audio.action.START", null, this, AudioService.class);
            bindIntent.putExtra("com.mivorio.dev137436.app254372.extra.PLAYER_TYPE", 3);
            bindService(bindIntent, audioConnection, BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }

        // Each receiver is registered only when its field is null, so repeated starts do not
        // register it twice.
        if (audioServiceReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev137436.app254372.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev137436.app254372.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev137436.app254372.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev137436.app254372.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev137436.app254372.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
            {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null)
        {
            // Ringtone results from SetRingtoneService are received, but SetRingtoneReceiver takes
            // no action on them.
            IntentFilter filter = new IntentFilter("com.mivorio.dev137436.app254372.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev137436.app254372.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
            {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null)
        {
            // These are the playlist manager actions that PlaylistManagerReceiver reacts to.
            IntentFilter filter = new IntentFilter("com.mivorio.dev137436.app254372.Radio29092.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev137436.app254372.Radio29092.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev137436.app254372.Radio29092.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev137436.app254372.Radio29092.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev137436.app254372.Radio29092.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
            {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Refreshes the title, time and buttons straight away if the service is already connected
        // and using this playlist.
        updateProgress();
	}

    @Override
	protected void onStop()
	{
        super.onStop();

        // An expandable playlist is saved on stop unless the manager is already saving.
        if (playlistExpandable)
        {
            // Save the intermediate results
            if (!Radio29092_PlaylistManager.isSaving(this))
            {
                savePlaylist();
            }
        }

        if (expandTask != null)
        {
            expandTask.cancel(true);
            expandTask = null;
        }

        // Unbinding only when serviceBound is set. Resetting bindRequested lets the next onStart
        // bind again.
        if (serviceBound)
        {
            unbindService(audioConnection);
            unbindService(cacheConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null)
        {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistManagerReceiver != null)
        {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Dropping these view references makes them be looked up again, and forces updateProgress
        // to reset the title on the next start.
        trackTitleView = null;
        seekBar = null;
        // Clears the progress view and the pending flag, so a refresh still running is not shown
        // after restart.
        hideRefreshProgress();
        ActivityTracker.stop();
    }

    @Override
    protected void onUserLeaveHint()
    {
        AudioService as = audioService;
    }

    // ----------------------------------------------------
    // Private methods
    // ----------------------------------------------------

    private void loadPlaylist(long maxAgeMillis)
    {
        // Start the Radio29092_PlaylistManager
        Intent serviceIntent = new Intent("com.mivorio.dev137436.app254372.Radio29092.PlaylistManager.action.LOAD", null, this, Radio29092_PlaylistManager.class);
        // Starts the manager's LOAD action for Radio29092_playlist.json with an age limit. The
        // answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and the latter
        // triggers an expand.
        serviceIntent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.FILENAME", "Radio29092_playlist.json");
        serviceIntent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(serviceIntent);
    }

	// ----------------------------------------------------
	// Helper methods
	// ----------------------------------------------------

    /**
     * Builds the "listening to" text for a track from its title, details and, where allowed, its URI.
     */
    private String describeItem(AudioItem item)
    {
        // Empty when the item is null or has neither title nor URI. The result is always passed
        // through the listening_to string.
        String desc;
        if (item != null)
        {
            desc = item.getTitle();
            if (desc != null && desc.length() > 0)
            {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Details go in parentheses, separated by commas. A title "Song" with artist "A"
                // and year "1999" becomes "Song (A, 1999)".
                if (hasArtist || hasAlbum || hasYear)
                {
                    String details = desc + " (";
                    if (hasArtist)
                    {
                        details = details + artist;
                        if (hasAlbum)
                        {
                            details = details + ", " + album;
                        }
                        if (hasYear)
                        {
                            details = details + ", " + year;
                        }
                    }
                    else if (hasAlbum)
                    {
                        details = details + album;
                        if (hasYear)
                        {
                            details = details + ", " + year;
                        }
                    }
                    else if (hasYear)
                    {
                        details = details + year;
                    }
                    desc = details + ")";
                }
                // A shareable URI is appended after a space.
                if (item.hasShareableUri())
                {
                    if (desc.length() > 0)
                    {
                        desc = desc + " ";
                    }
                    desc = desc + item.getUri();
                }
            }
            else
            {
                // An untitled item is described by its URI alone.
                String uri = item.getUri();
                if (uri != null && uri.length() > 0)
                {
                    desc = item.getUri();
                }
                else
                {
                    desc = "";
                }
            }
        }
        else
        {
            desc = "";
        }
        return getString(R.string.listening_to, desc);
    }

	private void playTrack(int index)
    {
        if (playlist != null)
        {
            // The index is stored as the playlist's current track before the service is given the
            // playlist.
            playlist.setCurrentIndex(index);
        }

        // Reads the row through the list adapter, using the playlist index as the adapter
        // position.
        AudioItem track = (AudioItem) getListAdapter().getItem(index);
        if (track != null && audioService != null)
        {
            // The service gets this playlist and has auto-resume turned off before the play intent
            // is sent with TRACK_INDEX.
            audioService.setPlaylist(playlist);
            audioService.updatePlaylist();
            audioService.setAutoResume(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev137436.app254372.extra.TRACK_INDEX", index);
            startService(intent);
            // Setting this to null makes updateProgress copy the new now-playing text into the
            // title.
            trackTitleView = null;
            // If not yet bound, the same play intent is used to bind. Otherwise progress is
            // refreshed at once.
            if (!serviceBound)
            {
                bindRequested = true;
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            }
            else
            {
                updateProgress();
            }
        }
    }

    /**
     * Hands the new playlist to the audio service, keeping the service's current track selected in it.
     */
    private void updateServicePlaylist(Playlist newPlaylist)
    {
        // Does nothing if there is no service or no new playlist. If the service has no playlist,
        // the new one is handed over without index matching.
        if (audioService != null && newPlaylist != null)
        {
            Playlist activePlaylist = audioService.getPlaylist();
            if (activePlaylist != null)
            {
                // Called before the identity and matches comparisons below; keep it ahead of
                // them.
                Playlist.prepareComparison();
                // The index is matched only when the service holds a different object. An
                // identical object only gets its player state copied.
                if (activePlaylist != newPlaylist)
                {
                    // A playlist that does not match the service's returns early and is not handed
                    // to the service.
                    if (!activePlaylist.matches(newPlaylist))
                    {
                        return;
                    }
                    int index = activePlaylist.getCurrentIndex();
                    // If the stored index does not point at the service's current item, the new
                    // playlist is searched by item and then by URI. -1 means no match.
                    if (index == -1 || !AudioItem.isSameTrack(activePlaylist.getItem(index), audioService.getCurrentItem()))
                    {
                        AudioItem currentTrack = audioService.getCurrentItem();
                        if (currentTrack != null)
                        {
                            index = newPlaylist.indexOf(currentTrack);
                            if (index == -1)
                            {
                                index = newPlaylist.indexOfUri(currentTrack.getUri());
                            }
                        }
                        else
                        {
                            index = -1;
                        }
                    }
                    // An index of -1, or one outside the new playlist, leaves its current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(index))
                    {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copies the service's player state into the new playlist before the handover.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.updatePlaylist();
        }
    }

    /**
     * Returns true when the audio cache holds a file for the given URI.
     */
    boolean isCached(String uri)
    {
        // True only when the cache service is bound, the URI is non-empty and a file exists at the
        // cache path for it.
        return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Expand the playlist in the playlist manager and save it when done.
     */
    final void expandPlaylist()
    {
        Intent serviceIntent = new Intent("com.mivorio.dev137436.app254372.Radio29092.PlaylistManager.action.EXPAND", null, this, Radio29092_PlaylistManager.class);
        // Sends a skeleton playlist plus the four resource array ids. The manager expands the
        // playlist and, because of SAVE_AFTER_EXPANDING, saves it to the same file that
        // loadPlaylist reads.
        Playlist expandablePlaylist = new PlaylistBuilder(this).setPath("Radio29092/radio_playlist_254372_137436_29092").setExpandMode(ExpandMode.AUTOMATIC).setPlaybackOrder(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwnerClassName(getClass().getName()).build();
        if (expandablePlaylist != null)
        {
            serviceIntent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST", expandablePlaylist);
            serviceIntent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.FILES_RES_ID", R.array.Radio29092_track_files);
            serviceIntent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio29092_track_titles);
            serviceIntent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio29092_track_descriptions);
            serviceIntent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio29092_track_types);
            serviceIntent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.FILENAME", "Radio29092_playlist.json");
            serviceIntent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(serviceIntent);

            // The result arrives as PLAYLIST_EXPANDED or as ERROR with ERROR_EXPANDING, and both
            // hide this progress.
            showRefreshProgress();
        }
        else
        {
            // If the builder returns null, the user is told and the current playlist stays in the
            // list.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            ListView listView = getListView();
            updateListAdapter(listView);
        }
    }

    /**
     * Get the order used for stepping through the playlist.
     */
    final PlaybackOrder getPlaylistMode()
    {
        // The order comes from the local playlist first, then from the service, and is SEQUENTIAL
        // when neither exists.
        PlaybackOrder rc = null;
        if (rc == null)
        {
            if (playlist != null)
            {
                rc = playlist.getPlaybackOrder();
            }
            else
            {
                if (audioService != null)
                {
                    rc = audioService.getPlaybackOrder();
                }
                else
                {
                    rc = PlaybackOrder.SEQUENTIAL;
                }
            }
        }
        return rc;
    }

    private Intent createShareIntent()
    {
        // Create the share action intent
        String desc = "";
        // With a current track in the service, the text is the now-playing text, unless it is
        // empty or the no_track string, followed by the shareable URI if any.
        if (audioService != null && audioService.hasCurrentTrack())
        {
            String info = audioService.getNowPlayingText();
            if (info != null && info.length()>0 && !info.equals(getString(R.string.no_track)))
            {
                desc = getString(R.string.listening_to, info);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.hasShareableUri())
            {
                if (desc.length() > 0)
                {
                    desc += " ";
                }

                desc += item.getUri();
            }
        }
        else
        {
            // Describe the local playlist's current track, if it has one
            if (playlist != null && playlist.getCurrentIndex() != -1)
            {
                desc = describeItem(playlist.getCurrentItem());
            }
        }
        // Empty text falls back to the navigation title.
        if (desc.length() == 0)
        {
            desc = getString(R.string.listening_to, ActionBarHelper.titleAt(this, selectedIndex));
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, desc);
        return share;
    }

    void prepareTrackInfo()
    {
        // Resets the saved offset so the next info dialog starts at the top.
        trackInfoScrollY = 0;
    }

    void resetTrackInfo()
    {
        trackInfoItem = null;
    }

    final void hideRefreshProgress()
    {
        // Removing the action view brings the normal refresh icon back.
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    private void showRefreshProgress()
    {
        // With the item present, the spinner is shown at once and nothing is left pending. Without
        // it, the flag stays for onCreateOptionsMenu.
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        }
        else
        {
            // Show the progress once the menu item exists
            refreshInProgress = true;
        }
    }

    /**
     * Save the list scroll position and the playlist's current track.
     */
    private void savePlaybackPosition()
    {
        // Stores the first visible row and its top offset. A row scrolled 20 px off the top gives
        // a top of -20, which setSelectionFromTop restores exactly.
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null)
        {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null)
            {
                // Save scroll position in the playlist
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);

                // The player state is saved by enum name, and the current track index is saved
                // with it, which may be -1.
                if (playlist != null)
                {
                    editor.putString("playerState", playlist.getPlayerState().name());

                    int trackIndex = playlist.getCurrentIndex();

                    editor.putInt("currentTrack", trackIndex);
                }
                // commit writes synchronously before returning.
                editor.commit();
            }
        }
    }

    /**
     * @param listAdapterView The list view to fill with the playlist
     */
    private void updateListAdapter(ListView listAdapterView)
    {
        if (listAdapterView != null)
        {
            // The first call creates the adapter. Later calls only swap the playlist, and the cast
            // assumes any existing adapter is a PlaylistAdapter.
            if (getListAdapter() == null)
            {
                PlaylistAdapter playlistAdapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio29092);
                setListAdapter(playlistAdapter);
            }
            else
            {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
                if (playlistAdapter != null)
                {
                    playlistAdapter.setPlaylist(playlist);
                }
            }

            // Restore scroll position
            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            if (settings != null)
            {
                int index = settings.getInt("listIndex", 0);
                int top = settings.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
        }
    }

	@Override
	public void onClick(View v)
    {
		if (v != null)
        {
			switch (v.getId())
            {
			case R.id.play:
				if (audioService != null)
                {
                    // The playlist is pushed before play. TRACK_INDEX is the current index, or 0
                    // when there is no playlist.
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();

                    Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    playIntent.putExtra("com.mivorio.dev137436.app254372.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex()
                        : 0);
                    playIntent.putExtra("com.mivorio.dev137436.app254372.extra.PLAYER_TYPE", 3);
					startService(playIntent);
				}
				break;
			case R.id.pause:
				if (audioService != null)
                {
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
				}
				break;
			case R.id.stop:
				if (audioService != null)
                {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
				break;

			case R.id.prev:

                // When the service is using this playlist, prev and next are sent to it. Otherwise
                // only the local current index moves, and the rows are redrawn.
                if (isPlaylistActive())
                {
                    Intent prevIntent = new Intent(audioService.getRewindAction(), null, this, audioService.getClass());
                    startService(prevIntent);
                }
                else if (playlist != null)
                {
                    playlist.moveToPrevious();
                    BaseAdapter playlistAdapter = (BaseAdapter) getListAdapter();
                    if (playlistAdapter != null)
                    {
                        playlistAdapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
				break;
			case R.id.next:

                if (isPlaylistActive())
                {
                    Intent nextIntent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
                    startService(nextIntent);
                }
                else if (playlist != null)
                {
                    playlist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter playlistAdapter = (BaseAdapter) getListAdapter();
                    if (playlistAdapter != null)
                    {
                        playlistAdapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
				break;

            case R.id.indicator_shuffle_box:
                // Toggles between sequential and shuffle. Any order other than SEQUENTIAL counts
                // as shuffle here.
                if (getPlaylistMode() == PlaybackOrder.SEQUENTIAL)
                {
                    setPlaylistMode(PlaybackOrder.SHUFFLE, "Shuffle is on.");
                }
                else
                {
                    setPlaylistMode(PlaybackOrder.SEQUENTIAL, "Shuffle is off.");
                }

                break;
            case R.id.indicator_repeat_box:
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with OFF assumed when there
                // is no playlist.
                RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (repeatMode)
                {
                case OFF:
                    // Switch to single track
                    setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;

                case ONE_TRACK:
                    // Switch to all tracks
                    setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;

                case ALL_TRACKS:
                    // Switch to off
                    setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;

                default:
                    break;
                }
                break;
            }
		}
	}

    final boolean isPlaylistActive()
    {
        // True only when both exist and the service's playlist matches this one. Most
        // service-driven UI updates check this first.
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Update the track title, current time and play/pause buttons from the audio service.
     */
    final void updateProgress()
    {
        // Nothing is updated unless the service is using this playlist.
        if (audioService != null && isPlaylistActive())
        {
            if (audioService.hasCurrentTrack())
            {
                if (trackTitleView == null)
                {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                // A position of -1 is shown as "0:00".
                if (position != -1)
                {
                    setCurrentTime(TimeFormatter.format(position));
                }
                else
                {
                    setCurrentTime("0:00");
                }

                // Progress is scheduled again one second later only while playing and once the
                // time view exists.
                if (audioService.isPlaying() && currentTimeView != null)
                {
                    currentTimeView.postDelayed(progressRunnable, 1000L);
                }
            }
            else
            {
                setCurrentTime("0:00");
            }

            // Runs whether or not the service has a current track.
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    private void updatePlayPauseButtons(boolean playing)
    {
        // Exactly one of play and pause is visible. Pause shows only while playing this playlist.
        playing = playing && isPlaylistActive();
        // Update the play button
        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null)
        {
            if (playing)
            {
                playButton.setVisibility(View.GONE);
            }
            else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            if (playing)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    private void hideToastNotice()
    {
        // Stops the ticker only when the time view has been found, and leaves the view visible.
        if (ticker != null && currentTimeView != null)
        {
            ticker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    void startTicker()
    {
        if (ticker != null)
        {
            ticker.start();
        }
    }

    private void resetProgress()
    {
        // Finds the seek bar on demand, because onStop sets it to null.
        if (seekBar == null)
        {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null)
        {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    void setCurrentTime(String timeText)
    {
        // Lazy lookup. Text is dropped silently when the layout has no such view.
        if (currentTimeView == null)
        {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null)
        {
            currentTimeView.setText(timeText);
        }
    }

    private String getRingtoneTypeName(int ringtoneType)
    {
        String name = null;
        switch (ringtoneType)
        {
        case RingtoneManager.TYPE_RINGTONE: name = getString(R.string.ringtone); break;
        case RingtoneManager.TYPE_NOTIFICATION: name = getString(R.string.notification_sound); break;
        case RingtoneManager.TYPE_ALARM: name = getString(R.string.alarm_sound); break;
        // Only the three RingtoneManager types are named. Any other value throws
        // IllegalArgumentException.
        default:
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return name;
    }

    private void setAsRingtone(int itemIndex, int ringtoneType)
    {
        // Set the media file as ringtone
        final String state = Environment.getExternalStorageState();
        // Needs mounted external storage, and otherwise shows a toast naming the sound type.
        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            if (playlist != null)
            {
                AudioItem t = null;
                if (playlist.isValidIndex(itemIndex))
                {
                    t = playlist.getItem(itemIndex);
                }
                if (t != null)
                {
                    // Live streams cannot be set and show a toast instead.
                    if (t.getStreamType().isLiveStream())
                    {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                            getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                        // A missing TelephonyManager counts as having a phone. Only the ringtone
                        // type is refused on a device with no phone, while notification and alarm
                        // sounds still go ahead.
                        boolean phoneOn = telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
                        // A ringtone can only be set on a device with a phone
                        if (phoneOn || ringtoneType != RingtoneManager.TYPE_RINGTONE)
                        {
                            // SetRingtoneService receives the item, the playlist folder and the
                            // type. Its result broadcasts reach SetRingtoneReceiver.
                            Intent serviceIntent = new Intent(this, SetRingtoneService.class);
                            serviceIntent.putExtra("com.mivorio.dev137436.app254372.SetRingtoneService.AUDIO_ITEM", t);
                            serviceIntent.putExtra("com.mivorio.dev137436.app254372.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            serviceIntent.putExtra("com.mivorio.dev137436.app254372.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(serviceIntent);
                        }
                        else
                        {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    final void savePlaylist()
    {
        // Hands the whole playlist to the manager to save under the same file name that load and
        // expand use.
        Intent intent = new Intent("com.mivorio.dev137436.app254372.Radio29092.PlaylistManager.action.SAVE", null, this, Radio29092_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.FILENAME", "Radio29092_playlist.json");
        intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST", playlist);
        startService(intent);
    }

    private void showToast(String message)
    {
        if (message != null && message.length()>0)
        {
            // Empty or null messages are ignored.
            if (this.toast == null)
            {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null)
            {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }

    private void setRepeatMode(RepeatMode repeatMode, String message)
    {
        // The mode is applied to the service and the local playlist, and stored under REPEAT_MODE
        // in the shared AudioActivity preferences.
        if (audioService != null)
        {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null)
        {
            playlist.setRepeatMode(repeatMode);
        }

        // Remember the mode
        SharedPreferences settings = getSharedPreferences("com.mivorio.dev137436.app254372.AudioActivity", MODE_PRIVATE);
        if (settings != null)
        {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0)
        {
            showToast(message);
        }
    }

    private void setTrackTitle(String title)
    {
        // statusText is always updated, even when the title view cannot be found.
        this.statusText = title;
        if (trackTitleView == null)
        {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null)
        {
            trackTitleView.setText(title);
        }
    }

    private void setPlaylistMode(PlaybackOrder playlistMode, String message)
    {
        // Applies the order to both playlists and stores its name under PLAYLIST_MODE.
        if (playlist != null)
        {
            playlist.setPlaybackOrder(playlistMode);
        }
        Playlist activePlaylist = null;
        if (audioService != null)
        {
            activePlaylist = audioService.getPlaylist();
        }
        if (activePlaylist != null)
        {
            activePlaylist.setPlaybackOrder(playlistMode);
        }

        // Remember the mode
        SharedPreferences settings = getSharedPreferences("com.mivorio.dev137436.app254372.AudioActivity", MODE_PRIVATE);
        if (settings != null)
        {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0)
        {
            showToast(message);
        }
    }

    // ----------------------------------------------------
    // Receivers for broadcasts from the services
    // ----------------------------------------------------

    public static class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        Radio29092 radio;

        /**
         * Every cache broadcast is ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Cache broadcasts need no update here
        }
    }

    /**
     * Inner receiver that applies the playlist manager's results to the activity it was built
     * with.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        final Radio29092 radio;

        public PlaylistManagerReceiver(Radio29092 radio)
        {
            this.radio = radio;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.mivorio.dev137436.app254372.Radio29092.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // The service follows this playlist (or has none)
                boolean controlledByService = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist));
                // A loaded playlist always gets repeat OFF and keeps the activity's current
                // playback order.
                RepeatMode repeatMode = RepeatMode.OFF;
                PlaybackOrder playbackOrder = radio.getPlaylistMode();

                Playlist newPlaylist = intent.getParcelableExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST");
                if (newPlaylist != null)
                {
                    radio.playlist = newPlaylist;
                    radio.playlist.setRepeatMode(repeatMode);
                    radio.playlist.setPlaybackOrder(playbackOrder);

                    // The playlist is handed to the service, shown, then saved. It is pushed to
                    // the service again when the service was following the old playlist.
                    radio.updateServicePlaylist(radio.playlist);
                    radio.updateListAdapter(radio.getListView());
                    radio.savePlaylist();
                    if (controlledByService)
                    {
                        radio.audioService.setPlaylist(radio.playlist);
                        radio.audioService.updatePlaylist();
                    }
                    radio.updateProgress();
                    // If the new playlist is active and the service is paused, the ticker is
                    // restarted.
                    if (radio.audioService != null && radio.isPlaylistActive() && radio.audioService.getState() == PlaybackState.Paused)
                    {
                        radio.startTicker();
                    }
                }
            }
            else if ("com.mivorio.dev137436.app254372.Radio29092.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                // If the playlist is not loaded, expand it
                radio.expandPlaylist();
            }
            else if ("com.mivorio.dev137436.app254372.Radio29092.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                // Same handling as a load, but without savePlaylist, since expandPlaylist already
                // asked the manager to save after expanding.
                boolean controlledByService = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist));
                RepeatMode repeatMode = RepeatMode.OFF;
                PlaybackOrder playbackOrder = radio.getPlaylistMode();

                Playlist newPlaylist = intent.getParcelableExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST");
                if (newPlaylist != null)
                {
                    radio.playlist = newPlaylist;
                    radio.playlist.setRepeatMode(repeatMode);
                    radio.playlist.setPlaybackOrder(playbackOrder);

                    radio.updateServicePlaylist(radio.playlist);
                    radio.updateListAdapter(radio.getListView());
                    if (controlledByService)
                    {
                        radio.audioService.setPlaylist(radio.playlist);
                        radio.audioService.updatePlaylist();
                    }
                }
                // The progress is hidden even when the broadcast carries no playlist.
                radio.hideRefreshProgress();
            }
            else if ("com.mivorio.dev137436.app254372.Radio29092.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
            {
                // Nothing to do once saved
            }
            else if ("com.mivorio.dev137436.app254372.Radio29092.PlaylistManager.broadcast.ERROR".equals(action))
            {
                String status = intent.getStringExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.STATUS");
                if (status != null)
                {
                    // valueOf throws IllegalArgumentException for a status name that is not a
                    // PlaylistStatus.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus)
                    {
                    // Only an expansion failure changes the UI, by hiding the refresh progress.
                    case ERROR_EXPANDING:
                        radio.hideRefreshProgress();
                        break;

                    default:
                        break;
                    }
                }
            }
        }
    }

    /**
     * Receives both SetRingtoneService results and takes no action on either.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        final Radio29092 radio;

        public SetRingtoneReceiver(Radio29092 radio)
        {
            this.radio = radio;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.mivorio.dev137436.app254372.SetRingtoneService.RINGTONE_SET".equals(action))
            {
                // No action needed
            }
            else if ("com.mivorio.dev137436.app254372.SetRingtoneService.ERROR".equals(action))
            {
                // No action needed
            }
        }
    }

    /**
     * Inner receiver that mirrors AudioService broadcasts in the title, time, seek bar and
     * buttons.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        final Radio29092 radio;

        public AudioServiceReceiver(Radio29092 controller)
        {
            this.radio = controller;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // Broadcasts are ignored unless the service is using this activity's playlist.
            if (radio.isPlaylistActive())
            {
                if ("com.mivorio.dev137436.app254372.broadcast.STATE_CHANGED".equals(action))
                {
                    String stateString = intent.getStringExtra("com.mivorio.dev137436.app254372.extra.STATE");
                    intent.getIntExtra("com.mivorio.dev137436.app254372.extra.PLAYER_TYPE", 0);
                    // valueOf throws when the STATE extra is missing or is not a PlaybackState
                    // name.
                    PlaybackState serviceState = PlaybackState.valueOf(stateString);
                    switch (serviceState)
                    {
                    // Preparing shows the service's text and the pause button, and zeroes the seek
                    // bar and time.
                    case Preparing:
                        // Show the buffering message
                        if (radio.audioService != null)
                        {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }
                        radio.updatePlayPauseButtons(true);
                        radio.hideToastNotice();

                        if (radio.seekBar != null)
                        {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setCurrentTime("0:00");
                        break;

                    // Stopped resets progress and shows play. It blanks the title unless the title
                    // is already empty or the no_track string.
                    case Stopped:
                        radio.resetProgress();
                        radio.updatePlayPauseButtons(false);
                        radio.hideToastNotice();

                        if (radio.statusText == null || radio.statusText.equals(radio.getString(R.string.no_track)))
                        {
                            // Keep the current text
                        }
                        else
                        {
                            // Blank the text of the stopped track
                            radio.setTrackTitle("");
                        }
                        break;

                    // Playing refreshes progress, which also schedules the one-second updates.
                    case Playing:
                        radio.updateProgress();
                        radio.updatePlayPauseButtons(true);
                        radio.hideToastNotice();
                        break;

                    // Paused shows play and starts the ticker.
                    case Paused:
                        radio.updatePlayPauseButtons(false);
                        radio.startTicker();
                        break;

                    default:
                        break;
                    }

                    // Every state change redraws the rows.
                    final BaseAdapter listAdapter = (BaseAdapter) radio.getListAdapter();
                    if (listAdapter != null)
                    {
                        listAdapter.notifyDataSetChanged();
                    }
                }
                else if ("com.mivorio.dev137436.app254372.broadcast.POSITION_CHANGED".equals(action))
                {
                    if (radio.seekBar != null)
                    {
                        // The seek position sets both the bar and the time text. Only the text is
                        // set when the bar was not found, and a missing extra counts as 0.
                        int seekPosition = intent.getIntExtra("com.mivorio.dev137436.app254372.extra.SEEK_POSITION", 0);
                        radio.seekBar.setProgress(seekPosition);
                        radio.setCurrentTime(TimeFormatter.format(seekPosition));
                    }
                    else
                    {
                        int seekPosition = intent.getIntExtra("com.mivorio.dev137436.app254372.extra.SEEK_POSITION", 0);
                        radio.setCurrentTime(TimeFormatter.format(seekPosition));
                    }
                }
                else if ("com.mivorio.dev137436.app254372.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
                {
                    // An empty text becomes the no_track string. While the service is stopped, any
                    // other incoming text is blanked unless the current title is empty or
                    // no_track.
                    String nowPlayingText = intent.getStringExtra("com.mivorio.dev137436.app254372.extra.NOW_PLAYING_TEXT");
                    if (nowPlayingText == null || nowPlayingText.length() == 0)
                    {
                        nowPlayingText = radio.getString(R.string.no_track);
                    }
                    else
                    {
                        if (radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped)
                        {
                            // The player is stopped, so blank any text other than the "no track" text
                            if (radio.statusText == null || radio.statusText.equals(radio.getString(R.string.no_track)))
                            {
                                // Leave them alone
                            }
                            else
                            {
                                nowPlayingText = "";
                            }
                        }
                    }

                    radio.setTrackTitle(nowPlayingText);
                }
                else if ("com.mivorio.dev137436.app254372.broadcast.TRACK_CHANGED".equals(action))
                {
                    // No update needed for a track change
                }
                else if ("com.mivorio.dev137436.app254372.broadcast.ERROR".equals(action))
                {
                    // An error message replaces the title, and a missing message leaves the title
                    // unchanged.
                    String errorMessage = intent.getStringExtra("com.mivorio.dev137436.app254372.extra.ERROR_MESSAGE");
                    if (errorMessage != null)
                    {
                        radio.setTrackTitle(errorMessage);
                    }
                }
            }
        }
    }
}
