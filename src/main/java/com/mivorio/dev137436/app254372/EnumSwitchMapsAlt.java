/*
 * Fills three int tables indexed by enum ordinal, giving each listed constant a case number from 1
 * upward, while any other constant keeps the default 0. Each entry is set in its own try block, so
 * a NoSuchFieldError on one constant leaves only that slot at 0 and the remaining entries still
 * load.
 */
package com.mivorio.dev137436.app254372;

// Ordinal lookup tables for switch statements over these enums.
final class EnumSwitchMapsAlt {
    /**
     * Sized by values(), so every PlaylistStatus ordinal is a valid index: ERROR_SAVING maps to 1,
     * ERROR_LOADING to 2, ERROR_EXPANDING to 3.
     */
    static final int[] storageErrorMap = new int[PlaylistStatus.values().length];

    static final int[] playbackStateMap;

    static final int[] repeatModeMap;

    static {
        try {
            storageErrorMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            storageErrorMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            storageErrorMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        // Built only after the PlaylistStatus entries are set: Preparing 1, Stopped 2, Playing 3,
        // Paused 4.
        playbackStateMap = new int[PlaybackState.values().length];
        try {
            playbackStateMap[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            playbackStateMap[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            playbackStateMap[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            playbackStateMap[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        // OFF maps to 1, ONE_TRACK to 2, ALL_TRACKS to 3, and any other RepeatMode ordinal reads
        // 0.
        repeatModeMap = new int[RepeatMode.values().length];
        try {
            repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
