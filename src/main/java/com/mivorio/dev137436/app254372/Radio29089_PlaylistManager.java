/*
 * Runs playlist jobs one intent at a time on the IntentService worker thread and reports each
 * outcome as a broadcast. The jobs are loading a saved playlist with a freshness check, expanding
 * a compact playlist from string-array resources, and saving. Every status change goes through
 * setStatus, which keeps the volatile field and a SharedPreferences entry in step, so the static
 * getStatus, isLoading and isSaving helpers can read progress from other components. Cancel
 * intents are intercepted in onStartCommand on the main thread, where they flag the service and
 * the current serializer or builder. The worker checks those flags around its long steps, and an
 * expand job can chain into saving the built playlist.
 */
package com.mivorio.dev137436.app254372;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio29089_PlaylistManager extends IntentService {
	
	/**
	 * The name passed to IntentService names its worker thread, and intents delivered to the
	 * service are handled on that thread one at a time in arrival order.
	 */
	public Radio29089_PlaylistManager() {
		super( "Radio29089_PlaylistManager" );
	}
	
	/**
	 * Public so other components can open the same preferences file; the single STATUS key holds
	 * the PlaylistStatus name last written by setStatus.
	 */
	public static final String PREFS_NAME = "com.mivorio.dev137436.app254372.Radio29089.PlaylistManager";
	private static final String PREFS_KEY_STATUS = "STATUS";
	
	/**
	 * Every outcome broadcast carries CATEGORY_DEFAULT; EXPANDED and LOADED carry the playlist,
	 * while NOT_LOADED and ERROR carry the status name so receivers can tell why a job produced
	 * nothing.
	 */
	private static final String BROADCAST_EXPANDED  = "com.mivorio.dev137436.app254372.Radio29089.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_LOADED    = "com.mivorio.dev137436.app254372.Radio29089.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_NOT_LOADED= "com.mivorio.dev137436.app254372.Radio29089.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_SAVED     = "com.mivorio.dev137436.app254372.Radio29089.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR     = "com.mivorio.dev137436.app254372.Radio29089.PlaylistManager.broadcast.ERROR";
	
	public static final String ACTION_LOAD   = "com.mivorio.dev137436.app254372.Radio29089.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.mivorio.dev137436.app254372.Radio29089.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE   = "com.mivorio.dev137436.app254372.Radio29089.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.mivorio.dev137436.app254372.Radio29089.PlaylistManager.action.CANCEL";
	
	/**
	 * A missing EXTRA_MAX_AGE_MILLISECS defaults to one day, and missing resource id extras
	 * default to 0.
	 */
	public static final String EXTRA_PLAYLIST = "com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST";
	public static final String EXTRA_FILENAME = "com.mivorio.dev137436.app254372.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev137436.app254372.PlaylistManager.extra.MAX_AGE_MILLISECS";
	
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = "com.mivorio.dev137436.app254372.PlaylistManager.extra.STATUS";

	public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev137436.app254372.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev137436.app254372.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev137436.app254372.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev137436.app254372.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev137436.app254372.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	/**
	 * Volatile because onStartCommand writes cancelled and touches serializer and builder on the
	 * main thread while onHandleIntent reads them on the worker thread; serializer and builder
	 * hold the latest job's objects and are replaced by the next job, never cleared.
	 */
	private volatile boolean    cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	private volatile PlaylistSerializer  serializer;
	private volatile PlaylistBuilder builder;

	/**
	 * Returns null when the playlist is stale, missing, unreadable or the serializer was cancelled
	 * or failed. On the cancelled path the status stays as the caller set it.
	 */
	private Playlist loadPlaylist (String filename, long maxAgeMillis) {
		String playlistId = null;

		String smsg = "loadSavedPlaylist: \"" + filename + "\", " + maxAgeMillis;


		Playlist playlist = null;
		String logText = "Checking for playlist: " + filename;

		serializer = new PlaylistSerializer();
		if (serializer != null) try {
			// now is sampled before the file is read, so time spent loading does not add to the
			// computed age.
			long now = System.currentTimeMillis();
			serializer.load(this, filename);

			// A cancelled load returns null without changing the status; onHandleIntent then sees
			// serializer.isCancelled() and turns it into CANCELLED_LOADING.
			if (serializer.isCancelled() || serializer.hasFailed()) {
				if (serializer.hasFailed())
					setStatus(PlaylistStatus.ERROR_LOADING);
				return null;
			}
			smsg = "mPlaylistSerializer ID = "+ serializer.id;

			// A negative age means the saved timestamp lies ahead of the clock, and that counts as
			// stale too; a maxAgeMillis of 0 or less turns the check off. Example: with the
			// one-day default of 86,400,000 ms, a file saved 25 hours ago has age 90,000,000 ms
			// and is rejected as STALE, so null is returned.
			long age = now - serializer.timestamp;

			// Check if stale
			if ((maxAgeMillis > 0) && ((age < 0) || (age > maxAgeMillis))) {

				logText = "Playlist deemed stale, age: " + age + "ms, rejected: " + filename;
				setStatus(PlaylistStatus.STALE);
			} else {
				// Only the fresh branch reads the playlist body; a stale file leaves playlist
				// null, which onHandleIntent reports as NOT_LOADED with status STALE.
				playlist = serializer.readPlaylist(this);
				playlistId = playlist.getId();
				smsg = "playlist ID = "+ playlistId;

				logText = "Playlist deemed fresh, age: " + age + "ms, loaded: " + filename;
				setStatus(PlaylistStatus.FRESH);
			}

		} catch (FileNotFoundException e) {
			// FileNotFoundException is a subclass of IOException, so this catch must stay ahead of
			// the general one to report NOT_FOUND rather than ERROR_LOADING.
			logText = "File not found, VAVAVOOM: " + filename;
			Log.w("PlaylistManager", logText);
			setStatus(PlaylistStatus.NOT_FOUND);
		
		} catch (IOException e) {
			e.printStackTrace();
			// Any other read error leaves playlist null with status ERROR_LOADING, which also
			// reaches receivers as NOT_LOADED.
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		
		return playlist;
	}

		
	//
	// ************************************************************************
	// *********************** PRIVATE HELPER METHODS *************************
	// ************************************************************************
	//
		
	private void savePlaylist (Playlist playlist, String filename) {
		String playlistId = null;

		String smsg = "savePlaylist(), filename: " + filename;
		smsg = "playlist: " + playlist;

		// A null playlist, null filename or empty filename is rejected before any serializer is
		// made, with ERROR_SAVING and an error broadcast carrying no playlist id.
		if ((playlist == null) || (filename == null) || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, playlistId);
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);
		smsg = "Saving playlist to: \"" + filename + "\"";
		serializer = new PlaylistSerializer(playlist );
		playlistId = playlist.getId();
		smsg = "playlist ID = "+ playlistId;
		smsg = "mPlaylistSerializer ID = "+ serializer.id;
		if (serializer == null) { 
			return; 
		}
		try {
			// Only a save that returns without IOException reaches SAVED; on failure the playlist
			// id is dropped, so the error broadcast carries just the filename.
			serializer.save(this, filename );
			setStatus(PlaylistStatus.SAVED);
			
		} catch (IOException e) {
			e.printStackTrace();
			playlistId = null;
			
			setStatus(PlaylistStatus.ERROR_SAVING);
		}
		
		// The outcome is read back from status; a successful save is announced with the filename
		// only, not the playlist.
		if (status == PlaylistStatus.SAVED) {
			smsg = "broadcastSaved(), status: " + status;
			Intent intent = new Intent();
			intent.setAction(BROADCAST_SAVED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(EXTRA_FILENAME, filename);
			sendBroadcast(intent);
		} else {
			broadcastError(filename, playlistId);
		}
	}
	

	
	private void setStatus(PlaylistStatus s) {
		// The field serves this service instance and the preferences copy serves the static
		// readers; commit() writes synchronously, so a getStatus call made after this returns sees
		// the new value.
		status = s;
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(PREFS_KEY_STATUS, s.name());
				editor.commit();
			}
		}
	}
	
	//
	// ************************************************************************
	// ******************* LOW-LEVEL BROADCAST METHODS ************************
	// ************************************************************************
	//
	
	private void broadcastError(String filename, String playlistId) {
		
		String smsg = "broadcastError(), status: " + status;
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// status is read from the field, so callers must call setStatus with the failure reason
		// before calling this.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(intent);
	}

	static PlaylistStatus getStatus(ContextWrapper context) {
		// Returns UNKNOWN when the key was never written; otherwise the stored name is mapped back
		// with valueOf, so it must match a PlaylistStatus constant.
		PlaylistStatus returnStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if ((settings != null) && (settings.contains(PREFS_KEY_STATUS))) {
			String name = settings.getString(PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name());
			returnStatus = PlaylistStatus.valueOf(name);
		}
		return returnStatus;
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * EXPANDING makes both isLoading and isSaving true, so a caller waiting on either one sees an
	 * expand job as busy.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus current = getStatus(context);
		return current == PlaylistStatus.LOADING || current == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus current = getStatus(context);
		return current == PlaylistStatus.SAVING || current == PlaylistStatus.EXPANDING;
	}

	
	//
	// ************************************************************************
	// **************************** LIFECYCLE METHODS *************************
	// ************************************************************************
	//
	
    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    /**
     * Cancel any unfinished processes before we shutdown.
     */
    @Override
    public void onDestroy() {
    	// When the status is SAVING the serializer is not touched and the save is left to finish;
    	// otherwise a pending or running serializer is marked CANCELLED. An active builder is
    	// cancelled whatever the status.
    	if (status != PlaylistStatus.SAVING) {
    		if  (serializer != null) {
    			if (serializer.isPending() || serializer.isRunning()) {
    				serializer.state = SerializerState.CANCELLED;
    			}
    		}
    	}
    	if ((builder != null) && (builder.isPending() || builder.isRunning())) {
    		builder.cancel();
    	}
        super.onDestroy();
    }
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		// The action branches below are separate if statements, but each compares the same action
		// string, so at most one runs per intent.
		String action = intent.getAction();
		String smsg = "onHandleIntent() - action: " + action;


		if (ACTION_LOAD.equals(action)) {
			// LOADING is persisted before the filename check, so even a rejected request passes
			// through LOADING before ending at ERROR_LOADING.
			setStatus(PlaylistStatus.LOADING);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Passing 0 or a negative max age accepts a saved playlist of any age.
			long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
			if ((filename == null) || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			smsg = "handleLoading: \"" + filename + "\", " + maxAgeMillis + ", mCancelled: " + cancelled;


			Playlist playlist = loadPlaylist(filename, maxAgeMillis);
			// A cancel seen at this point overrides whatever loadPlaylist produced, including a
			// playlist already read, and no playlist is sent.
			if (cancelled || (serializer != null && serializer.isCancelled()) || (builder != null && builder.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
			
			if (playlist != null) {
				smsg = "broadcastLoaded(), status: " + status;
				if (playlist != null) {
					Intent intent2 = new Intent();
					intent2.setAction(BROADCAST_LOADED);
					intent2.addCategory(Intent.CATEGORY_DEFAULT);
					intent2.putExtra(EXTRA_PLAYLIST, playlist);
					intent2.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(intent2);
				}
			} else {
				smsg = "broadcastNotLoaded(), status: " + status;
			
				// A null result is sent as NOT_LOADED rather than as an error; its status name
				// tells receivers whether the file was STALE, NOT_FOUND or failed with
				// ERROR_LOADING.
				Intent intent2 = new Intent();
				intent2.setAction(BROADCAST_NOT_LOADED);
				intent2.addCategory(Intent.CATEGORY_DEFAULT);
				intent2.putExtra(EXTRA_STATUS, status.name());
				intent2.putExtra(EXTRA_FILENAME, filename);
				sendBroadcast(intent2);	
			}
		}
		
		if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			// The compact playlist supplies the id, activity class name, playback order and repeat
			// mode; the tracks come from four string-array resources whose ids arrive as extras.
			Playlist compactPlaylist = intent.getParcelableExtra(EXTRA_PLAYLIST);
			String playlistId = null;
			int files_resId = 0;
			int titles_resId = 0;
			int descriptions_resId = 0;
			int trackTypes_resId = 0;
			String filename = null;
			boolean saveAfterExpanding = false;
			if (compactPlaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(filename, playlistId);;
				return;
			}
			playlistId = compactPlaylist.getId();
			files_resId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			titles_resId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			descriptions_resId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			trackTypes_resId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			filename = intent.getStringExtra(EXTRA_FILENAME);
			// A null filename passes this test, and savePlaylist then reports ERROR_SAVING.
			if (!("".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) {
				saveAfterExpanding = true;
			}

			Playlist playlist = null;
			smsg = "handleExpanding: \"" + filename + "\", mCancelled: " + cancelled;
			// A cancel that arrived before this point stops the job before any resources are read;
			// the error broadcast carries the compact playlist's id but no filename.
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, compactPlaylist.getId());
				return;
			
			} else if (compactPlaylist != null) {
				Resources resources = getResources();
				if (resources != null) {
					builder = new PlaylistBuilder(compactPlaylist.getId(), compactPlaylist.getActivityClassName());
					if (builder != null ) {
						String[] files         = resources.getStringArray(files_resId);
						String[] titles        = resources.getStringArray(titles_resId);
						String[] descriptions  = resources.getStringArray(descriptions_resId);
						String[] trackTypes    = resources.getStringArray(trackTypes_resId);
						playlist = builder
								.setPlaybackOrder(compactPlaylist.getPlaybackOrder())
								.setRepeatMode(compactPlaylist.getRepeatMode())
								.addTracks(	 files, 			// (String[])
											titles, 			// (String[])
											descriptions, 		// (String[])
											trackTypes)			// (String[])
								.build();
						
						smsg = "playlist ID = " + compactPlaylist.getId() + ", activityClassName = " + compactPlaylist.getActivityClassName();
						smsg = "mPlaylistBuilder ID = "+ builder.getId();
						smsg = "expandedPlaylist ID = " + playlist.getId() + ", activityClassName = " + compactPlaylist.getActivityClassName();
					}
				}
			}
			
			// The builder's cancel flag is checked after build(), because onStartCommand may
			// cancel it while tracks are being added; a cancel takes priority over a built
			// playlist.
			if (builder != null && builder.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
			
			} else if (playlist != null) {
				// EXPANDED is broadcast with the playlist before any save starts, so receivers get
				// the expanded playlist even if the save then fails; the status moves on to SAVING
				// and then SAVED or ERROR_SAVING.
				setStatus(PlaylistStatus.EXPANDED);
				smsg = "broadcastExpanded(), status: " + status;
				if (playlist != null) {
					Intent intent2 = new Intent();
					intent2.setAction(BROADCAST_EXPANDED);
					intent2.addCategory(Intent.CATEGORY_DEFAULT);
					intent2.putExtra(EXTRA_PLAYLIST, playlist);
					intent2.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
					sendBroadcast(intent2);
				}
				
				if (saveAfterExpanding) {
					savePlaylist(playlist, filename);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			}
		}
		if (ACTION_SAVE.equals(action)) {
			// Set here so that isSaving() is true for the whole job, including the argument checks
			// in savePlaylist.
			setStatus(PlaylistStatus.SAVING);
			Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			savePlaylist(playlist, filename);
		}
		
		// Cancellation already took effect in onStartCommand when this intent arrived, so its turn
		// on the worker thread needs no further work.
		if (ACTION_CANCEL.equals(action)) {
		}
		
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			String smsg = "onStartCommand() - action: " + action;
			// onStartCommand runs on the main thread as each intent arrives, so a cancel reaches
			// the serializer and builder of the job running now rather than waiting behind it in
			// the queue; stopSelf then leads to onDestroy and its own cancellation of anything
			// still active.
			if (ACTION_CANCEL.equals(action)) {
            	cancelled = true;
            	if (serializer != null) {
            		serializer.state = SerializerState.CANCELLED;
            	}
            	if (builder != null) {
            		builder.cancel();
            	}
            	stopSelf();
			}
		}
		// The cancel intent is still passed to super, which queues it for onHandleIntent like any
		// other.
		return super.onStartCommand(intent, flags, startId);
	}

}
