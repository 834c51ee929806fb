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

public class Radio29086_PlaylistManager extends IntentService {

	public static final String ACTION_LOAD =
					"com.mivorio.dev137436.app254372.Radio29086.PlaylistManager.action.LOAD";

	public static final String ACTION_EXPAND =
					"com.mivorio.dev137436.app254372.Radio29086.PlaylistManager.action.EXPAND";

	public static final String ACTION_SAVE =
					"com.mivorio.dev137436.app254372.Radio29086.PlaylistManager.action.SAVE";
	
	public static final String ACTION_CANCEL =
					"com.mivorio.dev137436.app254372.Radio29086.PlaylistManager.action.CANCEL";
	
	public static final String BROADCAST_PLAYLIST_LOADED =
					"com.mivorio.dev137436.app254372.Radio29086.PlaylistManager.broadcast.PLAYLIST_LOADED";

	public static final String BROADCAST_PLAYLIST_EXPANDED =
					"com.mivorio.dev137436.app254372.Radio29086.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	public static final String BROADCAST_PLAYLIST_SAVED =
					"com.mivorio.dev137436.app254372.Radio29086.PlaylistManager.broadcast.PLAYLIST_SAVED";

	public static final String BROADCAST_PLAYLIST_NOT_LOADED =
					"com.mivorio.dev137436.app254372.Radio29086.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

	public static final String BROADCAST_ERROR =
					"com.mivorio.dev137436.app254372.Radio29086.PlaylistManager.broadcast.ERROR";

	static final String EXTRA_PLAYLIST =
					"com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST";

	private static final String EXTRA_PLAYLIST_ID =
					"com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST_ID";

	private static final String EXTRA_STATUS =
					"com.mivorio.dev137436.app254372.PlaylistManager.extra.STATUS";

	public static final String EXTRA_FILENAME =
					"com.mivorio.dev137436.app254372.PlaylistManager.extra.FILENAME",
								EXTRA_MAX_AGE =
					"com.mivorio.dev137436.app254372.PlaylistManager.extra.MAX_AGE_MILLISECS",
								EXTRA_FILES_RES_ID =
					"com.mivorio.dev137436.app254372.PlaylistManager.extra.FILES_RES_ID",
								EXTRA_TITLES_RES_ID =
					"com.mivorio.dev137436.app254372.PlaylistManager.extra.TITLES_RES_ID",
								EXTRA_DESCRIPTIONS_RES_ID =
					"com.mivorio.dev137436.app254372.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
								EXTRA_TRACK_TYPES_RES_ID =
					"com.mivorio.dev137436.app254372.PlaylistManager.extra.TRACK_TYPES_RES_ID",
								EXTRA_SAVE_AFTER_EXPANDING =
					"com.mivorio.dev137436.app254372.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * One day: 24 * 60 * 60 * 1000 = 86,400,000 ms, which still fits in int arithmetic before
	 * widening to long.
	 */
	public static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000;

	// Tag for debugging
	private static final String TAG = "PlaylistManager";
	
	// Preferences name, wherein status of current saving, loading, expanding operation
	// is stored for external access
	static final String PREF_STATUS_FILENAME = "com.mivorio.dev137436.app254372.Radio29086.PlaylistManager";

	/**
	 * These fields are written by onStartCommand and onDestroy on the main thread and read by
	 * onHandleIntent on the worker thread, so they must stay volatile.
	 */
	private volatile boolean cancelled = false;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	// Current serializer used for loading or saving, if any
	private volatile PlaylistSerializer playlistSerializer = null;

	// Current builder used for expanding, if any
	private volatile PlaylistBuilder playlistBuilder = null;

	
	
	
	public Radio29086_PlaylistManager () {
		super("Radio29086_PlaylistManager");
	}

	

