/*
 * Downloads one HTTP resource per queued intent to a local file and reports each stage to the app
 * through broadcasts keyed by the source URI. onHandleIntent reads the request extras and calls
 * downloadFile. downloadFile resolves the target file, holds a Wi-Fi lock, opens the connection
 * through DownloadUtils and saves it with a DownloadTask; onHandleIntent then broadcasts either
 * cancellation or the downloaded file. Cancel requests are handled in onStartCommand on the main
 * thread. They reach the worker thread through the volatile cancelled flag and the current task's
 * own cancelled field.
 */
package com.mivorio.dev137436.app254372;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

/**
 * IntentService handles queued intents one at a time on a single worker thread, so fromUri and
 * downloadTask always describe the request being processed at that moment.
 */
public class FileDownloader extends IntentService {
    // The URI being fetched.
    private volatile String fromUri;
    // Cancel flag.
    private volatile boolean cancelled;
    // The DownloadTask used to conduct the download.
    DownloadTask downloadTask;

    /**
     * Called when downloadFile catches an IOException and when onHandleIntent lacks a URI or path;
     * the message extra is null if the exception carried none.
     */
    private void broadcastError(String sourceUri, String message) {
        Intent intent = new Intent();
        intent.setAction(FileDownloader.BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // from source URI...
        intent.putExtra(FileDownloader.EXTRA_FROM_URI, sourceUri);
        // ...with an error message.
        intent.putExtra(FileDownloader.EXTRA_ERROR_MESSAGE, message);

        sendBroadcast(intent);
    }

    /**
     * Sent both from onStartCommand when a cancel matches and from onHandleIntent once
     * downloadFile returns with cancelled set, so receivers can see it twice for one download.
     */
    private void broadcastCancelled(String sourceUri) {
        Intent intent = new Intent();
        intent.setAction(FileDownloader.BROADCAST_CANCELLED);
        intent.putExtra(FileDownloader.EXTRA_FROM_URI, sourceUri);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        sendBroadcast(intent);
    }

    /**
     * Unlike the other broadcast helpers this one is not private, so code outside this class can
     * report progress; both byte counts are forwarded unchanged.
     */
    final void broadcastProgress(String sourceUri, long progressBytes, long totalBytes) {
        Intent intent = new Intent();
        intent.setAction(FileDownloader.BROADCAST_PROGRESS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // from source URI...
        intent.putExtra(FileDownloader.EXTRA_FROM_URI, sourceUri);
        // ...progress and total bytes
        intent.putExtra(FileDownloader.EXTRA_PROGRESS_BYTES, progressBytes);
        intent.putExtra(FileDownloader.EXTRA_TOTAL_BYTES, totalBytes);

        sendBroadcast(intent);
    }

    public FileDownloader() {
        // IntentService uses this name for its worker thread.
        super("FileDownloader");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null) {
                if (action.equals(FileDownloader.ACTION_CANCEL)) {
                    // An intent with this action should provide a URI that we compare
                    // against to see if we're currently fetching it.
                    String uri = intent.getStringExtra(FileDownloader.EXTRA_FROM_URI);
                    
                    // A null URI extra cancels whatever is running; a non-empty one cancels only
                    // if it equals fromUri; an empty one cancels nothing. With fromUri "a", extras
                    // null or "a" cancel, while "b" does not.
                    if ((uri == null) || 
                        ((uri.length() > 0) && (uri.equals(fromUri)))) {
                        cancelled = true;
                        // downloadTask is assigned on the worker thread, so it is null until the
                        // first download reaches that point; only the service flag is then set.
                        if (downloadTask != null) {
                            downloadTask.cancelled = true;
                        }
                        // fromUri can still be null here if no download has started yet.
                        broadcastCancelled(fromUri);
                        // Stopping the service leads to onDestroy, which sets the same flags
                        // again.
                        stopSelf();
                    }
                }
            }
        }

        // Every intent, cancel ones included, is still passed on, and IntentService queues it for
        // onHandleIntent, which skips cancel ones.
        return super.onStartCommand(intent, flags, startId);
    }
    
