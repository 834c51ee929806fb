/*
 * Runs playlist work on IntentService's single worker thread: LOAD reads a saved playlist and
 * checks its age, EXPAND turns a playlist plus four string-array resources into a full playlist,
 * and SAVE writes a playlist to a file. Each outcome is reported as a broadcast carrying the
 * playlist, filename or playlist ID and the current status name. The status is kept in a volatile
 * field and also in private SharedPreferences, so other components can poll it through the static
 * helpers. A CANCEL intent is handled on the main thread in onStartCommand and reaches the running
 * serializer or builder through the shared volatile fields, which the worker checks after each
 * step.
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

public class Radio29098_PlaylistManager extends IntentService {

    /**
     * Mirrors the last value passed to setStatus; the broadcasts read it for their STATUS extra,
     * and onDestroy reads it to spare a save in progress.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by CANCEL on the main thread and read by the worker; nothing clears it, so it holds
     * for the rest of this service instance.
     */
    private volatile boolean cancelled;
    /**
     * Replaced with a new instance on each load or save; CANCEL and onDestroy reach the current
     * one through this field from the main thread, hence volatile.
     */
    private volatile PlaylistSerializer mPlaylistSerializer;
    /**
     * Holds the builder of the latest expansion so CANCEL and onDestroy can stop it from the main
     * thread.
     */
    private volatile PlaylistBuilder mPlaylistBuilder;

    private static final String TAG = "PlaylistManager";

    public Radio29098_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Radio29098_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // a save in progress is left to finish
        if (status != PlaylistStatus.SAVING) {
            // Only a serializer that is still pending or running is marked cancelled; a finished
            // one keeps its state.
            if (mPlaylistSerializer != null) {
                if (mPlaylistSerializer.isPending() || mPlaylistSerializer.isRunning()) {
                    mPlaylistSerializer.state = SerializerState.CANCELLED;
                }
            }
        }
        // Unlike the serializer, the builder is cancelled whatever the status, SAVING included.
        if (mPlaylistBuilder != null) {
            if (mPlaylistBuilder.isPending() || mPlaylistBuilder.isRunning()) {
                mPlaylistBuilder.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            final String action = intent.getAction();
            // CANCEL is acted on here, on the main thread, because onHandleIntent takes intents
            // one at a time and would only reach it after the current work had finished.
            if ("com.mivorio.dev137436.app254372.Radio29098.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (mPlaylistSerializer != null) {
                    // Marks the serializer cancelled directly, whatever its state and even during
                    // a save, unlike onDestroy.
                    mPlaylistSerializer.state = SerializerState.CANCELLED;
                }
                if (mPlaylistBuilder != null) {
                    mPlaylistBuilder.cancel();
                }
                // stopSelf ends the service, which leads to onDestroy.
                stopSelf();
            }
        }
        // Every intent, CANCEL included, is still passed to IntentService, which queues it for
        // onHandleIntent; there CANCEL matches no branch and does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev137436.app254372.Radio29098.PlaylistManager.action.LOAD".equals(action)) {

                // Written before the extras are read so getStatus reports LOADING for the whole
                // load.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.FILENAME");
                // Defaults to one day, 24 * 60 * 60 * 1000 = 86,400,000 ms; a value of 0 or less
                // turns the age check off in loadSavedPlaylist.
                final long maxAgeMillis = intent.getLongExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000L);

                if (filename != null && !"".equals(filename)) {
                    final Playlist loaded = loadSavedPlaylist(filename, maxAgeMillis);
                    // Cancellation is tested after the load returns, so a playlist read before
                    // CANCEL arrived is discarded and CANCELLED_LOADING is reported instead; a
                    // cancelled builder left from an earlier expansion also counts.
                    if (cancelled || (mPlaylistSerializer != null && mPlaylistSerializer.isCancelled()) || (mPlaylistBuilder != null && mPlaylistBuilder.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (loaded != null) {
                        broadcastLoaded(loaded, filename);
                    } else {
                        // The status that loadSavedPlaylist set, such as STALE or NOT_FOUND, goes
                        // out as the STATUS extra.
                        broadcastNotLoaded(filename);
                    }
                } else {
                    // A null or empty filename fails at once, before any serializer is created.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.mivorio.dev137436.app254372.Radio29098.PlaylistManager.action.EXPAND".equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);

                final Playlist unexpandedPlaylist = intent.getParcelableExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST");
                final String unexpandedPlaylistId;
                final Playlist expanded;
                if (unexpandedPlaylist != null) {
                    unexpandedPlaylistId = unexpandedPlaylist.getId();
                    // The four resource IDs name the string arrays of files, titles, descriptions
                    // and track types that addTracks takes together; each defaults to 0 when
                    // absent.
                    int filesResId = intent.getIntExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.FILENAME");
                    // An explicit empty filename turns saving off even when the flag is set; a
                    // missing filename passes here and is rejected later by savePlaylist, which
                    // then reports ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    // A CANCEL that arrived before this intent was handled stops the expansion
                    // before any builder is made.
                    if (cancelled) {
                        expanded = null;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, unexpandedPlaylist.getId());
                        return;
                    } else if (unexpandedPlaylist != null) {
                        Resources resources = getResources();
                        if (resources == null) {
                            expanded = null;
                        } else {
                            // The new builder replaces any earlier one in the field so CANCEL and
                            // onDestroy reach this expansion; it takes the ID and activity class
                            // name of the unexpanded playlist.
                            mPlaylistBuilder = new PlaylistBuilder(unexpandedPlaylist.getId(), unexpandedPlaylist.getActivityClassName());
                            if (mPlaylistBuilder == null) {
                                expanded = null;
                            } else {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // Copies playback order and repeat mode from the unexpanded
                                // playlist, then adds the tracks from the four arrays and builds.
                                expanded = mPlaylistBuilder.setPlaybackOrder(unexpandedPlaylist.getPlaybackOrder()).setRepeatMode(unexpandedPlaylist.getRepeatMode()).addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    } else {
                        expanded = null;
                    }

                    // Cancellation is tested before the null check, so a build cancelled midway
                    // reports CANCELLED_EXPANDING rather than ERROR_EXPANDING.
                    if (mPlaylistBuilder != null && mPlaylistBuilder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, unexpandedPlaylistId);
                    } else if (expanded == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, unexpandedPlaylistId);
                    } else {
                        setStatus(PlaylistStatus.EXPANDED);
                        // The EXPANDED broadcast goes out before the save, so listeners get the
                        // playlist even if the save then fails; the status then moves on to SAVING
                        // and SAVED or ERROR_SAVING.
                        broadcastExpanded(expanded);
                        if (saveAfterExpanding) {
                            savePlaylist(expanded, filename);
                        }
                    }
                } else {
                    // Without a PLAYLIST extra the error broadcast carries neither a filename nor
                    // an ID.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.mivorio.dev137436.app254372.Radio29098.PlaylistManager.action.SAVE".equals(action)) {
                // Set before the extras are read so the status is SAVING from the start; while it
                // is, onDestroy leaves the serializer alone.
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = intent.getParcelableExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST");
                final String filename = intent.getStringExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);
            }
        }
    }

    /**
     * Returns the saved playlist only when the file loads without failure or cancellation and is
     * young enough; otherwise returns null with the status set to STALE, NOT_FOUND or
     * ERROR_LOADING, or left at LOADING when cancelled.
     */
    private Playlist loadSavedPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        // Published in the field before load starts so CANCEL can mark this serializer while it
        // reads.
        mPlaylistSerializer = new PlaylistSerializer();
        if (mPlaylistSerializer != null) {
            try {
                // Taken before loading, so time spent reading the file is not counted in the age.
                long now = System.currentTimeMillis();
                mPlaylistSerializer.load(this, filename);
                // A cancelled load leaves the status at LOADING, and the caller reports it; a
                // failed load records ERROR_LOADING.
                if (mPlaylistSerializer.isCancelled() || mPlaylistSerializer.hasFailed()) {
                    // reject it
                    if (mPlaylistSerializer.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                } else {
                    long age = now - mPlaylistSerializer.timestamp;
                    // With the default 86,400,000 ms, a file stamped 90,000,000 ms ago is STALE; a
                    // timestamp later than now gives a negative age and is STALE too; maxAgeMillis
                    // of 0 accepts any age.
                    if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = mPlaylistSerializer.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                Log.w(TAG, "File not found, VAVAVOOM: " + filename);
                // A missing file gets its own status, NOT_FOUND, apart from other IO errors.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Saves only with a playlist and a non-empty filename; success returns early after the
     * PLAYLIST_SAVED broadcast, and every other path falls through to ERROR_SAVING and an error
     * broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Published in the field so CANCEL can mark this serializer during the write.
            mPlaylistSerializer = new PlaylistSerializer(playlist);
            if (mPlaylistSerializer == null) {
                return;
            }
            try {
                mPlaylistSerializer.save(this, filename);
                // SAVED is written before broadcasting, so a receiver calling getStatus sees
                // SAVED.
                setStatus(PlaylistStatus.SAVED);
                Intent intent = new Intent();
                intent.setAction("com.mivorio.dev137436.app254372.Radio29098.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(intent);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached on bad arguments or an IOException from save.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void broadcastExpanded(Playlist expandedPlaylist) {
        if (expandedPlaylist == null) {
            return;
        }

        Intent intent = new Intent();

        intent.setAction("com.mivorio.dev137436.app254372.Radio29098.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST", expandedPlaylist);
        // Sent alongside the playlist under the same PLAYLIST_ID extra that error broadcasts use
        // for an expansion.
        intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());

        sendBroadcast(intent);
    }

    private void broadcastLoaded(Playlist loadedPlaylist, String filename) {
        if (loadedPlaylist == null) {
            return;
        }

        Intent intent = new Intent();

        intent.setAction("com.mivorio.dev137436.app254372.Radio29098.PlaylistManager.broadcast.PLAYLIST_LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST", loadedPlaylist);
        intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.FILENAME", filename);
        sendBroadcast(intent);
    }

    private void broadcastNotLoaded(String filename) {
        Intent intent = new Intent();

        intent.setAction("com.mivorio.dev137436.app254372.Radio29098.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // The STATUS extra tells receivers why nothing was loaded.
        intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.STATUS", status.name());
        intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.FILENAME", filename);
        sendBroadcast(intent);
    }

    /**
     * Both arguments are optional and null ones are left out of the intent, so receivers have to
     * check whether each extra is present.
     */
    private void broadcastError(String filename, String expandedPlaylistID) {
        Intent intent = new Intent();

        intent.setAction("com.mivorio.dev137436.app254372.Radio29098.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // Reads the status field, so callers set the status before calling this.
        intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.FILENAME", filename);
        }
        if (expandedPlaylistID != null) {
            intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylistID);
        }
        sendBroadcast(intent);
    }

    /**
     * Reads the status that setStatus persisted and returns UNKNOWN when none is stored; setStatus
     * only stores enum names, so valueOf can parse the stored value.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        String theName = "com.mivorio.dev137436.app254372.Radio29098.PlaylistManager";
        // The preferences name must match the one in setStatus for the two to share the value.
        SharedPreferences prefs = context.getSharedPreferences(theName, MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    private void setStatus(PlaylistStatus status) {
        this.status = status;
        String theName = "com.mivorio.dev137436.app254372.Radio29098.PlaylistManager";
        SharedPreferences prefs = getSharedPreferences(theName, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                // commit writes synchronously, so the status is stored before any broadcast that
                // follows.
                editor.commit();
            }
        }
    }

    @SuppressWarnings("unused")
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }
}
