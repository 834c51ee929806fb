/*
 * Loading, expanding and saving each have a running constant and an error constant; only loading
 * and expanding also have a cancelled one.
 */
package com.mivorio.dev137436.app254372;

/**
 * Step or outcome of a PlaylistManager job. Stored and broadcast by name(), so renaming a constant
 * breaks reading a status stored under the old name.
 */
enum PlaylistStatus {
    UNKNOWN,
    FRESH,
    STALE,
    NOT_FOUND,
    LOADING,
    EXPANDING,
    EXPANDED,
    SAVING,
    SAVED,
    ERROR_LOADING,
    ERROR_EXPANDING,
    ERROR_SAVING,
    CANCELLED_LOADING,
    CANCELLED_EXPANDING
}
