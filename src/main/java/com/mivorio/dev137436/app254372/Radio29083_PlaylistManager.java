/*
 * Runs playlist loading, expanding and saving as queued background work in an IntentService,
 * answering each request with a broadcast and recording the current step as a PlaylistStatus in
 * private shared preferences. A load reads a saved playlist through a PlaylistSerializer and
 * rejects it when it is older than a maximum age. An expand builds a full playlist from four
 * string-array resources through a PlaylistBuilder and can then save it. A save writes a playlist
 * to a named file. Cancel intents are handled in onStartCommand on the main thread, and the
 * volatile fields carry the serializer, builder and cancel flag between that thread and the
 * worker.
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

public class Radio29083_PlaylistManager extends IntentService {

    private static final String LOG_TAG = "PlaylistManager";

    /**
     * Preferences file holding just the KEY_STATUS entry, written by setStatus inside the service
     * and read by readStatus through any ContextWrapper the caller supplies.
     */
    private static final String PREFS_NAME_PLAYLIST_MANAGER =
            "com.mivorio.dev137436.app254372.Radio29083.PlaylistManager";
    private static final String KEY_STATUS = "STATUS";

    /**
     * LOAD, EXPAND and SAVE are processed one at a time in onHandleIntent on the worker thread,
     * while CANCEL takes effect in onStartCommand before it is queued.
     */
    private static final String ACTION_LOAD =
            "com.mivorio.dev137436.app254372.Radio29083.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND =
            "com.mivorio.dev137436.app254372.Radio29083.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE =
            "com.mivorio.dev137436.app254372.Radio29083.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL =
            "com.mivorio.dev137436.app254372.Radio29083.PlaylistManager.action.CANCEL";

    /**
     * Every broadcast carries CATEGORY_DEFAULT, and ERROR and NOT_LOADED also carry EXTRA_STATUS
     * with the status name so that receivers can tell failure kinds apart.
     */
    private static final String BROADCAST_PLAYLIST_LOADED =
            "com.mivorio.dev137436.app254372.Radio29083.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.mivorio.dev137436.app254372.Radio29083.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.mivorio.dev137436.app254372.Radio29083.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED =
            "com.mivorio.dev137436.app254372.Radio29083.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR =
            "com.mivorio.dev137436.app254372.Radio29083.PlaylistManager.broadcast.ERROR";

    /**
     * Extra keys use a different prefix from the actions and broadcasts, so senders and receivers
     * must use these exact strings rather than build them from the action prefix.
     */
    private static final String EXTRA_FILENAME =
            "com.mivorio.dev137436.app254372.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.mivorio.dev137436.app254372.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST =
            "com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST";
    private static final String EXTRA_PLAYLIST_ID =
            "com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS =
            "com.mivorio.dev137436.app254372.PlaylistManager.extra.STATUS";
    private static final String EXTRA_FILES_RES_ID =
            "com.mivorio.dev137436.app254372.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
            "com.mivorio.dev137436.app254372.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.mivorio.dev137436.app254372.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.mivorio.dev137436.app254372.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.mivorio.dev137436.app254372.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // Default maximum age of a saved playlist: one day.
    private static final long MAX_AGE_MILLISECS = 86400000L;

    public Radio29083_PlaylistManager() {
        // The name passed to super names the worker thread that IntentService creates.
        super("Radio29083_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish.
        if (status != PlaylistStatus.SAVING && playlistSerializer != null &&
                (playlistSerializer.isPending() || playlistSerializer.isRunning())) {
            // The state is set directly instead of through a method; the LOAD branch and
            // loadSavedPlaylist notice it through isCancelled() once load() returns.
            playlistSerializer.state = SerializerState.CANCELLED;
        }
        // Unlike the serializer, a pending or running builder is cancelled whatever the status is.
        if (playlistBuilder != null &&
                (playlistBuilder.isPending() || playlistBuilder.isRunning())) {
            playlistBuilder.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (null != intent) {
            final String action = intent.getAction();
            final String logMessage = "onHandleIntent() - action: " + action;
            // LOADING is stored first so that isLoadingOrExpanding reports true to other
            // components while the file is being read.
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing extra gives one day; a value of zero or less turns off the staleness
                // check in loadSavedPlaylist.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MAX_AGE_MILLISECS);
                // A null or empty filename skips the read entirely and ends as ERROR_LOADING.
                if (filename != null && !"".equals(filename)) {
                    final String logMessage2 = "handleLoading: \"" + filename + "\", " + maxAgeMillis +
                            ", mCancelled: " + cancelled;
                    Playlist playlist = loadSavedPlaylist(filename, maxAgeMillis);

                    // Only broadcast if processing wasn't cancelled prematurely.
                    if (cancelled || (playlistSerializer != null && playlistSerializer.isCancelled()) ||
                            (playlistBuilder != null && playlistBuilder.isCancelled())) {
                        // Cancelled
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        broadcastLoaded(playlist, filename);
                    } else {
                        // Receivers get whatever status loadSavedPlaylist left behind, such as
                        // STALE or NOT_FOUND, to tell why nothing was loaded.
                        broadcastNotLoaded(status, filename);
                    }
                } else {
                    // Invalid filename
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // EXPANDING is stored before the extras are read so that isExpanding and the other
                // helpers report it for the whole build.
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist unexpandedPlaylist = intent.getParcelableExtra(EXTRA_PLAYLIST);
                int audioFilesResId=0;
                int trackTitlesResId=0;
                int trackDescriptionsResId=0;
                int trackTypesResId=0;
                String filename = null;
                Playlist expandedPlaylist = null;
                boolean saveAfterExpanding = false;
                if (unexpandedPlaylist != null) {
                    final String playlistId = unexpandedPlaylist.getId();
                    // All four ids must name string-array resources, because getStringArray throws
                    // Resources.NotFoundException for an id it cannot find, including the default
                    // 0.
                    audioFilesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    trackTitlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    trackDescriptionsResId =
                            intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResId =
                            intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Only an empty filename blocks the save flag. For example, a null filename
                    // with the flag set gives true here, and savePlaylist then rejects the null
                    // name and broadcasts ERROR_SAVING after EXPANDED.
                    saveAfterExpanding = !"".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    final String logMessage2 = "handleExpanding: \"" + filename +
                            "\", mCancelled: " + cancelled;

                    // Don't bother building a new playlist if the process has already been cancelled.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, unexpandedPlaylist.getId());
                        return;
                    } else if (unexpandedPlaylist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // The new builder replaces the field so that onStartCommand and
                            // onDestroy can cancel this build from the main thread.
                            playlistBuilder = new PlaylistBuilder(unexpandedPlaylist.getId(),
                                    unexpandedPlaylist.getActivityClassName());
                            if (playlistBuilder != null) {
                                final String[] audioFiles =
                                        resources.getStringArray(audioFilesResId);
                                final String[] trackTitles =
                                        resources.getStringArray(trackTitlesResId);
                                final String[] trackDescriptions =
                                        resources.getStringArray(trackDescriptionsResId);
                                final String[] trackTypes =
                                        resources.getStringArray(trackTypesResId);

                                PlaylistBuilder builder = playlistBuilder;
                                // Only playback order and repeat mode are carried over from the
                                // unexpanded playlist; its id and activity class name went into
                                // the builder constructor, and the tracks come only from the
                                // resource arrays.
                                expandedPlaylist =
                                        builder.setPlaybackOrder(unexpandedPlaylist.getPlaybackOrder()).
                                                setRepeatMode(unexpandedPlaylist.getRepeatMode()).
                                                addTracks(audioFiles, trackTitles,
                                                        trackDescriptions, trackTypes).
                                                build();
                                final String logMessage5 = "playlist ID = " + unexpandedPlaylist.getId() +
                                        ", activityClassName = " + unexpandedPlaylist.getActivityClassName();
                                final String logMessage6 = "mPlaylistBuilder ID = " + playlistBuilder.getId();
                                final String logMessage7 = "expandedPlaylist ID = " + expandedPlaylist.getId() +
                                        ", activityClassName = " + unexpandedPlaylist.getActivityClassName();
                            }
                        }
                    }

                    // Cancellation is checked after build() returns, so a build cancelled from the
                    // main thread reports CANCELLED_EXPANDING even if it produced a playlist.
                    if (playlistBuilder != null &&
                            playlistBuilder.isCancelled()) {
                        // Cancelled
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        final String logMessage3 = "broadcastExpanded(), status: " + status;
                        // EXPANDED is broadcast before the optional save, so receivers get the
                        // playlist even if saving then fails; the save moves the status on to
                        // SAVING and then SAVED or ERROR_SAVING.
                        broadcastExpanded(expandedPlaylist);
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // Invalid playlist
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    // With no playlist extra there is neither a filename nor an id to report, so
                    // the error broadcast carries only the status.
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is stored here and again inside savePlaylist; while it holds, onDestroy
                // leaves the serializer running.
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing playlist or filename is rejected inside savePlaylist and ends as
                // ERROR_SAVING.
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand().
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (null != intent) {
            final String action = intent.getAction();
            final String logMessage = "onStartCommand() - action: " + action;
            if (ACTION_CANCEL.equals(action)) {
                // Nothing resets this flag, so every LOAD or EXPAND still handled by this service
                // instance takes its cancelled branch.
                cancelled = true;
                if (playlistSerializer != null) {
                    playlistSerializer.state = SerializerState.CANCELLED;
                }
                if (playlistBuilder != null) {
                    playlistBuilder.cancel();
                }
                // Stopping the service leads to onDestroy, which repeats the serializer and
                // builder cancellation.
                stopSelf();
            }
        }
        // The cancel intent is still passed to super and queued, and onHandleIntent then takes no
        // action on it.
        return super.onStartCommand(intent, flags, startId);
    }

    private Playlist loadSavedPlaylist(final String filename, final long maxAgeMillis) {
        final String logMessage = "loadSavedPlaylist: \"" + filename + "\", " + maxAgeMillis;
        Playlist playlist = null;
        final String logMessage2 = "Checking for playlist: " + filename;
        // If load() reports cancelled, no status is set here, so the status stays LOADING; if it
        // reports failed, the status becomes ERROR_LOADING. Either way null is returned.
        playlistSerializer = new PlaylistSerializer();
        if (playlistSerializer != null) {
            try {
                // The time is taken before load() so that the age is measured from the start of
                // the request, not from when reading ends.
                long currentTimeMillis = System.currentTimeMillis();
                playlistSerializer.load(this, filename);
                if (!playlistSerializer.isCancelled() && !playlistSerializer.hasFailed()) {
                    final String logMessage3 = "mPlaylistSerializer ID = " + playlistSerializer.id;
                    final long age = currentTimeMillis - playlistSerializer.timestamp;
                    // Example: with the one-day default of 86400000 and a timestamp 90000000 ms
                    // before now, the age is 90000000, which exceeds the limit, so the status is
                    // STALE and null is returned. A negative age, from a timestamp later than now,
                    // is also stale.
                    if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                        final String logMessage4 = "Playlist deemed stale, age: " + age +
                                "ms, rejected: " + filename;
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistSerializer.readPlaylist(this);
                        final String logMessage4 = "playlist ID = " + playlist.getId();
                        final String logMessage5 = "Playlist deemed fresh, age: " + age +
                                "ms, loaded: " + filename;
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (playlistSerializer.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fileNotFoundException) {
                Log.w(LOG_TAG, "File not found, VAVAVOOM: " + filename);
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    private void savePlaylist(final Playlist playlist, final String filename) {
        final String logMessage = "savePlaylist(), filename: " + filename;
        final String logMessage2 = "playlist: " + playlist;
        // A null playlist, a null filename or an empty filename falls through to the error block
        // below.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            final String logMessage3 = "Saving playlist to: \"" + filename + "\"";
            // Storing the new serializer in the field lets a cancel from onStartCommand mark it as
            // cancelled while the write runs.
            playlistSerializer = new PlaylistSerializer(playlist);
            final String logMessage4 = "playlist ID = " + playlist.getId();
            final String logMessage5 = "mPlaylistSerializer ID = " + playlistSerializer.id;
            if (playlistSerializer == null) {
                return;
            }
            try {
                playlistSerializer.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                final String logMessage6 = "broadcastSaved(), status: " + status;
                // Success returns here, so the error block is reached only for rejected input or
                // an IOException from save().
                broadcastSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Error
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Returns UNKNOWN when no status has ever been written. valueOf throws
     * IllegalArgumentException if the stored string is not a PlaylistStatus name.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences pSharedPrefs = context.getSharedPreferences(PREFS_NAME_PLAYLIST_MANAGER,
                Context.MODE_PRIVATE);
        if (pSharedPrefs != null && pSharedPrefs.contains(KEY_STATUS)) {
            status = PlaylistStatus.valueOf(pSharedPrefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
            final String logMessage2 = "got Status from prefs: " + status;
        }
        return  status;
    }
    /**
     * The field serves the broadcasts, and the preference serves other components; commit() writes
     * synchronously, so a readStatus call made after this returns sees the new value.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences pSharedPrefs = getSharedPreferences(PREFS_NAME_PLAYLIST_MANAGER, Context.MODE_PRIVATE);
        if (pSharedPrefs != null) {
            SharedPreferences.Editor pEdit = pSharedPrefs.edit();
            if (pEdit != null) {
                pEdit.putString(KEY_STATUS, newStatus.name());
                pEdit.commit();
            }
        }
    }

    /**
     * A null playlist sends nothing at all, rather than a broadcast without a playlist.
     */
    private void broadcastLoaded(final Playlist playlist, final String filename) {
        final String logMessage = "broadcastLoaded(), status: " + status;
        if (playlist != null) {
            final Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA_PLAYLIST, playlist);
            intent.putExtra(EXTRA_FILENAME, filename);
            sendBroadcast(intent);
        }
    }

    /**
     * The status parameter shadows the field, so callers choose which status is reported.
     */
    private void broadcastNotLoaded(final PlaylistStatus status, final String filename) {
        final String logMessage = "broadcastNotLoaded(), status: " + status;
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(intent);
    }

    /**
     * The id is sent as a separate extra alongside the playlist, so receivers can match a result
     * to a request without unparcelling the playlist.
     */
    private void broadcastExpanded(final Playlist playlist) {
        if (playlist != null) {
            final Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA_PLAYLIST, playlist);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
            sendBroadcast(intent);
        }
    }

    private void broadcastSaved(final String filename) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(intent);
    }

    /**
     * The status is always included, but the filename and the id are added only when non-null, so
     * receivers must handle either one being absent.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final String logMessage = "broadcastError(), status: " + status;
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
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

    // Statics
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * These helpers read the stored preference rather than the service's status field, so any
     * component can call them with its own context, whether or not the service is running.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * These fields are volatile because the worker thread writes them, while onStartCommand and
     * onDestroy read or change them on the main thread.
     */
    private volatile PlaylistSerializer playlistSerializer;
    private volatile PlaylistBuilder playlistBuilder;
    private volatile boolean cancelled;
    /**
     * This starts as UNKNOWN, matching what readStatus returns before any status has been stored.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
}
