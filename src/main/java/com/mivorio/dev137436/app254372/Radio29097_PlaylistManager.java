/*
 * Runs playlist jobs on a background worker: it loads a saved playlist from a file and rejects it
 * when it is too old, builds a full playlist from four string-array resources, and saves a
 * playlist to a file, optionally right after building it. Each job records its progress as a
 * PlaylistStatus. setStatus keeps that status in a field and in private shared preferences, so the
 * static query methods can read it from any component that has a context. Results go out as
 * broadcasts that carry the playlist, filename, playlist ID or status name. A CANCEL intent is
 * handled on the main thread and sets flags that the worker checks between steps.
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
 * Because this extends IntentService, onHandleIntent handles queued intents one at a time on a
 * single background thread, so at most one load, expand or save runs at once per service instance.
 */
public class Radio29097_PlaylistManager extends IntentService {


    /**
     * A maximum age of zero or less turns off the staleness test in loadSavedPlaylist, so any
     * saved timestamp is accepted.
     */
    private static final long AGE_NONE = 0;
    /**
     * One day in milliseconds: 1000 * 60 * 60 * 24 = 86,400,000, which fits in the int arithmetic
     * before widening to long. A LOAD intent without EXTRA_MAX_AGE_MILLISECS uses this as its
     * maximum age.
     */
    public static final long AGE_ONEDAY = 1000 * 60 * 60 * 24;

    /**
     * setStatus writes the status name to this preference file and key, and getStatus reads it
     * back.
     */
    private static final String PREFS_NAME = "com.mivorio.dev137436.app254372.Radio29097.PlaylistManager";
    private static final String PREFS_STATUS = "STATUS";


    // intent actions
    public static final String ACTION_LOAD = "com.mivorio.dev137436.app254372.Radio29097.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.mivorio.dev137436.app254372.Radio29097.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.mivorio.dev137436.app254372.Radio29097.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.mivorio.dev137436.app254372.Radio29097.PlaylistManager.action.CANCEL";

    // intent extras
    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev137436.app254372.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev137436.app254372.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev137436.app254372.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev137436.app254372.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_FILENAME = "com.mivorio.dev137436.app254372.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST = "com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev137436.app254372.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev137436.app254372.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_STATUS = "com.mivorio.dev137436.app254372.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST_ID";

    // broadcast actions
    public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev137436.app254372.Radio29097.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev137436.app254372.Radio29097.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev137436.app254372.Radio29097.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev137436.app254372.Radio29097.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = "com.mivorio.dev137436.app254372.Radio29097.PlaylistManager.broadcast.ERROR";