    @Override
    public void onDestroy() {
        // Marks any running download as cancelled when the service is torn down, for example after
        // the stopSelf call in onStartCommand.
        cancelled = true;
        if (downloadTask != null) {
            downloadTask.cancelled = true;
        }
        super.onDestroy();
    }

    /**
     * Downloads the file from the given HTTP URI to the file at the given path.
     */
    private File downloadFile(String sourceUri, String toPath, String acceptHeader, Collection unacceptableMimeTypes, boolean overwrite) {
        // With a null URI or path nothing is broadcast and null is returned.
        if ((sourceUri != null) && (toPath != null)) {
            File targetFile = new File(toPath);
            // A directory target gets a file name guessed from the URL, e.g. toPath "/sdcard/dl"
            // with a URL ending in "song.mp3" gives "/sdcard/dl/song.mp3". This check runs before
            // the try, so the IllegalArgumentException below is not caught there.
            if (targetFile.isDirectory()) {
                String filename = URLUtil.guessFileName(sourceUri, null, null);
                if (filename != null) {
                    targetFile = new File(targetFile, filename);
                }
                else {
                    throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
                }
            }

            // An existing file is returned without fetching, and onHandleIntent then reports it as
            // downloaded; overwrite is true unless the request says otherwise.
            if (!overwrite && targetFile.exists()) {
                return targetFile;
            }

            // Hold a Wi-Fi lock to prevent the device from going into low-power mode while the download is in progress.
            final WifiManager wm = (WifiManager)getSystemService(Context.WIFI_SERVICE);
            WifiManager.WifiLock lock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");

            try {
                if (lock != null) {
                    // Without reference counting, the single release in the finally block undoes
                    // the acquire no matter how often it was called.
                    lock.setReferenceCounted(false);
                    
                    try {
                        // If acquiring is unsupported, the download still goes ahead without the
                        // lock.
                        lock.acquire();
                    }
                    catch (UnsupportedOperationException e) {
                        e.printStackTrace();
                    }
                }

                // Reports the resolved absolute path before any network work starts.
                broadcastFetching(sourceUri, targetFile.getAbsolutePath());

                // The field is set before the connection opens so a cancel arriving in
                // onStartCommand can reach this task while it saves.
                downloadTask = new DownloadTask(this, sourceUri);
                DownloadTask task = downloadTask;
                if (sourceUri == null) {
                    throw new IllegalArgumentException("spec cannot be null");
                }
                // The two timeouts are passed in milliseconds, 30 000 and 60 000.
                HttpURLConnection connection = DownloadUtils.openConnection(sourceUri, acceptHeader, null, 30 * 1000, 60 * 1000);
                if (connection != null) {
                    if ((unacceptableMimeTypes != null) && DownloadUtils.hasUnacceptableContentType(connection, unacceptableMimeTypes)) {
                        // FileNotFoundException is an IOException, so this ends up in the catch
                        // below and is broadcast as an error with this message.
                        throw new FileNotFoundException("Unacceptable content-type.");
                    }
                    DownloadUtils.saveToFile(connection, targetFile, task);
                }
                else {
                    throw new IOException("Unable to open connection.");
                }

                // The file is returned even if a cancel arrived during the save; onHandleIntent
                // checks the cancelled flag before treating it as a success.
                return targetFile;
            }
            catch (IOException e) {
                e.printStackTrace();
                // Only IOException is caught, so a null return after this point means a failed
                // fetch that has already been broadcast.
                broadcastError(sourceUri, e.getMessage());
            }
            finally {
                // Runs on success and on failure alike, so the lock never outlives this call.
                if ((lock != null) && lock.isHeld()) {
                    lock.release();
                }
            }
        }

        return null;
    }

    private void broadcastFetching(final String uri, final String toPath) {
        final Intent intent = new Intent();
        intent.setAction(FileDownloader.BROADCAST_FETCHING);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(FileDownloader.EXTRA_FROM_URI, uri);
        intent.putExtra(FileDownloader.EXTRA_TO_PATH, toPath);

        sendBroadcast(intent);
    }

