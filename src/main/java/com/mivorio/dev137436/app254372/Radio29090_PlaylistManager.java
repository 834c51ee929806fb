/*
 * Loads, expands and saves playlists on a background worker thread, and reports each outcome
 * through broadcasts in the default category. onHandleIntent routes LOAD to loadSavedPlaylist,
 * which reads a saved playlist through PlaylistSerializer and rejects it when it is too old.
 * EXPAND builds a full playlist from four string-array resources with PlaylistBuilder and can save
 * it afterwards, while SAVE goes straight to savePlaylist. CANCEL is acted on in onStartCommand,
 * which sets a shared volatile flag and cancels the current serializer or builder so the worker
 * sees it. Every status change is also written to private shared preferences, which the static
 * helpers read back for other components.
 */
package com.mivorio.dev137436.app254372;

import android.app.Activity;
import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * As an IntentService it handles queued intents one at a time on a single worker thread, so a LOAD
 * sent during an EXPAND waits until the expand finishes.
 */
public class Radio29090_PlaylistManager extends IntentService
{
    /**
     * Name of the preferences file that both setStatus and getSavedStatus use; the two must agree
     * on this name and on the STATUS key.
     */
    static final String PKG_PLAYLIST_MANAGER = "com.mivorio.dev137436.app254372.Radio29090.PlaylistManager";
    static final String PLAYLIST_MANAGER_KEY_STATUS = "STATUS";

    /**
     * Request actions matched in onHandleIntent; CANCEL is also matched in onStartCommand, where
     * the real work for it happens.
     */
    static final String ACTION_LOAD = "com.mivorio.dev137436.app254372.Radio29090.PlaylistManager.action.LOAD";
    static final String ACTION_EXPAND = "com.mivorio.dev137436.app254372.Radio29090.PlaylistManager.action.EXPAND";
    static final String ACTION_SAVE = "com.mivorio.dev137436.app254372.Radio29090.PlaylistManager.action.SAVE";
    static final String ACTION_CANCEL = "com.mivorio.dev137436.app254372.Radio29090.PlaylistManager.action.CANCEL";

    /**
     * Outcome broadcasts; ERROR always carries EXTRA_STATUS, plus the filename or playlist id when
     * the failing path knows it.
     */
    static final String BCAST_PLAYLIST_LOADED = "com.mivorio.dev137436.app254372.Radio29090.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final String BCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev137436.app254372.Radio29090.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static final String BCAST_PLAYLIST_EXPANDED = "com.mivorio.dev137436.app254372.Radio29090.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    static final String BCAST_PLAYLIST_SAVED = "com.mivorio.dev137436.app254372.Radio29090.PlaylistManager.broadcast.PLAYLIST_SAVED";
    static final String BCAST_ERROR = "com.mivorio.dev137436.app254372.Radio29090.PlaylistManager.broadcast.ERROR";

    static final String EXTRA_FILENAME = "com.mivorio.dev137436.app254372.PlaylistManager.extra.FILENAME";
    /**
     * Read with DEFAULT_MAX_AGE as its fallback; a value of zero or less turns off the staleness
     * check in loadSavedPlaylist.
     */
    static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev137436.app254372.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String EXTRA_PLAYLIST = "com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST";
    static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST_ID";
    static final String EXTRA_STATUS = "com.mivorio.dev137436.app254372.PlaylistManager.extra.STATUS";
    /**
     * Resource ids of the four string arrays that EXPAND reads and passes together to addTracks.
     */
    static final String EXTRA_FILES_RES_ID = "com.mivorio.dev137436.app254372.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev137436.app254372.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev137436.app254372.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev137436.app254372.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev137436.app254372.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // One day
    static final long DEFAULT_MAX_AGE = 86400000L;

    /**
     * The worker thread writes these fields, and onStartCommand and onDestroy read them, so
     * volatile makes each new reference visible across threads. A new serializer replaces the old
     * one on every load or save, and a new builder on every expand.
     */
    private volatile PlaylistSerializer playlistSerializer;
    private volatile PlaylistBuilder playlistBuilder;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by CANCEL and never reset here, so every later intent handled by this instance also
     * takes its cancelled path.
     */
    private volatile boolean cancelled;

