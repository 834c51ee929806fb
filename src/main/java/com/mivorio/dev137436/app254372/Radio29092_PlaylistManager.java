/*
 * Loads, saves and builds ("expands") playlists on a background worker thread, and reports each
 * outcome by broadcast. Callers start it with an action intent, and onHandleIntent handles these
 * intents one at a time. It uses PlaylistSerializer for file reads and writes, and PlaylistBuilder
 * to put a playlist together from four string-array resources. Each step records a PlaylistStatus
 * both in a field and in private SharedPreferences, so the static
 * getStatus/isLoading/isExpanding/isSaving helpers can read progress from any ContextWrapper. A
 * CANCEL intent is acted on at once in onStartCommand by flagging the service and the current
 * serializer and builder, and the worker checks those flags after its blocking work returns.
 */
package com.mivorio.dev137436.app254372;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * As an IntentService, onStartCommand runs on the main thread while onHandleIntent runs on a
 * single worker thread, so the fields below are touched from both threads.
 */
public class Radio29092_PlaylistManager extends IntentService {

    private static final String TAG = "PlaylistManager";

    /**
     * Name of the private preferences file; under the PREFS_STATUS key it holds the last status as
     * the enum constant's name().
     */
    public static final String SHARED_PREFERENCES = "com.mivorio.dev137436.app254372.Radio29092.PlaylistManager";
    public static final String PREFS_STATUS = "STATUS";

    // Task action codes...
    public static final String ACTION_LOAD = "com.mivorio.dev137436.app254372.Radio29092.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE = "com.mivorio.dev137436.app254372.Radio29092.PlaylistManager.action.SAVE";
    public static final String ACTION_EXPAND = "com.mivorio.dev137436.app254372.Radio29092.PlaylistManager.action.EXPAND";
    /**
     * CANCEL is still queued to onHandleIntent by super.onStartCommand, but it does nothing there.
     */
    public static final String ACTION_CANCEL = "com.mivorio.dev137436.app254372.Radio29092.PlaylistManager.action.CANCEL";

    // Broadcasted operation status action codes...
    public static final String BCAST_PLAYLIST_LOADED =
            "com.mivorio.dev137436.app254372.Radio29092.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BCAST_PLAYLIST_NOT_LOADED =
            "com.mivorio.dev137436.app254372.Radio29092.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BCAST_PLAYLIST_SAVED =
            "com.mivorio.dev137436.app254372.Radio29092.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BCAST_PLAYLIST_EXPANDED =
            "com.mivorio.dev137436.app254372.Radio29092.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    /**
     * Sent for every failure or cancellation; EXTRA_STATUS tells which case happened.
     */
    public static final String BCAST_ERROR =
            "com.mivorio.dev137436.app254372.Radio29092.PlaylistManager.broadcast.ERROR";

    // Extras received in operation status broadcasts...
    public static final String EXTRA = "com.mivorio.dev137436.app254372.PlaylistManager.extra.";
    public static final String EXTRA_STATUS = EXTRA + "STATUS";
    public static final String EXTRA_PLAYLIST = EXTRA + "PLAYLIST";
    public static final String EXTRA_FILENAME = EXTRA + "FILENAME";
    public static final String EXTRA_PLAYLIST_ID = EXTRA + "PLAYLIST_ID";

    // Extras sent with operation requests...
    // (Note, the playlist filename extra is also broadcast with operation status requests.)
    //
    // Extras sent with LOAD requests
    // ------------------------------
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA + "MAX_AGE_MILLISECS";
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms; a value of zero or less turns off the age check in
     * loadSavedPlaylist.
     */
    public static final long EXTRA_MAX_AGE_MILLISECS_DEFAULT = 1000L * 60L * 60L * 24L; // One day in milliseconds
    //
    // Extras sent with EXPAND requests only
    // -------------------------------------
    public static final String EXTRA_FILES_RES_ID = EXTRA + "FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRA + "TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA + "DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA + "TRACK_TYPES_RES_ID";
    /**
     * Honored only when the filename extra is not the empty string.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA + "SAVE_AFTER_EXPANDING";

    /**
     * Written on the worker thread and read in onDestroy on the main thread; volatile makes the
     * latest write visible there.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced by each load or save; the main thread reaches into it to cancel.
     */
    private volatile PlaylistSerializer playlistSerializer;
    private volatile PlaylistBuilder playlistBuilder;
    /**
     * Set only by a CANCEL intent and never cleared, so it holds for the rest of this service
     * instance.
     */
    private volatile boolean cancelled;

