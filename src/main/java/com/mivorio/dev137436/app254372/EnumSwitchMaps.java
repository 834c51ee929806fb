/*
 * Static lookup tables that map each enum constant's ordinal to a small case number starting at 1.
 * Each table is sized by its enum's values().length, and every unlisted slot keeps 0.
 */
package com.mivorio.dev137436.app254372;

final class EnumSwitchMaps
{

    EnumSwitchMaps()
    {
    }

    /**
     * Despite its name, this table is indexed by PlaylistStatus ordinals: ERROR_SAVING maps to 1,
     * ERROR_LOADING to 2 and ERROR_EXPANDING to 3.
     */
    static final int[] $SwitchMap$com$mivorio$dev137436$app254372$ErrorType = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev137436$app254372$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev137436$app254372$RepeatMode;

    static 
    {
        // If a constant is absent at run time, NoSuchFieldError is swallowed and its slot stays 0,
        // so a switch falls to its default.
        try {
            $SwitchMap$com$mivorio$dev137436$app254372$ErrorType[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev137436$app254372$ErrorType[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev137436$app254372$ErrorType[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // Example: the slot at PlaybackState.Playing's ordinal holds 3, and Paused's holds 4.
        $SwitchMap$com$mivorio$dev137436$app254372$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$mivorio$dev137436$app254372$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev137436$app254372$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev137436$app254372$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev137436$app254372$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        // OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3.
        $SwitchMap$com$mivorio$dev137436$app254372$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev137436$app254372$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev137436$app254372$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev137436$app254372$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
