/*
 * Holds lookup tables that map enum ordinals to case numbers starting at 1, so a switch over
 * PlaylistStatus, PlaybackState or RepeatMode can branch on a plain int. Each table is sized by
 * its enum's values() length and is filled once, in the static initializer, when the class is
 * first used.
 */
package com.mivorio.dev137436.app254372;

final class EnumSwitchMaps3
{

    /**
     * Indexed by PlaylistStatus ordinals: ERROR_SAVING gives 1, ERROR_LOADING 2, ERROR_EXPANDING
     * 3, and any other constant reads 0.
     */
    static final int $SwitchMap$com$mivorio$dev137436$app254372$PlaylistError[] = new int[PlaylistStatus.values().length];
    static final int $SwitchMap$com$mivorio$dev137436$app254372$PlaybackState[];
    static final int $SwitchMap$com$mivorio$dev137436$app254372$RepeatMode[];

    static
    {
        // Each assignment has its own try. If a constant is missing from the enum at run time, the
        // NoSuchFieldError is swallowed, that entry stays 0, and the other entries still fill.
        try
        {
            $SwitchMap$com$mivorio$dev137436$app254372$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$mivorio$dev137436$app254372$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$mivorio$dev137436$app254372$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError ignored) { }
        // Preparing, Stopped, Playing and Paused map to 1 through 4.
        $SwitchMap$com$mivorio$dev137436$app254372$PlaybackState = new int[PlaybackState.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev137436$app254372$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$mivorio$dev137436$app254372$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$mivorio$dev137436$app254372$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$mivorio$dev137436$app254372$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError ignored) { }
        // OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3; any ordinal without an entry reads 0.
        $SwitchMap$com$mivorio$dev137436$app254372$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev137436$app254372$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$mivorio$dev137436$app254372$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$mivorio$dev137436$app254372$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError ignored) { }
    }
}
