/*
 * Runs playlist jobs one at a time on a background worker as a started service. Callers send an
 * intent with a load, expand, save or cancel action, and each job ends with a broadcast back to
 * them. Loading reads a saved playlist and turns it down if its timestamp is too old. Expanding
 * builds a fuller playlist from four string-array resources and can then save it. Each step writes
 * its status both to a field and to private preferences, so other components can poll it through
 * the static helpers without binding to the service.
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
 *  Loads, expands and saves Playlists.
 *
 *  This class subclasses IntentService, so when you start it using Context.startService, it
 *  handles the request on a background thread and stops itself when it's finished.
 */
public class Radio29096_PlaylistManager extends IntentService {

    /**
     * Log tag; the DEBUG flag below is a compile-time constant, so every guarded Log.i call is
     * dropped when it is false.
     */
    private static final String TAG = "PlaylistManager";
    private static final boolean DEBUG = false;

    //  - preferences holding the last status
    private static final String PREFERENCES_NAME = "com.mivorio.dev137436.app254372.Radio29096.PlaylistManager";
    /**
     * Preference key under which setStatus stores PlaylistStatus.name() and getStatus reads it
     * back with valueOf.
     */
    private static final String STATUS_KEY = "STATUS";

    //  - public actions
    public static final String ACTION_LOAD = "com.mivorio.dev137436.app254372.Radio29096.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.mivorio.dev137436.app254372.Radio29096.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.mivorio.dev137436.app254372.Radio29096.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.mivorio.dev137436.app254372.Radio29096.PlaylistManager.action.CANCEL";
    public static final String EXTRA_FILENAME = "com.mivorio.dev137436.app254372.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST = "com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST";
    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev137436.app254372.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev137436.app254372.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev137436.app254372.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev137436.app254372.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev137436.app254372.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev137436.app254372.PlaylistManager.extra.MAX_AGE_MILLISECS";
    //  - broadcasts
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Carries the PlaylistStatus name as a string on error and not-loaded broadcasts, not the enum
     * itself.
     */
    public static final String EXTRA_STATUS = "com.mivorio.dev137436.app254372.PlaylistManager.extra.STATUS";
    public static final String BROADCAST_PLAYLIST_LOADED =
            "com.mivorio.dev137436.app254372.Radio29096.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.mivorio.dev137436.app254372.Radio29096.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED =
            "com.mivorio.dev137436.app254372.Radio29096.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.mivorio.dev137436.app254372.Radio29096.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_ERROR =
            "com.mivorio.dev137436.app254372.Radio29096.PlaylistManager.broadcast.ERROR";

    //  member variables
    private volatile PlaylistSerializer mPlaylistSerializer;    //  construct on demand
    private volatile PlaylistBuilder mPlaylistBuilder;          //  construct on demand
    private volatile PlaylistStatus mStatus = PlaylistStatus.UNKNOWN;

    /**
     * Only ever set to true in this class and never cleared, so once a cancel arrives, later loads
     * and expands in the same service instance report cancellation.
     */
    private volatile boolean mCancelled;  //  set by ACTION_CANCEL


