/*
 * Lookup tables from enum ordinal to a small case number for PlaylistStatus errors, PlaybackState
 * and RepeatMode, filled once when the class initializes; unlisted ordinals keep 0.
 */
package com.mivorio.dev137436.app254372;

// Maps enum ordinals to switch case indexes
final class RadioEnumSwitchMaps
{
	static final int PLAYLIST_ERRORS[] = new int[PlaylistStatus.values().length];
	
	static final int PLAYBACK_STATES[];
	
	static final int REPEAT_MODES[];

	static
	{
		try
		{
			// Each assignment has its own try so a constant absent from the enum at run time
			// throws NoSuchFieldError only for that entry, which stays 0, while later entries
			// still load.
			PLAYLIST_ERRORS[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			PLAYLIST_ERRORS[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			PLAYLIST_ERRORS[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{
		}
		
		PLAYBACK_STATES = new int[PlaybackState.values().length];
		try
		{
			PLAYBACK_STATES[PlaybackState.Preparing.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			PLAYBACK_STATES[PlaybackState.Stopped.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			PLAYBACK_STATES[PlaybackState.Playing.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			// Example: PLAYBACK_STATES[Paused.ordinal()] reads 4 whatever Paused's ordinal is, so
			// lookups survive reordering of the enum.
			PLAYBACK_STATES[PlaybackState.Paused.ordinal()] = 4;
		}
		catch (NoSuchFieldError e)
		{
		}
		
		REPEAT_MODES = new int[RepeatMode.values().length];
		try
		{
			REPEAT_MODES[RepeatMode.OFF.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			REPEAT_MODES[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			REPEAT_MODES[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{
		}
	}
}
