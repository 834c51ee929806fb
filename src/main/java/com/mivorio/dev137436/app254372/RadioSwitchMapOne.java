/*
 * Holds three static int tables that turn enum ordinals into case numbers starting at 1, for
 * playlist error statuses, playback states and repeat modes. Each table is sized by its enum's
 * constant count and filled once, in the static initializer, when the class is first used.
 */
package com.mivorio.dev137436.app254372;

// Lookup tables that map enum constants to switch case indexes.
final class RadioSwitchMapOne
{

    /**
     * Indexed by PlaylistStatus ordinals; only the three error constants get a number, and every
     * other status stays 0.
     */
    static final int[] $SwitchMap$com$mivorio$dev137436$app254372$PlaylistError = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev137436$app254372$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev137436$app254372$RepeatMode;

    static
    {
        // Each entry sits in its own try, so a constant missing at run time, which throws
        // NoSuchFieldError, leaves just that slot at 0 while the rest still load.
        try
        {
            $SwitchMap$com$mivorio$dev137436$app254372$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$mivorio$dev137436$app254372$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$mivorio$dev137436$app254372$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        $SwitchMap$com$mivorio$dev137436$app254372$PlaybackState = new int[PlaybackState.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev137436$app254372$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$mivorio$dev137436$app254372$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$mivorio$dev137436$app254372$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$mivorio$dev137436$app254372$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        // Example: OFF, ONE_TRACK and ALL_TRACKS get 1, 2 and 3 at their own ordinals, whatever
        // order the enum declares them in.
        $SwitchMap$com$mivorio$dev137436$app254372$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev137436$app254372$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$mivorio$dev137436$app254372$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$mivorio$dev137436$app254372$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
    }
}
