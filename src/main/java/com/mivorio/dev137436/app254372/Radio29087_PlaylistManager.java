/*
 * Runs playlist jobs on the IntentService worker thread: LOAD reads a saved playlist file and
 * rejects it if too old, EXPAND builds a full playlist from four resource string arrays, and SAVE
 * writes a playlist to a file. Each step records a PlaylistStatus both in mStatus and in private
 * shared preferences, so the static helpers can read the latest status from any ContextWrapper.
 * Results go out as default-category broadcasts (loaded, not loaded, expanded, saved or error)
 * carrying filename, playlist or ID extras. CANCEL is handled in onStartCommand on the main thread
 * by setting flags that the worker checks after loading or building. EXPAND with the save flag
 * calls savePlaylist after broadcasting the expanded playlist.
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

public class Radio29087_PlaylistManager extends IntentService {
	/**
	 * Volatile because the worker thread assigns it during EXPAND while onStartCommand and
	 * onDestroy read it and call cancel() on the main thread.
	 */
	private volatile PlaylistBuilder mPlaylistBuilder;
	/**
	 * Replaced with a new serializer on every load or save, so a CANCEL reaches only the most
	 * recent job.
	 */
	private volatile PlaylistSerializer mPlaylistSerializer;
	private volatile PlaylistStatus mStatus = PlaylistStatus.UNKNOWN;
	/**
	 * Only ever set to true, by CANCEL in onStartCommand, so any LOAD or EXPAND this instance
	 * handles afterwards ends as cancelled.
	 */
	private volatile boolean mCancelled;

	public Radio29087_PlaylistManager() {
		super("Radio29087_PlaylistManager");
	}
	
	/**
	 * Returns null when the file is stale, missing, unreadable, cancelled or failed. When
	 * cancelled, the status is left as the caller set it.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
	    String logStr = "loadSavedPlaylist: " + "\"" + filename + "\""
	    		+ ", " + maxAge;
    	
    	Playlist theLoadedPlaylist = null;
    	
    	logStr = "Checking for playlist: " + filename;
    	
        // Kept in the field rather than a local so that CANCEL and onDestroy can mark the running
        // load as cancelled.
        mPlaylistSerializer = new PlaylistSerializer();
        if (mPlaylistSerializer != null) {
            try {
            	// Taken before load() so the time spent reading the file does not count toward the
            	// playlist's age.
            	long now = System.currentTimeMillis();
	    		mPlaylistSerializer.load(this, filename);
	    		
	    		if (mPlaylistSerializer.isCancelled() 
	    				|| mPlaylistSerializer.hasFailed()) {
	    			if (mPlaylistSerializer.hasFailed()) {
	    				setStatus(PlaylistStatus.ERROR_LOADING);
	    			}
	    		} else {
	            	logStr = "mPlaylistSerializer ID = " + mPlaylistSerializer.id;
	                
	                long age = now - mPlaylistSerializer.timestamp;
	                
	            	// A maxAge of zero or less turns the age check off. With the one-day default
	            	// of 86400000 ms, a file stamped 90000000 ms ago gives an age above maxAge and
	            	// is STALE, and a timestamp later than now gives a negative age, which is also
	            	// STALE.
	            	if (maxAge > 0 && (age < 0 || age > maxAge)) {
	                	logStr = "Playlist deemed stale"
	                    		+ ", age: " + age + "ms"
	                    		+ ", rejected: " + filename;
	                	
	                	setStatus(PlaylistStatus.STALE);
	                } else {
	                	// Only a fresh file reaches this read, and FRESH is set only after it
	                	// returns without throwing.
	                	theLoadedPlaylist = mPlaylistSerializer.readPlaylist(this);
	                	
	                	String id = theLoadedPlaylist.getId();
	                	logStr = "playlist ID = " + id;
	                	
	                	logStr = "Playlist deemed fresh"
	                    		+ ", age: " + age + "ms"
	                    		+ ", loaded: " + filename;
	                	
	                	setStatus(PlaylistStatus.FRESH);
	                }
	            } 
            } catch (FileNotFoundException e) {
            	Log.w("PlaylistManager", "File not found, VAVAVOOM: " + filename);
            	
	        	setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
				e.printStackTrace();
				
	        	setStatus(PlaylistStatus.ERROR_LOADING);
			}
        }
	    
	    return theLoadedPlaylist;
    }
	
	/**
	 * Static so other components can read the last status without a service instance. The value is
	 * the enum name written by setStatus, and valueOf throws IllegalArgumentException if the
	 * stored string is not a PlaylistStatus name.
	 */
	static PlaylistStatus getSavedStatus(ContextWrapper cw) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = cw.getSharedPreferences(
				"com.mivorio.dev137436.app254372.Radio29087.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			String name = prefs.getString(
					"STATUS", PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(name);
		    String logStr = "got Status from prefs: " + status;
		}
		
		return status;
	}
	
	private void savePlaylist(Playlist playlist, String filename) {
		String logStr = "savePlaylist(), filename: " + filename;
		
		logStr = "playlist: " + playlist;
		
		// A null or empty filename still produces an error broadcast, and its FILENAME extra is
		// left out when the filename is null.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			
			return;
		}
        
    	// SAVING is set before writing so that isSavingOrExpanding reports true during the write
    	// and onDestroy leaves the serializer alone.
    	setStatus(PlaylistStatus.SAVING);

    	logStr = "Saving playlist to: \"" + filename + "\"";
		
		mPlaylistSerializer = new PlaylistSerializer(playlist);
    	
    	String id = playlist.getId();
    	logStr = "playlist ID = " + id;
    	
    	logStr = "mPlaylistSerializer ID = " + mPlaylistSerializer.id;
    	
    	if (mPlaylistSerializer == null) {
    		return;
    	}
    	
    	try {
        mPlaylistSerializer.save(this, filename);
	                	
	            		// SAVED is set only after save() returns without an IOException.
	            		setStatus(PlaylistStatus.SAVED);

	            		String logStr2 = "broadcastSaved(), status: " + mStatus;
	            		
	            		Intent intent = new Intent();
	    		    	intent.setAction("com.mivorio.dev137436.app254372.Radio29087.PlaylistManager.broadcast.PLAYLIST_SAVED");
	    		    	intent.addCategory(Intent.CATEGORY_DEFAULT);
	    		        intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.FILENAME", filename);
	    		        sendBroadcast(intent);
        } catch (IOException e) {
            // Failed to save file
            e.printStackTrace();
    		
    		setStatus(PlaylistStatus.ERROR_SAVING);
            
    		broadcastError(filename, null);
        }
    }
	
	/**
	 * commit() writes synchronously, so by the time the next broadcast goes out, getSavedStatus in
	 * another component already sees the new status.
	 */
	private void setStatus(PlaylistStatus status) {
		mStatus = status;

		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev137436.app254372.Radio29087.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
			    editor.putString("STATUS", status.name());
			    editor.commit();
			}
		}
	}
	
    /**
     * The STATUS extra is taken from mStatus, so every caller sets the failure status first, as
     * each call site does.
     */
    private void broadcastError(String filename, String playlistId) {
    	String logStr = "broadcastError(), status: " + mStatus;
		
		Intent broadcast = new Intent();
    	broadcast.setAction("com.mivorio.dev137436.app254372.Radio29087.PlaylistManager.broadcast.ERROR");
    	broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.STATUS", mStatus.name());

        if (filename != null) {
            broadcast.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            broadcast.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        
        sendBroadcast(broadcast);
    }
    
    static boolean isExpanding(ContextWrapper cw) {
    	// True only while the last recorded status is EXPANDING. Statuses such as EXPANDED or
    	// CANCELLED_EXPANDING count as not expanding.
    	return getSavedStatus(cw) == PlaylistStatus.EXPANDING;
    }
    
    static boolean isLoadingOrExpanding(ContextWrapper cw) {
    	PlaylistStatus status = getSavedStatus(cw);
    	return status == PlaylistStatus.LOADING 
    		|| status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isSavingOrExpanding(ContextWrapper cw) {
    	PlaylistStatus status = getSavedStatus(cw);
    	return status == PlaylistStatus.SAVING 
    		|| status == PlaylistStatus.EXPANDING;
    }
    
    @Override
    public void onCreate() {
    	// Make sure to call superclass implementation
    	super.onCreate();
    }
    
    /**
     * The serializer is not cancelled while SAVING so that a write in progress completes. The
     * builder is cancelled whatever the status.
     */
    @Override
    public void onDestroy() {
    	if (mStatus != PlaylistStatus.SAVING) {
	    	if (mPlaylistSerializer != null 
		    		&& (mPlaylistSerializer.isPending() 
		    			|| mPlaylistSerializer.isRunning())) {
	    		mPlaylistSerializer.state = SerializerState.CANCELLED;
			}
    	}

    	if (mPlaylistBuilder != null 
    		&& (mPlaylistBuilder.isPending() 
    			|| mPlaylistBuilder.isRunning())) {
    		mPlaylistBuilder.cancel();
    	}

    	// Make sure to call superclass implementation
    	super.onDestroy();
	}

	/**
	 * Intents arrive here one at a time on the worker thread, in the order they were queued, so a
	 * LOAD, EXPAND and SAVE never overlap within one instance.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
        if (intent != null) {
    		String action = intent.getAction();
	        
        	String logStr = "onHandleIntent() - action: " + action;

			if ("com.mivorio.dev137436.app254372.Radio29087.PlaylistManager.action.LOAD".equals(action)) {
				// LOADING is stored first so isLoadingOrExpanding reports true for the whole load,
				// including while the file is read.
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(
						"com.mivorio.dev137436.app254372.PlaylistManager.extra.FILENAME");
				long maxAge = intent.getLongExtra(
						"com.mivorio.dev137436.app254372.PlaylistManager.extra.MAX_AGE_MILLISECS",
						86400000L);
				if (filename != null && !"".equals(filename)) {
					logStr = "handleLoading: "
						+ "\"" + filename + "\""
		    			+ ", " + maxAge
	                	+ ", mCancelled: " + mCancelled;
					Playlist loadedPlaylist = loadPlaylist(filename, maxAge);
					// Cancellation is checked after the load returns. If any of the three flags
					// shows cancellation, CANCELLED_LOADING replaces whatever status the load set,
					// even when a playlist was read.
					if (!mCancelled
	            		&& (mPlaylistSerializer == null 
	            			|| !mPlaylistSerializer.isCancelled())
	            		&& (mPlaylistBuilder == null
	            			|| !mPlaylistBuilder.isCancelled())) {
						if (loadedPlaylist != null) {
							logStr = "broadcastLoaded(), status: " + mStatus;
							Intent broadcastOut = new Intent();
							broadcastOut.setAction("com.mivorio.dev137436.app254372.Radio29087.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastOut.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastOut.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST", loadedPlaylist);
							broadcastOut.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcastOut);
						} else {
							logStr = "broadcastNotLoaded(), status: " + mStatus;
							Intent broadcastOut = new Intent();
							broadcastOut.setAction("com.mivorio.dev137436.app254372.Radio29087.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcastOut.addCategory(Intent.CATEGORY_DEFAULT);
							// STATUS tells receivers why nothing loaded: STALE, NOT_FOUND or
							// ERROR_LOADING.
							broadcastOut.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.STATUS", mStatus.name());
							broadcastOut.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcastOut);
						}
	                } else {
		        		setStatus(PlaylistStatus.CANCELLED_LOADING);
		        		broadcastError(filename, null);
	                }
				} else {
					// A missing or empty filename never reaches loadPlaylist and is reported as
					// ERROR_LOADING.
					setStatus(PlaylistStatus.ERROR_LOADING);
	        		broadcastError(filename, null);
				}
				
	    	} else if ("com.mivorio.dev137436.app254372.Radio29087.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
	            Playlist playlist = (Playlist)
	            		intent.getParcelableExtra(
	            				"com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST");
	            if (playlist != null) {
	            	String playlistIdStr = playlist.getId();
	            	// All four IDs are passed to getStringArray, so each must name a string array
	            	// resource. The default of 0 names no resource.
	            	int filesResId = intent.getIntExtra(
		            	"com.mivorio.dev137436.app254372.PlaylistManager.extra.FILES_RES_ID", 0);
	            	int namesResId = intent.getIntExtra(
		            	"com.mivorio.dev137436.app254372.PlaylistManager.extra.TITLES_RES_ID", 0);
	             	int descResId = intent.getIntExtra(
	    		        "com.mivorio.dev137436.app254372.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
	            	int typesResId = intent.getIntExtra(
		            	"com.mivorio.dev137436.app254372.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
	            	String filename = intent.getStringExtra(
				    	"com.mivorio.dev137436.app254372.PlaylistManager.extra.FILENAME");
		            // Saving happens only when the flag is true and the filename is not empty.
		            boolean saveAfterExpanding = false;
	            	// "".equals(null) is false, so a null filename passes this test. savePlaylist
	            	// then reports ERROR_SAVING.
	            	if (!"".equals(filename) 
	            		&& intent.getBooleanExtra(
	            			"com.mivorio.dev137436.app254372.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)) {
	            		saveAfterExpanding = true;
	            	}

	            	Playlist expandedPlaylist = null;

	            	logStr = "handleExpanding: " 
	            		+ "\"" + filename + "\"" 
		    			+ ", mCancelled: " + mCancelled;
	            	
	                // Checked once before building. A CANCEL that arrives after this point is seen
	                // only through the builder's own cancelled state below.
	                if (mCancelled) {
	                	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	            		broadcastError(null,
	        				playlist.getId());
	                	return;
	                } else if (playlist != null) {
		    			Resources r = getResources();
		            	if (r != null) {
		            		// Stored in the field before building so that a CANCEL arriving during
		            		// build() can call cancel() on it.
		            		mPlaylistBuilder = new PlaylistBuilder(
		    		        		playlist.getId(), 
		    		        		playlist.getActivityClassName());
		    		        if (mPlaylistBuilder != null) {
		    		        	String[] filenames = r.getStringArray(filesResId);
		    		        	String[] titles = r.getStringArray(namesResId);
		    		        	String[] descriptions = r.getStringArray(descResId);
		    		        	String[] trackTypes = r.getStringArray(typesResId);
		    		        	// The expanded playlist keeps the input playlist's repeat mode and
		    		        	// playback order and takes its tracks from the four resource
		    		        	// arrays.
		    		        	expandedPlaylist = mPlaylistBuilder
		    		        		.setRepeatMode(playlist.getRepeatMode())
		    		        		.setPlaybackOrder(playlist.getPlaybackOrder())
		    		        		.addTracks(filenames, titles, descriptions, trackTypes)
		    		        		.build();
		    		        	
		    		        	String id = playlist.getId();
		    		        	String activityClassNameStr = playlist.getActivityClassName();
		    		        	logStr = "playlist ID = " + id 
		    		        			+ ", activityClassName = " + activityClassNameStr;
		    		        	
		    		        	logStr = "mPlaylistBuilder ID = " + mPlaylistBuilder.getId();
		    		        	
		    		        	id = expandedPlaylist.getId();
		    		        	activityClassNameStr = playlist.getActivityClassName();
		    		        	logStr = "expandedPlaylist ID = " + id
		    		        			+ ", activityClassName = " + activityClassNameStr;
		    		        }
		            	}
	                } 

                    // A builder cancelled during the build takes precedence over any playlist it
                    // returned, so nothing is broadcast as expanded.
                    if (mPlaylistBuilder != null 
                    		&& mPlaylistBuilder.isCancelled()) {
                    	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                		broadcastError(null,
            				playlistIdStr);
        			} else if (expandedPlaylist != null) {
    					setStatus(PlaylistStatus.EXPANDED);

    					logStr = "broadcastExpanded(), status: " + mStatus;

    					Intent broadcastOut = new Intent();
        		    	broadcastOut.setAction("com.mivorio.dev137436.app254372.Radio29087.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        		    	broadcastOut.addCategory(Intent.CATEGORY_DEFAULT);
        		        broadcastOut.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST", expandedPlaylist);
        		        broadcastOut.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
        		        sendBroadcast(broadcastOut);
                    	
        				// With saving requested, the stored status goes EXPANDED, then SAVING,
        				// then SAVED or ERROR_SAVING, after the expanded broadcast has already
        				// been sent.
        				if (saveAfterExpanding) {
        					savePlaylist(expandedPlaylist, filename);
        				}
                    } else {
                    	setStatus(PlaylistStatus.ERROR_EXPANDING);
                		broadcastError(null,
            				playlistIdStr);
                    }
	            } else {
                	// A missing PLAYLIST extra means there is no ID to report, so both extras are
                	// null.
                	setStatus(PlaylistStatus.ERROR_EXPANDING);
            		broadcastError(null, null);
                }
	            
	    	} else if ("com.mivorio.dev137436.app254372.Radio29087.PlaylistManager.action.SAVE".equals(action)) {
				// Set here as well as in savePlaylist so the status is SAVING even before the null
				// checks there run.
				setStatus(PlaylistStatus.SAVING);
	            Playlist playlist = (Playlist)
	            		intent.getParcelableExtra(
	            				"com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST");
            	String filename = intent.getStringExtra(
				        "com.mivorio.dev137436.app254372.PlaylistManager.extra.FILENAME");
	            savePlaylist(playlist, filename);
	            
	    	} else if ("com.mivorio.dev137436.app254372.Radio29087.PlaylistManager.action.CANCEL".equals(action)) {
				// cancellation is handled in onStartCommand
			}
    		
    	}
	}

	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so CANCEL takes effect while the
        // worker is still busy with an earlier intent.
        if (intent != null) {
    		String action = intent.getAction();
	        
        	String logStr = "onStartCommand() - action: " + action;
    		
	    	if ("com.mivorio.dev137436.app254372.Radio29087.PlaylistManager.action.CANCEL".equals(action)) {
				// The worker sees this flag at its next check, and only for the current job. The
				// cancellation flags on the serializer and builder let the current load or build
				// end as cancelled.
				mCancelled = true;
				if (mPlaylistSerializer != null) {
		    		mPlaylistSerializer.state = SerializerState.CANCELLED;
				}
		    	
		    	if (mPlaylistBuilder != null) {
		    		mPlaylistBuilder.cancel();
		    	}
		    	
		        // stopSelf() ends the service, which leads to onDestroy and its own cancellation
		        // of running work.
		        stopSelf();
			}
    		
    	}
        
		// The superclass queues every intent, CANCEL included, and onHandleIntent takes no action
		// for CANCEL.
		return super.onStartCommand(intent, flags, startId);
    }

}
