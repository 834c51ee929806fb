/*
 * Shows one radio playlist as a list and drives playback through a bound AudioService, with
 * downloads and deletions going through AudioCacheService. onCreate either builds the playlist
 * straight from resource arrays or, when the arrays describe an expandable list, asks
 * Radio29087_PlaylistManager for a saved copy, whose reply arrives later through the playlist
 * receiver. onStart binds both services and registers three receivers, and onStop undoes all of
 * it, so service broadcasts only reach the screen between those calls. Buttons and both menus send
 * action intents to the service, whose state comes back as broadcasts that update shared
 * package-visible fields such as playlist, seekBar, currentTimeView and statusText. List position
 * is kept in the activity's own preferences, while playback order and repeat mode go to a named
 * preferences file.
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

public class Radio29087 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Path given to PlaylistBuilder both when the list is built directly and when it is described
     * for an expand request.
     */
    static final String PLAYLIST_ID = "Radio29087/radio_playlist_254372_137436_29087";

    /**
     * Keys in the activity's private preferences, all written by saveListPosition; bindListAdapter
     * reads back only the list index and the top offset.
     */
    private static final String PLAYER_STATE_NAME = "playerState";
    private static final String SAVED_LIST_INDEX = "listIndex";
    private static final String SAVED_LIST_TOP = "listTop";

    /**
     * Keys for the last playback order and repeat mode, stored as enum names in the
     * AUDIO_ACTIVITY_PREFS file rather than in the activity's private preferences.
     */
    private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String REPEAT_MODE = "REPEAT_MODE";
    private static final String CURRENT_TRACK = "currentTrack";

    private static final String AUDIO_ACTIVITY_PREFS = "com.mivorio.dev137436.app254372.AudioActivity";

    /**
     * Extra key; the play and start intents put the value 3 in it.
     */
    private static final String PLAYER_TYPE = "com.mivorio.dev137436.app254372.extra.PLAYER_TYPE";

    /**
     * Action, broadcast and extra names exchanged with Radio29087_PlaylistManager. The playlist
     * receiver compares against literal copies of the broadcast strings and the playlist extra, so
     * a change here must be repeated there.
     */
    private static final String PA_LOAD_ACTION = "com.mivorio.dev137436.app254372.Radio29087.PlaylistManager.action.LOAD";
    private static final String PA_BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev137436.app254372.Radio29087.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String PA_BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev137436.app254372.Radio29087.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String PA_BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev137436.app254372.Radio29087.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String PA_BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev137436.app254372.Radio29087.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String PA_BROADCAST_ERROR = "com.mivorio.dev137436.app254372.Radio29087.PlaylistManager.broadcast.ERROR";
    private static final String PA_EXTRA_PLAYLIST = "com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST";
    private static final String PA_EXTRA_OUT_FILENAME = "com.mivorio.dev137436.app254372.PlaylistManager.extra.FILENAME";
    private static final String PA_EXTRA_MAX_AGE = "com.mivorio.dev137436.app254372.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String PA_EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev137436.app254372.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Dialog ids shared by showDialog, onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Bundle keys for the track-info texts, written in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";

    /**
     * -1 means not yet resolved. onCreate asks ActionBarHelper for this activity's index, which
     * then selects the navigation item and supplies the fallback title for shared text.
     */
    int themeId = -1;
    TrackInfoTask loader;
    private PlaybackMode playbackMode = PlaybackMode.STREAM;
    /**
     * One toast reused by showToast, so each new message replaces the text of the same toast
     * instead of creating another.
     */
    private Toast statusToast = null;

    /**
     * Package-visible so the receivers can use it; every use checks for null, and onDestroy clears
     * it.
     */
    AudioService audioService;
    /**
     * bindRequested stops onStart from binding again while a bind is outstanding; onStop resets
     * both flags, but only when serviceBound is true.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    private ServiceConnection audioConnection = new AudioServiceConnection(this);
    /**
     * Item whose details are being fetched for the track-info dialog. It is saved as
     * "GettingTrackInfo" so a recreated activity can resume the fetch, and its presence on restore
     * makes onCreate load the playlist with a max age of 0.
     */
    AudioItem trackInfoItem;
    /**
     * The running fetch, cancelled in onDestroy.
     */
    Cancelable trackInfoTask;
    /**
     * Whether the track-info dialog is up; onPrepareDialog fills that dialog only when this is
     * true, and the flag is saved across recreation.
     */
    boolean showingTrackInfo;
    /**
     * Vertical scroll of the dialog's scroll view, captured in onSaveInstanceState and reset by
     * prepareTrackInfo.
     */
    int trackInfoScrollY;
    private View trackInfoView;
    /**
     * Feature switches for the four ringtone and share entries; each entry is added to the context
     * menu, and acted on when chosen, only while its switch is on.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * Decides in onCreateOptionsMenu whether the share item gets an action provider or is removed.
     */
    private boolean showShareAction = false;
    /**
     * Track-info texts shown by onPrepareDialog; a null or empty value hides that field's heading,
     * line and text.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Copy of the title line as last set by setTrackTitle. The receivers compare it with the
     * no-track string, and it is saved and reapplied in onCreate.
     */
    String statusText;
    private boolean configChanging;
    /**
     * List view state carried from onRestoreInstanceState to onResume, where it is applied once
     * and cleared.
     */
    private Parcelable listState;
    /**
     * Each field is non-null exactly while its receiver is registered: onStart registers a
     * receiver only when its field is null, and onStop nulls the field after unregistering.
     */
    private Radio29087$AudioServiceReceiver audioServiceReceiver;
    private Radio29087$SetRingtoneReceiver ringtoneReceiver;
    private Radio29087$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Refresh menu item, kept only when needRefreshAction is set; showRefreshProgress and
     * hideRefreshProgress swap its action view.
     */
    private MenuItem refreshItem;
    /**
     * A spinner request made before the refresh item existed; onCreateOptionsMenu shows the
     * spinner once the item is there.
     */
    private boolean refreshInProgress;
    /**
     * Whether the options menu keeps the refresh item; it is set when the playlist is expandable.
     */
    private boolean needRefreshAction;
    /**
     * Cancelled in onStop.
     */
    private CacheRefreshTaskAlt pendingTask;
    boolean pendingFlag = false;
    /**
     * Null until the cache service is bound and again after clearCacheBinding. While it is null,
     * cache actions fall back to service intents or do nothing.
     */
    AudioCacheService audioCacheService;
    private ServiceConnection cacheConnection = new Radio29087CacheServiceConnection(this);
    /**
     * Started while the player is paused and stopped by the receivers in every other state.
     */
    RepeatingTask progressUpdater = new RepeatingTask(new BlinkIndicator(this));
    /**
     * Posted to run one second later by refreshPlaybackUi while the service is playing.
     */
    Runnable progressRunnable = new Radio29087ProgressUpdater(this);
    /**
     * True when the track types and files arrays describe a playlist that needs expanding. It
     * chooses between loading and building in onCreate, and gates the reload in onRestart and the
     * save in onStop.
     */
    private boolean playlistExpandable;
    boolean unusedFlag = false;
    /**
     * Created with the activity on the main thread, so runnables posted to it run there.
     */
    private final Handler handler = new Handler();
    private ImageView artView;

    Playlist playlist;
    /**
     * Added to a list position to get a playlist index. It is private and never assigned here, so
     * it stays 0 and position 5 is index 5.
     */
    private int playlistOffset;
    /**
     * Looked up lazily and cleared in onStop, so every user must check it for null.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    /**
     * Cached title view. playTrack and onStop set it to null, and refreshPlaybackUi rewrites the
     * title only when it is null.
     */
    private TextView trackTitleView;

    /**
     * Builds the shareable text for a track: the title, then whichever of album, year and
     * shoutcast are non-empty in parentheses, then the URI when the track has a shareable one, all
     * wrapped in the listening_to string. For title "Song", no album, year "1999" and shoutcast
     * "X", the middle part is "Song (1999, X)". A track without a title uses its URI alone, and a
     * null track gives the listening_to string around empty text.
     */
    private String getNowPlayingText(AudioItem track) {
        String nowPlaying = "";

        if (track != null) {
            String name = track.getTitle();
            if (name != null && name.length() > 0) {
                String album = track.getAlbum();
                String year = track.getYear();
                String shoutcast = track.getShoutcast();

                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                boolean hasShoutcast = shoutcast != null && shoutcast.length() > 0;

                StringBuilder sb = new StringBuilder();
                // Parentheses appear only when at least one extra field exists, and the comma
                // rules keep them from holding an empty slot.
                if (hasAlbum || hasYear || hasShoutcast) {
                    sb.append(name);
                    sb.append(" (");
                    if (hasAlbum) {
                        sb.append(album);
                        if (hasYear) {
                            sb.append(", ").append(year);
                        }
                        if (hasShoutcast) {
                            sb.append(", ").append(shoutcast);
                        }
                    } else if (hasYear) {
                        sb.append(year);
                        if (hasShoutcast) {
                            sb.append(", ").append(shoutcast);
                        }
                    } else if (hasShoutcast) {
                        sb.append(shoutcast);
                    }
                    sb.append(")");
                    name = sb.toString();
                }

                // The builder is reset and reused, so the URI follows the already formatted title
                // with one space between them.
                if (track.hasShareableUri()) {
                    sb.setLength(0);
                    sb.append(name);
                    if (name.length() > 0) {
                        sb.append(" ");
                    }
                    sb.append(track.getUri());
                    name = sb.toString();
                }
                nowPlaying = name;
            } else {
                // With no title the URI stands alone, with no parenthesised details and no second
                // copy of it.
                name = track.getUri();
                if (name != null && name.length() > 0) {
                    nowPlaying = track.getUri();
                }
            }
        }
        return getString(com.mivorio.dev137436.app254372.R.string.listening_to, nowPlaying);
    }

    /**
     * Checks run in order, and the first failure shows a long toast and returns: external storage
     * must be mounted, a playlist must exist, the index must be valid, and the track must not be a
     * live stream. Only then is SetRingtoneService started with the item, the playlist folder and
     * the type. type must be one of the three RingtoneManager types, or getRingtoneTypeName throws
     * when a failure message needs its name.
     */
    private void requestSetRingtone(int position, int type) {
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            String typeStr = getRingtoneTypeName(type);
            Toast.makeText(
                    this,
                    getString(com.mivorio.dev137436.app254372.R.string.unable_to_set_no_external_storage,
                            typeStr), Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist == null) {
            Toast.makeText(this, com.mivorio.dev137436.app254372.R.string.error_no_playlist,
                    Toast.LENGTH_LONG).show();
            return;
        }

        AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
        if (item == null) {
            Toast.makeText(this,
                    com.mivorio.dev137436.app254372.R.string.error_could_not_get_selected_item,
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (item.getStreamType().isLiveStream()) {
            String typeName = getRingtoneTypeName(type);
            Toast.makeText(this,
                    getString(com.mivorio.dev137436.app254372.R.string.unable_to_set_live_stream,
                            typeName), Toast.LENGTH_LONG).show();
            return;
        }

        boolean canSetRingtone = true;
        // Only the ringtone type needs a phone radio. A missing TelephonyManager counts as
        // capable, while PHONE_TYPE_NONE blocks the request with a toast.
        if (type == RingtoneManager.TYPE_RINGTONE) {
            TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
            canSetRingtone = telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }

        if (canSetRingtone) {
            Intent setRingtone = new Intent(this, SetRingtoneService.class);
            setRingtone.putExtra("com.mivorio.dev137436.app254372.SetRingtoneService.AUDIO_ITEM", item);
            setRingtone.putExtra("com.mivorio.dev137436.app254372.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
            setRingtone.putExtra("com.mivorio.dev137436.app254372.SetRingtoneService.RINGTONE_TYPE", type);
            startService(setRingtone);
        } else {
            Toast.makeText(this,
                    com.mivorio.dev137436.app254372.R.string.unable_to_set_ringtone_on_wifi,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only ALARM, NOTIFICATION and RINGTONE have names; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
        switch (type) {
            case RingtoneManager.TYPE_ALARM:
                return getString(com.mivorio.dev137436.app254372.R.string.alarm_sound);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(com.mivorio.dev137436.app254372.R.string.notification_sound);
            case RingtoneManager.TYPE_RINGTONE:
                return getString(com.mivorio.dev137436.app254372.R.string.ringtone);
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    /**
     * Asks the playlist manager to read the saved JSON file; the answer comes back to the playlist
     * receiver as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED. maxAge goes in the milliseconds extra:
     * onCreate passes 0 or 24*60*60*1000 = 86,400,000, and onRestart always passes the latter.
     */
    private void loadPlaylist(long maxAge) {
        Intent loader = new Intent(PA_LOAD_ACTION, null, this, Radio29087_PlaylistManager.class);
        loader.putExtra(PA_EXTRA_OUT_FILENAME, "Radio29087_playlist.json");
        loader.putExtra(PA_EXTRA_MAX_AGE, maxAge);
        startService(loader);
    }

    /**
     * Creates the PlaylistAdapter on the first call and afterwards only swaps its playlist. It
     * then scrolls to the position saved by saveListPosition, or to 0 and 0 when none is saved. A
     * null list skips everything, including the scroll restore.
     */
    void bindListAdapter(ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                ListAdapter adapter = new PlaylistAdapter(this, playlist,
                        com.mivorio.dev137436.app254372.R.layout.audio_list_row_radio29087);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int position = prefs.getInt(SAVED_LIST_INDEX, 0);
                int top = prefs.getInt(SAVED_LIST_TOP, 0);
                // The scroll restore uses the activity's own list view, whatever list was passed
                // in.
                list = getListView();
                list.setSelectionFromTop(position, top);
            }
        }
    }

    /**
     * Applies the order to the activity's playlist and to the service's, which can be separate
     * objects, then stores it by enum name for the next start.
     */
    private void setPlaylistMode(PlaybackOrder newMode, String toastMessage) {
        if (playlist != null) {
            playlist.setPlaybackOrder(newMode);
        }

        Playlist serviceList = null;
        if (audioService != null) {
            serviceList = audioService.getPlaylist();
        }
        if (serviceList != null) {
            serviceList.setPlaybackOrder(newMode);
        }

        // Remember the last-used playlist mode
        SharedPreferences prefs = getSharedPreferences(AUDIO_ACTIVITY_PREFS, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefEditor = prefs.edit();
            if (prefEditor != null) {
                prefEditor.putString(PLAYLIST_MODE, newMode.name());
                prefEditor.commit();
            }
        }

        // Menu choices pass null and change the mode silently; the button toggles pass a message.
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Follows the same pattern as setPlaylistMode, except that the service receives the repeat
     * mode itself rather than through its playlist.
     */
    private void setRepeatMode(RepeatMode newMode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(newMode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(newMode);
        }

        // Remember the last-used repeat mode.
        SharedPreferences prefs = getSharedPreferences(AUDIO_ACTIVITY_PREFS, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefEditor = prefs.edit();
            if (prefEditor != null) {
                prefEditor.putString(REPEAT_MODE, newMode.name());
                prefEditor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Null or empty messages are dropped.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * The pause button shows only when autoplay is true and the service's playlist matches this
     * one. Every other case shows play, so a service busy with another list never shows pause
     * here. Both buttons are looked up on first use.
     */
    void updatePlayPauseButtons(boolean autoplay) {
        if (autoplay && isPlayingThisPlaylist()) {

            if (playButton == null) {
                playButton = (ImageButton)findViewById(com.mivorio.dev137436.app254372.R.id.play);
            }
            if (playButton != null) {
                playButton.setVisibility(View.GONE);
            }

            if (pauseButton == null) {
                pauseButton = (ImageButton)findViewById(com.mivorio.dev137436.app254372.R.id.pause);
            }
            if (pauseButton != null) {
                pauseButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (playButton == null) {
                playButton = (ImageButton)findViewById(com.mivorio.dev137436.app254372.R.id.play);
            }
            if (playButton != null) {
                playButton.setVisibility(View.VISIBLE);
            }

            if (pauseButton == null) {
                pauseButton = (ImageButton)findViewById(com.mivorio.dev137436.app254372.R.id.pause);
            }
            if (pauseButton != null) {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and the cache file for that
     * URI exists on disk.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Marks index as current, pushes the whole playlist to the service with auto-resume off, and
     * sends the play action with the index. The track is read from the list adapter, so the
     * adapter must already be set. With no service, or no track at that position, nothing is sent.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        AudioItem track = (AudioItem)getListAdapter().getItem(index);
        if (track != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.updatePlaylist();
            audioService.setAutoResume(false);

            Intent startService = new Intent(audioService.getPlayAction(), null, this,
                    audioService.getClass());
            startService.putExtra("com.mivorio.dev137436.app254372.extra.TRACK_INDEX",
                    index);
            startService(startService);
            // Clearing the cached view makes the next refreshPlaybackUi rewrite the title from the
            // service.
            trackTitleView = null;
            // If the service is not yet bound, bind now and let the connection refresh later; if
            // it is bound, refresh at once.
            if (!serviceBound) {
                bindRequested = true;
                bindService(startService, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    /**
     * Hands a newly loaded playlist to the audio service, keeping the service's
     * current track selected when the service is playing the same playlist.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist old = audioService.getPlaylist();
            if (old != null) {
                // Called before every matches comparison in this method.
                Playlist.prepareComparison();
                // When the service already holds the activity's own playlist object, no index
                // search is done and only the state is copied.
                if (old != playlist) {
                    // The service is on a different list, so it keeps that list and the new
                    // playlist is not handed over.
                    if (!old.matches(newPlaylist)) {
                        return;
                    }
                    int trackIndex = old.getCurrentIndex();
                    // The old index is trusted only while it still points at the service's current
                    // item. Otherwise the item is searched for in the new list, first as an item
                    // and then by URI; for example, an old index of -1 with the current item at
                    // position 3 of the new list gives 3.
                    if (trackIndex == -1 || !AudioItem.isSameTrack(old.getItem(trackIndex), audioService.getCurrentItem())) {
                        AudioItem track = audioService.getCurrentItem();
                        if (track != null) {
                            trackIndex = newPlaylist.indexOf(track);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(track.getUri());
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
                // Copies the service's player state into the new list so the rows can show it.
                newPlaylist.setPlayerState(audioService.getState());
            }
            // Reached when the service had no list or when the reconciliation above finished; a
            // null service or a null new playlist skips the whole method.
            audioService.setPlaylist(newPlaylist);
            audioService.updatePlaylist();
        }
    }

    /**
     * Routes the control views to service actions by id. Play always hands the activity's playlist
     * to the service first and starts at its current index, or at 0 when there is no playlist;
     * pause and stop need only the service. Prev and next go to the service only while it holds
     * this list; otherwise they move the local selection and redraw the rows.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == com.mivorio.dev137436.app254372.R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();
                    Intent playIntent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());

                    int trackIndex = 0;
                    if (playlist != null) {
                        trackIndex = playlist.getCurrentIndex();
                    }
                    playIntent.putExtra(
                            "com.mivorio.dev137436.app254372.extra.TRACK_INDEX",
                            trackIndex);
                    playIntent.putExtra(PLAYER_TYPE, 3);
                    startService(playIntent);
                }
            } else if (id == com.mivorio.dev137436.app254372.R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass());
                    startService(pauseIntent);
                }
            } else if (id == com.mivorio.dev137436.app254372.R.id.stop) {
                if (audioService != null) {
                    Intent stopService = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(stopService);
                }
            } else if (id == com.mivorio.dev137436.app254372.R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    Intent prevService = new Intent(audioService.getRewindAction(), null, this,
                            audioService.getClass());
                    startService(prevService);
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, com.mivorio.dev137436.app254372.R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == com.mivorio.dev137436.app254372.R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent nextService = new Intent(audioService.getSkipAction(), null, this,
                            audioService.getClass());
                    startService(nextService);
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, com.mivorio.dev137436.app254372.R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == com.mivorio.dev137436.app254372.R.id.indicator_shuffle_box) {
                // Toggle shuffle mode
                if (currentPlaylistMode() == PlaybackOrder.SEQUENTIAL) {
                    // Any order other than SEQUENTIAL toggles back to SEQUENTIAL.
                    setPlaylistMode(PlaybackOrder.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlaylistMode(PlaybackOrder.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (id == com.mivorio.dev137436.app254372.R.id.indicator_repeat_box) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. Without a playlist the mode
                // counts as OFF, so the first tap sets ONE_TRACK on the service alone.
                RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (mode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(com.mivorio.dev137436.app254372.R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(com.mivorio.dev137436.app254372.R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(com.mivorio.dev137436.app254372.R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Item ids carry the list position given in onCreateContextMenu, and group ids select the
     * action; id -1 and unknown groups go to the superclass. Every handled group returns true,
     * even when a feature switch blocked the action.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(item);
        }

        // List position plus offset gives the playlist index.
        int index = playlistOffset + itemId;
        switch (item.getGroupId()) {
            case 1:
                if (ringtoneEnabled) {
                    requestSetRingtone(index, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (notificationEnabled) {
                    requestSetRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (alarmEnabled) {
                    requestSetRingtone(index, RingtoneManager.TYPE_ALARM);
                }
                break;
            case 4:
                // Shares the track's formatted text through ACTION_SEND; when that text is empty,
                // the listening_to string wraps the theme title instead.
                if (shareEnabled) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(index);
                        if (track != null) {
                            String text = getNowPlayingText(track);
                            if (text.length() == 0) {
                                text = getString(com.mivorio.dev137436.app254372.R.string.listening_to,
                                        ActionBarHelper.titleAt(this, themeId));
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                        } else {
                            Toast.makeText(this,
                                    com.mivorio.dev137436.app254372.R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, com.mivorio.dev137436.app254372.R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            case 6:
                // Only records the item and shows the progress dialog; onPrepareDialog starts the
                // actual fetch for DIALOG_GETTING_TRACK_INFO.
                if (playlist != null) {
                    AudioItem track = playlist.getItem(index);
                    if (track != null) {
                        track.getStreamType().isLiveStream();
                        trackInfoItem = track;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;
            // Group 11 downloads and then plays, group 12 only downloads, and only cacheable
            // tracks that are not live streams qualify. A bound cache service is called directly
            // and the break leaves the switch; otherwise a DOWNLOAD intent starts the service.
            case 11:
            case 12:
                if (playlist != null) {
                    boolean autoplay = item.getGroupId() == 11;
                    AudioItem track = playlist.getItem(index);
                    if (track != null && track.isCacheable() && !track.getStreamType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(track.getUri(), false, autoplay);
                            break;
                        }
                        Intent download = new Intent("com.mivorio.dev137436.app254372.AudioCache.action.DOWNLOAD",
                                null, this, AudioCacheService.class);
                        download.putExtra("com.mivorio.dev137436.app254372.extra.FROM_URI", track.getUri());
                        download.putExtra("com.mivorio.dev137436.app254372.extra.AUTOPLAY", autoplay);
                        startService(download);
                    }
                }
                break;
            case 13:
                // Cancelling needs a bound cache service; without one the request is dropped.
                if (playlist != null && audioCacheService != null) {
                    AudioItem track = playlist.getItem(index);
                    if (track != null) {
                        audioCacheService.cancelDownload(track.getUri());
                    }
                }
                break;
            case 14:
            // Both groups simply play the track.
            case 15:
                playTrack(index);
                break;
            case 16:
                // Pause and stop apply only when index is the current track of a list the service
                // also holds.
                if (audioService != null && playlist != null
                        && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                    audioService.updatePlaylist();
                    audioService.setAutoResume(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            case 17:
                if (audioService != null && playlist != null
                        && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                    audioService.updatePlaylist();
                    audioService.setAutoResume(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            case 18:
                // For the service's current track, the player is released before its cached
                // progress is reset to 0. For other tracks only the progress is reset, which needs
                // the cache service. Rows are redrawn only when something changed.
                if (audioService != null && playlist != null) {
                    boolean changed;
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
                    } else {
                        changed = false;
                    }
                    if (changed) {
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19:
                if (playlist != null) {
                    AudioItem track = playlist.getItem(index);
                    if (track != null) {
                        // Makes the same choice between a direct call and an intent as the
                        // download groups.
                        if (audioCacheService != null) {
                            audioCacheService.deleteItem(track.getUri());
                            break;
                        }
                        Intent delete = new Intent("com.mivorio.dev137436.app254372.AudioCache.action.DELETE", null,
                                this, AudioCacheService.class);
                        delete.putExtra("com.mivorio.dev137436.app254372.extra.FROM_URI", track.getUri());
                        startService(delete);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Looks the time view up on first use; if the layout has none, the text is silently dropped.
     */
    void setCurrentTimeText(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(com.mivorio.dev137436.app254372.R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * statusText is updated even when no title view exists, so the receivers' comparisons still
     * see the latest title.
     */
    void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(com.mivorio.dev137436.app254372.R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Describes the playlist (path, automatic expansion, current playback order, repeat off, this
     * class as owner) and sends it with the four track resource arrays to the playlist manager,
     * asking it to save the result to the JSON file afterwards. The spinner then runs until the
     * receiver gets PLAYLIST_EXPANDED, or ERROR with ERROR_EXPANDING. If the builder returns null,
     * a toast is shown and the list is bound to whatever playlist is current.
     */
    final void expandPlaylist() {
        Playlist playlistData = null;

        Intent load = new Intent("com.mivorio.dev137436.app254372.Radio29087.PlaylistManager.action.EXPAND", null, this,
                Radio29087_PlaylistManager.class);

        PlaylistBuilder builder = new PlaylistBuilder(this);
        playlistData = builder
                .setPath(PLAYLIST_ID)
                .setExpandMode(ExpandMode.AUTOMATIC)
                .setPlaybackOrder(currentPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwnerClassName(getClass()
                        .getName()).build();

        if (playlistData != null) {
            load.putExtra(PA_EXTRA_PLAYLIST, playlistData);
            load.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.FILES_RES_ID", com.mivorio.dev137436.app254372.R.array.Radio29087_track_files);
            load.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.TITLES_RES_ID", com.mivorio.dev137436.app254372.R.array.Radio29087_track_titles);
            load.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.DESCRIPTIONS_RES_ID", com.mivorio.dev137436.app254372.R.array.Radio29087_track_descriptions);
            load.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.TRACK_TYPES_RES_ID", com.mivorio.dev137436.app254372.R.array.Radio29087_track_types);
            load.putExtra(PA_EXTRA_OUT_FILENAME, "Radio29087_playlist.json");
            load.putExtra(PA_EXTRA_SAVE_AFTER_EXPANDING, true);
            startService(load);
            showRefreshProgress();
        } else {
            Toast.makeText(this, com.mivorio.dev137436.app254372.R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            ListView list = getListView();
            bindListAdapter(list);
        }
    }

    /**
     * Takes the order from the activity's playlist first, then from the bound service, and falls
     * back to SEQUENTIAL when neither exists.
     */
    final PlaybackOrder currentPlaylistMode() {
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The tracker is told before the superclass handles the key, which may finish the
        // activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedState) {
        boolean savedShowingTrackInfo = false;

        super.onCreate(savedState);

        setContentView(com.mivorio.dev137436.app254372.R.layout.audio_list);

        // Replaces the stub with the radio controls layout; an inflated id of -1 (View.NO_ID) lets
        // the inflated root keep its own id.
        ViewStub stub = (ViewStub)findViewById(com.mivorio.dev137436.app254372.R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(com.mivorio.dev137436.app254372.R.layout.radio_controls);
            stub.setInflatedId(-1);
            final View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // Only play, pause and stop are wired to onClick here.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(com.mivorio.dev137436.app254372.R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(com.mivorio.dev137436.app254372.R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        if (stopButton == null) {
            stopButton = (ImageButton)findViewById(com.mivorio.dev137436.app254372.R.id.stop);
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
            ActionBarHelper.setupNavigationList(actionBar, themeId);
        }

        ListView list = getListView();
        // Long presses on rows open the context menu built in onCreateContextMenu.
        registerForContextMenu(list);

        View background = findViewById(com.mivorio.dev137436.app254372.R.id.background_frosting);
        if (background != null) {
            background.setBackgroundColor(0x7F333333);
        }

        boolean restoredTrackInfo = false;
        // Restores the track-info texts, title, spinner request and flags saved by
        // onSaveInstanceState, and puts the saved title back on screen at once.
        if (savedState != null) {
            savedShowingTrackInfo = showingTrackInfo = savedState.getBoolean("ShowingTrackInfo");
            trackInfoItem = savedState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                restoredTrackInfo = true;
            }
            trackInfoTitle = savedState.getString(TRACK_INFO_TITLE_KEY);
            trackInfoAlbum = savedState.getString(TRACK_INFO_ALBUM_KEY);
            trackInfoArtist = savedState.getString(TRACK_INFO_ARTIST_KEY);
            trackInfoYear = savedState.getString(TRACK_INFO_YEAR_KEY);
            trackInfoShoutcast = savedState.getString(TRACK_INFO_SHOUTCAST_KEY);
            trackInfoDescription = savedState.getString(TRACK_INFO_DESCRIPTION_KEY);
            trackInfoScrollY = savedState.getInt("TrackInfoScrollY", 0);
            statusText = savedState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshInProgress = savedState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedState.getBoolean("PlaylistIsExpandable");
        }

        // When the manager is idle, an expandable playlist is requested from the saved file, with
        // a max age of 0 if a track-info dialog was showing or pending and one day otherwise. A
        // plain playlist is built synchronously from the resource arrays and bound right away.
        // When the manager is busy, its broadcast will deliver the list, so only the flags are set
        // on a fresh start and the spinner is shown if it is expanding.
        if (!Radio29087_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    com.mivorio.dev137436.app254372.R.array.Radio29087_track_types, com.mivorio.dev137436.app254372.R.array.Radio29087_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAge = (savedShowingTrackInfo || restoredTrackInfo) ? 0 : 24 * 60 * 60 * 1000;
                loadPlaylist(maxAge);
            } else {
                // No playlist exists yet, so currentPlaylistMode uses the service's order, or
                // SEQUENTIAL when there is no service.
                playlist = new PlaylistBuilder(this).setPath(PLAYLIST_ID)
                        .setTrackResources(this, com.mivorio.dev137436.app254372.R.array.Radio29087_track_files, com.mivorio.dev137436.app254372.R.array.Radio29087_track_titles,
                                com.mivorio.dev137436.app254372.R.array.Radio29087_track_descriptions, com.mivorio.dev137436.app254372.R.array.Radio29087_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC)
                        .setPlaybackOrder(currentPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwnerClassName(getClass().getName())
                        .build();

                bindListAdapter(list);
            }
        } else {
            if (savedState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        com.mivorio.dev137436.app254372.R.array.Radio29087_track_types, com.mivorio.dev137436.app254372.R.array.Radio29087_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio29087_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // Volume keys then adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Record that we're active.
        ActivityTracker.onCreate(this);
        ActivityTracker.onCreate(this);
    }

    /**
     * Entries use the list position as item id, matching onContextItemSelected, which adds
     * playlistOffset back. The track-info entry appears only for a non-null track, and each
     * ringtone or share entry only when its switch is on; an invalid index gives an empty menu.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int index = info.position + playlistOffset;

        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem track = playlist.getItem(index);
            if (track != null) {
                menu.setHeaderTitle(track.getTitle());
                menu.add(6, info.position, 0,
                        com.mivorio.dev137436.app254372.R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(com.mivorio.dev137436.app254372.R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled) {
                menu.add(1, info.position, 0,
                        com.mivorio.dev137436.app254372.R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0,
                        com.mivorio.dev137436.app254372.R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0,
                        com.mivorio.dev137436.app254372.R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0,
                        com.mivorio.dev137436.app254372.R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Each dialog is created here once, and its content is filled in onPrepareDialog on every
     * showing. The track-info view is kept so that onPrepareDialog and onSaveInstanceState can
     * reach its children.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_ABOUT:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            case TRACK_INFO_DIALOG:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(com.mivorio.dev137436.app254372.R.layout.audio_track_info, null);
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                AlertDialog infoDialog = builder
                        .setTitle(com.mivorio.dev137436.app254372.R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogClickListener(this))
                        .setOnCancelListener(new DialogCancelListener(this)).create();
                dialog = infoDialog;
                break;
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(com.mivorio.dev137436.app254372.R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new CancelTaskDialogListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The share item either gets an action provider with the current share text or is removed. The
     * refresh item is kept only when needRefreshAction is set, and a spinner requested before the
     * menu existed is shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(com.mivorio.dev137436.app254372.R.menu.radio_list_options_menu, menu);
        if (showShareAction) {
            MenuItem shareItem = menu.findItem(com.mivorio.dev137436.app254372.R.id.share);
            if (shareItem != null) {
                ShareActionProvider actionProvider = (ShareActionProvider)shareItem
                        .getActionProvider();
                actionProvider.setShareHistoryFileName("share_history.xml");
                Intent shareIntent = buildShareIntent();
                actionProvider.setShareIntent(shareIntent);
            }
        } else {
            menu.removeItem(com.mivorio.dev137436.app254372.R.id.share);
        }
        inflater.inflate(com.mivorio.dev137436.app254372.R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshItem = menu.findItem(com.mivorio.dev137436.app254372.R.id.refresh);
            if (refreshInProgress) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(com.mivorio.dev137436.app254372.R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the track-info fetch and drops the service, item and artwork references.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        AudioService svc = audioService;

        super.onDestroy();

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;

        if (artView != null) {
            artView.setImageDrawable(null);
            artView.setBackgroundDrawable(null);
            artView = null;
        }

    }

    /**
     * Negative indices are ignored; any other row starts playing.
     */
    @Override
    protected void onListItemClick(ListView parent, View v, int position, long id) {
        int index = position + playlistOffset;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(parent, v, position, id);
    }

    /**
     * Refresh saves the scroll position first, so the list can return there once the expansion
     * rebinds it. Unhandled items go to ActionBarHelper and then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case com.mivorio.dev137436.app254372.R.id.stop:
                if (audioService != null) {
                    Intent startService = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(startService);
                }
                handled = true;
                break;
            case com.mivorio.dev137436.app254372.R.id.refresh:
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;
            case com.mivorio.dev137436.app254372.R.id.share:
                Intent shareIntent = buildShareIntent();
                startActivity(shareIntent);
                handled = true;
                break;
            case com.mivorio.dev137436.app254372.R.id.shuffle_mode_on:
                setPlaylistMode(PlaybackOrder.SHUFFLE, null);
                break;
            case com.mivorio.dev137436.app254372.R.id.shuffle_mode_off:
                setPlaylistMode(PlaybackOrder.SEQUENTIAL, null);
                break;
            case com.mivorio.dev137436.app254372.R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case com.mivorio.dev137436.app254372.R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case com.mivorio.dev137436.app254372.R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            // Jumps only when the service has a current track in a list matching this one;
            // otherwise a toast says there is no current track.
            case com.mivorio.dev137436.app254372.R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = audioService;
                    if (service != null && service.hasCurrentTrack() && playlist.matches(service.getPlaylist())) {
                        getListView().setSelection(playlist.getCurrentIndex());
                        return true;
                    }
                }
                Toast.makeText(this, com.mivorio.dev137436.app254372.R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                handled = true;
                break;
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
     * The list position is saved on every pause so that bindListAdapter can restore it later.
     */
    @Override
    protected void onPause() {
        ActivityTracker.pause();
        ActivityTracker.onPause(this);
        super.onPause();
        saveListPosition();
        configChanging = false;
    }

    /**
     * For the track-info dialog, fills each field while showingTrackInfo is set: the title falls
     * back to track_has_no_title, and artist, album, year, shoutcast and description each show or
     * hide their heading, line and text together. For the progress dialog, it starts the fetch for
     * trackInfoItem with a task chosen by the kind of track.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == TRACK_INFO_DIALOG) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView tv = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (tv != null) {
                    String title = null;
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        title = trackInfoTitle;
                    }
                    if (title != null) {
                        tv.setText(title);
                    } else {
                        title = getString(R.string.track_has_no_title);
                        tv.setText(title);
                    }
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                tv = (TextView)trackInfoView.findViewById(R.id.artist_text);
                // Heading, separator line and text always share one visibility, so a missing
                // artist leaves no empty row.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoArtist);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                tv = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoAlbum);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                tv = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoYear);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoShoutcast);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                tv = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoDescription);
                        tv.setVisibility(View.VISIBLE);
                        // The saved scroll offset is restored through a posted runnable, so it
                        // runs after this method has set the description text.
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new ScrollToSavedOffsetAlt(this,scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

            }
        }
        else if (id == DIALOG_GETTING_TRACK_INFO) {
            AudioItem track = trackInfoItem;
            if (track != null) {
                // Live streams use PodcastLoadTask with a metadata handler, assets are read
                // through an asset file descriptor, and anything else goes to RemoteTrackInfoTask
                // by URI.
                if (track.getStreamType().isLiveStream()) {
                    trackInfoItem = track;
                    MetadataResultHandler resultHandler = new MetadataResultHandler(this, track);
                    PodcastLoadTask task = new PodcastLoadTask(resultHandler);
                    trackInfoTask = task;
                    task.execute(track.getUri());
                } else {
                    trackInfoItem = track;
                    TrackInfoResultHandler resultHandler = new TrackInfoResultHandler(this, track);
                    boolean loadedData = false;
                    if (track.isAsset()) {
                        AssetLoadTask loader = new AssetLoadTask(resultHandler);
                        trackInfoTask = loader;
                        try {
                            String path = track.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // The playlist folder prefixes the asset path only when it is
                            // non-empty: folder "audio" and URI "a.mp3" open "audio/a.mp3".
                            if ((!(folder == null)) && (!"".equals(folder))) {
                                path = folder + "/" + path;
                            }

                            AssetFileDescriptor afd = getAssets().openFd(path);
                            loader.execute(afd);
                            loadedData = true;
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        RemoteTrackInfoTask loader = new RemoteTrackInfoTask(resultHandler);
                        trackInfoTask = loader;
                        loader.execute(track.getUri());
                        loadedData = true;
                    }

                    // Only the asset path can fail to start a task; in that case the pending state
                    // is cleared and EmptyInfoRunnable is posted with the track.
                    if (!loadedData) {
                        trackInfoTask = null;
                        trackInfoItem = null;
                        if (handler != null) {
                            handler.post(new EmptyInfoRunnable(this, track));
                        }
                    }
                }
            } else {
                // With no item to fetch, the error runnable is posted instead.
                if (handler != null) {
                    handler.post(new Radio29087TrackInfoErrorRunnable(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable playlists are refreshed on return. A saved status of EXPANDED re-expands,
     * SAVED reloads with a one-day max age, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status= Radio29087_PlaylistManager.getSavedStatus(this);
            if (status==PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status==PlaylistStatus.SAVED) {
                loadPlaylist(24*60*60*1000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        listState= savedState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied once and then cleared, so a later resume does not jump back.
        if (listState!=null) {
            getListView().onRestoreInstanceState(listState);
            listState= null;
        }
        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the coming pause belongs to a configuration change; onPause clears the flag.
        configChanging= true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list state plus everything onCreate reads back; the dialog's scroll offset is
     * captured only while the track-info dialog is up.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState= getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (trackInfoItem!=null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView!=null) {
            View scrollView= trackInfoView.findViewById(R.id.scrollview);
            if (scrollView!=null) {
                trackInfoScrollY= scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString(TRACK_INFO_TITLE_KEY, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM_KEY, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST_KEY, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR_KEY, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST_KEY, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION_KEY, trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service with a START intent, and also the cache service, unless a bind is
     * already requested. It then registers each of the three receivers that is not registered and
     * refreshes the playback views.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.onStart(this);

        ActionBar actionBar = getSupportActionBar();
        ActionBarHelper.selectNavigationItem(actionBar, themeId);

        playbackMode = PodcastPreferences.getPlaybackMode(this);

        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent startService = new Intent(
                    "com.mivorio.dev137436.app254372.audio.action.START", null, this,
                    AudioService.class);
            startService
                    .putExtra(PLAYER_TYPE, 3);
            bindService(startService, audioConnection, Context.BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev137436.app254372.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev137436.app254372.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev137436.app254372.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev137436.app254372.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev137436.app254372.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio29087$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev137436.app254372.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev137436.app254372.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio29087$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(PA_BROADCAST_PLAYLIST_LOADED);
            filter.addAction(PA_BROADCAST_PLAYLIST_NOT_LOADED);
            filter.addAction(PA_BROADCAST_PLAYLIST_SAVED);
            filter.addAction(PA_BROADCAST_PLAYLIST_EXPANDED);
            filter.addAction(PA_BROADCAST_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio29087$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        refreshPlaybackUi();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // The playlist is saved on stop unless the manager is already saving or expanding.
        if (playlistExpandable && !Radio29087_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        // Both services are unbound together, and only when serviceBound is set.
        if (serviceBound) {
            unbindService(audioConnection);
            unbindService(cacheConnection);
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
        
        // Cached views are dropped so the lookups run again after the next start.
        trackTitleView= null;
        seekBar= null;

        hideRefreshProgress();
        
        ActivityTracker.stop();
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService svc = audioService;
    }

    /**
     * Save the list's scroll position and the playlist state.
     */
    private void saveListPosition() {
        ListView list = getListView();

        // Saves the first visible row and its top pixel offset, which is negative when the row is
        // partly scrolled off. bindListAdapter passes both to setSelectionFromTop, so row 12 at
        // -30 comes back exactly there.
        int index = list.getFirstVisiblePosition();
        View view = list.getChildAt(0);
        int top = view == null ? 0 : view.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt(SAVED_LIST_INDEX, index);
                editor.putInt(SAVED_LIST_TOP, top);

                // The player state name and the current track index are stored as well when a
                // playlist exists.
                if (playlist != null) {
                    editor.putString(PLAYER_STATE_NAME, playlist.getPlayerState().name());
                    int track = playlist.getCurrentIndex();
                    editor.putInt(CURRENT_TRACK, track);
                }
                editor.commit();
            }
        }
    }

    /**
     * True whenever a bound service holds a list matching this one, whether it is playing, paused
     * or stopped.
     */
    final boolean isPlayingThisPlaylist() {
        return audioService != null && playlist!=null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Prefers the service's now-playing text, unless it equals the no-track string, wrapped in
     * listening_to and followed by the track URI when that is shareable. Without a current service
     * track it uses the local current item, and if everything is empty it wraps the theme title.
     */
    private Intent buildShareIntent() {
        String whatshappening = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                title = getString(R.string.listening_to, title);
                whatshappening = title;
            }
            AudioItem track = audioService.getCurrentItem();
            if (track!=null && track.hasShareableUri()) {
                StringBuilder sb= new StringBuilder();
                sb.append(whatshappening);
                if (whatshappening.length()>0) {
                    sb.append(" ");
                }
                sb.append(track.getUri());
                whatshappening = sb.toString();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            whatshappening = getNowPlayingText(playlist.getCurrentItem());
        }
        if (whatshappening.length() == 0) {
            whatshappening= ActionBarHelper.titleAt(this, themeId);
            whatshappening= getString(R.string.listening_to, whatshappening);
        }
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, whatshappening);
        return sendIntent;
    }

    /**
     * With the refresh item present the spinner shows at once. Otherwise refreshInProgress
     * remembers the request for onCreateOptionsMenu, and onSaveInstanceState carries it across
     * recreation.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }

    }

    /**
     * Also clears any pending request, so a spinner asked for before the menu existed will not
     * appear later.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        refreshInProgress = false;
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
     * Afterwards isCached returns false, and cache actions fall back to intents or are skipped.
     */
    void clearCacheBinding() {
        audioCacheService = null;
    }

    /**
     * Acts only when the service's playlist matches this one. The title is rewritten only when the
     * cached title view is null, and a position of -1 shows "0:00". While playing, the progress
     * runnable is posted to run one second later, and the buttons follow isPlaying.
     */
    final void refreshPlaybackUi() {
        AudioService svc = audioService;
        if (svc != null && isPlayingThisPlaylist()) {
            if (svc.hasCurrentTrack()) {
                if (trackTitleView==null) {
                    setTrackTitle(svc.getNowPlayingText());
                }
                int time = svc.getPosition();
                if (time!=-1) {
                    setCurrentTimeText(TimeFormatter.format(time));
                } else {
                    setCurrentTimeText("0:00");
                }
                if (svc.isPlaying()) {
                    if (currentTimeView != null) {
                        currentTimeView.postDelayed(progressRunnable, 1000);
                    }
                }
            } else {
                setCurrentTimeText("0:00");
            }
            updatePlayPauseButtons(svc.isPlaying());
        }
    }

    /**
     * Sends the current playlist to the manager to be written to the same JSON file that
     * loadPlaylist reads.
     */
    final void savePlaylist() {
        Intent save = new Intent("com.mivorio.dev137436.app254372.Radio29087.PlaylistManager.action.SAVE", null, this,
                Radio29087_PlaylistManager.class);
        save.putExtra(PA_EXTRA_OUT_FILENAME, "Radio29087_playlist.json");
        save.putExtra(PA_EXTRA_PLAYLIST, playlist);
        startService(save);
    }
}