	/**
	 * Load playlist from the given internal file.
	 * 
	 * @param filename Name of file
	 * @param maxAge Max. age, only files which are not older than this value (in milliseconds)
	 *               will be loaded
	 * @return loaded playlist or null if none was loaded
	 */
	@SuppressWarnings("unused")
	private Playlist loadSavedPlaylist (String filename, long maxAge) {		
		String dbgMsg = "loadSavedPlaylist: \"" + filename + "\", " + maxAge ;
		Playlist playlist = null;

		dbgMsg = "Checking for playlist: " + filename;

		playlistSerializer = new PlaylistSerializer();
		if (playlistSerializer != null) {
			try {
				// The time is taken before the file is read, so the time spent reading does not
				// add to the age.
				long now = System.currentTimeMillis();
				
				playlistSerializer.load(this, filename);
				// When the serializer failed, the status becomes ERROR_LOADING. When it was
				// cancelled, null is returned and the caller sets the cancelled status.
				if (playlistSerializer.hasFailed())
					setStatus(PlaylistStatus.ERROR_LOADING);
				if (playlistSerializer.isCancelled() || playlistSerializer.hasFailed())
					return null;
				dbgMsg = "mPlaylistSerializer ID = " + playlistSerializer.id;

				// Check maximum age of file
				long age = now - playlistSerializer.timestamp;
				// A maxAge of zero or less turns off the age check. A negative age means the
				// stored timestamp lies in the future and is rejected as stale. Example: with the
				// default maxAge of 86,400,000 ms, an age of 90,000,000 ms is stale.
				if ( (maxAge > 0) && ((age < 0) || (age > maxAge)) ) {
					dbgMsg = "Playlist deemed stale, age: " + age + "ms, rejected: "
									+ filename;
					setStatus(PlaylistStatus.STALE);
				}
				else {
					playlist = playlistSerializer.readPlaylist(this);
					dbgMsg = "playlist ID = " + playlist.getId();

					dbgMsg = "Playlist deemed fresh, age: " + age + "ms, loaded: "
									+ filename;
					setStatus(PlaylistStatus.FRESH);
				}
			} catch (FileNotFoundException e) {
				Log.w(TAG, "File not found, VAVAVOOM: " + filename );
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	
	/**
	 * Load status of the currently executed operation from preferences and get it
	 *
	 * @param context Context, for example Activity or Service
	 * @return status or "UNKNOWN" if none saved
	 */
	static PlaylistStatus loadStatus (ContextWrapper context) {
		// Use "UNKNOWN" as default status
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(
						PREF_STATUS_FILENAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				// valueOf throws IllegalArgumentException if the stored name is not a
				// PlaylistStatus constant.
				status = PlaylistStatus.valueOf(
								prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()) );
				String dbgMsg = "got Status from prefs: " + status;
			}
		}
		return status;
	}

	
	/**
	 * Save given playlist
	 * 
	 * @param playlist Playlist to save
	 * @param filename Filename
	 */
	@SuppressWarnings("unused")
	private void savePlaylist (Playlist playlist, String filename) {
		String dbgMsg = "savePlaylist(), filename: " + filename;
		dbgMsg = "playlist: " + playlist;
		
		// Ensure playlist and filename are valid
		if (playlist != null) {
			// A null or empty playlist or filename falls through to ERROR_SAVING and an error
			// broadcast.
			if ( (filename != null) && !"".equals(filename)) {
				setStatus(PlaylistStatus.SAVING);
				dbgMsg = "Saving playlist to: \"" + filename + "\"";
				
				playlistSerializer = new PlaylistSerializer(playlist);
				String dbgId = "playlist ID = " + playlist.getId();
				dbgId = "mPlaylistSerializer ID = " + playlistSerializer.id;
				
				if (playlistSerializer == null) {
					return;
				}
				try {
					playlistSerializer.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					dbgMsg = "broadcastSaved(), status: " + status;

					// Send broadcast message to inform that playlist was saved
					Intent intent = new Intent();
					intent.setAction(BROADCAST_PLAYLIST_SAVED);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(intent);
					// Returning here skips the error path below. An IOException falls through to
					// it.
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	
	/**
	 * The status is stored in preferences as well as in the field so that other components can
	 * read it through the static helpers without a service instance. commit() writes
	 * synchronously, so a read made right after this call sees the new value.
	 */
	private void setStatus (PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences(PREF_STATUS_FILENAME,
						Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	
	
	private void broadcastError (String filename, String playlistId) {
		String dbgMsg = "broadcastError(), status: " + status;

		// Create broadcast intent
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		// Add current status to intent
		intent.putExtra(EXTRA_STATUS, status.name());

		// If filename was given, put name of affected file into intent
		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);

		// If playlist ID was given, put playlist ID into intent
		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);

		sendBroadcast(intent);
	}

	
	/**
	 * Determine if saving or expanding is currently running, according to the status
	 * stored in preferences
	 * 
	 * @return "true" if currently saving or expanding is running, otherwise "false"
	 */
	 static boolean isSavingOrExpanding (ContextWrapper context) {
		PlaylistStatus status = loadStatus(context);
		
		// If currently saving or expanding is running then return "true"
		if ( (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING) )	
			return true;
		return false;
	}

	
	 /**
	  * Like the other two helpers, this reads the status from preferences rather than the field,
	  * so it reflects the last status any instance stored.
	  */
	 static boolean isLoadingOrExpanding (ContextWrapper context) {
		PlaylistStatus status = loadStatus(context);

		if ( (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING) )
			return true;
		return false;
	}
	

	 static boolean isExpanding (ContextWrapper context) {
		PlaylistStatus status = loadStatus(context);
		
		if (status == PlaylistStatus.EXPANDING)
			return true;
		return false;
	}


	@Override
	public void onCreate () {
		super.onCreate();
	}
	
	
	@Override
	public void onDestroy () {
		// While a save is in progress the serializer is left untouched, so a write that has
		// already started is not marked cancelled when the service is destroyed.
		if (status != PlaylistStatus.SAVING) {
			if (playlistSerializer != null) {
				if (playlistSerializer.isPending() || playlistSerializer.isRunning())
					playlistSerializer.state = SerializerState.CANCELLED;
			}			
		}
		if (playlistBuilder != null) {
			if (playlistBuilder.isPending() || playlistBuilder.isRunning())
				playlistBuilder.cancel();
		}
		super.onDestroy();
	}
	
	
	@Override
	protected void onHandleIntent (Intent intent) {

		if (intent != null) {
		
			String action = intent.getAction();
			String dbgMsg = "onHandleIntent() - action: " + action;

			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE, DEFAULT_MAX_AGE_MILLISECS); 
				if ( (filename == null) || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				dbgMsg = "handleLoading: \"" + filename + "\", " + maxAge
								+ ", mCancelled: " + cancelled;			
				Playlist playlist = loadSavedPlaylist(filename, maxAge);
				// A cancel that arrives during the read overrides the result, even when a playlist
				// was loaded.
				if (cancelled ||
								(playlistSerializer != null && playlistSerializer.isCancelled()) ||
								(playlistBuilder != null && playlistBuilder.isCancelled()) ) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				if (playlist != null) {					
					String dbgMsg01 = "broadcastLoaded(), status: " + status;
				

					// Send broadcast message to give the loaded playlist to other who listen to
					// that broadcast
					if (playlist != null) {
						intent = new Intent();
						intent.setAction(BROADCAST_PLAYLIST_LOADED);
						intent.addCategory(Intent.CATEGORY_DEFAULT);				
						intent.putExtra(EXTRA_PLAYLIST, playlist);
						// Put playlist filename also into intent
						intent.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(intent);
					}
				}
				else {
					String dbgMsg02 = "broadcastNotLoaded(), status: " + status;
					
					// Broadcast error
					intent = new Intent();
					intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra(EXTRA_STATUS, status.name());
					intent.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(intent);
				}
			}
			
			
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist unexpandedPlaylist = intent.getParcelableExtra(EXTRA_PLAYLIST);
				if (unexpandedPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				String playlistId = unexpandedPlaylist.getId();
				// Each id defaults to 0 when its extra is missing, and getStringArray throws
				// Resources.NotFoundException for an id with no array, so all four ids must be
				// supplied.
				int filesResId   = intent.getIntExtra(EXTRA_FILES_RES_ID, 0),
						titlesResId  = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0),
						descsResId   = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0),
						typesResId   = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				boolean saveAfterExpanding = false;
				// A null filename passes this check, so saving can still be requested.
				// savePlaylist then rejects the null name and reports ERROR_SAVING.
				if ( !"".equals(filename) ) {
					saveAfterExpanding = intent.getBooleanExtra(
									EXTRA_SAVE_AFTER_EXPANDING, false);
				}
				
				dbgMsg = "handleExpanding: \"" + filename + "\", mCancelled: " + cancelled;
				
				// Get expanded playlist
				Playlist expandedPlaylist = null;
				// Cancellation is checked before building and again through the builder
				// afterwards, because a cancel can arrive while build() is running.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, unexpandedPlaylist.getId());
					return;
				}
				else {
					Resources res = getResources();
					if (res != null) {
						playlistBuilder = new PlaylistBuilder(unexpandedPlaylist.getId(),
										unexpandedPlaylist.getActivityClassName());
						if (playlistBuilder != null) {
							// Get file paths
							String[] filePathes = res.getStringArray(filesResId);
							// Get titles, descriptions and track types
							String[] problemTitles = res.getStringArray(titlesResId);
							String[] problemDescs  = res.getStringArray(descsResId);
							String[] types         = res.getStringArray(typesResId);
							// Build expanded playlist
							expandedPlaylist = playlistBuilder
											.setPlaybackOrder(unexpandedPlaylist.getPlaybackOrder())
											.setRepeatMode(unexpandedPlaylist.getRepeatMode())
											.addTracks(filePathes, problemTitles, problemDescs, types)
											.build();
							String dbgId = "playlist ID = " + unexpandedPlaylist.getId()
											+ ", activityClassName = "
											+ unexpandedPlaylist.getActivityClassName();
							dbgId = "mPlaylistBuilder ID = " + playlistBuilder.getId();
							dbgId = "expandedPlaylist ID = " + expandedPlaylist.getId()
											+ ", activityClassName = "
											+ unexpandedPlaylist.getActivityClassName();
						}
					}
				}

				if ( (playlistBuilder != null) && playlistBuilder.isCancelled() ) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				
				// Check if expanding was ok
				if (expandedPlaylist != null) {
					// Set status to EXPANDED
					setStatus(PlaylistStatus.EXPANDED);
					String dbglogmsg = "broadcastExpanded(), status: " + status;

					// Send broadcast message to give the expanded playlist to other who listen
					// to that broadcast
					if (expandedPlaylist != null) {
						intent = new Intent();
						intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						intent.putExtra(EXTRA_PLAYLIST, expandedPlaylist);

						// Put playlist ID also into intent
						intent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
						sendBroadcast(intent);
					}
					
					// If flag was set, then save expanded playlist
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
				// SAVING is set before the extras are read, so the status stays SAVING while
				// onDestroy might run and the serializer is not cancelled.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			}
			
			
			else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand()
			}
		}
	}

	
	@Override
	public int onStartCommand (Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();

			String dbgMsg = "onStartCommand() - action: " + action;

			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistSerializer != null) {
					playlistSerializer.state = SerializerState.CANCELLED;
				}
				if (playlistBuilder != null) {
					playlistBuilder.cancel();
				}
				// stopSelf() without a start id stops the service even if other intents are still
				// queued; onDestroy then cancels any builder that is pending or running.
				stopSelf();
			}
			
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
