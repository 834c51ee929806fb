/*
 * Runs playlist loading, expansion and saving as queued jobs on the service's worker thread and
 * reports each outcome through broadcasts. It also records its progress as a PlaylistStatus name
 * in its own SharedPreferences, which the static helpers read back. onHandleIntent dispatches on
 * the action: LOAD reads a file through PlaylistSerializer and checks its age, EXPAND builds a
 * full Playlist from four resource string arrays with PlaylistBuilder and may chain a save, and
 * SAVE writes a given playlist. Cancellation is taken in onStartCommand, which runs on the main
 * thread, so it can stop the serializer or builder of a job that is still in progress. setStatus
 * must run before each broadcast, because broadcastError and broadcastNotLoaded send the current
 * mStatus.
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

public class Radio29084_PlaylistManager extends IntentService
{
	//
	// activity actions
	//	
	public static final String ACTION_LOAD =
			"com.mivorio.dev137436.app254372.Radio29084.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND =
    		"com.mivorio.dev137436.app254372.Radio29084.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE =
    		"com.mivorio.dev137436.app254372.Radio29084.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL =
			"com.mivorio.dev137436.app254372.Radio29084.PlaylistManager.action.CANCEL";

    //
    // activity <--> service communication extras
    //
    public static final String EXTRA_FILENAME =
    		"com.mivorio.dev137436.app254372.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID =
    		"com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_PLAYLIST =
    		"com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST";
    public static final String EXTRA_STATUS =
    		"com.mivorio.dev137436.app254372.PlaylistManager.extra.STATUS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING =
			"com.mivorio.dev137436.app254372.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_FILES_RES_ID =
    		"com.mivorio.dev137436.app254372.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID =
    		"com.mivorio.dev137436.app254372.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID =
    		"com.mivorio.dev137436.app254372.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID =
    		"com.mivorio.dev137436.app254372.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS =
			"com.mivorio.dev137436.app254372.PlaylistManager.extra.MAX_AGE_MILLISECS";
    
    //
    // service to activity communication intents 
    //
    public static final String BROADCAST_PLAYLIST_LOADED =
    		"com.mivorio.dev137436.app254372.Radio29084.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
    		"com.mivorio.dev137436.app254372.Radio29084.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED =
    		"com.mivorio.dev137436.app254372.Radio29084.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED =
    		"com.mivorio.dev137436.app254372.Radio29084.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR =
    		"com.mivorio.dev137436.app254372.Radio29084.PlaylistManager.broadcast.ERROR";

    //
    // define SharedPreferences unique to this class
    //
    public static final String PREFS_NAME =
    		"com.mivorio.dev137436.app254372.Radio29084.PlaylistManager";
    
    /**
     * Returns UNKNOWN when the key is absent, and otherwise maps the stored name back with
     * valueOf, which throws IllegalArgumentException for a name that matches no constant. The
     * preferences file is shared by name with setStatus, so any component can query the service's
     * progress without binding to it.
     */
    static final PlaylistStatus getStatus(final ContextWrapper context)
    {
    	PlaylistStatus retval = PlaylistStatus.UNKNOWN;
    	
    	SharedPreferences settings = context.
    			getSharedPreferences(PREFS_NAME, 0);
    	
    	if (settings != null)
    	{
	        if (settings.contains("STATUS"))
	        {
	        	retval = PlaylistStatus.valueOf(settings.getString("STATUS",
	        			PlaylistStatus.UNKNOWN.name()));
	        }
    	}
    	
    	return retval;
    }
    
    /**
     * True while a LOAD or EXPAND job has published its status but not yet finished or failed.
     */
    static final boolean isLoadingOrExpanding(final ContextWrapper context)
    {
        PlaylistStatus status = getStatus(context);
        
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }
    
    /**
     * EXPANDING counts here as well as in isLoadingOrExpanding, because an expand job can end by
     * saving.
     */
    static final boolean isSavingOrExpanding(final ContextWrapper context)
    {
        PlaylistStatus status = getStatus(context);
        
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }
    
    static final boolean isExpanding(final ContextWrapper context)
    {
        PlaylistStatus status = getStatus(context);
        
        return (status == PlaylistStatus.EXPANDING);
    }
	
	/**
	 * Written on the main thread by onStartCommand and read on the worker thread, hence volatile.
	 * Nothing shown resets it to false, so one cancel affects every later job handled by this
	 * instance.
	 */
	private volatile boolean mCancelled = false;
	/**
	 * In-memory copy of the last status passed to setStatus, read by onDestroy and by the
	 * broadcasts that report status.
	 */
	private volatile PlaylistStatus mStatus = PlaylistStatus.UNKNOWN;
	
	/**
	 * Each job replaces these fields, so a cancel or onDestroy reaches only the most recent
	 * serializer or builder.
	 */
	private volatile PlaylistSerializer mPlaylistSerializer;
	private volatile PlaylistBuilder mPlaylistBuilder;

	public Radio29084_PlaylistManager()
	{
		super("Radio29084_PlaylistManager");
	}
	
    @Override
    public void onCreate()
    {
    	super.onCreate();
    }
    
    /**
     * A serializer is left running while the status is SAVING, so destroying the service does not
     * cut a save short. A pending or running builder is always cancelled.
     */
    @Override
    public void onDestroy()
    {    	
    	// do not stop saving playlist
        if (mStatus != PlaylistStatus.SAVING)
        {
        	if (mPlaylistSerializer != null)
        	{
	        	if (mPlaylistSerializer.isPending() || mPlaylistSerializer.isRunning())
	        		mPlaylistSerializer.state = SerializerState.CANCELLED;
        	}
        }

    	if (mPlaylistBuilder != null)
    	{
	    	if (mPlaylistBuilder.isPending() || mPlaylistBuilder.isRunning())
	    		mPlaylistBuilder.cancel();
    	}
    	
        super.onDestroy();
    }
    
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			
			//
			// load a saved playlist
			//
			if (ACTION_LOAD.equals(action))
			{
				// LOADING is published before the filename is checked, so an invalid request still
				// passes through LOADING before ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default is 24 × 60 × 60 × 1000 ms, one day. Callers pass 0 or a negative
				// value to skip the age check in loadSavedPlaylist.
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						86400000L);
				
				// An empty name is still sent in the error broadcast, but a null name is omitted
				// because broadcastError only adds non-null extras.
				if (filename == null || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;					
				}
				
	        	Playlist playlist = loadSavedPlaylist(filename, maxAgeMillis);

	        	// abort, loading or expanding was cancelled
	        	if (mCancelled || (mPlaylistSerializer != null && mPlaylistSerializer.isCancelled()) ||
	        			(mPlaylistBuilder != null && mPlaylistBuilder.isCancelled()))
	        	{
	        		setStatus(PlaylistStatus.CANCELLED_LOADING);
	        		broadcastError(filename, null);
	    		}
	        	else // notify
	            {
	        		// A null playlist means stale, not found or failed. broadcastNotLoaded carries
	        		// mStatus so the receiver can tell STALE, NOT_FOUND and ERROR_LOADING apart.
	        		if (playlist != null)
	        		{
		            	broadcastLoaded(playlist, filename);
	        		}
	        		else // no fresh playlist available
	        		{
	        			broadcastNotLoaded(filename);	        			
	        		}
	            }
			}
			//
			// run expansion of a given playlist; input is a "compressed"
			// playlist, output is a fully built Playlist containing all
			// of its resources
			//
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);

		    	// get playlist
		    	final Playlist inputPlaylist = (Playlist)
		    			intent.getParcelableExtra(EXTRA_PLAYLIST);
		    	String expandedPlaylistId = null;
		    	Playlist outputPlaylist = null;

		    	String filename = null;

		    	if (inputPlaylist != null)
		    	{
		    		expandedPlaylistId = inputPlaylist.getId();
		    		
		        	// A missing extra gives 0, which Resources.getStringArray rejects with
		        	// Resources.NotFoundException.
		        	int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
		        	int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
		        	int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
		        	int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
		        	
		        	boolean saveAfterExpanding = false;
		        	
		        	filename = intent.getStringExtra(EXTRA_FILENAME);
		        	
		        	// A null filename passes this test, so the save flag is honoured and
		        	// savePlaylist then rejects the null path with ERROR_SAVING. An empty name
		        	// never triggers a save.
		        	if (!"".equals(filename))
		        	{
		        		if (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false))
		        			saveAfterExpanding = true;
		        	}

					Resources res = null;
		        	
		            // if we're cancelled, build nothing and report the cancellation
					if (mCancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, inputPlaylist.getId());
						return;
					}
					// build the expanded playlist from the resource arrays
		            else if (inputPlaylist != null && (res = getResources()) != null)
		            {
		            	// The builder is stored in the field before it runs so that a cancel
		            	// arriving on the main thread during build() can reach it.
		            	mPlaylistBuilder = new PlaylistBuilder(inputPlaylist.getId(),
		            			inputPlaylist.getActivityClassName());
		            	
			            if (mPlaylistBuilder != null)
			            {
			            	String[] files = res.getStringArray(filesResId);
			            	String[] titles = res.getStringArray(titlesResId);
			            	String[] descriptions = res.getStringArray(descriptionsResId);
			            	String[] trackTypes = res.getStringArray(trackTypesResId);

				            // Playback order and repeat mode come from the compressed input. The
				            // tracks come from the four resource arrays, which are read as
				            // parallel lists.
				            outputPlaylist = mPlaylistBuilder							            
					                .setPlaybackOrder(inputPlaylist.getPlaybackOrder())
					                .setRepeatMode(inputPlaylist.getRepeatMode())
					                .addTracks(files, titles, descriptions, trackTypes)
				                .build();
			            }
			        }
		            
			        // A cancel during build wins even if build() returned a playlist, and that
			        // playlist is then discarded.
			        if (mPlaylistBuilder != null && mPlaylistBuilder.isCancelled())
			        { // canceled
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, expandedPlaylistId);
					}
		            else if (outputPlaylist != null)
		            {
						setStatus(PlaylistStatus.EXPANDED);
		            	broadcastExpanded(outputPlaylist);
		            	
						// The save runs only after the expanded broadcast has gone out. Receivers
						// therefore see EXPANDED first, then SAVED or an error, and the status
						// moves from EXPANDED through SAVING.
						if (saveAfterExpanding)
						{
			                savePlaylist(outputPlaylist, filename);
						}
		            }
		            else
		            {
						setStatus(PlaylistStatus.ERROR_EXPANDING);						            	
		            	broadcastError(null, expandedPlaylistId);
		            }
		    	}
		    	else
		    	{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			//
			// save the given playlist
			//
			else if (ACTION_SAVE.equals(action))
		    {
				// SAVING is set here as well as inside savePlaylist, so a request with a null
				// playlist or path still passes through SAVING before ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);

		    	final Playlist playlist = (Playlist)
		    			intent.getParcelableExtra(EXTRA_PLAYLIST);
		    	
	        	final String filename = intent.getStringExtra(EXTRA_FILENAME);
	        	
	        	savePlaylist(playlist, filename);
		    }
			// cancelling is handled in onStartCommand()
			else if (ACTION_CANCEL.equals(action))
			{
			}
		}
	}
    
    /**
     * The service runs queued intents one at a time, so a cancel handled only in onHandleIntent
     * would wait behind the job it means to stop. Here it acts at once.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
		if (intent != null)
		{
			final String action = intent.getAction();
			
			//
			// cancel running loads / expands / saves
			//			
			if (ACTION_CANCEL.equals(action))
			{
		    	mCancelled = true;
		    	
		        if (mPlaylistSerializer != null)
		        	mPlaylistSerializer.state = SerializerState.CANCELLED;
		        
		        if (mPlaylistBuilder != null)
		        	mPlaylistBuilder.cancel();
		        
		    	// The service stops after a cancel, and onDestroy then cancels any builder that is
		    	// still pending.
		    	stopSelf();
			}
		}
		
    	return super.onStartCommand(intent, flags, startId);
    }
    
	/**
	 * Returns a playlist only when the file loads without cancel or failure and is fresh. Each
	 * other outcome is recorded through setStatus and returns null.
	 */
	private final Playlist loadSavedPlaylist(final String filePath,
			final long maxAgeMillis)
	{
		Playlist playlist = null;

		//
		// If file exists, read it and decode into Playlist, and return.
		//
		mPlaylistSerializer = new PlaylistSerializer();

		if (mPlaylistSerializer != null)
		{
			try
			{
				// The time is captured before loading, so the time spent reading the file does not
				// count toward the age.
				long now = System.currentTimeMillis();

				mPlaylistSerializer.load(this, filePath);

				if (!mPlaylistSerializer.isCancelled() &&
						!mPlaylistSerializer.hasFailed())
				{
					// Example: a timestamp 3,600,000 ms old with a maximum of 86,400,000 is FRESH.
					// A timestamp later than now gives a negative age and counts as STALE.
					long age = now - mPlaylistSerializer.timestamp;
					
					if (maxAgeMillis > 0 && (age < 0 ||
							age > maxAgeMillis))
					{
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						// The playlist is decoded only after the age check passes, so stale data
						// is never turned into a Playlist.
						playlist = mPlaylistSerializer.readPlaylist(this);
	
						setStatus(PlaylistStatus.FRESH);
					}
				}
				else if (mPlaylistSerializer.hasFailed())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e)
			{
				// This catch must stay ahead of IOException, which FileNotFoundException extends,
				// or NOT_FOUND would never be reported.
				Log.w("PlaylistManager", "File not found, VAVAVOOM: "+filePath);

				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();

				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return (playlist);
	}
	
	/**
	 * Only a successful save returns early. Invalid input or an IOException falls through to
	 * ERROR_SAVING and an error broadcast carrying the path.
	 */
	private final void savePlaylist(final Playlist playlist,
			final String path)
	{
    	if (playlist != null && path != null && !"".equals(path))
    	{
    		setStatus(PlaylistStatus.SAVING);

        	//
        	// save expanded playlist to file
        	//
	        mPlaylistSerializer = new PlaylistSerializer(playlist);
	        
	        if (mPlaylistSerializer != null)
	        {		        	
	        	try
	        	{
	        		if (false)
	        			throw new IOException();
	        		
					mPlaylistSerializer.save(this, path);
					
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(path);
					return;
				}
	        	catch (IOException e)
	        	{
					e.printStackTrace();
				}
	        }
		}
    	
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(path, null);
	}
	
	/**
	 * mStatus is updated first for in-process readers. commit() writes synchronously, so a
	 * getStatus call made after this returns sees the new value.
	 */
	private final void setStatus(final PlaylistStatus status)
	{
		mStatus = status;
		
    	SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
    	
    	if (settings != null)
    	{
	    	SharedPreferences.Editor editor = settings.edit();
	    	
	    	if (editor != null)
	    	{
				editor.putString("STATUS", status.name());
				
		    	editor.commit();
	    	}
    	}
	}
    
    /**
     * A null playlist sends nothing at all, so no LOADED broadcast is sent for that request.
     */
    private final void broadcastLoaded(final Playlist playlist,
    		final String filename)
    {
    	if (playlist != null)
    	{
	    	Intent msgIntent = new Intent();
	        msgIntent.setAction(BROADCAST_PLAYLIST_LOADED);
	        msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
	        msgIntent.putExtra(EXTRA_PLAYLIST, playlist);
	        msgIntent.putExtra(EXTRA_FILENAME, filename);
	        sendBroadcast(msgIntent);
    	}
    }
    
    /**
     * Sent when loading ends without cancel but yields no playlist. EXTRA_STATUS explains why.
     */
    private final void broadcastNotLoaded(final String filename)
    {
    	Intent msgIntent = new Intent();
        msgIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
        msgIntent.putExtra(EXTRA_STATUS, mStatus.name());
        msgIntent.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(msgIntent);
    }
    
    /**
     * The playlist id is sent as a separate extra so receivers can match the result to their
     * request without reading the whole playlist.
     */
    private final void broadcastExpanded(final Playlist outputPlaylist)
    {
    	if (outputPlaylist != null)
    	{
	    	Intent msgIntent = new Intent();
	        msgIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
	        msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
	        msgIntent.putExtra(EXTRA_PLAYLIST, outputPlaylist);
	        msgIntent.putExtra(EXTRA_PLAYLIST_ID, outputPlaylist.getId());
	        sendBroadcast(msgIntent);
    	}
    }
    
    private final void broadcastSaved(final String filename)
    {
    	Intent msgIntent = new Intent();
        msgIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
        msgIntent.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(msgIntent);
    }
    
    /**
     * The filename and playlist id extras are included only when non-null, so receivers must
     * handle either being absent. The EXPAND path passes only the id, and the LOAD and SAVE paths
     * pass only the filename.
     */
    private final void broadcastError(final String filename,
    		final String playlistId)
    {
    	Intent msgIntent = new Intent();
        msgIntent.setAction(BROADCAST_ERROR);
        msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
        msgIntent.putExtra(EXTRA_STATUS, mStatus.name());
        
        if (filename != null)
        	msgIntent.putExtra(EXTRA_FILENAME, filename);
        
        if (playlistId != null)
        	msgIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        
        sendBroadcast(msgIntent);
    }
}
