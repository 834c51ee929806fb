/*
 * Runs playlist loading, expansion and saving on an IntentService worker thread, reporting each
 * outcome as a broadcast and recording progress as a status name in shared preferences. A LOAD
 * intent reads a serialized playlist and rejects it when older than a maximum age, EXPAND builds a
 * full playlist from four string-array resources and can save it afterwards, and SAVE serializes a
 * playlist to a file. CANCEL is acted on in onStartCommand on the main thread, which flags the
 * serializer and builder held in fields so the busy worker sees the cancellation. Static helpers
 * let other components read the persisted status through any context.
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

public class Radio29095_PlaylistManager extends IntentService {
	/**
	 * Volatile because these fields are written on the worker thread by onHandleIntent and read or
	 * changed on the main thread by onStartCommand and onDestroy.
	 */
	private volatile PlaylistSerializer mPlaylistSerializer;
	private volatile PlaylistBuilder mPlaylistBuilder;
	/**
	 * In-memory copy of the last status; setStatus keeps it in step with the value stored in
	 * shared preferences.
	 */
	private volatile PlaylistStatus mStatus = PlaylistStatus.UNKNOWN;
	/**
	 * Only ever set to true in this class, so once a CANCEL arrives, later LOAD and EXPAND
	 * requests handled by the same instance report cancellation.
	 */
	private volatile boolean mCancelled;
	
	
	public Radio29095_PlaylistManager() {
		// Names the worker thread that runs onHandleIntent.
		super("Radio29095_PlaylistManager");
	}
	
	@Override public void onCreate() {
		super.onCreate();
	}
	
	/**
	 * The serializer is left alone while status is SAVING, so a save already underway can finish,
	 * whereas a running builder is cancelled in every case.
	 */
	@Override public void onDestroy() {
		// Attempt to cancel playlist operations
		if (mStatus != PlaylistStatus.SAVING) {
			boolean serializerIsRunning = ((mPlaylistSerializer != null)
					&& (mPlaylistSerializer.isPending()
							|| mPlaylistSerializer.isRunning()));
			if (serializerIsRunning) {
				// If Serializer is running, mark it cancelled
				mPlaylistSerializer.state = SerializerState.CANCELLED;
			}
		}
		
		boolean builderIsRunning = ((mPlaylistBuilder != null)
				&& (mPlaylistBuilder.isPending()
						|| mPlaylistBuilder.isRunning()));
		if (builderIsRunning) {
			// If Builder is running, cancel it
			mPlaylistBuilder.cancel();
		}
		
		super.onDestroy();
	}
	
	
	/**
	 * Called on the single worker thread with one queued intent at a time, in arrival order, so
	 * the load, expand and save paths never overlap each other.
	 */
	@Override protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			String string = "onHandleIntent() - action: " + action;

			if ("com.mivorio.dev137436.app254372.Radio29095.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename= intent.getStringExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.FILENAME");
				// A missing extra gives a default age limit of 86400000 ms, which is 24 hours.
				final long maxAgeMillis = intent.getLongExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if ((filename == null) || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					string = "handleLoading: \"" + filename + "\", " + maxAgeMillis+ ", mCancelled: " + mCancelled;
					Playlist playlist = loadSavedPlaylist(filename, maxAgeMillis);
	
					// Cancellation is checked before the result, so a playlist that did load is
					// still reported as an error if CANCEL arrived meanwhile.
					if (mCancelled || ((mPlaylistSerializer != null) && mPlaylistSerializer.isCancelled()) || ((mPlaylistBuilder != null) && mPlaylistBuilder.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						broadcastLoaded(playlist, filename);
					} else {
						// A null playlist leaves whatever status loadSavedPlaylist set, such as
						// STALE or NOT_FOUND, and broadcastNotLoaded sends that status to
						// receivers.
						broadcastNotLoaded(filename);
					}
				}
			} else if ("com.mivorio.dev137436.app254372.Radio29095.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist unexpandedPlaylist = intent.getParcelableExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST");
				String playlistId = null;
				if (unexpandedPlaylist != null) {
					playlistId = unexpandedPlaylist.getId();
					final int TRACK_FILES_RES_ID = intent.getIntExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.FILES_RES_ID", 0) ;
					final int TITLES_RES_ID = intent.getIntExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int DESCRIPTIONS_RES_ID = intent.getIntExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int TRACK_TYPES_RES_ID = intent.getIntExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.FILENAME");
					// An empty filename turns saving off; a null filename passes this test but is
					// later rejected by savePlaylist with ERROR_SAVING.
					final boolean saveAfterExpanding = !("".equals(filename)) && intent.getBooleanExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					Playlist expandedPlaylist = null;
					string = "handleExpanding: \"" + filename + "\", mCancelled: " + mCancelled;
					// Checked before any resources are read, so a service already cancelled does
					// no building work.
					if (mCancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, unexpandedPlaylist.getId());
						return;
					} else if (unexpandedPlaylist != null) {
						final Resources resources = this.getResources();
						if (resources != null) {
							// Kept in a field rather than a local so onStartCommand or onDestroy
							// can cancel the build from the main thread.
							mPlaylistBuilder= new PlaylistBuilder(unexpandedPlaylist.getId(), unexpandedPlaylist.getActivityClassName());
							if (mPlaylistBuilder != null) {
								final String[] TrackFiles = resources.getStringArray(TRACK_FILES_RES_ID);
								final String[] Titles = resources .getStringArray(TITLES_RES_ID);
								final String[] Descriptions = resources.getStringArray(DESCRIPTIONS_RES_ID);
								final String[] TrackTypes = resources.getStringArray(TRACK_TYPES_RES_ID);
								// The four arrays are passed together to addTracks, and the
								// playback order and repeat mode are copied from the unexpanded
								// playlist before build.
								expandedPlaylist = mPlaylistBuilder
										.setPlaybackOrder(unexpandedPlaylist.getPlaybackOrder())
										.setRepeatMode(unexpandedPlaylist.getRepeatMode())
										.addTracks(TrackFiles, Titles, Descriptions, TrackTypes)
										.build();
								string = "playlist ID = " + unexpandedPlaylist.getId() + ", activityClassName = " + unexpandedPlaylist.getActivityClassName();
								string = "mPlaylistBuilder ID = " + mPlaylistBuilder.getId();
								string = "expandedPlaylist ID = " + expandedPlaylist.getId() + ", activityClassName = " + unexpandedPlaylist.getActivityClassName();
							}
						}
					}
					// Checked after build because a cancel from another thread can land while
					// addTracks is running.
					if ((mPlaylistBuilder != null) && mPlaylistBuilder.isCancelled()) {
						setStatus((PlaylistStatus.CANCELLED_EXPANDING));
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						broadcastExpanded(expandedPlaylist);
						// The expanded playlist is broadcast first; saving then moves the status
						// on to SAVING and then SAVED or ERROR_SAVING.
						if (saveAfterExpanding)
							savePlaylist(expandedPlaylist, filename);
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// Reached when the intent carries no playlist, so there is no ID to report.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.mivorio.dev137436.app254372.Radio29095.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				Playlist unsavedPlaylist = intent.getParcelableExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST");
				// savePlaylist performs its own null and empty checks on both arguments.
				savePlaylist(unsavedPlaylist, intent.getStringExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.FILENAME"));
			} else if ("com.mivorio.dev137436.app254372.Radio29095.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancellation is handled in onStartCommand()
			}
		}
	}


	/**
	 * Runs on the main thread as soon as an intent is delivered, unlike onHandleIntent, so CANCEL
	 * can reach a serializer or builder while the worker is still busy.
	 */
	@Override public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			String string = "onStartCommand() - action: " + action;

			if ("com.mivorio.dev137436.app254372.Radio29095.PlaylistManager.action.CANCEL".equals(action)) {
				mCancelled = true;
				if (mPlaylistSerializer != null)
					mPlaylistSerializer.state = SerializerState.CANCELLED;
				if (mPlaylistBuilder != null)
					mPlaylistBuilder.cancel();
				// Stops the service, which leads to onDestroy and its own cancellation pass.
				stopSelf();
			}
		}
		// The super call still queues the intent, CANCEL included, and onHandleIntent then does
		// nothing for that action.
		return super.onStartCommand(intent, flags, startId);
	}
	
	
	/**
	 * Returns the playlist only when it loads without failure or cancellation and passes the age
	 * test; in every other case it returns null and leaves the reason in the status.
	 */
	private Playlist loadSavedPlaylist(String filename, long maxAgeMillis) {
		String string = "loadSavedPlaylist: \"" + filename + "\", " + maxAgeMillis;
		Playlist playlist = null;
		
		string = "Checking for playlist: " + filename;
		// A new serializer per call, stored in the field so a CANCEL can mark it cancelled during
		// load.
		mPlaylistSerializer = new PlaylistSerializer();
		
		if (mPlaylistSerializer != null) {
			try {
				// Taken before the load starts, so the time the load takes is not counted in the
				// playlist's age.
				long now = System.currentTimeMillis();
				mPlaylistSerializer.load(this, filename);
				if ((! mPlaylistSerializer.isCancelled()) && (! mPlaylistSerializer.hasFailed())) {
					string = "mPlaylistSerializer ID = " + mPlaylistSerializer.id;
					long ageMillis = now - mPlaylistSerializer.timestamp;
					// Example: with a limit of 86400000 and a timestamp 90000000 ms old, age
					// exceeds the limit and the playlist is STALE; a negative age, from a
					// timestamp in the future, is also stale, and a limit of zero or less turns
					// the check off.
					if ((maxAgeMillis > 0) && ((ageMillis < 0) || (ageMillis > maxAgeMillis))) {
						string = "Playlist deemed stale, age: " + ageMillis + "ms, rejected: " + filename;
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = mPlaylistSerializer.readPlaylist(this);
						string = "playlist ID = " + playlist.getId();
						string = "Playlist deemed fresh, age: " + ageMillis + "ms, loaded: " + filename;
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (mPlaylistSerializer.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException fnfe) {
				// Ignored if file not found
				Log.w("PlaylistManager", "File not found, VAVAVOOM: " + filename);
				// A missing file is an expected case, reported as NOT_FOUND instead of an error.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	
	private void savePlaylist(Playlist unsavedPlaylist, String filename) {
		String e = "savePlaylist(), filename: " + filename;
		e = "playlist: " + unsavedPlaylist;
		if ((unsavedPlaylist == null) || (filename == null) || ("".equals(filename))) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			e = "Saving playlist to: \"" + filename + "\"";
			// Stored in the field so onStartCommand can mark it cancelled; onDestroy skips it
			// because status is SAVING here.
			mPlaylistSerializer = new PlaylistSerializer(unsavedPlaylist);
			e = "playlist ID = " + unsavedPlaylist.getId();
			e = "mPlaylistSerializer ID = " + mPlaylistSerializer.id;
			
			if (mPlaylistSerializer != null) {
				try {
					// Status becomes SAVED only when save returns without throwing.
					mPlaylistSerializer.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
				} catch (IOException e1) {
					e1.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	/**
	 * These helpers read the persisted status and not mStatus, so they work from any component
	 * with a context and may reflect a run that has already ended.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

	/**
	 * This registers the status and persists it
	 * 
	 * @param status
	 *            The status to be registered
	 * 
	 */
	private void setStatus(PlaylistStatus status) {
		// Set the field
		mStatus = status;
		// save the status, so that it stays with the object forever, or
		// at least whilst on the user's device
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev137436.app254372.Radio29095.PlaylistManager",
				Context.MODE_PRIVATE);
		// commit writes synchronously, so a getStatus call from another component sees the new
		// value as soon as this returns.
		if (prefs != null) {
			SharedPreferences.Editor statusEditor = prefs.edit();
			if (statusEditor != null) {
				statusEditor.putString("STATUS",
						status.name());
				statusEditor.commit();
			}
		}
	}

	/**
	 * This retrieves the status
	 * 
	 * @return The status of the Playlist
	 * 
	 */
	/* package */static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		// Base case default
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// Attempt to retrieve from Shared Preferences
		SharedPreferences prefs = contextWrapper.getSharedPreferences(
				"com.mivorio.dev137436.app254372.Radio29095.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				// valueOf throws IllegalArgumentException if the stored name is not a
				// PlaylistStatus constant.
				status = PlaylistStatus.valueOf(prefs.getString(
						"STATUS",
						status.name()));
				String string = "got Status from prefs: " + status;
			}
		}
		return status;
	}

	/**
	 * This broadcasts the playlist, constructing the Intent
	 */
	private void broadcastLoaded(Playlist playlist, String filename) {
		String e = "broadcastLoaded(), status: " + mStatus;
		// A null playlist sends nothing at all, not even an error broadcast.
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction("com.mivorio.dev137436.app254372.Radio29095.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST", playlist);
			intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.FILENAME", filename);
			sendBroadcast(intent);

		}
	}

	/**
	 * This broadcasts that the playlist was not loaded, constructing the Intent
	 */
	private void broadcastNotLoaded(String filename) {
		String e = "broadcastNotLoaded(), status: " + mStatus;
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev137436.app254372.Radio29095.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status tells receivers why nothing was loaded, for example STALE, NOT_FOUND or
		// ERROR_LOADING.
		intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.STATUS", mStatus.name());
		intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.FILENAME", filename);
		sendBroadcast(intent);
	}

	
	/**
	 * This broadcasts that the playlist was expanded
	 */
	private void broadcastExpanded(Playlist expandedPlaylist) {
		String e = "broadcastExpanded(), status: " + mStatus;
		if (expandedPlaylist != null) {
			Intent intent = new Intent();
			intent.setAction("com.mivorio.dev137436.app254372.Radio29095.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST", expandedPlaylist);
			// The ID is also sent on its own, letting a receiver match the playlist without
			// reading the parcelled object.
			intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
			sendBroadcast(intent);
		}
	}

	/**
	 * This broadcasts that the playlist was saved
	 */
	private void broadcastSaved(String filename) {
		String e = "broadcastSaved(), status: " + mStatus;
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev137436.app254372.Radio29095.PlaylistManager.broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.FILENAME", filename);
		sendBroadcast(intent);
	}

	/**
	 * This broadcasts that there has been an error, including the current status and, if available, the filename and the playlist ID.
	 */
	private void broadcastError(String filename, String playlistId) {
		String e = "broadcastError(), status: " + mStatus;
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev137436.app254372.Radio29095.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Status is always included; filename and playlist ID are added only when they are
		// non-null, so receivers must handle their absence.
		intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.STATUS", mStatus.name());
		if (filename != null)
			intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null)
			intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(intent);
	}	

}
