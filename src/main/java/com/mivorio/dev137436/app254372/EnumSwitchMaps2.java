/*
 * Builds three static int tables that turn enum ordinals into small case numbers, so a switch can
 * branch on the table entry. Each table has one slot per enum constant, and any constant not set
 * below keeps 0.
 */
package com.mivorio.dev137436.app254372;

// Ordinal lookup tables for switch statements over these enums
final class EnumSwitchMaps2 
{
	/**
	 * This table is sized by and indexed with PlaylistStatus ordinals, whatever its name says:
	 * ERROR_SAVING gives 1, ERROR_LOADING 2 and ERROR_EXPANDING 3.
	 */
	static final int[] $SwitchMap$com$mivorio$dev137436$app254372$OperationResult = new int[PlaylistStatus.values().length];
	static final int[] $SwitchMap$com$mivorio$dev137436$app254372$PlaybackState;
	static final int[] $SwitchMap$com$mivorio$dev137436$app254372$RepeatMode;
	
	static {
		// Each entry has its own try, so a constant missing from the enum at run time
		// (NoSuchFieldError) leaves only that slot at 0 while the remaining entries still fill in.
		try {
			$SwitchMap$com$mivorio$dev137436$app254372$OperationResult[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError nosuchfielderror) {}
		try {
			$SwitchMap$com$mivorio$dev137436$app254372$OperationResult[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError nosuchfielderror1) {}
		try {
			$SwitchMap$com$mivorio$dev137436$app254372$OperationResult[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError nosuchfielderror2) {}
		
		// Preparing, Stopped, Playing and Paused map to 1 through 4.
		$SwitchMap$com$mivorio$dev137436$app254372$PlaybackState = new int[PlaybackState.values().length];
		try {
			$SwitchMap$com$mivorio$dev137436$app254372$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError nosuchfielderror3) {}
		try {
			$SwitchMap$com$mivorio$dev137436$app254372$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError nosuchfielderror4) {}
		try {
			$SwitchMap$com$mivorio$dev137436$app254372$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError nosuchfielderror5) {}
		try {
			$SwitchMap$com$mivorio$dev137436$app254372$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError nosuchfielderror6) {}
		
		// OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3.
		$SwitchMap$com$mivorio$dev137436$app254372$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$com$mivorio$dev137436$app254372$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError nosuchfielderror7) {}
		try {
			$SwitchMap$com$mivorio$dev137436$app254372$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError nosuchfielderror8) {}
		try {
			$SwitchMap$com$mivorio$dev137436$app254372$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError nosuchfielderror9) {}
	}
}