    /**
     * These objects are created on the worker thread but read on the main thread by onStartCommand
     * and onDestroy. The fields are volatile so that a cancel request sees the object currently in
     * use.
     */
    private volatile PlaylistSerializer serializer;
    private volatile PlaylistBuilder builder;
    /**
     * Only a CANCEL intent sets this, and nothing clears it. Once it is set, later LOAD and EXPAND
     * jobs on this service instance report cancellation; savePlaylist does not check it.
     */
    private volatile boolean cancelled;
    /**
     * Holds the last status set. It fills the status extra in broadcasts, and onDestroy uses it to
     * leave a running save alone.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;


    /**
     * Returns UNKNOWN when no status has been stored yet. Only setStatus writes this key, and
     * always with an enum name(), so valueOf turns the stored string back into the same constant.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {

        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREFS_STATUS)) {
            result = PlaylistStatus.valueOf(prefs.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
            String dbgString = "got Status from prefs: " + result;
        }

        return result;
    }

    /**
     * These queries read the persisted status, so a caller needs no reference to the running
     * service; each call reads preferences again.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {

        boolean result = false;

        PlaylistStatus status = getStatus(contextWrapper);
        if (status == PlaylistStatus.LOADING || status== PlaylistStatus.EXPANDING) {
            result = true;
        }

        return result;

    }

    static boolean isExpanding(ContextWrapper contextWrapper) {

        boolean result = false;

        PlaylistStatus status = getStatus(contextWrapper);
        if (status == PlaylistStatus.EXPANDING) {
            result = true;
        }

        return result;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {

        boolean result = false;

        PlaylistStatus status = getStatus(contextWrapper);
        if (status == PlaylistStatus.SAVING || status== PlaylistStatus.EXPANDING) {
            result = true;
        }

        return result;

    }

    /**
     * The field is updated before the value is persisted, so a broadcast sent right afterwards
     * reports the same status. commit() writes synchronously on the calling thread, so the stored
     * value is in place before the next broadcast goes out.
     */
    private void setStatus(PlaylistStatus status) {

        this.status = status;

        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {

            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(PREFS_STATUS, status.name());
                prefsEditor.commit();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {

        // A save in progress is left to finish. A pending or running serializer for any other job
        // is marked cancelled by setting its state directly, and the builder is cancelled whatever
        // the status is.
        if (status != PlaylistStatus.SAVING && serializer != null
                && (serializer.isPending() || serializer.isRunning())) {
            serializer.state = SerializerState.CANCELLED;
        }

        if (builder != null
                && (builder.isPending() || builder.isRunning())) {
            builder.cancel();
        }

        super.onDestroy();
    }

    public Radio29097_PlaylistManager() {
        super("Radio29097_PlaylistManager");
    }

    @Override
    public int onStartCommand (Intent intent, int flags, int startId) {

        if (intent != null) {
            final String action = intent.getAction();
            final String dbgString = "onStartCommand() - action: " + action;

            // Cancellation is handled here and not in onHandleIntent, because intents wait in a
            // queue for the single worker thread, where a CANCEL would sit behind the very job it
            // should stop. The worker polls the flags set here. The intent still goes to super and
            // later reaches onHandleIntent, which ignores it.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (serializer != null) {
                    serializer.state = SerializerState.CANCELLED;
                }
                if (builder != null) {
                    builder.cancel();
                }
                // stopSelf() asks the service to stop, and onDestroy then cancels anything still
                // pending or running.
                stopSelf();
            }

        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();
            final String dbgString = "onHandleIntent() - action: " + action;
            // Each branch first sets an in-progress status, so status queries see LOADING,
            // EXPANDING or SAVING while the job runs.
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra, the saved playlist may be at most one day old; passing 0
                // accepts any age.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, AGE_ONEDAY);
                if (filename != null && !"".equals(filename)) {
                    handleLoading(filename, maxAge);
                } else {
                    // no file to load from
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    // The filename is passed even when it is null or empty. broadcastError then
                    // simply omits the extra.
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
                // playlist to be expanded is required input
                if (playlist != null) {
                    // A missing resource ID defaults to 0. expandPlaylist passes each ID straight
                    // to Resources.getStringArray, which throws Resources.NotFoundException for an
                    // ID that does not exist.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descrResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test. savePlaylist then rejects it and reports
                    // ERROR_SAVING.
                    boolean saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)
                            && !"".equals(filename);
                    expandPlaylist(playlist, filesResId, titlesResId, descrResId, trackTypesResId,
                            filename, saveAfterExpanding);
                } else {
                    // invalid incomplete intent, no playlist to be expanded
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // No input checks happen here; savePlaylist checks the playlist and filename and
                // reports ERROR_SAVING itself.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand()
            }
        }
    }