    @Override
    protected void onHandleIntent(Intent fromIntent) {
        // Cancel intents are still queued by onStartCommand and land here; they were already acted
        // on there, so they are skipped.
        if (FileDownloader.ACTION_CANCEL.equals(fromIntent.getAction())) {
            return;
        }
        // Stored in a field, not a local, so onStartCommand can compare cancel requests against
        // the URI being fetched.
        this.fromUri = fromIntent.getStringExtra(FileDownloader.EXTRA_FROM_URI);
        final String toPath = fromIntent.getStringExtra(FileDownloader.EXTRA_TO_PATH);
        final String acceptHeader = fromIntent.getStringExtra(FileDownloader.EXTRA_ACCEPT_HEADER);
        final ArrayList<String> unacceptableMimeTypes = fromIntent.getStringArrayListExtra(FileDownloader.EXTRA_UNACCEPTABLE_MIME_TYPES);
        boolean overwrite = fromIntent.getBooleanExtra(FileDownloader.EXTRA_OVERWRITE, true);

        if ((this.fromUri != null) && (toPath != null)) {
            final File downloadedFile = downloadFile(this.fromUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite);
            
            // Cancellation is checked before the result, so a file saved after a cancel is never
            // announced as downloaded.
            if (cancelled) {
                broadcastCancelled(this.fromUri);
            }
            else if (downloadedFile != null) {
                // Autoplay is not used here; it is only copied into the downloaded broadcast for
                // receivers.
                final boolean autoplay = fromIntent.getBooleanExtra(FileDownloader.EXTRA_AUTOPLAY, false);
                final String uri = this.fromUri;
                final String absolutePath = downloadedFile.getAbsolutePath();
                final Intent intent = new Intent();
                intent.setAction(FileDownloader.BROADCAST_DOWNLOADED);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(FileDownloader.EXTRA_FROM_URI, uri);
                intent.putExtra(FileDownloader.EXTRA_TO_PATH, absolutePath);
                intent.putExtra(FileDownloader.EXTRA_AUTOPLAY, autoplay);

                sendBroadcast(intent);
            }
        }
        else {
            // The URI in this error may be null if the request carried none.
            broadcastError(this.fromUri, getString(R.string.error_invalid_parameters));
        }
    }

    // Intent actions...
    public static final String ACTION_CANCEL = "com.mivorio.dev137436.app254372.FileDownloader.action.CANCEL";

    // Broadcast actions...
    public static final String BROADCAST_FETCHING = "com.mivorio.dev137436.app254372.FileDownloader.broadcast.DOWNLOADING";
    public static final String BROADCAST_DOWNLOADED = "com.mivorio.dev137436.app254372.FileDownloader.broadcast.DOWNLOADED";
    public static final String BROADCAST_CANCELLED = "com.mivorio.dev137436.app254372.FileDownloader.broadcast.CANCELLED";
    public static final String BROADCAST_PROGRESS = "com.mivorio.dev137436.app254372.FileDownloader.broadcast.PROGRESS";
    public static final String BROADCAST_ERROR = "com.mivorio.dev137436.app254372.FileDownloader.broadcast.ERROR";

    // Extras...
    public static final String EXTRA_FROM_URI = "com.mivorio.dev137436.app254372.extra.FROM_URI";
    /**
     * Used both in requests, for the target path or directory, and in broadcasts, where it carries
     * the resolved absolute file path.
     */
    public static final String EXTRA_TO_PATH = "com.mivorio.dev137436.app254372.extra.TO_PATH";
    public static final String EXTRA_PROGRESS_BYTES = "com.mivorio.dev137436.app254372.extra.PROGRESS_BYTES";
    public static final String EXTRA_TOTAL_BYTES = "com.mivorio.dev137436.app254372.extra.TOTAL_BYTES";
    public static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev137436.app254372.extra.ERROR_MESSAGE";
    public static final String EXTRA_ACCEPT_HEADER = "com.mivorio.dev137436.app254372.extra.ACCEPT_HEADER";
    public static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.mivorio.dev137436.app254372.extra.UNACCEPTABLE_MIME_TYPES";
    public static final String EXTRA_OVERWRITE = "com.mivorio.dev137436.app254372.extra.OVERWRITE";
    public static final String EXTRA_AUTOPLAY = "com.mivorio.dev137436.app254372.extra.AUTOPLAY";
}