    /**
     * Static convenience method to read last saved Status value
     * from prefs mechanism 
     * @param cw The Context wrapper
     * @return The Status
     */
    // Package-protected
    static PlaylistStatus getStatus(ContextWrapper cw) {
        // Returned unchanged when the preferences lack the key.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs =
            cw.getSharedPreferences(SHARED_PREFERENCES, 
                                    Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(PREFS_STATUS)) {
                // Enum valueOf throws IllegalArgumentException for text that isn't a constant
                // name; setStatus only ever stores name(), so values it wrote round-trip.
                status = PlaylistStatus.valueOf(
                        prefs.getString(PREFS_STATUS,
                                        PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }
    
    // Package-protected
    static boolean isLoading(ContextWrapper cw) {
        PlaylistStatus status = getStatus(cw);
        // True for LOADING or EXPANDING.
        return (status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING);
    }

    // Package-protected
    static boolean isExpanding(ContextWrapper cw) {
        PlaylistStatus status = getStatus(cw);
        return (status == PlaylistStatus.EXPANDING);
    }

    // Package-protected
    static boolean isSaving(ContextWrapper cw) {
        PlaylistStatus status = getStatus(cw);
        // True for SAVING or EXPANDING.
        return (status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING);
    }

    public Radio29092_PlaylistManager() {
        // The string names the worker thread that IntentService creates.
        super("Radio29092_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override 
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Handling CANCEL here, before the intent is queued, lets it take effect during a long
        // load or build instead of waiting its turn behind them.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistSerializer != null) {
                    playlistSerializer.state = SerializerState.CANCELLED;
                }
                if (playlistBuilder != null) {
                    playlistBuilder.cancel();
                }
                // Stops the service; onDestroy then cancels any serializer or builder still
                // pending or running.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Intents reach this method one after another, so at most one load, expand or save runs at
        // a time.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = 
                        intent.getStringExtra(EXTRA_FILENAME);
                final long maxAge =
                        intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                                            EXTRA_MAX_AGE_MILLISECS_DEFAULT);
                // A LOAD needs a non-empty filename; broadcastError leaves out the filename extra
                // when it is null.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // loadSavedPlaylist sets FRESH, STALE, NOT_FOUND or ERROR_LOADING, and returns a
                // non-null playlist only on the FRESH path.
                Playlist playlist = loadSavedPlaylist(filename, maxAge);
                // Cancellation is checked first, so a cancelled load reports CANCELLED_LOADING
                // even if a playlist was read.
                if (cancelled ||
                    (playlistSerializer != null && playlistSerializer.isCancelled()) ||
                    (playlistBuilder != null && playlistBuilder.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                }
                else if (playlist != null) {
                    broadcastLoaded(playlist, filename);
                }
                else {
                    // The broadcast's EXTRA_STATUS tells receivers whether the file was STALE,
                    // NOT_FOUND or failed with ERROR_LOADING.
                    broadcastNotLoaded(filename);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist srcPlaylist =
                        intent.getParcelableExtra(EXTRA_PLAYLIST);
                if (srcPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                final String playlistId = srcPlaylist.getId();
                // Each resource id defaults to 0 when its extra is absent; all four must name
                // string-array resources, because Resources.getStringArray throws
                // Resources.NotFoundException for an id it cannot find.
                final int filesId = 
                        intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesId = 
                        intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsId = 
                        intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesId = 
                        intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = 
                        intent.getStringExtra(EXTRA_FILENAME);
                // A null filename passes this test; savePlaylist then rejects it and reports
                // ERROR_SAVING.
                boolean saveAfterExpanding =
                        !("".equals(filename));
                saveAfterExpanding = 
                        saveAfterExpanding &&
                        intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
                                               false);
                Playlist expandedPlaylist = null;
                // Checked before building, so a CANCEL that arrived earlier skips the build
                // entirely.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, srcPlaylist.getId());
                    return;
                }
                else if (srcPlaylist != null) {
                    Resources res = getResources();
                    if (res != null) {
                        // The builder is seeded with the source playlist's id and activity class
                        // name; playback order and repeat mode are copied across, and the tracks
                        // come from the resource arrays.
                        playlistBuilder = 
                                new PlaylistBuilder(srcPlaylist.getId(),
                                                    srcPlaylist.getActivityClassName());
                        if (playlistBuilder != null) {
                            final String[] files = res.getStringArray(filesId);
                            final String[] titles = res.getStringArray(titlesId);
                            final String[] descriptions = res.getStringArray(descriptionsId);
                            final String[] trackTypes = res.getStringArray(trackTypesId);
                            expandedPlaylist =
                                playlistBuilder.setPlaybackOrder(srcPlaylist.getPlaybackOrder()).
                                    setRepeatMode(srcPlaylist.getRepeatMode()).
                                    addTracks(files, titles, descriptions, trackTypes).
                                    build();
                        }
                    }
                }
                // A builder cancelled during build() outranks any result it returned.
                if (playlistBuilder != null && playlistBuilder.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                }
                else if (expandedPlaylist != null) {
                    // EXPANDED is broadcast before any save, so receivers get the playlist even if
                    // saving fails; the save then moves the status through SAVING to SAVED or
                    // ERROR_SAVING and sends its own broadcast.
                    setStatus(PlaylistStatus.EXPANDED);
                    broadcastExpanded(expandedPlaylist);
                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, filename);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist =
                    intent.getParcelableExtra(EXTRA_PLAYLIST);
                final String filename = 
                        intent.getStringExtra(EXTRA_FILENAME);
                // A null playlist or a missing filename ends in ERROR_SAVING and an error
                // broadcast.
                savePlaylist(playlist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand()
            }
        }
    }

    @Override
    public void onDestroy() {

        // unless a save is in progress, mark a busy
        // playlist serializer as cancelled
        if (status != PlaylistStatus.SAVING &&
            playlistSerializer != null && 
            (playlistSerializer.isPending() || 
             playlistSerializer.isRunning())) {
            playlistSerializer.state = SerializerState.CANCELLED;
        }
        // Unlike the serializer, the builder is cancelled whatever the current status.
        if (playlistBuilder != null &&
            (playlistBuilder.isPending() ||
             playlistBuilder.isRunning())) {
            playlistBuilder.cancel();
        }
        super.onDestroy();
    }

    /**
     * Reads the saved file through a new serializer and returns its playlist only when the file is
     * young enough; every other outcome returns null with the reason left in status.
     */
    private Playlist loadSavedPlaylist(String filename, long maxAge) {
        
        Playlist playlist = null;

        playlistSerializer = new PlaylistSerializer();
        if (playlistSerializer != null) {
            try {
                // Taken before load() runs, so the age is measured from the start of the read.
                final long now = System.currentTimeMillis();
                playlistSerializer.load(this, filename);
                if (!playlistSerializer.isCancelled() && 
                    !playlistSerializer.hasFailed()) {
                    final long age = now - playlistSerializer.timestamp;
                    // Example with the default maxAge: now = 100,000,000 and timestamp =
                    // 10,000,000 give age = 90,000,000, which is more than 86,400,000, so the
                    // status is STALE and nothing is read. A timestamp later than now gives a
                    // negative age and is also stale.
                    if (maxAge > 0L && (age < 0L || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        playlist = playlistSerializer.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
                else if (playlistSerializer.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException e) {
                Log.w(TAG, "File not found, VAVAVOOM: " + filename);
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * On success the status becomes SAVED and a saved broadcast is sent; every other path,
     * including an IOException, falls through to ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null &&
            filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            playlistSerializer = 
                    new PlaylistSerializer(playlist);
            if (playlistSerializer != null) {
                try {
                    playlistSerializer.save(this,
                                            filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                    // Returning here skips the error reporting below.
                    return;
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * The field is set first because the broadcasts read it. commit() writes synchronously, so a
     * getStatus call made after this returns sees the new value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs =
                getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREFS_STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Sent as implicit broadcasts with the default category; receivers pick them out by action.
     */
    private void broadcastLoaded(Playlist playlist, String filename) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA_PLAYLIST, playlist);
            intent.putExtra(EXTRA_FILENAME, filename);
            sendBroadcast(intent);
        }
    }

    private void broadcastNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(BCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Reports whatever setStatus last stored, so callers must set the status before sending.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(intent);
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(intent);
    }

    private void broadcastExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA_PLAYLIST, playlist);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
            sendBroadcast(intent);
        }
    }

    /**
     * The filename and playlist id extras are added only when they are non-null, so receivers must
     * allow for either one to be absent.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(intent);
    }
}
