/*
 * Loads, saves and expands playlists on a worker thread and reports each outcome as a broadcast,
 * while the current phase is kept as a PlaylistStatus in a field and mirrored to shared
 * preferences. onHandleIntent picks the job from the intent action. LOAD runs loadSavedPlaylist
 * with an age limit. EXPAND builds a full playlist from string-array resources with
 * PlaylistBuilder and may then call savePlaylist. SAVE calls savePlaylist directly. CANCEL is
 * handled in onStartCommand, on the main thread, by setting flags on the serializer and builder
 * fields that the worker thread also reads, and static helpers expose the persisted status to
 * other components.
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
 * As an IntentService it handles queued intents one at a time on a single worker thread, so LOAD,
 * EXPAND and SAVE never overlap within one instance, but onStartCommand and onDestroy can run
 * while one is in progress.
 */
public class Radio29088_PlaylistManager extends IntentService
{

    private static final String LOG_COMPONENT = "PlaylistManager";

    private static final String PREFS_NAME = "com.mivorio.dev137436.app254372.Radio29088.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    private static final String ACTION_CANCEL = "com.mivorio.dev137436.app254372.Radio29088.PlaylistManager.action.CANCEL";
    private static final String ACTION_LOAD = "com.mivorio.dev137436.app254372.Radio29088.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.mivorio.dev137436.app254372.Radio29088.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND = "com.mivorio.dev137436.app254372.Radio29088.PlaylistManager.action.EXPAND";

    private static final String BC_PLAYLIST_SAVED = "com.mivorio.dev137436.app254372.Radio29088.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BC_ERROR = "com.mivorio.dev137436.app254372.Radio29088.PlaylistManager.broadcast.ERROR";
    private static final String BC_PLAYLIST_LOADED = "com.mivorio.dev137436.app254372.Radio29088.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BC_PLAYLIST_NOT_LOADED = "com.mivorio.dev137436.app254372.Radio29088.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BC_PLAYLIST_EXPANDED = "com.mivorio.dev137436.app254372.Radio29088.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    private static final String EXTRA_FILENAME = "com.mivorio.dev137436.app254372.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev137436.app254372.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.mivorio.dev137436.app254372.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST = "com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev137436.app254372.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev137436.app254372.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev137436.app254372.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev137436.app254372.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev137436.app254372.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Volatile because the main thread reads and cancels this in onStartCommand and onDestroy
     * while the worker thread replaces it for each load or save.
     */
    private volatile PlaylistSerializer serializer;
    private volatile PlaylistBuilder builder;
    /**
     * Nothing in this class sets this back to false, so once a CANCEL arrives every later LOAD or
     * EXPAND handled by this instance ends as cancelled.
     */
    private volatile boolean cancelled;
	/**
	 * Always written through setStatus, which keeps this field and the persisted preference equal;
	 * broadcasts read this field for EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * IntentService uses this name for its worker thread.
     */
    public Radio29088_PlaylistManager() {
        super("Radio29088_PlaylistManager");
    }

    /**
     * Returns a playlist only when the serializer finished without being cancelled or failing and
     * the saved timestamp is within the age limit; otherwise null, with status set to NOT_FOUND,
     * STALE or ERROR_LOADING, or left as it was after a cancel. A maxAgeMilliSeconds of zero or
     * less turns the age check off.
     */
    private Playlist loadSavedPlaylist(
            String filename,
            long maxAgeMilliSeconds
    ) {
        final String LOG_METHOD = "loadSavedPlaylist: \""+ filename +"\", " + maxAgeMilliSeconds;

        Playlist playlist = null;

        String debugMessage = "Checking for playlist: " + filename;

        serializer = new PlaylistSerializer();
        if (serializer != null) {
            try {

                // Taken before loading so that the time spent reading the file does not add to the
                // playlist's measured age.
                final long now = System.currentTimeMillis();

                // Loads synchronously on this worker thread.
                serializer.load( this, filename);

                // If the serializer was cancelled, status is left as the caller set it; if it
                // failed without throwing, status becomes ERROR_LOADING. Either way null is returned.
                if ( !serializer.isCancelled() && !serializer.hasFailed()) {

                    debugMessage = "mPlaylistSerializer ID = " + serializer.id;

                    // Example: a timestamp 3,600,000 ms old with a limit of 86,400,000 is fresh; a
                    // timestamp 1,000 ms in the future gives -1000 and is rejected as stale.
                    long playlistAge = now - serializer.timestamp;
                    if (maxAgeMilliSeconds <= 0 || ( playlistAge >= 0 && playlistAge <= maxAgeMilliSeconds)){

                        playlist = serializer.readPlaylist( this);
                        debugMessage = "playlist ID = " + playlist.getId();

                        debugMessage = "Playlist deemed fresh, age: " + playlistAge +"ms, loaded: " + filename;
                        setStatus(PlaylistStatus.FRESH);

                    } else {
                        debugMessage = "Playlist deemed stale, age: " + playlistAge
                                + "ms, rejected: " + filename;
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if ( serializer.hasFailed() && !serializer.isCancelled()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }

            } catch (FileNotFoundException x) {
                Log.w(
                        LOG_COMPONENT,
                        "File not found, VAVAVOOM: " + filename
                );
                setStatus(PlaylistStatus.NOT_FOUND);

			} catch (java.io.IOException x) {
				x.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);

            }
        }

        return playlist;
    }

    /**
     * Reads the status persisted by setStatus, so any component with a ContextWrapper can check
     * progress without binding to the service. Returns UNKNOWN when nothing has been stored yet.
     * valueOf throws IllegalArgumentException if the stored name matches no PlaylistStatus
     * constant.
     */
    static PlaylistStatus getStatus( ContextWrapper context) {

		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences settings = context.getSharedPreferences( PREFS_NAME, 0);
		if ( settings != null) {
			if (settings.contains( PREF_STATUS)) {
				status = PlaylistStatus.valueOf(
						settings.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name())
				);
				String debugMessage = "got Status from prefs: " + status;
			}
		}

		return status;
    }