    public Radio29090_PlaylistManager()
    {
        // The name is given to the IntentService worker thread.
        super("Radio29090_PlaylistManager");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            String msg = "onHandleIntent() - action: " + action;

            if (ACTION_LOAD.equals(action))
            {
                // The status is persisted before any work starts, so isLoadingOrExpanding reports
                // true while the read is still running.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE);
                // A null or empty filename skips the read and reports ERROR_LOADING.
                if (null != filename && !"".equals(filename))
                {
                    msg = "handleLoading: \"" + filename + "\", " + maxAgeMillis + ", mCancelled: " + cancelled;

                    final Playlist playlist = loadSavedPlaylist(filename, maxAgeMillis);
                    // Cancellation is checked after the load returns, so a cancel that arrives
                    // during the read wins over any result. The builder check can match a builder
                    // left over from an earlier EXPAND.
                    if (cancelled
                            || (null != playlistSerializer && playlistSerializer.isCancelled())
                            || (null != playlistBuilder && playlistBuilder.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null)
                    {
                        msg = "broadcastLoaded(), status: " + status;

                        if (null != playlist)
                        {
                            // Notify clients that playlist was loaded
                            final Intent bcastIntent = new Intent();
                            bcastIntent.setAction(BCAST_PLAYLIST_LOADED);
                            bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            bcastIntent.putExtra(EXTRA_PLAYLIST, playlist);
                            bcastIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(bcastIntent);
                        }
                    }
                    else
                    {
                        // The cause is already recorded: loadSavedPlaylist set STALE, NOT_FOUND or
                        // ERROR_LOADING, and this broadcast passes it on as EXTRA_STATUS.
                        msg = "broadcastNotLoaded(), status: " + status;

                        // Notify clients that playlist was not loaded
                        final Intent bcastIntent = new Intent();
                        bcastIntent.setAction(BCAST_PLAYLIST_NOT_LOADED);
                        bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        bcastIntent.putExtra(EXTRA_STATUS, status.name());
                        bcastIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(bcastIntent);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action))
            {
                // Persisted first, so isExpanding, isLoadingOrExpanding and isSavingOrExpanding
                // report true for the whole build.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist unexpandedPlaylist =
                        intent.getParcelableExtra(EXTRA_PLAYLIST);
                if (null != unexpandedPlaylist)
                {
                    // Kept so that the error broadcasts further down can name the playlist even
                    // when expandedPlaylist stays null.
                    String playlistId = unexpandedPlaylist.getId();
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Only the empty string disables saving here. A null filename with the save
                    // flag set still reaches savePlaylist(), which rejects it with ERROR_SAVING.
                    final boolean save = ("".equals(filename)) ? false :
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    msg = "handleExpanding: \"" + filename + "\", mCancelled: " + cancelled;

                    Playlist expandedPlaylist = null;
                    // A cancel that arrives before building starts returns at once, with no build,
                    // no EXPANDED broadcast and no save.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, unexpandedPlaylist.getId());
                        return;
                    }
                    else if (null != unexpandedPlaylist)
                    {
                        final Resources resources = getResources();
                        if (null != resources)
                        {
                            // Stored in the field rather than a local so that onStartCommand and
                            // onDestroy can cancel it while build() runs.
                            playlistBuilder = new PlaylistBuilder(
                                    unexpandedPlaylist.getId(), unexpandedPlaylist.getActivityClassName());
                            if (playlistBuilder != null)
                            {
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // Playback order and repeat mode are copied from the unexpanded
                                // playlist, and tracks come from the four resource arrays read
                                // just above.
                                expandedPlaylist = playlistBuilder
                                        .setPlaybackOrder(unexpandedPlaylist.getPlaybackOrder())
                                        .setRepeatMode(unexpandedPlaylist.getRepeatMode())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();

                                msg = "playlist ID = " + unexpandedPlaylist.getId()
                                        + ", activityClassName = " + unexpandedPlaylist.getActivityClassName();
                                msg = "mPlaylistBuilder ID = " + playlistBuilder.getId();
                                msg = "expandedPlaylist ID = " + expandedPlaylist.getId()
                                        + ", activityClassName = " + unexpandedPlaylist.getActivityClassName();
                            }
                        }
                    }
                    // A builder cancelled during build() takes precedence even when build() still
                    // returned a playlist.
                    if (null != playlistBuilder && playlistBuilder.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (null != expandedPlaylist)
                    {
                        // The status becomes EXPANDED and the broadcast goes out before any save,
                        // so clients get the playlist even if the save then fails. savePlaylist
                        // then moves the status on to SAVING and then SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);

                        msg = "broadcastExpanded(), status: " + status;

                        if (null != expandedPlaylist)
                        {
                            // Notify clients that playlist was expanded
                            final Intent bcastIntent = new Intent();
                            bcastIntent.setAction(BCAST_PLAYLIST_EXPANDED);
                            bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            bcastIntent.putExtra(EXTRA_PLAYLIST, expandedPlaylist);
                            bcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(bcastIntent);
                        }

                        if (save)
                        {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    }
                    else
                    {
                        // Reached when there were no resources or build() produced no playlist.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else
                {
                    // The intent carried no playlist, so the error has neither filename nor id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action))
            {
                // savePlaylist sets SAVING again once its inputs pass its checks, and otherwise
                // replaces it with ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            }
            else if (ACTION_CANCEL.equals(action))
            {
                // Cancelling is handled in onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            String msg = "onStartCommand() - action: " + action;

            // Handled here because onStartCommand runs on the main thread as soon as the intent
            // arrives, while onHandleIntent would only see it after the current job. The intent is
            // still passed to super, which queues it, and onHandleIntent ignores it.
            if (ACTION_CANCEL.equals(action))
            {
                cancelled = true;
                if (null != playlistSerializer)
                {
                    // The serializer is cancelled by writing its state directly, while the builder
                    // is cancelled through its cancel() method.
                    playlistSerializer.state = SerializerState.CANCELLED;
                }
                if (null != playlistBuilder)
                {
                    playlistBuilder.cancel();
                }
                // Stopping the service leads to onDestroy, which repeats the cancellation for
                // anything still pending or running.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        // A serializer is left alone while the status is SAVING, so a save in progress can finish.
        // A pending or running builder is cancelled whatever the status.
        if (status != PlaylistStatus.SAVING)
        {
            if (null != playlistSerializer)
            {
                if (playlistSerializer.isPending() || playlistSerializer.isRunning())
                {
                    playlistSerializer.state = SerializerState.CANCELLED;
                }
            }
        }
        if (null != playlistBuilder)
        {
            if (playlistBuilder.isPending() || playlistBuilder.isRunning())
            {
                playlistBuilder.cancel();
            }
        }
        super.onDestroy();
    }

    private void savePlaylist(Playlist playlist, String filename)
    {
        String msg = "savePlaylist(), filename: " + filename;
        msg = "playlist: " + playlist;

        // Requires a non-null playlist and a non-empty filename; anything else falls through to
        // ERROR_SAVING.
        if (null != playlist && null != filename && !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);
            msg = "Saving playlist to: \"" + filename + "\"";
            // Stored in the field so that a cancel or onDestroy can reach the serializer during
            // save().
            playlistSerializer = new PlaylistSerializer(playlist);
            msg = "playlist ID = " + playlist.getId();
            msg = "mPlaylistSerializer ID = " + playlistSerializer.id;
            if (null == playlistSerializer)
            {
                return;
            }
            try
            {
                // SAVED and the SAVED broadcast follow only when save() returns normally. An
                // IOException falls through to ERROR_SAVING below.
                playlistSerializer.save(this, filename);
                setStatus(PlaylistStatus.SAVED);

                msg = "broadcastSaved(), status: " + status;

                // Notify clients playlist was saved
                final Intent bcastIntent = new Intent();
                bcastIntent.setAction(BCAST_PLAYLIST_SAVED);
                bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                bcastIntent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(bcastIntent);
                return;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        // Reached on invalid input or after an IOException, never after a successful save, because
        // that path returns early.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private Playlist loadSavedPlaylist(String filename, long maxAgeMillis)
    {
        String msg = "loadSavedPlaylist: \"" + filename + "\", " + maxAgeMillis;
        Playlist playlist = null;
        msg = "Checking for playlist: " + filename;

        // A fresh serializer per load, so state left by an earlier cancelled or failed load does
        // not carry over.
        playlistSerializer = new PlaylistSerializer();
        if (null != playlistSerializer)
        {
            try
            {
                // Taken before the read, so the time spent loading does not count toward the
                // playlist's age.
                long whenAccessed = System.currentTimeMillis();
                playlistSerializer.load(this, filename);
                // Nothing is loaded once the serializer was cancelled or failed
                if (playlistSerializer.isCancelled())
                {
                    return null;
                }
                if (playlistSerializer.hasFailed())
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    return null;
                }
                msg = "mPlaylistSerializer ID = " + playlistSerializer.id;
                // With maxAge 86400000, a file stamped 3600000 ms before now is fresh. One stamped
                // 90000000 ms before now is stale, and so is one stamped 1000 ms in the future,
                // since its age is -1000. With maxAge 0 the file is always accepted.
                long ageMillis = whenAccessed - playlistSerializer.timestamp;
                if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis))
                {
                    msg = "Playlist deemed stale, age: " + ageMillis + "ms, rejected: " + filename;
                    setStatus(PlaylistStatus.STALE);
                }
                else
                {
                    playlist = playlistSerializer.readPlaylist(this);
                    msg = "playlist ID = " + playlist.getId();

                    msg = "Playlist deemed fresh, age: " + ageMillis + "ms, loaded: " + filename;
                    setStatus(PlaylistStatus.FRESH);
                }
            }
            catch (FileNotFoundException e)
            {
                Log.w("PlaylistManager", "File not found, VAVAVOOM: " + filename);
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Keeps the field and the preferences copy in step. commit() writes synchronously, so the
     * value is stored before the caller sends its broadcast, and a receiver calling getSavedStatus
     * sees the new status.
     */
    private void setStatus(PlaylistStatus status)
    {
        // Maintain field & shared prefs
        this.status = status;
        SharedPreferences settings = getSharedPreferences(PKG_PLAYLIST_MANAGER, Activity.MODE_PRIVATE);
        if (null != settings)
        {
            SharedPreferences.Editor editor = settings.edit();
            if (null != editor)
            {
                editor.putString(PLAYLIST_MANAGER_KEY_STATUS, status.name());
                editor.commit();
            }
        }
    }


    //*********************************************************************************************
    // Broadcasts
    //*********************************************************************************************

    private void broadcastError(String filename, String playlistId)
    {
        // The status comes from the field, so every caller runs setStatus first to put the right
        // error status into EXTRA_STATUS.
        String msg = "broadcastError(), status: " + status;
        Intent bcastIntent = new Intent();
        bcastIntent.setAction(BCAST_ERROR);
        bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        bcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (null != filename)
        {
            bcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (null != playlistId)
        {
            bcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(bcastIntent);
    }

    //*********************************************************************************************
    // Getters and setters
    //*********************************************************************************************

    static PlaylistStatus getSavedStatus(ContextWrapper context)
    {
        // Returns UNKNOWN when no status has been stored yet. Otherwise it turns the enum name
        // written by setStatus back into a constant with valueOf.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Check the shared preferences for the status.
        SharedPreferences settings = context.getSharedPreferences(PKG_PLAYLIST_MANAGER, Activity.MODE_PRIVATE);
        if (null != settings && settings.contains(PLAYLIST_MANAGER_KEY_STATUS))
        {
            status = PlaylistStatus.valueOf(settings.getString(
                    PLAYLIST_MANAGER_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
            String msg = "got Status from prefs: " + status;
        }
        return status;
    }


    //*********************************************************************************************
    // Misc utilities
    //*********************************************************************************************

    static boolean isExpanding(ContextWrapper context)
    {
        // Reads only the persisted status, so any component with a context can call it without
        // reaching the service instance.
        PlaylistStatus status = getSavedStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = getSavedStatus(context);
        // True during a LOAD request or an EXPAND request; the first status each of them persists
        // is LOADING or EXPANDING.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = getSavedStatus(context);
        // True while a save is running, whether from SAVE or from EXPAND with saving enabled, and
        // also throughout an expand.
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

}