    /**
     * Writes the playlist through a new PlaylistSerializer. On success it sets SAVED and sends a
     * saved broadcast; otherwise it sets ERROR_SAVING and sends an error broadcast. A null
     * playlist, a null or empty filename, or an IOException from save() all fall through to the
     * error path at the end, because only the success path returns early.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        String dbgString = "savePlaylist(), filename: " + filename;
        dbgString = "playlist: " + playlist;

        // valid playlist and filename
        if (playlist != null && filename != null && !"".equals(filename)) {

            setStatus(PlaylistStatus.SAVING);
            dbgString = "Saving playlist to: \"" + filename + "\"";

            // Storing the serializer in the shared field lets onStartCommand reach it, but
            // onDestroy leaves it alone while the status is SAVING.
            serializer = new PlaylistSerializer(playlist);
            dbgString = "playlist ID = " + playlist.getId();
            dbgString = "mPlaylistSerializer ID = " + serializer.id;

            if (serializer == null) {
                return;
            }

            try {

                serializer.save(this, filename);

                // success
                setStatus(PlaylistStatus.SAVED);

                // notify interested parties that the playlist was successfully saved
                broadcastSaved(filename);

                return;

            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        // notify interested parties that playlist FAILED to be saved
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Builds a full playlist from four parallel string arrays. It copies the playback order and
     * repeat mode from the given playlist and keeps its ID and activity class name. The result is
     * broadcast and, if requested, saved to filename. Cancellation is checked before starting,
     * through the cancelled flag, and again after building, through the builder.
     */
    private void expandPlaylist(Playlist playlist,
                                int filesResId, int titlesResId,
                                int descrResId, int trackTypesResId,
                                String filename, boolean saveAfterExpanding) {

        String dbgString = "handleExpanding: \"" + filename + "\", mCancelled: " + cancelled;

        // expand the list
        Playlist expandedPlaylist = null;

        // valid playlist and resources
        if (cancelled) {

            // This runs before any resource is read. playlist is non-null here because
            // onHandleIntent only calls this method with a playlist.
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlist.getId());
            return;

        } else if (playlist != null) {

            String filePaths[];
            String titles[];
            String descrs[];
            String trackTypes[];

            Resources res = getResources();
            if (res != null) {

                // The builder is assigned to the field before building, so onStartCommand or
                // onDestroy can cancel it while build() runs.
                builder = new PlaylistBuilder(playlist.getId(), playlist.getActivityClassName());
                if (builder != null) {

                    // resource arrays that playlist will be constructed from
                    filePaths = res.getStringArray(filesResId);
                    titles = res.getStringArray(titlesResId);
                    descrs = res.getStringArray(descrResId);
                    trackTypes = res.getStringArray(trackTypesResId);

                    expandedPlaylist = builder.setPlaybackOrder(playlist.getPlaybackOrder())
                            .setRepeatMode(playlist.getRepeatMode())
                            .addTracks(filePaths, titles, descrs, trackTypes).build();


                    dbgString = "playlist ID = " + playlist.getId() + ", activityClassName = " + playlist.getActivityClassName();
                    dbgString = "mPlaylistBuilder ID = " + builder.getId();
                    dbgString = "expandedPlaylist ID = " + expandedPlaylist.getId() + ", activityClassName = " + playlist.getActivityClassName();

                }

            }

        }

