/*
 * Ties one uri's download to its FileDownloader, forwarding each progress call as
 * broadcastProgress tagged with that uri.
 */
package com.mivorio.dev137436.app254372;

/**
 * One running download of FileDownloader: DownloadUtils.saveToFile stops once cancelled is set and
 * reports its progress here.
 */
final class DownloadTask {
    private final FileDownloader downloader;
    private final String uri;
    /**
     * volatile, so a cancel set on another thread is seen by the copy loop.
     */
    volatile boolean cancelled;

    DownloadTask(FileDownloader downloader, String uri) {
        this.downloader = downloader;
        this.uri = uri;
    }

    final void onProgress(long bytes, long totalBytes) {
        downloader.broadcastProgress(uri, bytes, totalBytes);
    }
}
