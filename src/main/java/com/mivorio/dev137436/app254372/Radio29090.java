/*
 * List activity that shows the radio playlist and drives an audio service through start-service
 * intents, while three broadcast receivers feed service and playlist-manager events back into it.
 * onStart binds the audio and cache services and registers the receivers; onStop saves the
 * playlist, unbinds the services and unregisters the receivers. onCreate either asks the playlist
 * manager service to load or expand the playlist asynchronously or builds it at once from resource
 * arrays. The receivers share currentPlaylist, audioService, cacheService and the lazily looked-up
 * views with this class. Track metadata is requested from the context menu through a progress
 * dialog and shown in an info dialog. The fields of that dialog survive recreation through the
 * saved-instance bundle.
 */
package com.mivorio.dev137436.app254372;

import android.app.Activity;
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

public class Radio29090 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Ids for showDialog and onCreateDialog. TRACK_INDEX_DIALOG_ID is the indeterminate progress
     * dialog shown while metadata loads, and TRACK_INFO_DIALOG_ID is the dialog that displays the
     * metadata.
     */
    private static final int ABOUT_DIALOG_ID = 0;
    private static final int TRACK_INFO_DIALOG_ID = 2;
    private static final int TRACK_INDEX_DIALOG_ID = 3;

    /**
     * Context-menu group ids. onContextItemSelected switches on the group and reads the list
     * position from the item id, so each action needs a value distinct from the others.
     */
    private static final int CONTEXT_RINGTONE = 1;
    private static final int CONTEXT_NOTIFICATION = 2;
    private static final int CONTEXT_ALARM = 3;
    private static final int CONTEXT_SHARE = 4;

    private static final int CONTEXT_TRACK_INFO = 6;

    private static final int CONTEXT_CACHE_AND_PLAY = 11;
    private static final int CONTEXT_CACHE_ONLY = 12;
    private static final int CONTEXT_CANCEL_CACHE = 13;
    private static final int CONTEXT_PLAY_NOW = 14;
    private static final int CONTEXT_PLAY_NEXT = 15;
    private static final int CONTEXT_PAUSE = 16;
    private static final int CONTEXT_STOP = 17;
    private static final int CONTEXT_UNSELECT = 18;
    private static final int CONTEXT_DELETE_FROM_CACHE = 19;

    /**
     * Shared by the load, save and expand requests, so the playlist manager reads and writes one
     * stored playlist.
     */
    private static final String PLAYLIST_FILENAME = "Radio29090_playlist.json";
    /**
     * Path given to every PlaylistBuilder here, both for the expand request and for the playlist
     * built directly from resources.
     */
    private static final String PLAYLIST_PATH = "Radio29090/radio_playlist_254372_137436_29090";

    /**
     * -1 means unresolved. onCreate replaces it with the activity's navigation index, which is
     * later used to select the action-bar item and to give the fallback share title.
     */
    int actionBarTheme = -1;

    /**
     * Reloaded from PodcastPreferences in each onStart.
     */
    private PlaybackMode playbackMode = PlaybackMode.STREAM;
    /**
     * A single toast reused by showToast, so quick repeated toggles replace the text instead of
     * queueing messages.
     */
    private Toast toast = null;

    /**
     * Null until something outside this class stores the bound service, and null again after
     * onDestroy; the code here checks it before use, directly or through isPlaylistActive.
     */
    AudioService audioService;
    /**
     * When null, the cache actions fall back to intents that start AudioCacheService, and isCached
     * reports false.
     */
    AudioCacheService cacheService;
    boolean cacheBound;
    /**
     * serviceBound and binding together keep onStart from binding twice. binding is raised when a
     * bind is requested, and onStop lowers both after unbinding.
     */
    boolean serviceBound = false;
    private boolean binding = false;
    /**
     * Feature flags checked both when building the context menu and when handling its items; only
     * sharing starts enabled.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;

    /**
     * Chooses between a share action provider in the options menu and removing the share item from
     * that menu.
     */
    private boolean shareProviderEnabled = false;

    /**
     * Added to adapter positions to form playlist indices in the click and context-menu handlers.
     */
    private int listOffset;

    Playlist currentPlaylist;
    /**
     * Refresh menu item, or null when onCreateOptionsMenu removed it or has not run yet; while it
     * is null, showRefreshProgress defers through startProgressPending.
     */
    private MenuItem refreshItem;
    /**
     * Remembers a spinner request made before the menu existed. onCreateOptionsMenu replays it,
     * and it is saved across recreation.
     */
    private boolean startProgressPending;
    /**
     * Whether the refresh item stays in the options menu; onCreate sets it when the playlist is
     * expandable.
     */
    private boolean needsRefresh;
    /**
     * True when the playlist comes through the playlist manager rather than straight from
     * resources. It gates saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Raised in onRetainNonConfigurationInstance and lowered in onPause.
     */
    private boolean retaining;

    /**
     * Both views are looked up lazily by the methods that use them. onStop clears seekBar so that
     * a recreated layout is searched again.
     */
    SeekBar seekBar;
    TextView currentTimeView;

    /**
     * Last text given to setStatusText, kept even when no title view exists and restored from the
     * bundle in onCreate.
     */
    String statusText;

    /**
     * Item whose metadata is loading. It is saved in the bundle so a recreated activity knows a
     * lookup was in progress.
     */
    AudioItem pendingItem;
    /**
     * Running metadata task, cancelled in onDestroy and cleared when an asset cannot be opened.
     */
    Cancelable pendingTask;
    TrackInfoTask trackInfoTask;

    /**
     * Content of the track info dialog, inflated in onCreateDialog and filled in onPrepareDialog.
     */
    private View trackInfoView;
    boolean indicatorOn = false;
    /**
     * While true, onPrepareDialog fills the info dialog and onSaveInstanceState captures its
     * scroll offset.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll of the info dialog. It is saved from the live scroll view and reapplied by
     * ScrollToPositionRunnable.
     */
    int trackInfoScrollY;

    /**
     * Created with the activity on the main thread, so runnables posted from onPrepareDialog run
     * on that thread after the current call returns.
     */
    private final Handler handler = new Handler();

    /**
     * PlaylistManager request and execution handling
     */
    private Radio29090$PlaylistManagerReceiver playlistReceiver;

    /**
     * Set ringtone service handling
     */
    private Radio29090$SetRingtoneReceiver ringtoneReceiver;

    /**
     * Audio service handling
     */
    private Radio29090$AudioServiceReceiver audioReceiver;
    /**
     * Both connections receive this activity; onStart binds them and onStop unbinds them.
     */
    private ServiceConnection audioConnection = new RadioServiceConnection(this);
    private ServiceConnection cacheConnection = new Radio29090CacheServiceConnection(this);

    /**
     * Progress polling and updating
     */
    RepeatingTask progressTask = new RepeatingTask(new ToggleIndicatorRunnable(this));
    /**
     * Posted one second ahead by updateTrackInfo while the service is playing.
     */
    Runnable updateTimeRunnable = new ProgressUpdateRunnable(this);

    /**
     * List scroll state from the bundle, applied once in onResume and then dropped.
     */
    private Parcelable listState;
    private ImageView backgroundView;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private TextView titleView;

    /**
     * Cancelled and cleared in onStop.
     */
    private CacheSyncTaskAlt syncTask;

    /**
     * Builds the sharing sentence for one item. An untitled item falls back to its URI or to
     * nothing. A titled one gets its non-empty artist, album and year in parentheses, joined by ",
     * ", followed by its URI when that URI is shareable. For title Song, artist Band and year 1999
     * with no album, the inner text is "Song (Band, 1999)". The result is always wrapped in the
     * listening_to format string, even for a null item.
     */
    private String describeItem(AudioItem t) {
        String desc = "";
        if (t != null) {
            desc = t.getTitle();
            // An untitled item skips the metadata block entirely, so artist, album and year appear
            // only alongside a title.
            if (desc == null || desc.length() <= 0) {
                String s = t.getUri();
                if (s != null && s.length() > 0) {
                    desc = t.getUri();
                } else {
                    desc = "";
                }
            } else {
                String artist = t.getArtist();
                String album = t.getAlbum();
                String year = t.getYear();
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveYear = year != null && year.length() > 0;

                if (haveArtist || haveAlbum || haveYear) {
                    desc += " (";
                    if (haveArtist) {
                        desc += artist;
                        if (haveAlbum) {
                            desc += ", " + album;
                        }
                        if (haveYear) {
                            desc += ", " + year;
                        }
                    } else if (haveAlbum) {
                        desc += album;
                        if (haveYear) {
                            desc += ", " + year;
                        }
                    } else if (haveYear) {
                        desc += year;
                    }
                    desc += ")";
                }

                // Appended after a space so the link stays separate from the title text.
                if (t.hasShareableUri()) {
                    String loc = t.getUri();
                    if (desc.length() > 0) {
                        desc += " ";
                    }
                    desc += loc;
                }
            }
        }
        return getString(R.string.listening_to, desc);
    }

    /**
     * Hands the item at index to SetRingtoneService, whose outcome comes back as a broadcast; each
     * refusal is reported with a long toast instead. The checks run in this order: external
     * storage mounted, a playlist present, a valid index, a non-live stream, and for a ringtone a
     * phone type other than NONE. type must be one of the three RingtoneManager types used here,
     * since getSoundTypeName throws for any other.
     */
    private void setAsSound(int index, int type) {
        boolean canSetSound = false;
        if ("mounted".equals(Environment.getExternalStorageState())) {
            canSetSound = true;
        }
        if (canSetSound) {
            if (currentPlaylist != null) {
                AudioItem t = null;
                if (currentPlaylist.isValidIndex(index)) {
                    t = currentPlaylist.getItem(index);
                }
                if (t != null) {
                    boolean canSetRingtone = false;
                    String msg = "";
                    if (t.getStreamType().isLiveStream()) {
                        msg = getString(R.string.unable_to_set_live_stream, getSoundTypeName(type));
                    } else {
                        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        // A missing TelephonyManager counts as able to ring. PHONE_TYPE_NONE
                        // blocks only TYPE_RINGTONE, so alarm and notification sounds still go
                        // through.
                        if (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
                            canSetRingtone = true;
                        }
                        if (!canSetRingtone && type == RingtoneManager.TYPE_RINGTONE) {
                            msg = getString(R.string.unable_to_set_ringtone_on_wifi);
                        } else {
                            Intent i = new Intent(this, SetRingtoneService.class);
                            i.putExtra("com.mivorio.dev137436.app254372.SetRingtoneService.AUDIO_ITEM", t);
                            i.putExtra("com.mivorio.dev137436.app254372.SetRingtoneService.AUDIO_FOLDER", currentPlaylist.getFolder());
                            i.putExtra("com.mivorio.dev137436.app254372.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(i);
                        }
                    }
                    if (msg.length() > 0) {
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the stored playlist file, with maxCacheAge as the maximum
     * age in milliseconds. The answer arrives later at the playlist receiver as PLAYLIST_LOADED,
     * or as PLAYLIST_NOT_LOADED, which makes the receiver call expandPlaylist.
     */
    private void loadPlaylist(long maxCacheAge) {
        Intent i = new Intent("com.mivorio.dev137436.app254372.Radio29090.PlaylistManager.action.LOAD", null, this, Radio29090_PlaylistManager.class);
        i.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        i.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.MAX_AGE_MILLISECS", maxCacheAge);
        startService(i);
    }

    /**
     * Creates the PlaylistAdapter on first use and afterwards swaps its playlist. It then scrolls
     * to the position savePreferences stored: the first visible row and its pixel offset, both 0
     * when absent. A null list leaves everything unchanged.
     */
    void refreshList(ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, currentPlaylist, R.layout.audio_list_row_radio29090);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(currentPlaylist);
                }
            }
            SharedPreferences settings = getPreferences(Activity.MODE_PRIVATE);
            if (settings != null) {
                int index = settings.getInt("listIndex", 0);
                int top = settings.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
        }
    }

    /**
     * Applies the order to the activity's playlist and to the service's playlist, which may be the
     * same object. It persists the order as PLAYLIST_MODE in the shared AudioActivity preferences;
     * commit writes synchronously. A null or empty message skips the toast, which is how the menu
     * items call it.
     */
    private void setPlaybackOrder(PlaybackOrder order, String toastMsg) {
        if (currentPlaylist != null) {
            currentPlaylist.setPlaybackOrder(order);
        }

        Playlist audioPlaylist = null;
        if (audioService != null) {
            audioPlaylist = audioService.getPlaylist();
        }
        if (audioPlaylist != null) {
            audioPlaylist.setPlaybackOrder(order);
        }

        SharedPreferences preferences = getSharedPreferences(
            "com.mivorio.dev137436.app254372.AudioActivity", Activity.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", order.name());
                editor.commit();
            }
        }

        if (toastMsg != null && toastMsg.length() > 0) {
            showToast(toastMsg);
        }
    }

    /**
     * Follows the same pattern as setPlaybackOrder, except that the service receives the mode
     * directly and the mode is stored as REPEAT_MODE. The playlist receiver resets each newly
     * loaded or expanded playlist to OFF.
     */
    private void setRepeatMode(RepeatMode mode, String toastMsg) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (currentPlaylist != null) {
            currentPlaylist.setRepeatMode(mode);
        }

        SharedPreferences preferences = getSharedPreferences(
            "com.mivorio.dev137436.app254372.AudioActivity", Activity.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastMsg != null && toastMsg.length() > 0) {
            showToast(toastMsg);
        }
    }

    /**
     * Empty messages are ignored. The toast is created once with empty text and then retargeted.
     */
    private void showToast(String msg) {
        if (msg != null && msg.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    /**
     * Shows exactly one of the play and pause buttons. playing is ANDed with isPlaylistActive, so
     * a true argument while the service plays some other playlist still leaves the play button
     * visible. The buttons are looked up lazily and skipped when the layout lacks them.
     */
    void updatePlayControls(boolean playing) {
        playing = playing && isPlaylistActive();

        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setVisibility(playing? View.GONE : View.VISIBLE);
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setVisibility(playing? View.VISIBLE : View.GONE);
        }
    }

    // True when the cache service holds a downloaded file for the given URI.
    boolean isCached(String uri) {
        return cacheService != null && uri != null && uri.length() > 0
            && new File(cacheService.getFilePath(uri)).exists();
    }

    /**
     * Moves the cursor to index, pushes the playlist to the service and sends its play action with
     * TRACK_INDEX. Nothing is sent when the adapter has no item at index or when no service is set
     * yet.
     */
    private void playTrack(int index) {
        if (currentPlaylist != null) {
            currentPlaylist.setCurrentIndex(index);
        }

        ListAdapter adapter = getListAdapter();
        AudioItem item = (AudioItem) adapter.getItem(index);
        if (null != item) {
            if (audioService != null) {
                audioService.setPlaylist(currentPlaylist);
                audioService.updatePlaylist();
                audioService.setAutoResume(false);
                Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                i.putExtra("com.mivorio.dev137436.app254372.extra.TRACK_INDEX", index);
                startService(i);
                // Clearing titleView makes updateTrackInfo rewrite the status line from the
                // service's now-playing text, since it does so only while titleView is null.
                titleView = null;
                // If the service is not bound yet, the same play intent is used to bind, and
                // binding marks the request as in flight; otherwise the track info refreshes at
                // once.
                if (!serviceBound) {
                    binding = true;
                    bindService(i, audioConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateTrackInfo();
                }
            }
        }
    }

    /**
     * Reconciles a playlist with the one the service holds, then makes it the service's playlist.
     * If the service holds a different object that does not match, the method returns and the
     * service keeps its own playlist. A matching playlist keeps the service's index when the item
     * there is still the service's current track; otherwise that track is searched for by item,
     * then by URI. Example: the service's index 4 no longer holds its current track, which now
     * sits at 6 in the new list, so the new playlist's index becomes 6.
     */
    void applyPlaylist(Playlist playlist) {
        if (audioService != null && playlist != null) {
            Playlist current = audioService.getPlaylist();
            if (current != null) {
                // prepareComparison runs before any matches check on this path.
                Playlist.prepareComparison();
                if (current != this.currentPlaylist) {
                    if (!current.matches(playlist)) {
                        return;
                    }
                    int index = current.getCurrentIndex();
                    boolean indexOK = false;
                    if (index != -1) {
                        if (AudioItem.isSameTrack(current.getItem(index), audioService.getCurrentItem())) {
                            indexOK = true;
                        }
                    }
                    if (!indexOK) {
                        AudioItem t = audioService.getCurrentItem();
                        if (t != null) {
                            index = playlist.indexOf(t);
                            if (index == -1) {
                                index = playlist.indexOfUri(t.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }

                    // An index of -1, or one out of range, leaves the playlist's own index
                    // untouched.
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                // The player state is copied even when the same object is passed back, so the list
                // reflects the service's state.
                playlist.setPlayerState(audioService.getState());
            }

            audioService.setPlaylist(playlist);
            audioService.updatePlaylist();
        }
    }

    /**
     * Lazily finds the current-time label; a layout without that label drops the text.
     */
    void setTimeText(String text) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(text);
        }
    }

    /**
     * Maps a RingtoneManager type to its display name. Any other value throws
     * IllegalArgumentException, including when the call builds an error message.
     */
    private String getSoundTypeName(int type) {
        String typeName = "";
        switch (type) {
            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeName;
    }

    /**
     * The text is stored before the view lookup, so it is kept and saved with the instance state
     * even when the layout has no title view.
     */
    void setStatusText(String text) {
        this.statusText = text;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        final TextView textView = titleView;
        if (textView != null) {
            textView.setText(text);
        }
    }

    /**
     * Asks the playlist manager to rebuild the playlist from the track resource arrays, save it
     * under PLAYLIST_FILENAME afterwards, and reply with PLAYLIST_EXPANDED or ERROR. The playlist
     * sent carries the path, automatic expand mode, current order, repeat OFF and this class as
     * owner, but no tracks. The tracks travel as resource ids in the extras.
     */
    final void expandPlaylist() {
        Intent request = new Intent("com.mivorio.dev137436.app254372.Radio29090.PlaylistManager.action.EXPAND", null, this, Radio29090_PlaylistManager.class);
        Playlist playlist = new PlaylistBuilder(this)
            .setPath(PLAYLIST_PATH)
            .setExpandMode(ExpandMode.AUTOMATIC)
            .setPlaybackOrder(getPlaybackOrder())
            .setRepeatMode(RepeatMode.OFF)
            .setOwnerClassName(getClass().getName())
            .build();
        if (playlist != null) {
            request.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST", playlist);
            request.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.FILES_RES_ID", R.array.Radio29090_track_files);
            request.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio29090_track_titles);
            request.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio29090_track_descriptions);
            request.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio29090_track_types);
            request.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            request.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(request);

            // Shows the spinner, or records the request until the refresh item exists.
            showRefreshProgress();
        } else {
            // If the builder yields nothing, the existing playlist is simply redisplayed.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * Prefers the activity's playlist, then the service, and defaults to SEQUENTIAL when neither
     * exists.
     */
    final PlaybackOrder getPlaybackOrder() {
        PlaybackOrder order = null;
        if (order == null) {
            if (this.currentPlaylist != null) {
                order = this.currentPlaylist.getPlaybackOrder();
            } else if (this.audioService != null) {
                order = this.audioService.getPlaybackOrder();
            } else {
                order = PlaybackOrder.SEQUENTIAL;
            }
        }
        return order;
    }

    /**
     * Records the first visible row and its top offset in pixels (0 when the list has no children)
     * for refreshList to restore. It also records the playlist's player state and current index.
     * Called from onPause and before a refresh.
     */
    private void savePreferences() {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();

        SharedPreferences settings = getPreferences(Activity.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (currentPlaylist != null) {
                    editor.putString("playerState", currentPlaylist.getPlayerState().name());
                    editor.putInt("currentTrack", currentPlaylist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when a service is set and the activity's playlist matches the one it holds. The
     * playback UI paths and the audio receiver branch on this.
     */
    final boolean isPlaylistActive() {
        boolean isActive = false;
        if (audioService != null && currentPlaylist != null) {
            isActive = currentPlaylist.matches(audioService.getPlaylist());
        }
        return isActive;
    }

    /**
     * Builds a plain-text ACTION_SEND intent. The text is the service's now-playing text, skipped
     * when it is the no-track placeholder, followed by the current item's shareable URI. Without a
     * current service track, it describes the playlist's current item. If the text is still empty,
     * it uses the action bar title for actionBarTheme.
     */
    private Intent buildShareIntent() {
        String desc = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String name = audioService.getNowPlayingText();
            if (name != null && name.length() > 0 && !name.equals(getString(R.string.no_track))) {
                desc = getString(R.string.listening_to, name);
            }
            AudioItem t = audioService.getCurrentItem();
            if (t != null && t.hasShareableUri()) {
                String loc = t.getUri();
                if (desc.length() > 0) {
                    desc += " ";
                }
                desc += loc;
            }
        } else if (currentPlaylist != null && currentPlaylist.getCurrentIndex() != -1) {
            AudioItem t = currentPlaylist.getCurrentItem();
            desc = describeItem(t);
        }
        if (desc.length() == 0) {
            desc = getString(R.string.listening_to, ActionBarHelper.titleAt(this, actionBarTheme));
        }

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, desc);
        return share;
    }

    /**
     * Does nothing until the time label has been looked up. After the repeating task stops, the
     * label is forced visible, so it ends up shown whatever state the task left it in.
     */
    void stopProgressUpdates() {
        if (progressTask != null && currentTimeView != null) {
            progressTask.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the refresh item with an indeterminate progress view. Before the menu exists, it
     * only raises startProgressPending for onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (this.refreshItem != null) {
            this.refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.startProgressPending = false;
        } else {
            this.startProgressPending = true;
        }
    }

    /**
     * Also clears a deferred request, so a spinner asked for before the menu existed is not shown
     * later.
     */
    final void hideRefreshProgress() {
        if (this.refreshItem != null) {
            this.refreshItem.setActionView(null);
        }
        this.startProgressPending = false;
    }

    /**
     * Returns the seek bar and the time label to zero, looking the bar up lazily.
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
     * Refreshes the status, time and controls only while the service is set and holds this
     * playlist.
     */
    final void updateTrackInfo() {
        if (audioService != null && isPlaylistActive()) {
            if (audioService.hasCurrentTrack()) {
                // The status line is rewritten only while titleView is null, for example after
                // playTrack or onStop have cleared it.
                if (titleView == null) {
                    setStatusText(audioService.getNowPlayingText());
                }
                int pos = audioService.getPosition();
                // A position of -1 means none and shows 0:00; any other value is formatted by
                // TimeFormatter.
                if (pos != -1) {
                    setTimeText(TimeFormatter.format(pos));
                } else {
                    setTimeText("0:00");
                }

                // Schedules updateTimeRunnable once, one second ahead, only while playing and only
                // when the label exists.
                if (audioService.isPlaying() && currentTimeView != null) {
                    currentTimeView.postDelayed(updateTimeRunnable, 1000);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayControls(audioService.isPlaying());
        }
    }

    /**
     * Asks the manager to save currentPlaylist under PLAYLIST_FILENAME; the receiver takes no
     * action on the PLAYLIST_SAVED reply.
     */
    final void savePlaylist() {
        Intent i = new Intent("com.mivorio.dev137436.app254372.Radio29090.PlaylistManager.action.SAVE", null, this, Radio29090_PlaylistManager.class);
        i.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        i.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST", currentPlaylist);
        startService(i);
    }

    void startProgressUpdates() {
        if (progressTask != null) {
            progressTask.start();
        }
    }

    /**
     * Called by the service connection and the position updater before they update the views.
     * There is nothing to prepare.
     */
    static void initPlaybackView() {
    }

    /**
     * After this, the cache actions go back to starting AudioCacheService with intents, and
     * isCached reports false.
     */
    static void clearCacheState(Radio29090 radio) {
        radio.cacheService = null;
    }

    /**
     * The track-info helpers clear the running task and the pending item once a result or a
     * cancel arrives. A new info dialog opens scrolled to the top.
     */
    static void clearTrackInfoTask(Radio29090 radio) {
        radio.pendingTask = null;
    }

    static void resetTrackInfoState(Radio29090 radio) {
        radio.pendingItem = null;
    }

    static void prepareTrackInfoDisplay(Radio29090 radio) {
        radio.trackInfoScrollY = 0;
    }

    @Override
    protected void onActivityResult(final int resultCode, final int returnCode, final Intent data) {
        super.onActivityResult(resultCode, returnCode, data);
    }

    @Override
    public void onBackPressed() {
        // The tracker is told before super, which may finish the activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Routes the control buttons. prev and next go to the service when it holds this playlist;
     * otherwise they only move the local cursor and redraw the list, without starting playback.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.prev:
                    if (isPlaylistActive()) {
                        Intent i = new Intent(audioService.getRewindAction(), null, this, audioService.getClass());
                        startService(i);
                    } else {
                        if (currentPlaylist != null) {
                            currentPlaylist.moveToPrevious();
                            final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case R.id.next:
                    if (isPlaylistActive()) {
                        Intent i = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
                        startService(i);
                    } else {
                        if (currentPlaylist != null) {
                            currentPlaylist.moveToNext(AdvanceMode.MANUAL);
                            final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                // Play pushes the playlist to the service and starts at the playlist's current
                // index, or at 0 when there is no playlist.
                case R.id.play:
                    if (audioService != null) {
                        audioService.setPlaylist(currentPlaylist);
                        audioService.updatePlaylist();
                        Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                        int index = 0;
                        if (currentPlaylist != null) {
                            index = currentPlaylist.getCurrentIndex();
                        }
                        i.putExtra("com.mivorio.dev137436.app254372.extra.TRACK_INDEX", index);
                        i.putExtra("com.mivorio.dev137436.app254372.extra.PLAYER_TYPE", 3);
                        startService(i);
                    }
                    break;
                case R.id.pause:
                    if (audioService != null) {
                        Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(i);
                    }
                    break;
                case R.id.stop:
                    if (audioService != null) {
                        Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(i);
                    }
                    break;
                case R.id.indicator_shuffle_box:
                    // Any order other than SEQUENTIAL switches back to SEQUENTIAL, so the box
                    // toggles between the two.
                    if (getPlaybackOrder() == PlaybackOrder.SEQUENTIAL) {
                        setPlaybackOrder(PlaybackOrder.SHUFFLE, "Shuffle is on.");
                    } else {
                        setPlaybackOrder(PlaybackOrder.SEQUENTIAL, "Shuffle is off.");
                    }
                    break;
                case R.id.indicator_repeat_box:
                    // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; with no playlist,
                    // the cycle starts from OFF.
                    RepeatMode repeatMode = currentPlaylist != null ? currentPlaylist.getRepeatMode() : RepeatMode.OFF;
                    switch (repeatMode) {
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
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Menu items carry the action as the group id and the adapter position as the item id, so
     * listOffset plus the id gives the playlist index. An item id of -1 or an unknown group is
     * passed to super.
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem item) {
        boolean handled = true;
        final int id = item.getItemId();
        if (id != -1) {
            final int index = listOffset + id;
            final int group = item.getGroupId();
            switch (group) {
                // Caching skips missing, non-cacheable or live items. A bound cache service is
                // called directly; otherwise a DOWNLOAD intent starts the service, and its
                // AUTOPLAY extra matches the third download argument.
                case CONTEXT_CACHE_AND_PLAY:
                    if (currentPlaylist != null) {
                        AudioItem t = currentPlaylist.getItem(index);
                        if (t != null && t.isCacheable() && !t.getStreamType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(t.getUri(), false, true);
                            } else {
                                Intent i = new Intent("com.mivorio.dev137436.app254372.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                                i.putExtra("com.mivorio.dev137436.app254372.extra.FROM_URI", t.getUri());
                                i.putExtra("com.mivorio.dev137436.app254372.extra.AUTOPLAY", true);

                                startService(i);
                            }
                        }
                    }
                    break;
                case CONTEXT_CACHE_ONLY:
                    if (currentPlaylist != null) {
                        AudioItem t = currentPlaylist.getItem(index);
                        if (t != null && t.isCacheable() && !t.getStreamType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(t.getUri(), false, false);
                            } else {
                                Intent i = new Intent("com.mivorio.dev137436.app254372.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                                i.putExtra("com.mivorio.dev137436.app254372.extra.FROM_URI", t.getUri());
                                i.putExtra("com.mivorio.dev137436.app254372.extra.AUTOPLAY", false);

                                startService(i);
                            }
                        }
                    }
                    break;
                case CONTEXT_CANCEL_CACHE:
                    if (currentPlaylist != null && cacheService != null) {
                        AudioItem t = currentPlaylist.getItem(index);
                        if (t != null) {
                            cacheService.cancelDownload(t.getUri());
                        }
                    }
                    break;
                // Unselecting the track the service is currently on also releases the service's
                // player. Any track gets its cached progress reset to 0, which needs the cache
                // service. The list redraws only when something changed.
                case CONTEXT_UNSELECT:
                    if (audioService != null && currentPlaylist != null) {
                        boolean unselected = false;
                        if (currentPlaylist.matches(audioService.getPlaylist()) && currentPlaylist.isCurrentIndex(index)) {
                            audioService.updatePlaylist();
                            audioService.setAutoResume(false);
                            audioService.releasePlayer();
                            if (cacheService != null) {
                                cacheService.setItemProgress(currentPlaylist.getUriAt(index), 0);
                            }
                            unselected = true;
                        } else {
                            if (cacheService != null) {
                                cacheService.setItemProgress(currentPlaylist.getUriAt(index), 0);
                                unselected = true;
                            }
                        }
                        if (unselected) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case CONTEXT_PLAY_NOW:
                    playTrack(index);
                    break;
                case CONTEXT_PLAY_NEXT:
                    playTrack(index);
                    break;
                // Pause and stop act only on the track that is current in the service's matching
                // playlist; other rows are ignored.
                case CONTEXT_PAUSE:
                    if (audioService != null && currentPlaylist != null) {
                        if (currentPlaylist.matches(audioService.getPlaylist()) && currentPlaylist.isCurrentIndex(index)) {
                            audioService.updatePlaylist();
                            audioService.setAutoResume(false);

                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;
                case CONTEXT_STOP:
                    if (audioService != null && currentPlaylist != null) {
                        if (currentPlaylist.matches(audioService.getPlaylist()) && currentPlaylist.isCurrentIndex(index)) {
                            audioService.updatePlaylist();
                            audioService.setAutoResume(false);

                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;
                case CONTEXT_DELETE_FROM_CACHE:
                    if (currentPlaylist != null) {
                        AudioItem t = currentPlaylist.getItem(index);
                        if (t != null) {
                            if (cacheService != null) {
                                cacheService.deleteItem(t.getUri());
                            } else {
                                Intent i = new Intent("com.mivorio.dev137436.app254372.AudioCache.action.DELETE", null, this, AudioCacheService.class);
                                i.putExtra("com.mivorio.dev137436.app254372.extra.FROM_URI", t.getUri());
                                startService(i);
                            }
                        }
                    }
                    break;
                // The feature flags are checked again here, not only when the menu is built.
                case CONTEXT_RINGTONE:
                    if (ringtoneEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case CONTEXT_ALARM:
                    if (alarmEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case CONTEXT_NOTIFICATION:
                    if (notificationEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                // Sharing a row describes that row through describeItem rather than the track that
                // is playing.
                case CONTEXT_SHARE:
                    if (shareEnabled) {
                        Intent share = null;
                        if (currentPlaylist != null) {
                            AudioItem t = currentPlaylist.getItem(index);
                            if (t != null) {
                                String desc = describeItem(t);
                                if (desc.length() == 0) {
                                    desc = getString(R.string.listening_to, ActionBarHelper.titleAt(this, actionBarTheme));
                                }

                                share = new Intent(Intent.ACTION_SEND);
                                share.setType("text/plain");
                                share.putExtra(Intent.EXTRA_TEXT, desc);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (share != null) {
                            startActivity(share);
                        }
                    }
                    break;
                // Loading starts in onPrepareDialog of the progress dialog, which reads
                // pendingItem.
                case CONTEXT_TRACK_INFO:
                    if (currentPlaylist != null) {
                        AudioItem t = currentPlaylist.getItem(index);
                        if (t != null) {
                            t.getStreamType().isLiveStream();
                            pendingItem = t;
                            showDialog(TRACK_INDEX_DIALOG_ID);
                        }
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
            return handled;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    /**
     * Builds the screen, restores the dialog and status state, and starts or resumes obtaining the
     * playlist.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // Inflates the radio control bar into the stub. setInflatedId(-1) lets the inflated view
        // keep its layout id, and the stub is hidden if inflation returns nothing.
        ViewStub controlBar = (ViewStub) findViewById(R.id.music_controls);
        if (controlBar != null) {
            controlBar.setLayoutResource(R.layout.radio_controls);
            controlBar.setInflatedId(-1);
            View v = controlBar.inflate();
            if (v == null) {
                controlBar.setVisibility(View.GONE);
            }
        }

        // Only play, pause and stop get click listeners here.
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

        // Resolved before the action bar setup that uses it.
        if (actionBarTheme == -1) {
            actionBarTheme = ActionBarHelper.indexOfCurrentActivity(this);
        }

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ActionBarHelper.configureHomeButton(bar, false);
            ActionBarHelper.setupNavigationList(bar, actionBarTheme);
        }

        ListView list = getListView();
        registerForContextMenu(list);
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7f333333);
        }

        boolean restoringTrackInfo = false;
        // Restores what onSaveInstanceState wrote. A non-null GettingTrackInfo means a metadata
        // lookup was in progress.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                restoringTrackInfo = true;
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
                setStatusText(statusText);
            }
            startProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needsRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // When the playlist manager is idle, an expandable playlist is requested from it with a
        // maximum age of 86400000 ms (24 hours), or 0 while track info is shown or being restored.
        // A fixed playlist is built from the resource arrays and shown at once.
        if (!Radio29090_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio29090_track_types, R.array.Radio29090_track_files);
            if (playlistExpandable) {
                needsRefresh = true;
                long maxCacheAge = 86400000L;
                if (showingTrackInfo || restoringTrackInfo) {
                    maxCacheAge = 0;
                }

                loadPlaylist(maxCacheAge);
            } else {
                currentPlaylist = new PlaylistBuilder(this).setPath(PLAYLIST_PATH)
                    .setTrackResources(this, R.array.Radio29090_track_files,
                        R.array.Radio29090_track_titles,
                        R.array.Radio29090_track_descriptions,
                        R.array.Radio29090_track_types)
                    .setExpandMode(ExpandMode.AUTOMATIC)
                    .setPlaybackOrder(getPlaybackOrder())
                    .setRepeatMode(RepeatMode.OFF)
                    .setOwnerClassName(getClass().getName())
                    .build();
                refreshList(list);
            }
        } else {
            // While the manager is busy, its reply reaches the playlist receiver registered in
            // onStart. Only a fresh start recomputes expandability, and an expansion in progress
            // shows the spinner.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio29090_track_types, R.array.Radio29090_track_files);
                needsRefresh = playlistExpandable;
            }
            if (Radio29090_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // The hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);

        ActivityTracker.onCreate(this);
    }

    /**
     * Builds the menu for a valid row: a track-info entry when the item exists, plus the enabled
     * sound and share entries. Each entry uses its action as the group id and the adapter
     * position, not the playlist index, as the item id; onContextItemSelected adds listOffset to
     * it again.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = adapterInfo.position + listOffset;

        if (currentPlaylist != null && currentPlaylist.isValidIndex(index)) {
            AudioItem item = currentPlaylist.getItem(index);
            if (item != null) {
                String title = item.getTitle();
                menu.setHeaderTitle(title);
                menu.add(CONTEXT_TRACK_INFO, adapterInfo.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled) {
                menu.add(CONTEXT_RINGTONE, adapterInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(CONTEXT_NOTIFICATION, adapterInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(CONTEXT_ALARM, adapterInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(CONTEXT_SHARE, adapterInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * showDialog creates each dialog once per id and reuses it, so the work for each display
     * happens in onPrepareDialog. The listeners of both dialogs receive this activity.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case ABOUT_DIALOG_ID:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            case TRACK_INFO_DIALOG_ID:
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);

                AlertDialog.Builder ab = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new Radio29090DialogClickListener(this))
                    .setOnCancelListener(new Radio29090DialogCancelListener(this));
                dialog = ab.create();
                break;
            case TRACK_INDEX_DIALOG_ID:
                ProgressDialog pd = new ProgressDialog(this);
                dialog = pd;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new Radio29090CancelTaskDialogListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The share provider gets an intent built now, so the intent reflects the track playing when
     * the menu was created.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(com.mivorio.dev137436.app254372.R.menu.radio_list_options_menu, menu);

        if (shareProviderEnabled) {
            MenuItem item = menu.findItem(com.mivorio.dev137436.app254372.R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
                provider.setShareHistoryFileName("share_history.xml");

                Intent share = buildShareIntent();
                provider.setShareIntent(share);
            }
        } else {
            menu.removeItem(com.mivorio.dev137436.app254372.R.id.share);
        }

        inflater.inflate(com.mivorio.dev137436.app254372.R.menu.default_options_menu, menu);

        // The refresh item exists only when needsRefresh is set; a spinner requested earlier is
        // shown now that the item is available.
        if (needsRefresh) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressPending) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running metadata task with interruption, drops the service and item references,
     * and detaches the background drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();

        AudioService audio = this.audioService;
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingItem = null;
        audioService = null;
        if (backgroundView != null) {
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }

    /**
     * A tap starts playback of that track; an index below 0 is ignored.
     */
    @Override
    protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
        int index = listOffset + position;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(i);
                }
                handled = true;
                break;
            // Saves the scroll position first, so refreshList can restore it when the expanded
            // playlist arrives.
            case R.id.refresh:
                savePreferences();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                Intent share = buildShareIntent();
                startActivity(share);
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaybackOrder(PlaybackOrder.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaybackOrder(PlaybackOrder.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (currentPlaylist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (currentPlaylist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (currentPlaylist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            // Jumps only when the service has a current track from this playlist; otherwise a
            // toast says there is none.
            case R.id.goto_current_track:
                if (currentPlaylist != null) {
                    AudioService audio = this.audioService;
                    if (audio != null && audio.hasCurrentTrack() && currentPlaylist.matches(audio.getPlaylist())) {
                        getListView().setSelection(currentPlaylist.getCurrentIndex());
                        return true;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                break;
        }
        // Unhandled items go to ActionBarHelper first and then to super.
        return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the list position and playlist state each time the activity leaves the foreground.
     */
    @Override
    protected void onPause() {
        ActivityTracker.pause();
        ActivityTracker.onPause(this);
        super.onPause();
        savePreferences();
        retaining = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Fills the info dialog from the trackInfo fields each time it is shown. An empty title
        // shows a placeholder. For every other section, the heading, divider and text are hidden
        // together when the value is empty.
        if (id == TRACK_INFO_DIALOG_ID) {
            if (this.showingTrackInfo) {
                if (this.trackInfoView != null) {
                    TextView titleEdit = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                    if (titleEdit != null) {
                        if (this.trackInfoTitle == null || this.trackInfoTitle.length() <= 0) {
                            titleEdit.setText(getString(R.string.track_has_no_title));
                        } else {
                            titleEdit.setText(this.trackInfoTitle);
                        }
                    }

                    View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                    View artistDivider = this.trackInfoView.findViewById(R.id.artist_line);
                    TextView artistEdit = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                    if (this.trackInfoArtist == null || this.trackInfoArtist.length() <= 0) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistDivider != null) {
                            artistDivider.setVisibility(View.GONE);
                        }
                        if (artistEdit != null) {
                            artistEdit.setVisibility(View.GONE);
                        }
                    } else {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistDivider != null) {
                            artistDivider.setVisibility(View.VISIBLE);
                        }
                        if (artistEdit != null) {
                            artistEdit.setText(this.trackInfoArtist);
                            artistEdit.setVisibility(View.VISIBLE);
                        }
                    }

                    View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                    View albumDivider = this.trackInfoView.findViewById(R.id.album_line);
                    TextView albumEdit = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                    if (this.trackInfoAlbum == null || this.trackInfoAlbum.length() <= 0) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumDivider != null) {
                            albumDivider.setVisibility(View.GONE);
                        }
                        if (albumEdit != null) {
                            albumEdit.setVisibility(View.GONE);
                        }
                    } else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumDivider != null) {
                            albumDivider.setVisibility(View.VISIBLE);
                        }
                        if (albumEdit != null) {
                            albumEdit.setText(this.trackInfoAlbum);
                            albumEdit.setVisibility(View.VISIBLE);
                        }
                    }

                    View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                    View yearDivider = this.trackInfoView.findViewById(R.id.year_line);
                    TextView yearEdit = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                    if (this.trackInfoYear == null || this.trackInfoYear.length() <= 0) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearDivider != null) {
                            yearDivider.setVisibility(View.GONE);
                        }
                        if (yearEdit != null) {
                            yearEdit.setVisibility(View.GONE);
                        }
                    } else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearDivider != null) {
                            yearDivider.setVisibility(View.VISIBLE);
                        }
                        if (yearEdit != null) {
                            yearEdit.setText(this.trackInfoYear);
                            yearEdit.setVisibility(View.VISIBLE);
                        }
                    }

                    View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastDivider = this.trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastEdit = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                    if (this.trackInfoShoutcast == null || this.trackInfoShoutcast.length() <= 0) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastDivider != null) {
                            shoutcastDivider.setVisibility(View.GONE);
                        }
                        if (shoutcastEdit != null) {
                            shoutcastEdit.setVisibility(View.GONE);
                        }
                    } else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastDivider != null) {
                            shoutcastDivider.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastEdit != null) {
                            shoutcastEdit.setText(this.trackInfoShoutcast);
                            shoutcastEdit.setVisibility(View.VISIBLE);
                        }
                    }

                    View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                    View descriptionDivider = this.trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionEdit = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                    if (this.trackInfoDescription == null || this.trackInfoDescription.length() <= 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (descriptionDivider != null) {
                            descriptionDivider.setVisibility(View.GONE);
                        }
                        if (descriptionEdit != null) {
                            descriptionEdit.setVisibility(View.GONE);
                        }
                    } else {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionDivider != null) {
                            descriptionDivider.setVisibility(View.VISIBLE);
                        }
                        if (descriptionEdit != null) {
                            descriptionEdit.setText(this.trackInfoDescription);
                            descriptionEdit.setVisibility(View.VISIBLE);

                            // The scroll is posted so it runs after layout, and it is scheduled
                            // only when a description is present.
                            ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new ScrollToPositionRunnable(this, scrollView));
                            }
                        }
                    }
                }
            }
        } else if (id == TRACK_INDEX_DIALOG_ID) {
            // Chooses a metadata loader: live streams use PodcastLoadTask, assets are opened from
            // the app's assets, and anything else uses RemoteTrackInfoTask. Each task is stored in
            // pendingTask so onDestroy can cancel it.
            if (pendingItem != null) {
                AudioItem technicalItem = pendingItem;
                if (technicalItem.getStreamType().isLiveStream()) {
                    pendingItem = technicalItem;
                    MetadataLoadedListener listener = new MetadataLoadedListener(this, technicalItem);
                    PodcastLoadTask task = new PodcastLoadTask(listener);
                    pendingTask = task;

                    task.execute(technicalItem.getUri());
                } else {
                    pendingItem = technicalItem;
                    MetadataFetchedListener listener = new MetadataFetchedListener(this, technicalItem);
                    if (technicalItem.isAsset()) {
                        AssetLoadTask task = new AssetLoadTask(listener);
                        pendingTask = task;
                        try {
                            String fileName = technicalItem.getUri();
                            // The asset path is prefixed with the playlist folder when one is set;
                            // folder tracks and item a.mp3 give tracks/a.mp3.
                            String assetFolder = currentPlaylist != null ? currentPlaylist.getFolder() : null;
                            if (assetFolder != null && !"".equals(assetFolder)) {
                                fileName = assetFolder + "/" + fileName;
                            }
                            task.execute(getAssets().openFd(fileName));
                        } catch (IOException e) {
                            e.printStackTrace();
                            pendingTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new ShowInfoRunnable(this, technicalItem));
                            }
                        }
                    } else {
                        RemoteTrackInfoTask task = new RemoteTrackInfoTask(listener);
                        pendingTask = task;

                        task.execute(technicalItem.getUri());
                    }
                }
            } else {
                // Without a pending item, an error runnable is posted instead of a task being
                // started.
                if (handler != null) {
                    handler.post(new Radio29090TrackInfoErrorRunnable(this));
                }
            }

        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For an expandable playlist, the manager's saved status decides: EXPANDED re-expands, SAVED
     * reloads with a 24-hour maximum age, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            ActivityTracker.onRestart();

            PlaylistStatus status = Radio29090_PlaylistManager.getSavedStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                final long maxCacheAge = 86400000L;
                loadPlaylist(maxCacheAge);
            }
        }
    }

    /**
     * The list state is only stashed here; onResume applies it.
     */
    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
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
        retaining = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * The key names must match the reads in onCreate and onRestoreInstanceState.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // Written only when non-null, so a missing key reads back as null, meaning no lookup in
        // progress.
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll offset is taken from the live view only while the info dialog is showing.
        // Otherwise the key is not written and onCreate falls back to 0.
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View v = trackInfoView.findViewById(R.id.scrollview);
                if (v != null) {
                    trackInfoScrollY = v.getScrollY();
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
        outState.putBoolean("StartProgressWhenActionReady", startProgressPending);
        outState.putBoolean("NeedRefreshAction", needsRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the services, registers the receivers and refreshes the track display each time the
     * activity becomes visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);

        final ActionBar bar = getSupportActionBar();
        ActionBarHelper.selectNavigationItem(bar, actionBarTheme);

        playbackMode = PodcastPreferences.getPlaybackMode(this);

        // Binds the audio service with the START action, and the cache service, together. The
        // binding flag blocks a second bind while the first is pending.
        if (!serviceBound && !binding) {
            binding = true;
            Intent i = new Intent("com.mivorio.dev137436.app254372.audio.action.START", null, this, AudioService.class);
            i.putExtra("com.mivorio.dev137436.app254372.extra.PLAYER_TYPE", 3);
            bindService(i, audioConnection, Context.BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is registered only when its field is null. onStop unregisters and clears
        // them, so each start registers fresh ones.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev137436.app254372.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev137436.app254372.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev137436.app254372.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev137436.app254372.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev137436.app254372.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Radio29090$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev137436.app254372.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev137436.app254372.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio29090$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev137436.app254372.Radio29090.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev137436.app254372.Radio29090.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev137436.app254372.Radio29090.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev137436.app254372.Radio29090.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev137436.app254372.Radio29090.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio29090$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        // Does nothing until audioService is set and holds this playlist.
        updateTrackInfo();
    }

    /**
     * Undoes onStart, in order: save, cancel the sync, unbind, unregister, then clear the view
     * state.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Saves the playlist unless the manager is already saving or expanding it.
        if (playlistExpandable) {
            if (!Radio29090_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (syncTask != null) {
            syncTask.cancel(true);
            syncTask = null;
        }

        // Unbinding happens only when serviceBound is set, and both connections are released
        // together.
        if (serviceBound) {
            unbindService(audioConnection);
            unbindService(cacheConnection);
            serviceBound = false;
            binding = false;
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

        // Dropping the view references forces fresh lookups on the next start; the spinner is
        // removed and its deferred request cleared.
        titleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityTracker.stop();
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audio = this.audioService;
    }
}
