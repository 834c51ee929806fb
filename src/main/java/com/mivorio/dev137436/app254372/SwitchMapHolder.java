/*
 * Each array maps an enum constant's ordinal to a case number starting at 1, so a switch works on
 * fixed ints even if the enum's order changes. Array sizes come from values().length when the
 * class is initialized. A constant missing at run time throws NoSuchFieldError, which is swallowed
 * so its slot keeps 0. Any constant left unmapped also reads as 0, the default case.
 */
package com.mivorio.dev137436.app254372;

// Ordinal lookup tables for switches over these enums.
final class SwitchMapHolder {

    /**
     * ERROR_SAVING maps to 1, ERROR_LOADING to 2 and ERROR_EXPANDING to 3; every other
     * PlaylistStatus stays 0.
     */
    static final int[] OPERATION_ERROR_MAP = new int[PlaylistStatus.values().length];
    static final int[] PLAY_STATUS_MAP;
    static final int[] REPEAT_MODE_MAP;

    static {
        try {
            OPERATION_ERROR_MAP[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            OPERATION_ERROR_MAP[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            OPERATION_ERROR_MAP[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        // Preparing maps to 1, Stopped to 2, Playing to 3 and Paused to 4.
        PLAY_STATUS_MAP = new int[PlaybackState.values().length];
        try {
            PLAY_STATUS_MAP[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            PLAY_STATUS_MAP[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            PLAY_STATUS_MAP[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            PLAY_STATUS_MAP[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        // OFF maps to 1, ONE_TRACK to 2 and ALL_TRACKS to 3.
        REPEAT_MODE_MAP = new int[RepeatMode.values().length];
        try {
            REPEAT_MODE_MAP[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            REPEAT_MODE_MAP[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            REPEAT_MODE_MAP[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