    public Radio29096_PlaylistManager() {
        // IntentService uses this string as the name of its worker thread.
        super("Radio29096_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A save in progress is left running while the service is destroyed, so a partly written
        // file is not left behind. savePlaylist sets SAVING before it starts, which is what this
        // check relies on.
        if (mStatus != PlaylistStatus.SAVING && mPlaylistSerializer != null
                && (mPlaylistSerializer.isPending() || mPlaylistSerializer.isRunning())) {
            // The field is written directly; the serializer's own isCancelled check is what the
            // load path reads after load returns.
            mPlaylistSerializer.state = SerializerState.CANCELLED; //  stop working on PlaylistSerializer
        }
        if (mPlaylistBuilder != null && (mPlaylistBuilder.isPending() || mPlaylistBuilder.isRunning())) {
            mPlaylistBuilder.cancel(); //  stop working on PlaylistBuilder
        }
        super.onDestroy();
    }

    /**
     * Runs before the intent is queued, so a cancel takes effect at once instead of waiting behind
     * the job it is meant to stop.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            if (DEBUG) Log.i(TAG, "onStartCommand() - action: " + action);

            if (ACTION_CANCEL.equals(action)) {
                mCancelled = true;
                if (mPlaylistSerializer != null) //  stops work on mPlaylistSerializer
                    mPlaylistSerializer.state = SerializerState.CANCELLED;
                if (mPlaylistBuilder != null)
                    mPlaylistBuilder.cancel();
                // The cancel intent is still passed to super below and queued, where
                // onHandleIntent ignores it.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (DEBUG) Log.i(TAG, "onHandleIntent() - action: " + action);

            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A maximum age of zero or less turns off the staleness check in
                // loadSavedPlaylist.
                final long maxAgeMSs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        86400000L);  //  one day

                // A null or empty filename never reaches the serializer; the caller gets
                // ERROR_LOADING, and the broadcast carries no filename extra.
                if (filename != null && !"".equals(filename)) {
                    handleLoading(filename, maxAgeMSs);
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, /* playlistId= */null);
                }

            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // A missing playlist extra arrives as null, and handleExpanding turns that into
                // ERROR_EXPANDING.
                final Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
                final int filesResId =
                        intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId =
                        intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId =
                        intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId =
                        intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // An empty filename disables the follow-up save. A null filename still passes this
                // test, and savePlaylist then reports ERROR_SAVING after EXPANDED has been
                // broadcast.
                final boolean saveAfterExpanding = !"".equals(filename)
                        && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                handleExpanding(playlist, filesResId, titlesResId, descriptionsResId, trackTypesResId, filename, saveAfterExpanding);

            } else if (ACTION_SAVE.equals(action)) {
                // Set here as well as in savePlaylist, so the status is already SAVING before the
                // extras are read.
                setStatus(PlaylistStatus.SAVING);

                final Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);

                savePlaylist(playlist, filename);

            } else if (ACTION_CANCEL.equals(action)) {
                //  nothing

            }
        }
    }

    //  =====================================
    //  - Loading
    //  =====================================
    private void handleLoading(String filename, long maxAgeMSs) {

        if (DEBUG) Log.i(TAG, "handleLoading: \"" + filename + "\", " + maxAgeMSs
                + ", mCancelled: " + mCancelled);

        // The result is kept but dropped below if a cancel came in while the file was being read.
        Playlist playlist = loadSavedPlaylist(filename, maxAgeMSs);

        // A builder left over from an earlier expand in this instance also counts, if it was
        // cancelled.
        if (mCancelled || (mPlaylistSerializer != null && mPlaylistSerializer.isCancelled())
                || (mPlaylistBuilder != null && mPlaylistBuilder.isCancelled()) ) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, /* playlistId= */null);
        } else {
            // A null playlist means not found, stale, a serializer error or failure, and the
            // not-loaded broadcast carries whichever of these statuses was set.
            if (playlist != null) {
                broadcastLoaded(playlist, /* playlistId= */null, filename);
            } else {
                broadcastNotLoaded(filename);
            }
        }
    }

    /**
     *  Load the saved Playlist from a file on disk.
     *
     *  This is a simple timestamp cache mechanism: when maxAgeMSecs is positive, the saved
     *  playlist is considered stale if it is older than that (or dated in the future).
     */
    private Playlist loadSavedPlaylist(String filename, long maxAgeMSecs) {
        if (DEBUG) Log.i(TAG, "loadSavedPlaylist: \"" + filename + "\", " + maxAgeMSecs);

        Playlist saved_playlist = null;

        if (DEBUG) Log.i(TAG, "Checking for playlist: " + filename);

        mPlaylistSerializer = new PlaylistSerializer();
        if (mPlaylistSerializer != null) {
            try {
                // The time is taken before load, so the time spent reading does not add to the
                // file's age.
                final long nowMSecs = System.currentTimeMillis();

                //  - Loading
                mPlaylistSerializer.load(this, filename);

                // When the serializer was cancelled, the method returns null and leaves the status
                // as LOADING; an error it reported becomes ERROR_LOADING.
                if (!mPlaylistSerializer.isCancelled() && !mPlaylistSerializer.hasFailed()) {
                    if (DEBUG) Log.i(TAG, "mPlaylistSerializer ID = " + mPlaylistSerializer.id);

                    // Example: with the default maxAge of 86400000 and a file stamped 172800000 ms
                    // ago, the age exceeds maxAge and the file is STALE. A stamp 5000 ms in the
                    // future gives an age of -5000, which is also STALE.
                    final long fileAgeMSecs = nowMSecs - mPlaylistSerializer.timestamp;

                    if (maxAgeMSecs > 0 && (fileAgeMSecs < 0 || fileAgeMSecs > maxAgeMSecs)) {
                        if (DEBUG) Log.i(TAG,
                                "Playlist deemed stale, age: " + fileAgeMSecs + "ms, rejected: " + filename);
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // The playlist body is read only after the file has passed the freshness
                        // check, so a stale file is never turned into a Playlist.
                        saved_playlist = mPlaylistSerializer.readPlaylist(this);

                        if (DEBUG) Log.i(TAG, "playlist ID = " + saved_playlist.getId());

                        if (DEBUG)
                            Log.i(TAG, "Playlist deemed fresh, age: " + fileAgeMSecs + "ms, loaded: " + filename);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (mPlaylistSerializer.hasFailed()) {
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

        return saved_playlist;
    }

    /**
     * Reads the value that setStatus last committed, so it reports the last recorded step rather
     * than whether a service instance is alive. It returns UNKNOWN until a status has been stored.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        final SharedPreferences prefs = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS_KEY)) {
            status = PlaylistStatus.valueOf(
                    prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
            if (DEBUG) Log.i(TAG, "got Status from prefs: " + status);
        }

        return status;
    }

    //  =====================================
    //  - Expanding
    //  =====================================
    private void handleExpanding(Playlist playlist, int files_res_id, int titles_res_id, int descriptions_res_id, int track_types_res_id, String filename, boolean saveAfterExpanding) {

        if (playlist != null) {
            // Kept apart from the builder so every broadcast after the build names the playlist
            // the caller asked to expand.
            final String inputPlaylistId = playlist.getId();

            if (DEBUG) Log.i(TAG, "handleExpanding: \"" + filename + "\", mCancelled: " + mCancelled);

            Playlist expanded_playlist = null;

            // A cancel that arrived before this job started skips the build entirely.
            if (mCancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist.getId());
                return;
            } else {
                final Resources res = getResources();
                if (res != null) {
                    mPlaylistBuilder =
                            new PlaylistBuilder(playlist.getId(), playlist.getActivityClassName());
                    if (mPlaylistBuilder != null) {
                        // The four arrays are given to addTracks in files, titles, descriptions,
                        // track types order, so the resources must list entries in the same order.
                        String[] files = res.getStringArray(files_res_id);
                        String[] titles = res.getStringArray(titles_res_id);
                        String[] descriptions = res.getStringArray(descriptions_res_id);
                        String[] track_types = res.getStringArray(track_types_res_id);

                        expanded_playlist = mPlaylistBuilder
                                .setPlaybackOrder(playlist.getPlaybackOrder())
                                .setRepeatMode(playlist.getRepeatMode())
                                .addTracks(files, titles, descriptions, track_types)
                                .build();

                        if (DEBUG) Log.i(TAG, "playlist ID = " + playlist.getId() + ", activityClassName = " + playlist.getActivityClassName());
                        if (DEBUG) Log.i(TAG, "mPlaylistBuilder ID = " + mPlaylistBuilder.getId());
                        if (DEBUG) Log.i(TAG, "expandedPlaylist ID = " + expanded_playlist.getId() + ", activityClassName = " + playlist.getActivityClassName());
                    }
                }
            }

            // Cancellation is checked first, so a build that finished while cancel() was called is
            // still reported as cancelled, and nothing is saved.
            if (mPlaylistBuilder != null && mPlaylistBuilder.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, inputPlaylistId);
            } else if (expanded_playlist != null) {
                setStatus(PlaylistStatus.EXPANDED);
                broadcastExpanded(expanded_playlist, inputPlaylistId);

                // The save runs only after EXPANDED has been broadcast, so receivers get the
                // expanded playlist before any file is written. The status then moves on to SAVING
                // and SAVED or ERROR_SAVING.
                if (saveAfterExpanding) {
                    savePlaylist(expanded_playlist, filename);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, inputPlaylistId);
            }
        } else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, null);
        }
    }

    /**
     * Used to tell whether an expand is in progress; it is true only while the last stored status
     * is EXPANDING.
     */
    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }

    //  =====================================
    //  - Saving
    //  =====================================
    private void savePlaylist(Playlist playlist, String filename) {
        if (DEBUG) Log.i(TAG, "savePlaylist(), filename: " + filename);
        if (DEBUG) Log.i(TAG, "playlist: " + playlist);

        if (playlist != null && (filename != null && !"".equals(filename))) {
            // Repeated for the path after expanding, which reaches here with status EXPANDED.
            setStatus(PlaylistStatus.SAVING);

            if (DEBUG) Log.i(TAG, "Saving playlist to: \"" + filename + "\"");

            // A new serializer is made for each save and stored in the field, so onDestroy and a
            // cancel act on this one.
            mPlaylistSerializer = new PlaylistSerializer(playlist);
            if (DEBUG) Log.i(TAG, "playlist ID = " + playlist.getId());
            if (DEBUG) Log.i(TAG, "mPlaylistSerializer ID = " + mPlaylistSerializer.id);

            if (mPlaylistSerializer == null) return;
            try {
                mPlaylistSerializer.save(this, filename);
                // SAVED is recorded only when save returns without an IOException.
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, /* playlistId= */null);
            }
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, /* playlistId= */null);
        }
    }

    /**
     * Unlike isLoadingOrExpanding, this pairs EXPANDING with SAVING, covering the expand-then-save
     * sequence.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }


    //  =====================================
    //  - Status / Broadcast
    //  =====================================
    private void setStatus(PlaylistStatus status) {
        mStatus = status;

        final SharedPreferences prefs = getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(STATUS_KEY, status.name());
                // commit() writes synchronously, so a getStatus call made after this returns sees
                // the new value. Blocking is acceptable because this runs on the worker thread.
                editor.commit();
            }
        }
    }

    /**
     * The playlistId parameter is not used here; receivers get the playlist and the filename.
     * Nothing is sent when the playlist is null.
     */
    private void broadcastLoaded(Playlist playlist, String playlistId, String filename) {
        if (DEBUG) Log.i(TAG, "broadcastLoaded(), status: " + mStatus);

        if (playlist != null) {
            final Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA_PLAYLIST, playlist);
            intent.putExtra(EXTRA_FILENAME, filename);
            // The broadcast is implicit, so any receiver whose filter matches the action and the
            // default category gets it.
            sendBroadcast(intent);
        }
    }

    private void broadcastNotLoaded(String filename) {
        if (DEBUG) Log.i(TAG, "broadcastNotLoaded(), status: " + mStatus);

        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status tells receivers why nothing loaded, for example NOT_FOUND, STALE or
        // ERROR_LOADING.
        intent.putExtra(EXTRA_STATUS, mStatus.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(intent);
    }

    /**
     * Carries only the filename; receivers that need the result have the EXPANDED broadcast or can
     * load the file.
     */
    private void broadcastSaved(String filename) {
        if (DEBUG) Log.i(TAG, "broadcastSaved(), status: " + mStatus);

        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(intent);
    }

    private void broadcastExpanded(Playlist playlist, String playlistId) {
        if (DEBUG) Log.i(TAG, "broadcastExpanded(), status: " + mStatus);

        if (playlist != null) {
            final Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA_PLAYLIST, playlist);
            // The id comes from the expanded playlist itself, and the playlistId parameter is not
            // used.
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
            sendBroadcast(intent);
        }
    }

    /**
     * Every failure and cancellation goes through here, and receivers tell them apart by the
     * status extra, read from mStatus, so setStatus must run first.
     */
    private void broadcastError(String filename, String playlistId) {
        if (DEBUG) Log.i(TAG, "broadcastError(), status: " + mStatus);

        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, mStatus.name());
        // Extras that are null are left out, so receivers see null from getStringExtra for
        // whichever of filename or id the caller did not have.
        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);

        sendBroadcast(intent);
    }

}