    static boolean isExpanding( ContextWrapper context) {

		return ( getStatus( context) == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING counts as loading, and isSaving counts it as saving too, so a caller polling
     * either one sees an expand in progress.
     */
    static boolean isLoading( ContextWrapper context) {

        PlaylistStatus status = PlaylistStatus.UNKNOWN;

		status = getStatus( context);

        return ( status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING
		);
    }

    static boolean isSaving( ContextWrapper context) {

        PlaylistStatus status = PlaylistStatus.UNKNOWN;

		status = getStatus( context);

        return (
                status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING
        );
    }

    /**
     * Rejects a null playlist or a null or empty filename with ERROR_SAVING and an error
     * broadcast. Otherwise it moves through SAVING to SAVED and sends PLAYLIST_SAVED with the
     * filename, or ends in ERROR_SAVING on an IOException. It is reached from both the SAVE action
     * and the end of a successful EXPAND.
     */
    private void savePlaylist( final Playlist playlist, final String filename) {

		String debugMessage = "savePlaylist(), filename: " + filename;

        debugMessage = "playlist: " + playlist;

		if (playlist == null
				|| filename == null
				|| "".equals( filename)
				) {
			setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError( filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);
        debugMessage = "Saving playlist to: \"" + filename +"\"";

        // Replaces the shared field so that onDestroy checks this save, whose status is SAVING,
        // and leaves it running.
        serializer = new PlaylistSerializer( playlist);
        debugMessage = "playlist ID = " + playlist.getId();
        debugMessage = "mPlaylistSerializer ID = " + serializer.id;

        if (serializer == null) {
            return;
        }
        try {
            serializer.save( this, filename);

			// Status is stored before the broadcast, so a receiver that calls getStatus in
			// response already reads SAVED.
			setStatus(PlaylistStatus.SAVED);

			debugMessage = "broadcastSaved(), status: " + status;

			final Intent intent = new Intent();
			intent.setAction( BC_PLAYLIST_SAVED);
			intent.addCategory( Intent.CATEGORY_DEFAULT);
			intent.putExtra(
					EXTRA_FILENAME,
					filename
			);
			sendBroadcast( intent);

        } catch (java.io.IOException x) {
			x.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError( filename, null);
        }

    }

    /**
     * commit() writes synchronously, so once this returns the static getStatus in any component
     * reads the new value.
     */
    private void setStatus( final PlaylistStatus newStatus) {

        status = newStatus;
		SharedPreferences settings = getSharedPreferences( PREFS_NAME, 0);
		if ( settings != null) {
			final SharedPreferences.Editor editor = settings.edit();
			if ( editor != null) {
				editor.putString(PREF_STATUS, newStatus.name());
				editor.commit();
			}
		}

    }

    /**
     * The broadcast always carries the current status name, so each caller sets the specific error
     * or cancel status first. The filename and playlist id are added only when non-null; expand
     * errors pass the id, and load and save errors pass the filename.
     */
    private void broadcastError( String filename, String playlistId) {

        String debugMessage = "broadcastError(), status: " + status;

        final Intent intent = new Intent();
        intent.setAction( BC_ERROR);
        intent.addCategory( Intent.CATEGORY_DEFAULT);
        intent.putExtra(
                EXTRA_STATUS,
                status.name()
        );

        if (filename != null) {
            intent.putExtra(
                    EXTRA_FILENAME,
                    filename
            );
        }

        if (playlistId != null) {
            intent.putExtra(
                    EXTRA_PLAYLIST_ID,
                    playlistId
            );
        }
        sendBroadcast( intent);
    }

    // ******************************************************************************************
    // Service methods...
    // ******************************************************************************************

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Runs on the main thread for every start intent before it is queued, so a CANCEL takes effect
     * at once instead of waiting behind the job it is meant to stop. The intent is still passed to
     * super and queued, and onHandleIntent then ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            final String action = intent.getAction();
			String debugMessage = "onStartCommand() - action: " + action;

			if ( ACTION_CANCEL.equals( action)) {

				cancelled = true;

                // Kill background task(s)...
                if ( serializer != null) {
                    // The LOAD path checks the serializer's isCancelled() after loading and turns
                    // the result into CANCELLED_LOADING.
                    serializer.state = SerializerState.CANCELLED;
                }
                if ( builder != null) {
                    builder.cancel();
                }

                // Kill service...
                stopSelf();
            }
        }
        return super.onStartCommand( intent, flags, startId);
    }

    /**
     * A serializer that is still pending or running is cancelled unless the status is SAVING, so a
     * save in progress is left to finish; a pending or running builder is always cancelled.
     */
    @Override
    public void onDestroy() {

        if (
                status != PlaylistStatus.SAVING
                && serializer != null
                && (serializer.isPending() || serializer.isRunning())
        ) {
                serializer.state = SerializerState.CANCELLED;
        }

        if (
                builder != null
                && ( builder.isPending() || builder.isRunning())
        ) {
            builder.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();
            String debugMessage = "onHandleIntent() - action: " + action;

            if ( ACTION_LOAD.equals( action)) {

				// Stored before any work starts so that isLoading reports true for the whole load.
				setStatus( PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra( EXTRA_FILENAME);
                // The default is 1000 * 60 * 60 * 24 = 86,400,000 ms, one day; the product fits in
                // an int before it is widened to long.
                final long maxAgeMillisec = intent.getLongExtra( EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24);

                // A missing or empty filename skips loading entirely and ends in ERROR_LOADING
                // with an error broadcast.
                if (filename != null && !"".equals(filename)) {

                    debugMessage = "handleLoading: \""+ filename +"\", " + maxAgeMillisec + ", " +
							"mCancelled: " + cancelled;

                    Playlist playlist = loadSavedPlaylist( filename, maxAgeMillisec);

                    // Cancellation takes precedence, so even a playlist that loaded is discarded.
                    // The builder field can still hold one from an earlier EXPAND on this
                    // instance, so its cancelled state also makes this load CANCELLED_LOADING.
                    if (
							cancelled
							|| (
									serializer != null
									&& serializer.isCancelled()
								)
							|| (
									builder != null
									&& builder.isCancelled()
							   )
					) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError( filename, null);

                    } else if (playlist != null) {

                        // Status stays FRESH as set by loadSavedPlaylist; the broadcast carries
                        // the playlist itself as a Parcelable plus the filename it came from.
                        debugMessage = "broadcastLoaded(), status: " + status;

                        if (playlist != null) {
                            final Intent intentLoaded = new Intent();
							intentLoaded.setAction( BC_PLAYLIST_LOADED);
							intentLoaded.addCategory( Intent.CATEGORY_DEFAULT);
                            intentLoaded.putExtra(
                                    EXTRA_PLAYLIST,
                                    playlist
                            );
							intentLoaded.putExtra(
									EXTRA_FILENAME,
									filename
							);
                            sendBroadcast(intentLoaded);
                        }
                    } else {
                        // status here holds the reason loadSavedPlaylist recorded, such as STALE
                        // or NOT_FOUND, and goes out as EXTRA_STATUS so receivers can tell an
                        // outdated file from a missing one.
                        debugMessage = "broadcastNotLoaded(), status: " + status;

						final Intent intentNotLoaded = new Intent();
						intentNotLoaded.setAction( BC_PLAYLIST_NOT_LOADED);
						intentNotLoaded.addCategory( Intent.CATEGORY_DEFAULT);
						intentNotLoaded.putExtra(
								EXTRA_STATUS,
								status.name()
						);
						intentNotLoaded.putExtra(
								EXTRA_FILENAME,
								filename
						);
						sendBroadcast(intentNotLoaded);
                    }

                } else {
					setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError( filename, null);
                }

            } else if ( ACTION_EXPAND.equals( action)) {

				// Stored first so that isExpanding, isLoading and isSaving all report true until
				// the expand and any follow-up save finish.
				setStatus( PlaylistStatus.EXPANDING);

                final Playlist basicPlaylist = intent.getParcelableExtra( EXTRA_PLAYLIST);
                if (basicPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError( null, null);

                } else {
                    // An absent extra yields 0, which is not a valid resource id, so
                    // getStringArray below throws Resources.NotFoundException for it.
                    final int filesResId = intent.getIntExtra( EXTRA_FILES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra( EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int titlesResId = intent.getIntExtra( EXTRA_TITLES_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra( EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra( EXTRA_FILENAME);
                    // A null filename passes the empty-string check. savePlaylist then rejects it
                    // with ERROR_SAVING.
                    final boolean saveAfterExpanding = (
                            ! "".equals( filename)
                            && intent.getBooleanExtra( EXTRA_SAVE_AFTER_EXPANDING, false)
                    );
                    debugMessage = "handleExpanding: \"" + filename +"\", " + 
							"mCancelled: " + cancelled;

                    Playlist expandedPlaylist = null;

                    // A cancel that arrived before this intent was handled skips building
                    // altogether and reports the basic playlist's id.
                    if ( cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError( null, basicPlaylist.getId());

                    } else {
                        if ( basicPlaylist != null) {
                            final Resources resources = getResources();
                            if (resources != null) {

								// Stored in the shared field before building so that a CANCEL or
								// onDestroy on the main thread can reach it during build().
								builder = new PlaylistBuilder(
                                        basicPlaylist.getId(),
										basicPlaylist.getActivityClassName()
								);

                                if ( builder != null) {

                                    String[] files = resources.getStringArray( filesResId);
                                    String[] titles = resources.getStringArray( titlesResId);
                                    String[] descriptions = resources.getStringArray( descriptionsResId);
                                    String[] trackTypes = resources.getStringArray( trackTypesResId);

                                    // Playback order and repeat mode are copied from the basic
                                    // playlist; the tracks come from the four resource arrays.
                                    expandedPlaylist = builder
                                            .setPlaybackOrder(basicPlaylist.getPlaybackOrder())
                                            .setRepeatMode(basicPlaylist.getRepeatMode())
                                            .addTracks( files, titles, descriptions, trackTypes)
                                            .build();

                                    debugMessage = "playlist ID = " + basicPlaylist.getId()
                                            + ", activityClassName = " + basicPlaylist.getActivityClassName();
                                    debugMessage = "mPlaylistBuilder ID = " + builder.getId();
                                    debugMessage = "expandedPlaylist ID = " + expandedPlaylist.getId()
                                            + ", activityClassName = " + basicPlaylist.getActivityClassName();
                                }
                            }
                        }
                    }
                    
                    // A cancel during building wins over any result build() returned.
                    if ( builder != null && builder.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError( null, basicPlaylist.getId());

                    } else if (expandedPlaylist != null) {
						// EXPANDED is stored and broadcast before the optional save, so receivers
						// get the expanded playlist even if the save then fails. savePlaylist then
						// moves the status on to SAVED or ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);

						debugMessage = "broadcastExpanded(), status: " + status;

						if ( expandedPlaylist != null) {
							final Intent intentExpanded = new Intent();
							intentExpanded.setAction( BC_PLAYLIST_EXPANDED);
							intentExpanded.addCategory( Intent.CATEGORY_DEFAULT);
							intentExpanded.putExtra(
									EXTRA_PLAYLIST,
									expandedPlaylist
							);
							intentExpanded.putExtra(
									EXTRA_PLAYLIST_ID,
									expandedPlaylist.getId()
							);
							sendBroadcast( intentExpanded);
						}

                        if ( saveAfterExpanding) {
                            savePlaylist( expandedPlaylist, filename);
                        }

                    } else if ( status != PlaylistStatus.CANCELLED_EXPANDING) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError( null, basicPlaylist.getId());
                    }
                }

            } else if ( ACTION_SAVE.equals( action)) {

				// Status is marked SAVING before the extras are checked. savePlaylist replaces it
				// with ERROR_SAVING if they are missing.
				setStatus( PlaylistStatus.SAVING);

                // Either extra may be missing; savePlaylist then records ERROR_SAVING and
                // broadcasts the error instead of saving.
                savePlaylist(
                        intent.getParcelableExtra( EXTRA_PLAYLIST)
                        , intent.getStringExtra( EXTRA_FILENAME)
                );

            } else if ( ACTION_CANCEL.equals( action)) {
                // Cancellation is handled in onStartCommand().
            }
        }
    }
}
