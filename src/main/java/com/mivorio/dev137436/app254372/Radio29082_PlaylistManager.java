/*
 * Runs playlist loading, expanding and saving one queued intent at a time on an IntentService
 * worker thread, and reports each outcome by broadcast. LOAD reads a saved file through
 * PlaylistSerializer and rejects it when it is older than a maximum age. EXPAND fills a playlist's
 * tracks from four string-array resources with PlaylistBuilder and can then save the result, while
 * SAVE writes a playlist it is given. Every status change goes through setStatus, which updates
 * both the status field and a SharedPreferences entry, so the static helpers can read progress
 * from any context. A CANCEL intent is handled in onStartCommand on the main thread while the
 * worker may be busy, so the fields shared between the two threads are volatile.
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

public class Radio29082_PlaylistManager extends IntentService {
	/**
	 * Set only by a CANCEL intent and never cleared, so once it is set, every later LOAD or EXPAND
	 * in this instance that passes its input checks ends as cancelled.
	 */
	private volatile boolean cancelled = false;
	/**
	 * Holds the builder of the latest EXPAND so that onStartCommand and onDestroy, on the main
	 * thread, can cancel it while it runs.
	 */
	private volatile PlaylistBuilder builder;
	/**
	 * Last value passed to setStatus. broadcastError and the not-loaded broadcast send its name,
	 * and onDestroy reads it to let a save in progress finish.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Replaced by a new serializer on each LOAD or SAVE, so cancelling reaches only the latest
	 * one.
	 */
	private volatile PlaylistSerializer serializer;
	
	public Radio29082_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super( "Radio29082_PlaylistManager" );
	}
	
	/**
	 * Returns the playlist only when the serializer loads it without being cancelled or failing
	 * and it is fresh. Otherwise it returns null after setting STALE, NOT_FOUND or ERROR_LOADING,
	 * or leaves the status unchanged when the serializer was cancelled without failing.
	 */
	private Playlist loadSavedPlaylist( String filename, long maxAgeMillisec ) {
		String debugMsg = "loadSavedPlaylist: \"" + filename + "\", " + maxAgeMillisec;

		Playlist resultPlaylist = null;
		debugMsg = "Checking for playlist: " + filename;
		serializer = new PlaylistSerializer();
		if( serializer != null ) try {
			long startLoadTime = System.currentTimeMillis();
			serializer.load( Radio29082_PlaylistManager.this, filename );
			if( !serializer.isCancelled() && !serializer.hasFailed() ) {
				debugMsg = "mPlaylistSerializer ID = " + serializer.id;
				// Age is the load start time minus the saved timestamp. With the default maximum
				// of 86,400,000 ms, a file saved 90,000,000 ms earlier is stale, and so is one
				// whose timestamp lies after the load start, because its age is negative.
				long playlistAge = startLoadTime - serializer.timestamp;
				// A non-positive maximum age means the saved playlist never goes stale
				if( maxAgeMillisec > 0 &&
				    ( playlistAge < 0 || playlistAge > maxAgeMillisec ) ) {
					debugMsg = "Playlist deemed stale, age: " + playlistAge +"ms, rejected: " + filename;
					resultPlaylist = null;
					setStatus( PlaylistStatus.STALE );
				}
				else {
					resultPlaylist = serializer.readPlaylist( Radio29082_PlaylistManager.this );
					debugMsg = "playlist ID = " + resultPlaylist.getId();
					debugMsg = "Playlist deemed fresh, age: " + playlistAge +"ms, loaded: " + filename;
					setStatus( PlaylistStatus.FRESH );
				}
			}
			else if( serializer.hasFailed() ) {
				setStatus( PlaylistStatus.ERROR_LOADING );
			}
		}
		catch( FileNotFoundException e ) {
			Log.w( "PlaylistManager", "File not found, VAVAVOOM: " + filename);
			setStatus( PlaylistStatus.NOT_FOUND );
		}
		catch( IOException e ) {
			e.printStackTrace();
			setStatus( PlaylistStatus.ERROR_LOADING );
		}
		return resultPlaylist;
	}
	
	/**
	 * Reads the same preferences file and key that setStatus writes, so it works from any
	 * ContextWrapper and returns UNKNOWN when nothing has been saved yet. valueOf needs an exact
	 * constant name, which setStatus supplies by writing newStatus.name().
	 */
	static PlaylistStatus readSavedStatus( ContextWrapper context ) {
		PlaylistStatus savedStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences( "com.mivorio.dev137436.app254372.Radio29082.PlaylistManager", Context.MODE_PRIVATE );
		if( prefs != null && prefs.contains( "STATUS" ) ) {
			savedStatus = PlaylistStatus.valueOf( prefs.getString( "STATUS", PlaylistStatus.UNKNOWN.name() ) );
			String debugMsg = "got Status from prefs: " + savedStatus;
		}
		return savedStatus;
	}
	
	/**
	 * Needs a non-null playlist and a non-empty filename. On success it sets SAVED, broadcasts
	 * PLAYLIST_SAVED with the filename and returns early. Bad input or an IOException falls
	 * through to ERROR_SAVING and an error broadcast that carries the filename.
	 */
	private void savePlaylist( Playlist playlist, String filename ) {
		String debuseMsg = "savePlaylist(), filename: " + filename;
		debuseMsg = "playlist: " + playlist;
		if( playlist != null &&
		    filename != null && !"".equals( filename ) ) {
			setStatus( PlaylistStatus.SAVING );
			debuseMsg = "Saving playlist to: \"" + filename + "\"";

			serializer = new PlaylistSerializer( playlist );
			debuseMsg = "playlist ID = " + playlist.getId();
			debuseMsg = "mPlaylistSerializer ID = " + serializer.id;
			if( serializer == null ) {
				return;
			}
			try {
				serializer.save( Radio29082_PlaylistManager.this, filename );
				setStatus( PlaylistStatus.SAVED );
				debuseMsg = "broadcastSaved(), status: " + status;
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction( "com.mivorio.dev137436.app254372.Radio29082.PlaylistManager.broadcast.PLAYLIST_SAVED" );
				broadcastIntent.addCategory( Intent.CATEGORY_DEFAULT );
				broadcastIntent.putExtra( "com.mivorio.dev137436.app254372.PlaylistManager.extra.FILENAME", filename );
				sendBroadcast( broadcastIntent );
				return;
			}
			catch( IOException e ) {
				e.printStackTrace();
			}
		}
		setStatus( PlaylistStatus.ERROR_SAVING );
		broadcastError( filename, null );
	}

	private void setStatus( PlaylistStatus newStatus ) {
		status = newStatus;
        // commit writes synchronously, so the new status is stored before any broadcast that
        // follows a setStatus call, and a receiver that calls readSavedStatus sees it.
        SharedPreferences prefs = getSharedPreferences( "com.mivorio.dev137436.app254372.Radio29082.PlaylistManager", Context.MODE_PRIVATE );
        if( prefs != null ) {
        	SharedPreferences.Editor editor = prefs.edit();
        	if( editor != null ) {
        		editor.putString( "STATUS", newStatus.name() );
        		editor.commit();
        	}
        }
	}
	
	/**
	 * Sends the current status field, so each caller sets the status first. The filename and
	 * playlist ID extras are added only when they are non-null.
	 */
	private void broadcastError( String filename, String playlistID ) {
		String debugMsg = "broadcastError(), status: " + status;
		Intent errorIntent = new Intent();
		errorIntent.setAction(
				"com.mivorio.dev137436.app254372.Radio29082.PlaylistManager.broadcast.ERROR" );
		errorIntent.addCategory( Intent.CATEGORY_DEFAULT );
		errorIntent.putExtra(
				"com.mivorio.dev137436.app254372.PlaylistManager.extra.STATUS",
				status.name() );
		if( filename != null ) {
			errorIntent.putExtra(
					"com.mivorio.dev137436.app254372.PlaylistManager.extra.FILENAME",
					filename );
		}
		if( playlistID != null ) {
			errorIntent.putExtra(
					"com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST_ID", playlistID );
		}
		sendBroadcast( errorIntent );
	}
	
	/**
	 * These helpers read the persisted status rather than the field, so they answer outside the
	 * service instance. Each of the three counts EXPANDING as busy.
	 */
	static boolean isExpanding( ContextWrapper context ) {
		return readSavedStatus( context ) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding( ContextWrapper context ) {
		PlaylistStatus status = readSavedStatus( context );
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding( ContextWrapper context ) {
		PlaylistStatus status = readSavedStatus( context );
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	@Override
	public void onCreate ( ) {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// Saving is left to finish
		if( status != PlaylistStatus.SAVING ) {
			// The serializer is cancelled by setting its state field directly, while the builder
			// is cancelled through its own cancel method.
			if( serializer != null && ( serializer.isPending() || serializer.isRunning() ) ) {
				serializer.state = SerializerState.CANCELLED;  
			}
		}
		if( builder != null && ( builder.isPending() || builder.isRunning() ) ) {
			builder.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Runs on the worker thread, one intent at a time. Each action first sets its in-progress
	 * status and then ends with a result or error broadcast.
	 */
	@Override
	protected void onHandleIntent( Intent intent ) {
		boolean saveAfter;
		
		if( intent != null ) {
			final String action = intent.getAction();
			String debugMsg = "onHandleIntent() - action: " + action;
			if( "com.mivorio.dev137436.app254372.Radio29082.PlaylistManager.action.LOAD".equals( action ) ) {
				setStatus( PlaylistStatus.LOADING );
				final String filename = intent.getStringExtra( "com.mivorio.dev137436.app254372.PlaylistManager.extra.FILENAME" );
				// The default is 24*60*60*1000 = 86,400,000 ms, one day. A value of zero or below
				// turns off the staleness check in loadSavedPlaylist.
				final long maxAgeMillisec = intent.getLongExtra(
						"com.mivorio.dev137436.app254372.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000 );
				if( filename != null && !"".equals( filename ) ) {
					debugMsg = "handleLoading: \"" + filename + "\", " + maxAgeMillisec + ", mCancelled: " + cancelled;
					Playlist loadedplaylistResult = loadSavedPlaylist( filename, maxAgeMillisec );

					// Cancellation is checked after the load returns, so a CANCEL that arrives
					// mid-load discards even a loaded playlist and reports CANCELLED_LOADING
					// instead.
					if( !cancelled && ! ( serializer != null && serializer.isCancelled() ) &&
					    ! ( builder != null && builder.isCancelled() ) ) {
						if( loadedplaylistResult != null ) {
							debugMsg = "broadcastLoaded(), status: " + status;
							if( loadedplaylistResult != null ) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(
										"com.mivorio.dev137436.app254372.Radio29082.PlaylistManager.broadcast.PLAYLIST_LOADED" );
								broadcastIntent.addCategory( Intent.CATEGORY_DEFAULT );
								broadcastIntent.putExtra(
										"com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST",
										loadedplaylistResult );
								broadcastIntent.putExtra(
										"com.mivorio.dev137436.app254372.PlaylistManager.extra.FILENAME", filename );
								sendBroadcast( broadcastIntent );
							}
						}
						else {
							// The status sent here, such as STALE or NOT_FOUND set inside
							// loadSavedPlaylist, tells receivers why nothing was loaded.
							debugMsg = "broadcastNotLoaded(), status: " + status;
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(
									"com.mivorio.dev137436.app254372.Radio29082.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );
							broadcastIntent.addCategory( Intent.CATEGORY_DEFAULT );
							broadcastIntent.putExtra(
									"com.mivorio.dev137436.app254372.PlaylistManager.extra.STATUS",
									status.name() );
							broadcastIntent.putExtra(
									"com.mivorio.dev137436.app254372.PlaylistManager.extra.FILENAME", filename );
							sendBroadcast( broadcastIntent );
						}
					}
					else {
						setStatus( PlaylistStatus.CANCELLED_LOADING );
						broadcastError( filename, null );
					}
				}
				else {
					setStatus( PlaylistStatus.ERROR_LOADING );
					broadcastError( filename, null );
				}
			}
			else if( "com.mivorio.dev137436.app254372.Radio29082.PlaylistManager.action.EXPAND".equals( action ) ) {
				setStatus( PlaylistStatus.EXPANDING );
				final Playlist inputPlayList =
						intent.getParcelableExtra( "com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST" );
				Playlist expandedPlaylist = null;
				int filesResId;
				int titlesResId;
				int descriptionsResId;
				int trackTypesResId;
				String filename;
				if( inputPlayList != null )
				{
					final String inputPlaylistID = inputPlayList.getId();
					final Resources resources= getResources();
					// Each resource ID defaults to 0 and must name a string-array resource,
					// because getStringArray throws Resources.NotFoundException for an unknown ID.
					filesResId = intent.getIntExtra(
							"com.mivorio.dev137436.app254372.PlaylistManager.extra.FILES_RES_ID", 0 );
					titlesResId = intent.getIntExtra(
							"com.mivorio.dev137436.app254372.PlaylistManager.extra.TITLES_RES_ID", 0 );
					descriptionsResId = intent.getIntExtra(
							"com.mivorio.dev137436.app254372.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
							0 );
					trackTypesResId = intent.getIntExtra(
							"com.mivorio.dev137436.app254372.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0 );
					filename = intent.getStringExtra(
							"com.mivorio.dev137436.app254372.PlaylistManager.extra.FILENAME" );
					// An empty filename turns saving off. A null filename passes this test, and
					// savePlaylist then reports ERROR_SAVING.
					saveAfter = !"".equals( filename ) &&
										intent.getBooleanExtra(
								"com.mivorio.dev137436.app254372.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
								false );
					debugMsg = "handleExpanding: \"" + filename + "\", mCancelled: " + cancelled;
					// A cancel that came before building returns at once, so no builder is
					// created.
					if( cancelled ) {
						expandedPlaylist = null;
						setStatus( PlaylistStatus.CANCELLED_EXPANDING );
						broadcastError( null, inputPlayList.getId() );
						return;
					}
					else if( inputPlayList != null && resources != null ) {
						builder = new PlaylistBuilder(
								inputPlayList.getId(), inputPlayList.getActivityClassName() );
						if( builder != null ) {
							String[] files = resources.getStringArray(
													filesResId );
							String[] titles = resources.getStringArray(
													titlesResId );
							String[] descriptions = resources.getStringArray(
													descriptionsResId );
							String[] trackTypes = resources.getStringArray(
								trackTypesResId );
							// The builder takes the input's ID and activity class name through its
							// constructor, copies the playback order and repeat mode, and takes
							// its tracks from the four resource arrays.
							expandedPlaylist =
								builder
									.setPlaybackOrder(inputPlayList.getPlaybackOrder())
									.setRepeatMode(inputPlayList.getRepeatMode())
									.addTracks( files, titles, descriptions, trackTypes )
									.build();
							debugMsg = "playlist ID = " + inputPlayList.getId() + ", activityClassName = " + inputPlayList.getActivityClassName();
							debugMsg = "mPlaylistBuilder ID = " + builder.getId();
							debugMsg = "expandedPlaylist ID = " + expandedPlaylist.getId() + ", activityClassName = " + inputPlayList.getActivityClassName();
						}
					}
					// A builder cancelled during the build by onStartCommand or onDestroy outranks
					// a built playlist, which is then dropped.
					if( builder != null && builder.isCancelled() ) {
						setStatus( PlaylistStatus.CANCELLED_EXPANDING );
						broadcastError( null, inputPlaylistID );
					}
					else if( expandedPlaylist != null ) {
						setStatus( PlaylistStatus.EXPANDED );
						debugMsg = "broadcastExpanded(), status: " + status;
						if( expandedPlaylist != null ) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(
									"com.mivorio.dev137436.app254372.Radio29082.PlaylistManager.broadcast.PLAYLIST_EXPANDED" );
							broadcastIntent.addCategory(
									Intent.CATEGORY_DEFAULT );
							broadcastIntent.putExtra(
									"com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST",
									expandedPlaylist );
							broadcastIntent.putExtra(
									"com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST_ID",
									expandedPlaylist.getId() );
							sendBroadcast( broadcastIntent );
						}
						// Saving runs after the EXPANDED broadcast, so receivers get the playlist
						// first and the status then moves from EXPANDED to SAVING to SAVED or
						// ERROR_SAVING.
						if( saveAfter ) {
							savePlaylist( expandedPlaylist, filename );
						}
					}
					else {
						setStatus( PlaylistStatus.ERROR_EXPANDING );
						broadcastError( null, inputPlaylistID );
					}
				}
				else {
					setStatus( PlaylistStatus.ERROR_EXPANDING );
					broadcastError( null, null );
				}
			}
			else if( "com.mivorio.dev137436.app254372.Radio29082.PlaylistManager.action.SAVE".equals( action ) ) {
				// Setting SAVING before reading the extras makes isSavingOrExpanding true right
				// away. savePlaylist sets SAVING again only when its input is valid.
				setStatus( PlaylistStatus.SAVING );
				Playlist playlist =
						intent.getParcelableExtra( "com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST" );
				String filename = intent.getStringExtra( "com.mivorio.dev137436.app254372.PlaylistManager.extra.FILENAME" );
				savePlaylist( playlist, filename );
			}
			else if( "com.mivorio.dev137436.app254372.Radio29082.PlaylistManager.action.CANCEL".equals( action ) ) {
				// Cancelling is handled in onStartCommand()
			}
		}
	}
	
	/**
	 * Runs on the main thread for each start request before IntentService queues the intent, so a
	 * CANCEL reaches work already running in onHandleIntent. It raises the flag, cancels the
	 * serializer and builder, and calls stopSelf. The intent is still passed to super, and
	 * onHandleIntent ignores it.
	 */
	@Override
	public int onStartCommand( Intent intent, int flags, int startId ) {
		if( intent != null ) {
			final String action = intent.getAction();
			String debugMsg = "onStartCommand() - action: " + action;
			if( "com.mivorio.dev137436.app254372.Radio29082.PlaylistManager.action.CANCEL".equals( action ) ) {
				cancelled = true;
				if( serializer != null ) {
					serializer.state = SerializerState.CANCELLED;  
				}
				if( builder != null ) {
					builder.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand( intent, flags, startId );
	}
}
