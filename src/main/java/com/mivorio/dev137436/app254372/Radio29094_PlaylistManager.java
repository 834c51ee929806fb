/*
 * Runs playlist jobs one intent at a time on the IntentService worker thread. A job either loads a
 * saved playlist if it is fresh enough, expands a playlist from string-array resources and
 * optionally saves it, or saves a playlist it is given. Each step records a PlaylistStatus in
 * mStatus and in SharedPreferences, so the static getStatus and is... helpers can report progress
 * to other components. Outcomes go out as broadcasts that carry the filename, the playlist or the
 * status name as extras. A CANCEL intent is acted on in onStartCommand on the main thread: it sets
 * mCancelled and cancels the current serializer or builder, and the load and expand paths check
 * for this afterwards.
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
 * {@link IntentService} that loads, expands and saves {@link Playlist} objects
 * and reports the outcome through broadcasts.
 */
public class Radio29094_PlaylistManager extends IntentService {
    /**
     * Preference key under which setStatus stores the enum name and getStatus reads it back.
     */
    private static final String KEY_STATUS = "STATUS";

    /**
     * Preferences file shared by the instance method setStatus and the static getStatus, which can
     * open it from any ContextWrapper.
     */
    private static final String PM_SHARED_PREFS_NAME = "com.mivorio.dev137436.app254372.Radio29094.PlaylistManager";

    /**
     * Request actions dispatched in onHandleIntent; CANCEL is also intercepted earlier, in
     * onStartCommand.
     */
    private static final String PM_ACTION_LOAD = "com.mivorio.dev137436.app254372.Radio29094.PlaylistManager.action.LOAD";
    private static final String PM_ACTION_EXPAND = "com.mivorio.dev137436.app254372.Radio29094.PlaylistManager.action.EXPAND";
    private static final String PM_ACTION_SAVE = "com.mivorio.dev137436.app254372.Radio29094.PlaylistManager.action.SAVE";
    private static final String PM_ACTION_CANCEL = "com.mivorio.dev137436.app254372.Radio29094.PlaylistManager.action.CANCEL";

    /**
     * Result actions; every broadcast is sent with CATEGORY_DEFAULT, so receivers must match that
     * category.
     */
    private static final String PM_BROADCAST_ERROR = "com.mivorio.dev137436.app254372.Radio29094.PlaylistManager.broadcast.ERROR";
    private static final String PM_BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev137436.app254372.Radio29094.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String PM_BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev137436.app254372.Radio29094.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String PM_BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev137436.app254372.Radio29094.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String PM_BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev137436.app254372.Radio29094.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    /**
     * Extra keys shared by requests and broadcasts; FILENAME appears in both directions, and
     * STATUS always carries a PlaylistStatus name rather than the enum itself.
     */
    private static final String PM_EXTRA_FILENAME = "com.mivorio.dev137436.app254372.PlaylistManager.extra.FILENAME";
    private static final String PM_EXTRA_STATUS = "com.mivorio.dev137436.app254372.PlaylistManager.extra.STATUS";
    private static final String PM_EXTRA_PLAYLIST_ID = "com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST_ID";
    private static final String PM_EXTRA_PLAYLIST = "com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST";
    /**
     * Freshness limit for LOAD; when the extra is absent the 24-hour default below applies, and a
     * value of 0 or less accepts any age.
     */
    private static final String PM_EXTRA_MAX_AGE_MS = "com.mivorio.dev137436.app254372.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Ids of the string-array resources that supply filenames, titles, descriptions and track
     * types to the builder during EXPAND; a missing extra gives 0.
     */
    private static final String PM_EXTRA_FILES_RESID = "com.mivorio.dev137436.app254372.PlaylistManager.extra.FILES_RES_ID";
    private static final String PM_EXTRA_TITLES_RESID = "com.mivorio.dev137436.app254372.PlaylistManager.extra.TITLES_RES_ID";
    private static final String PM_EXTRA_DESCRIPTIONS_RESID = "com.mivorio.dev137436.app254372.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String PM_EXTRA_TRACK_TYPES_RESID = "com.mivorio.dev137436.app254372.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Only read when the EXPAND request's filename is not the empty string.
     */
    private static final String PM_EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev137436.app254372.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // Default maximum age of a saved playlist: 24 hours
    private static final long PM_LOAD_MAX_AGE_MS = 86400000L;