        // check for cancellation
        if (builder != null && builder.isCancelled()) {

            // A cancelled builder takes precedence over a finished result: a cancel during build()
            // gives CANCELLED_EXPANDING even when expandedPlaylist is non-null.
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlist.getId());

        } else if (expandedPlaylist != null) {

            // successfully completed
            setStatus(PlaylistStatus.EXPANDED);

            // notify interested parties the list was successfully expanded
            broadcastExpanded(expandedPlaylist);

            // The save runs after the expanded broadcast on the same worker thread. Listeners
            // therefore get PLAYLIST_EXPANDED first and then PLAYLIST_SAVED or ERROR, and the
            // status moves from EXPANDED to SAVING.
            if (saveAfterExpanding) {
                savePlaylist(expandedPlaylist, filename);
            }

        } else {

            // notify interested parties that playlist FAILED to be expanded
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            // Reached when no expanded playlist was produced and the builder was not cancelled,
            // for example when getResources() returned null.
            broadcastError(null, playlist.getId());

        }
    }

    /**
     * Handle action LOAD in the provided background thread with the provided
     * parameters.
     */
    private Playlist handleLoading(String filename,
                                   long maxAgecMilliSecs) {

        Playlist loadedPlaylist = null;
        String dbgString = "handleLoading: \"" + filename + "\"" + ", " + maxAgecMilliSecs + ", mCancelled: " + cancelled;

        // loadSavedPlaylist sets the outcome status, such as FRESH, STALE, NOT_FOUND or
        // ERROR_LOADING. The checks below only choose which broadcast to send.
        loadedPlaylist = loadSavedPlaylist(filename, maxAgecMilliSecs);

        // allow for cancellation as this can take quite some time
        if (cancelled
                || (serializer != null && serializer.isCancelled())
                || (builder != null && builder.isCancelled())) {

            // Cancellation is checked only after loading has finished, so a playlist read in the
            // meantime is thrown away. Any of three signals counts: the service flag, or a
            // serializer or builder cancelled from onStartCommand or onDestroy.
            setStatus(PlaylistStatus.CANCELLED_LOADING);

            // notify interested parties that playlist FAILED to be loaded
            broadcastError(filename, null);

        } else if (loadedPlaylist != null) {

            // notify interested parties the saved list was loaded
            broadcastLoaded(loadedPlaylist, filename);

        } else {

            // notify interested parties that playlist FAILED to load
            broadcastNotLoaded(filename);
        }

        // Returns the playlist that was broadcast, or null.
        return loadedPlaylist;
    }


    /**
     * Returns the saved playlist only when the file opened without error or cancellation and its
     * timestamp passes the age test; otherwise it returns null. Failures leave STALE, NOT_FOUND or
     * ERROR_LOADING in the status, while a cancelled load leaves the status unchanged.
     */
    private Playlist loadSavedPlaylist(String filename, long maxAgeMilliSecs) {

        Playlist playlist = null;

        String dbgString = "loadSavedPlaylist: \"" + filename + "\", " + maxAgeMilliSecs;

        dbgString = "Checking for playlist: " + filename;

        serializer = new PlaylistSerializer();
        if (serializer != null) {

            try {

                // The time is read before load(), so the time spent reading the file does not add
                // to the age.
                long now = System.currentTimeMillis();
                serializer.load(this, filename);

                // check the file was opened without cancellation or error
                if (!serializer.isCancelled() && !serializer.hasFailed()) {

                    dbgString = "mPlaylistSerializer ID = " + serializer.id;

                    long age = now - serializer.timestamp;
                    // With the one-day default, a file stamped 90,000,000 ms before now has age
                    // 90,000,000 > 86,400,000 and is STALE; one stamped 3,600,000 ms earlier loads
                    // as FRESH. A timestamp later than now gives a negative age, which is also
                    // STALE. With a limit of 0, neither test runs.
                    if (maxAgeMilliSecs > AGE_NONE && (age < 0 || age > maxAgeMilliSecs)) {

                        dbgString = "Playlist deemed stale, age: " + age + "ms, rejected: " + filename;
                        setStatus(PlaylistStatus.STALE);

                    } else {

                        playlist = serializer.readPlaylist(this);
                        dbgString = "playlist ID = " + playlist.getId();
                        dbgString = "Playlist deemed fresh, age: " + age + "ms, loaded: " + filename;
                        setStatus(PlaylistStatus.FRESH);
                    }

                } else if (serializer.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }

            } catch (FileNotFoundException e) {

                Log.w("PlaylistManager", "File not found, VAVAVOOM: " + filename);
                // A missing file is reported as NOT_FOUND rather than as a loading error. This
                // catch must come before the IOException one, because FileNotFoundException is a
                // subclass of IOException.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {

                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    private void broadcastLoaded(Playlist playlist, String filename) {

        // let caller know the playlist was loaded
        String dbgString = "broadcastLoaded(), status: " + status;
        // handleLoading only calls this with a loaded playlist, so the null test just guards
        // against a broadcast without its payload.
        if (playlist != null) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra(EXTRA_PLAYLIST, playlist);
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
            sendBroadcast(broadcastIntent);
        }
    }

    /**
     * Used for every failure and cancellation. Receivers tell them apart by the status name, which
     * is always present; the filename and playlist ID are added only when they are non-null.
     */
    private void broadcastError(String filename, String playlistId) {

        // let caller know the task failed or was cancelled
        String dbgString = "broadcastError(), status: " + status;
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        sendBroadcast(broadcastIntent);
    }

    /**
     * Unlike broadcastError, this adds the filename extra even when it is null, and the status
     * explains why loading failed, such as STALE or NOT_FOUND.
     */
    private void broadcastNotLoaded(String filename) {

        // let caller know the playlist could not be loaded
        String dbgString = "broadcastNotLoaded(), status: " + status;
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(broadcastIntent);
    }

    /**
     * Carries only the filename; the saved playlist itself is not attached.
     */
    private void broadcastSaved(String filename) {

        // let calling activity know saving has successfully completed
        String dbgString = "broadcastSaved(), status: " + status;
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(broadcastIntent);

    }

    /**
     * The ID goes out both inside the playlist and as a separate extra, the same extra that error
     * broadcasts for an expand job use.
     */
    private void broadcastExpanded(Playlist playlist) {

        // let calling activity know expanding has successfully completed
        String dbgString = "broadcastExpanded(), status: " + status;
        if (playlist != null) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra(EXTRA_PLAYLIST, playlist);
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
            sendBroadcast(broadcastIntent);
        }

    }

}
