/*
 * Loads, expands and saves playlists on the IntentService worker thread and reports each outcome
 * as a broadcast. onStartCommand sees every intent on the main thread first, so a cancel can set
 * the shared volatile flag and cancel the current serializer or builder while a queued job is
 * still running. onHandleIntent then dispatches load, expand or save requests one at a time. Each
 * step goes through setStatus, which updates a field and also persists the status in
 * SharedPreferences, so the static helpers can query progress from another component. An expand
 * can chain into savePlaylist when a filename and the save flag are supplied.
 */
package com.mivorio.dev137436.app254372;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * As an IntentService, onHandleIntent runs on a single worker thread while onStartCommand and
 * onDestroy run on the main thread; the fields touched by both sides are volatile for that reason.
 */
public class Radio29091_PlaylistManager extends IntentService {

    private final static String TAG = "PlaylistManager";

    /**
     * Prefix for every public broadcast action below; for example, BROADCAST_ERROR is this string
     * followed by ".ERROR".
     */
    public final static String NOTIFICATION = "com.mivorio.dev137436.app254372.Radio29091.PlaylistManager.broadcast";

    /**
     * SharedPreferences file and key that hold the name of the last PlaylistStatus; setStatus
     * writes them and readStatus reads them.
     */
    private final static String PREFS_NAME = "com.mivorio.dev137436.app254372.Radio29091.PlaylistManager";
    private final static String PREF_PLAYLIST_STATUS = "STATUS";

    private final static String ACTION_BASE = "com.mivorio.dev137436.app254372.Radio29091.PlaylistManager.action";

    public final static String BROADCAST_PLAYLIST_LOADED = NOTIFICATION + ".PLAYLIST_LOADED";
    public final static String BROADCAST_PLAYLIST_NOT_LOADED = NOTIFICATION + ".PLAYLIST_NOT_LOADED";

    public final static String BROADCAST_PLAYLIST_SAVED = NOTIFICATION + ".PLAYLIST_SAVED";

    public final static String BROADCAST_PLAYLIST_EXPANDED = NOTIFICATION + ".PLAYLIST_EXPANDED";

    public final static String BROADCAST_ERROR = NOTIFICATION + ".ERROR";

    private final static String PACKAGE = "com.mivorio.dev137436.app254372";
    /**
     * These extras are shared by request intents and outgoing broadcasts; the playlist travels as
     * a Parcelable extra.
     */
    public final static String EXTRA_PLAYLIST = PACKAGE + ".PlaylistManager.extra.PLAYLIST";
    public final static String EXTRA_PLAYLIST_ID = PACKAGE + ".PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Optional extra for a load; when it is absent, DEFAULT_MAX_AGE_MILLISECS is used, and a value
     * of zero or less turns off the staleness check in loadSavedPlaylist.
     */
    private final static String EXTRA_MAX_AGE_MILLISECS  = PACKAGE + ".PlaylistManager.extra.MAX_AGE_MILLISECS";
    public final static String EXTRA_FILENAME  = PACKAGE + ".PlaylistManager.extra.FILENAME";

    /**
     * Resource IDs of the four string arrays read during expansion; a missing extra defaults to 0,
     * so callers must supply all four for getStringArray to resolve them.
     */
    private final static String EXTRA_FILES_RES_ID  = PACKAGE + ".PlaylistManager.extra.FILES_RES_ID";
    private final static String EXTRA_TITLES_RES_ID  = PACKAGE + ".PlaylistManager.extra.TITLES_RES_ID";
    private final static String EXTRA_DESCRIPTIONS_RES_ID  = PACKAGE + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private final static String EXTRA_TRACK_TYPES_RES_ID  = PACKAGE + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private final static String EXTRA_SAVE_AFTER_EXPANDING  = PACKAGE + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Carries PlaylistStatus.name() in not-loaded and error broadcasts, so receivers can rebuild
     * the enum with valueOf.
     */
    public final static String EXTRA_STATUS  = PACKAGE + ".PlaylistManager.extra.STATUS";

