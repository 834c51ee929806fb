/*
 * A DeleteListener bound to one uri and path in AudioCacheService. On success it updates the item
 * and broadcasts the deletion; on failure it only broadcasts an error and leaves the item's state
 * as it was.
 */
package com.mivorio.dev137436.app254372;

/**
 * Finishes deleteItem once FileDeleteTask has removed the cached file: the item is reset to READY
 * and not downloaded, as when the file was already gone.
 */
final class ExistsCallback implements DeleteListener {
    private final AudioCacheService service;
    private final String uri;
    private final String path;

    ExistsCallback(AudioCacheService service, String uri, String path) {
        this.service = service;
        this.uri = uri;
        this.path = path;
    }

    @Override
    public final void onDeleteResult(boolean isOk) {
        if (isOk) {
            // Clearing downloaded before setting READY means the item is never READY while still
            // marked as downloaded.
            service.setItemDownloaded(uri, false);
            service.setItemStatus(uri, CacheState.READY);
            service.broadcastDeleted(uri, path);
        } else
            service.broadcastErrorMessage(uri, service.getString(R.string.error_could_not_delete_file));
    }
}