    /**
     * Volatile because the worker thread writes it while onDestroy and onStartCommand read it on
     * the main thread; setStatus also mirrors it to preferences.
     */
    private volatile PlaylistStatus mStatus = PlaylistStatus.UNKNOWN;
    /**
     * Replaced on every load or save so that onStartCommand and onDestroy can set its state to
     * CANCELLED from the main thread while it runs.
     */
    private volatile PlaylistSerializer mPlaylistSerializer;
    /**
     * Replaced on every expand; a builder left over from an earlier expand is still consulted by
     * the load path's cancellation check.
     */
    private volatile PlaylistBuilder mPlaylistBuilder;
    /**
     * Set only by onStartCommand and never cleared, so once a cancel arrives every later load or
     * expand in this instance reports a cancelled status.
     */
    private volatile boolean mCancelled;

    /**
     * The name passed to IntentService is used to name its worker thread.
     */
    public Radio29094_PlaylistManager() {
        super("Radio29094_PlaylistManager");
    }

    /**
     * Load a previously saved playlist from the specified file. The playlist is
     * only returned if it is not older than freshnessPeriod_ms (a value of 0 or
     * less accepts any age); otherwise null is returned.
     */
    private Playlist loadSavedPlaylist(String filename, long freshnessPeriod_ms) {
        // Diagnostic messages; they are built but not logged
        String message = "loadSavedPlaylist: \"" + filename + "\", " + freshnessPeriod_ms;

        // Stays null on every path except a fresh, successful load, and the caller uses null to
        // send the not-loaded broadcast.
        Playlist playlist = null;
        message = "Checking for playlist: " + filename;

        // Stored in the field rather than a local so that a concurrent cancel can reach the
        // serializer during load.
        mPlaylistSerializer = new PlaylistSerializer();
        if (mPlaylistSerializer != null) {
            try {
                // The current time is captured before the load, so the age is measured against the
                // moment loading began.
                final long now = System.currentTimeMillis();
                mPlaylistSerializer.load(this, filename);

                // A cancelled or failed load yields no playlist
                if (!mPlaylistSerializer.isCancelled()
                        && !mPlaylistSerializer.hasFailed()) {
                    message = "mPlaylistSerializer ID = " + mPlaylistSerializer.id;
                    // Example: with a limit of 86400000 and a file timestamp 3600000 ms before
                    // now, the age is 3600000, so the playlist is fresh; a timestamp later than
                    // now gives a negative age and is stale unless the limit is 0 or less.
                    final long age_ms = now - mPlaylistSerializer.timestamp;
                    if (freshnessPeriod_ms <= 0
                            || (age_ms >= 0 && age_ms <= freshnessPeriod_ms)) {
                        // The playlist body is only read once it has passed the age test, so a
                        // stale file is never materialised.
                        playlist = mPlaylistSerializer.readPlaylist(this);
                        message = "playlist ID = " + playlist.getId();
                        message =
                                "Playlist deemed fresh, age: " + age_ms
                                        + "ms, loaded: " + filename;
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        message =
                                "Playlist deemed stale, age: " + age_ms
                                        + "ms, rejected: " + filename;
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (mPlaylistSerializer.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                Log.w("PlaylistManager", "File not found, VAVAVOOM: " + filename);
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Returns UNKNOWN when the key was never written; stored values come only from name() in
     * setStatus, so valueOf maps them back to constants.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = context.getSharedPreferences(PM_SHARED_PREFS_NAME, 0);
        if (prefs != null && prefs.contains(KEY_STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
            String message = "got Status from prefs: " + status;
        }

        return status;
    }

    /**
     * Synchronously save the fully-expanded playlist
     *
     * @param playlist The fully-expanded playlist to save
     */
    private void savePlaylist(Playlist playlist, String filename) {
        String message = "savePlaylist(), filename: " + filename;
        message = "playlist: " + playlist;

        // A null playlist or a null or empty filename gives ERROR_SAVING with no file written; the
        // error broadcast then omits the filename extra when it is null.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        // Setting SAVING before the serializer starts makes onDestroy leave it running and makes
        // isSavingOrExpanding report true.
        setStatus(PlaylistStatus.SAVING);

        message = "Saving playlist to: \"" + filename + "\"";

        // The serializer is built around the playlist and kept in the field, like the load path.
        mPlaylistSerializer = new PlaylistSerializer(playlist);
        message = "playlist ID = " + playlist.getId();
        message = "mPlaylistSerializer ID = " + mPlaylistSerializer.id;
        if (mPlaylistSerializer == null) {
            return;
        }

        try {
            // The status is committed before the broadcast, so a receiver that calls getStatus on
            // SAVED already sees SAVED.
            mPlaylistSerializer.save(this, filename);

            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Runs on the worker thread, and commit writes synchronously, so the persisted status is in
     * place before any broadcast that follows it.
     */
    private void setStatus(PlaylistStatus status) {
        mStatus = status;

        // Persist the status so that getStatus() can read it from other components
        SharedPreferences prefs = getSharedPreferences(PM_SHARED_PREFS_NAME, 0);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString(KEY_STATUS, status.name());
                ed.commit();
            }
        }
    }

    /**
     * Carries only the filename; receivers must already hold the playlist that was saved.
     */
    private void broadcastSaved(String filename) {
        String message = "broadcastSaved(), status: " + mStatus;

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(PM_BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(PM_EXTRA_FILENAME, filename);
        sendBroadcast(broadcastIntent);
    }

    /**
     * Sends nothing for a null playlist; the playlist travels as a Parcelable extra next to the
     * filename it came from.
     */
    private void broadcastLoaded(Playlist playlist, String filename) {
        String message = "broadcastLoaded(), status: " + mStatus;

        if (playlist != null) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(PM_BROADCAST_PLAYLIST_LOADED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra(PM_EXTRA_PLAYLIST, playlist);
            broadcastIntent.putExtra(PM_EXTRA_FILENAME, filename);
            sendBroadcast(broadcastIntent);
        }
    }

    /**
     * The status extra lets receivers tell STALE, NOT_FOUND and ERROR_LOADING apart, since all
     * three use this same action.
     */
    private void broadcastNotLoaded(String filename) {
        String message = "broadcastNotLoaded(), status: " + mStatus;

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(PM_BROADCAST_PLAYLIST_NOT_LOADED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(PM_EXTRA_STATUS, mStatus.name());
        broadcastIntent.putExtra(PM_EXTRA_FILENAME, filename);
        sendBroadcast(broadcastIntent);
    }

    /**
     * The id is sent both inside the playlist and as its own extra, so receivers can match it
     * without unparcelling.
     */
    private void broadcastExpanded(Playlist playlist) {
        String message = "broadcastExpanded(), status: " + mStatus;

        if (playlist != null) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(PM_BROADCAST_PLAYLIST_EXPANDED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra(PM_EXTRA_PLAYLIST, playlist);
            broadcastIntent.putExtra(PM_EXTRA_PLAYLIST_ID, playlist.getId());
            sendBroadcast(broadcastIntent);
        }
    }

    /**
     * The status name is always included; the filename and playlist id are added only when
     * non-null, so an expand error carries an id but no filename.
     */
    private void broadcastError(String filename, String playlistId) {
        String message = "broadcastError(), status: " + mStatus;

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(PM_BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(PM_EXTRA_STATUS, mStatus.name());
        if (filename != null) {
            broadcastIntent.putExtra(PM_EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(PM_EXTRA_PLAYLIST_ID, playlistId);
        }
        // Broadcasts the Intent
        sendBroadcast(broadcastIntent);
    }

    /**
     * These helpers read the persisted status rather than mStatus, so they work from any component
     * without a service instance.
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Do not cancel the serializer while it's in the middle of a save action
        if (mStatus != PlaylistStatus.SAVING && mPlaylistSerializer != null && (mPlaylistSerializer
                .isPending() || mPlaylistSerializer.isRunning())) {
            mPlaylistSerializer.state = SerializerState.CANCELLED;
        }

        // The builder is cancelled regardless of status, which the expand path then reports as
        // CANCELLED_EXPANDING.
        if (mPlaylistBuilder != null && (mPlaylistBuilder.isPending() || mPlaylistBuilder.isRunning())) {
            mPlaylistBuilder.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService may hand a null intent to this method, and then no job runs.
        if (intent != null) {
            final String action = intent.getAction();
            String message = "onHandleIntent() - action: " + action;
            if (PM_ACTION_LOAD.equals(action)) {
                // LOADING is set before the filename is checked, so an empty filename briefly
                // shows LOADING before ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(PM_EXTRA_FILENAME);
                final long freshnessPeriod_ms = intent.getLongExtra(PM_EXTRA_MAX_AGE_MS, PM_LOAD_MAX_AGE_MS);
                if (filename != null && !"".equals(filename)) {
                    message = "handleLoading: \"" + filename + "\", " + freshnessPeriod_ms + ", mCancelled: " + mCancelled;
                    Playlist playlist = loadSavedPlaylist(filename, freshnessPeriod_ms);
                    // Cancellation wins even if a playlist was loaded, so a cancel arriving after
                    // a successful read still produces an error broadcast.
                    if (mCancelled || (mPlaylistSerializer != null && mPlaylistSerializer.isCancelled()) || (mPlaylistBuilder != null && mPlaylistBuilder.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        broadcastLoaded(playlist, filename);
                    } else {
                        // The status sent here is STALE, NOT_FOUND or ERROR_LOADING.
                        broadcastNotLoaded(filename);
                    }
                } else {
                    // A null or empty filename is refused without touching the serializer; an
                    // empty string is still sent as the filename extra.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (PM_ACTION_EXPAND.equals(action)) {
                // EXPANDING is set first so the is... helpers report the expansion while the
                // resources are read.
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist playlist = intent.getParcelableExtra(PM_EXTRA_PLAYLIST);
                if (playlist != null) {
                    final String playlistId = playlist.getId();
                    // Each id names a string-array resource, and the four arrays are handed
                    // together to addTracks in this order.
                    final int rawFilenamesResId = intent.getIntExtra(PM_EXTRA_FILES_RESID, 0);
                    final int rawTitlesResId = intent.getIntExtra(PM_EXTRA_TITLES_RESID, 0);
                    final int rawDescriptionsResId = intent.getIntExtra(PM_EXTRA_DESCRIPTIONS_RESID, 0);
                    final int rawTrackTypesResId = intent.getIntExtra(PM_EXTRA_TRACK_TYPES_RESID, 0);
                    final String filename = intent.getStringExtra(PM_EXTRA_FILENAME);
                    boolean mSaveAfterExpanding = false;
                    // A null filename passes this check, so the save flag is still read.
                    // savePlaylist then rejects the null and reports ERROR_SAVING.
                    if (!("".equals(filename))) {
                        mSaveAfterExpanding = intent.getBooleanExtra(PM_EXTRA_SAVE_AFTER_EXPANDING, false);
                    }

                    // Playlist file expansion here
                    final Playlist expandedPlaylist;
                    message = "handleExpanding: \"" + filename + "\", mCancelled: " + mCancelled;
                    // The early return skips the final status block, so this is the only outcome
                    // reported for a cancel seen before building.
                    if (mCancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        expandedPlaylist = null;
                        return;
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The builder takes the incoming id and activity class name, and then
                            // the playback order and repeat mode, so the expanded playlist keeps
                            // all four settings.
                            mPlaylistBuilder = new PlaylistBuilder(
                                    playlist.getId(), playlist.getActivityClassName());
                            if (mPlaylistBuilder != null) {
                                String[] filenames = resources
                                        .getStringArray(rawFilenamesResId);
                                String[] titles = resources
                                        .getStringArray(rawTitlesResId);
                                String[] descriptions = resources
                                        .getStringArray(rawDescriptionsResId);
                                String[] trackTypes = resources
                                        .getStringArray(rawTrackTypesResId);
                                expandedPlaylist
                                        = mPlaylistBuilder
                                        .setPlaybackOrder(playlist.getPlaybackOrder())
                                        .setRepeatMode(playlist.getRepeatMode())
                                        .addTracks(filenames, titles,
                                                descriptions, trackTypes)
                                        .build();
                                message = "playlist ID = " + playlist.getId() + ", activityClassName = " + playlist.getActivityClassName();
                                message = "mPlaylistBuilder ID = " + mPlaylistBuilder.getId();
                                message = "expandedPlaylist ID = " + expandedPlaylist.getId() + ", activityClassName = " + playlist.getActivityClassName();
                            } else {
                                expandedPlaylist = null;
                            }
                        } else {
                            expandedPlaylist = null;
                        }
                    } else {
                        expandedPlaylist = null;
                    }

                    // A builder cancelled during build takes precedence over any playlist build
                    // returned, giving CANCELLED_EXPANDING.
                    if (mPlaylistBuilder != null && mPlaylistBuilder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        // EXPANDED is broadcast before an optional save; savePlaylist then moves
                        // the status on to SAVED or ERROR_SAVING and sends its own broadcast.
                        setStatus(PlaylistStatus.EXPANDED);
                        broadcastExpanded(expandedPlaylist);
                        if (mSaveAfterExpanding) savePlaylist(expandedPlaylist, filename);
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // No playlist extra means neither an id nor a filename can be reported.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (PM_ACTION_SAVE.equals(action)) {
                // SAVING is set before the argument check in savePlaylist, which may replace it
                // with ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                // No cancel check applies to saves; a cancel only stops the serializer through
                // onDestroy, and only when the status is not SAVING.
                final Playlist playlist = intent.getParcelableExtra(PM_EXTRA_PLAYLIST);
                final String filename = intent.getStringExtra(PM_EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (PM_ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            String message = "onStartCommand() - action: " + action;
            if (PM_ACTION_CANCEL.equals(action)) {
                mCancelled = true;
                if (mPlaylistSerializer != null) {
                    mPlaylistSerializer.state = SerializerState.CANCELLED;
                }
                if (mPlaylistBuilder != null) {
                    mPlaylistBuilder.cancel();
                }
                // stopSelf leads to onDestroy, which cancels a builder that is still pending or
                // running.
                this.stopSelf();
            }
        }
        // The CANCEL intent is still queued by the superclass, and onHandleIntent does nothing for
        // it.
        return super.onStartCommand(intent, flags, startId);
    }
}