    /**
     * Matched in onStartCommand and onHandleIntent; ACTION_CANCEL only has an effect in
     * onStartCommand.
     */
    private final static String ACTION_LOAD = ACTION_BASE + ".LOAD";
    private final static String ACTION_SAVE = ACTION_BASE + ".SAVE";
    private final static String ACTION_EXPAND = ACTION_BASE + ".EXPAND";
    private final static String ACTION_CANCEL  = ACTION_BASE + ".CANCEL";

    // One day
    private final static long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

    /**
     * In-memory copy of the status last set by this instance; readStatus uses the persisted copy
     * instead, which outlives the service.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Set on the main thread by a cancel intent and read on the worker thread; nothing resets it,
     * so every later load or expand handled by this instance reports a cancellation.
     */
    private volatile boolean cancelled;
    /**
     * The serializer and builder of the most recent job are kept so that a cancel or onDestroy can
     * reach work in progress; each load or save replaces the serializer, and each expand replaces
     * the builder.
     */
    private volatile PlaylistSerializer playlistSerializer;
    private volatile PlaylistBuilder playlistBuilder;

    public Radio29091_PlaylistManager() {
        super("Radio29091_PlaylistManager");
    }

    @Override
    public void onCreate() {

        super.onCreate();
    }

    @Override
    public void onDestroy() {

        // The serializer keeps its state only while status is SAVING, so destroying the service
        // during a save does not mark that save cancelled.
        if(status != PlaylistStatus.SAVING) {
            // Cancel serializer work in progress unless a save is under way...
            if (playlistSerializer != null && (playlistSerializer.isPending() || playlistSerializer.isRunning())) {
                playlistSerializer.state = SerializerState.CANCELLED;
            }
        }

        // The builder is cancelled whatever the status.
        if (playlistBuilder != null && (playlistBuilder.isPending() || playlistBuilder.isRunning())) {
            playlistBuilder.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            final String action = intent.getAction();
            Log.d(TAG, "onStartCommand() - action: " + action);
            // Cancel is handled here because intents reach onHandleIntent one at a time, so a
            // cancel queued behind a long job would arrive too late; it acts directly on the live
            // serializer and builder.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistSerializer != null) {
                    playlistSerializer.state = SerializerState.CANCELLED;
                }
                if (playlistBuilder != null) {
                    playlistBuilder.cancel();
                }
                stopSelf();
            }
        }

        // Every intent, including a cancel, is still passed on for queuing; onHandleIntent ignores
        // the cancel.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();

            Log.d(TAG, "onHandleIntent() - action: " + action);
            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted before the file is read, so isLoadingOrExpanding is true
                // for the whole load.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                if (filename != null && !"".equals(filename)) {
                    Log.d(TAG, "handleLoading: \"" + filename + "\", " + maxAgeMillis + ", mCancelled: " + cancelled);
                    // loadSavedPlaylist sets FRESH, STALE, NOT_FOUND or ERROR_LOADING itself and
                    // returns a playlist only in the FRESH case.
                    Playlist playlist = loadSavedPlaylist(filename, maxAgeMillis);
                    // Cancellation takes precedence over a result: a playlist that loaded
                    // successfully is discarded and an error is broadcast instead.
                    if (cancelled
                            || (playlistSerializer != null && playlistSerializer.isCancelled())
                            || (playlistBuilder != null && playlistBuilder.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        broadcastLoaded(playlist, filename);
                    } else {
                        // The not-loaded broadcast carries the status that loadSavedPlaylist set,
                        // which lets receivers tell STALE apart from NOT_FOUND or ERROR_LOADING.
                        broadcastNotLoaded(filename);
                    }
                } else {
                    // A null or empty filename never reaches the serializer.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
                if(playlist != null) {
                    String playlistId = playlist.getId();
                    Playlist expandedPlaylist = null;
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A missing filename still passes this test, because "".equals(null) is false;
                    // in that case savePlaylist rejects it later with ERROR_SAVING and an error
                    // broadcast.
                    boolean saveAfterExpanding = !("".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Log.d(TAG, "handleExpanding: \"" + filename + "\", mCancelled: " + cancelled);

                    // Checked before any resources are read, so an already-cancelled service
                    // builds nothing.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    } else if (playlist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // The builder is stored in the field before build() runs, so a cancel
                            // that arrives during the build can reach it through cancel().
                            playlistBuilder = new PlaylistBuilder(playlist.getId(), playlist.getActivityClassName());
                            if (playlistBuilder != null) {
                                final String[] files = res.getStringArray(filesResId);
                                final String[] titles = res.getStringArray(titlesResId);
                                final String[] descriptions = res.getStringArray(descriptionsResId);
                                final String[] trackTypes = res.getStringArray(trackTypesResId);
                                // Playback order and repeat mode are copied from the incoming
                                // playlist, while the tracks come from the four resource arrays.
                                expandedPlaylist = playlistBuilder.setPlaybackOrder(playlist.getPlaybackOrder()).setRepeatMode(playlist.getRepeatMode())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                                Log.d(TAG, "playlist ID = " + playlist.getId() + ", activityClassName = " + playlist.getActivityClassName());
                                Log.d(TAG, "mPlaylistBuilder ID = " + playlistBuilder.getId());
                                Log.d(TAG, "expandedPlaylist ID = " + expandedPlaylist.getId() + ", activityClassName = " + playlist.getActivityClassName());
                            }
                        }
                    }

                    // A build cancelled part-way is reported as CANCELLED_EXPANDING, and any
                    // playlist it returned is dropped.
                    if(playlistBuilder != null && playlistBuilder.isCancelled()) {

                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        // The expanded playlist is broadcast before saving, so receivers get it
                        // without waiting on file I/O; a saved or error broadcast for the file
                        // follows.
                        setStatus(PlaylistStatus.EXPANDED);
                        broadcastExpanded(expandedPlaylist);
                        if(saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again and does the validation, so a null playlist or a
                // bad filename ends as ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if(ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand()
            }
        }
    }

    /**
     * Reads the file through a new serializer and compares its stored timestamp with the time
     * taken just before the load. For example, with a maxAgeMillis of 86400000 and a timestamp
     * 90000000 ms before now, age 90000000 exceeds the limit, so the status becomes STALE and null
     * is returned.
     */
    private Playlist loadSavedPlaylist(String filename, long maxAgeMillis) {


        Log.d(TAG, "loadSavedPlaylist: \"" + filename + "\", " + maxAgeMillis);

        Playlist playlist = null;

        Log.d(TAG, "Checking for playlist: " + filename);

        // Load playlist from file...
        playlistSerializer = new PlaylistSerializer();
        if (playlistSerializer != null) {
            try {
                // Captured before load(), so the time spent reading does not add to the age.
                final long now = System.currentTimeMillis();
                playlistSerializer.load(this, filename);
                if(!playlistSerializer.isCancelled() && !playlistSerializer.hasFailed()) {
                    Log.d(TAG, "mPlaylistSerializer ID = " + playlistSerializer.id);
                    long age = now - playlistSerializer.timestamp;
                    // A timestamp in the future gives a negative age and also counts as stale; a
                    // maxAgeMillis of zero or less accepts any age.
                    if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                        Log.d(TAG, "Playlist deemed stale, age: " + age + "ms, rejected: " + filename);
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistSerializer.readPlaylist(this);
                        Log.d(TAG, "playlist ID = " + playlist.getId());
                        Log.d(TAG, "Playlist deemed fresh, age: " + age + "ms, loaded: " + filename);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                Log.w(TAG, "File not found, VAVAVOOM: " + filename);
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Serializes the playlist to the file and broadcasts either SAVED or an error carrying
     * ERROR_SAVING; the serializer is kept in the field so onDestroy leaves it alone while status
     * is SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        Log.d(TAG, "savePlaylist(), filename: " + filename);
        Log.d(TAG, "playlist: " + playlist);

        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            Log.d(TAG, "Saving playlist to: \"" + filename + "\"");
            playlistSerializer = new PlaylistSerializer(playlist);
            Log.d(TAG, "playlist ID = " + playlist.getId());
            Log.d(TAG, "mPlaylistSerializer ID = " + playlistSerializer.id);
            if (playlistSerializer == null) return;

            // Success returns early; an IOException falls through to ERROR_SAVING and an error
            // broadcast.
            try {
                playlistSerializer.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
            setStatus(PlaylistStatus.ERROR_SAVING);

            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Updates the field, then persists the enum name with commit(), which writes synchronously, so
     * readStatus in another component sees the new value once this returns.
     */
    private void setStatus(PlaylistStatus status) {

        this.status = status;

        SharedPreferences settings = this.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor pefsEditor;
        if (settings != null && (pefsEditor = settings.edit()) != null) {
            pefsEditor.putString(PREF_PLAYLIST_STATUS, status.name());
            pefsEditor.commit();
        }
    }

    /**
     * Returns UNKNOWN when no status has been stored; otherwise it rebuilds the enum with valueOf
     * from the stored name.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {

        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences settings = contextWrapper.getSharedPreferences(PREFS_NAME, 0);
        if (settings != null && settings.contains(PREF_PLAYLIST_STATUS)) {
            status = PlaylistStatus.valueOf(settings.getString(PREF_PLAYLIST_STATUS, PlaylistStatus.UNKNOWN.name()));
            Log.d(TAG, "got Status from prefs: " + status);
        }

        return status;
    }

    /**
     * These helpers re-read the persisted value on each call, so they reflect the last setStatus
     * from any instance of the service, even after it has stopped.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * The loaded broadcast carries the playlist and the filename but no status extra.
     */
    private void broadcastLoaded(Playlist playlist, String filename) {

        Log.d(TAG, "broadcastLoaded(), status: " + status);

        if (playlist != null) {
            Intent loadedIntent = new Intent();
            loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            loadedIntent.putExtra(EXTRA_PLAYLIST, playlist);
            loadedIntent.putExtra(EXTRA_FILENAME, filename);
            sendBroadcast(loadedIntent);
        }
    }

    /**
     * The status extra here is the one set by loadSavedPlaylist, for example NOT_FOUND or STALE.
     */
    private void broadcastNotLoaded(String filename) {

        Log.d(TAG, "broadcastNotLoaded(), status: " + status);

        Intent notLoadedIntent = new Intent();
        notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
        notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(notLoadedIntent);
    }

    private void broadcastSaved(String filename) {

        Log.d(TAG, "broadcastSaved(), status: " + status);

        Intent savedIntent = new Intent();
        savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        savedIntent.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(savedIntent);
    }

    /**
     * The status extra is always present, while the filename and playlist ID are added only when
     * non-null, so receivers must check for them before using them.
     */
    private void broadcastError(String filename, String playlistId) {

        Log.d(TAG, "broadcastError(), status: " + status);

        Intent savedIntent = new Intent();
        savedIntent.setAction(BROADCAST_ERROR);
        savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        savedIntent.putExtra(EXTRA_STATUS, status.name());
        if(filename != null) {
            savedIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if(playlistId != null) {
            savedIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(savedIntent);
    }

    /**
     * The playlist ID is sent alongside the parcelled playlist, so a receiver can match it without
     * unpacking the playlist.
     */
    private void broadcastExpanded(Playlist playlist) {

        Log.d(TAG, "broadcastExpanded(), status: " + status);

        if(playlist != null) {
            Intent expandedIntent = new Intent();
            expandedIntent.setAction(Radio29091_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            expandedIntent.putExtra(Radio29091_PlaylistManager.EXTRA_PLAYLIST, playlist);
            expandedIntent.putExtra(Radio29091_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.getId());
            sendBroadcast(expandedIntent);
        }
    }
}
