/*
 * Set as a WebView's DownloadListener. It ignores the user agent, content disposition, MIME type
 * and length, and opens the URL with an ACTION_VIEW intent started from the owner activity.
 */
package com.mivorio.dev137436.app254372;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * Hands a file the WebView cannot show to the system's viewer for its URL.
 */
final class WebDownloadListener implements DownloadListener {
    private final Activity owner;

    WebDownloadListener(Activity owner) {
        this.owner = owner;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        try {
            // The catch keeps a URL that no app handles from crashing the activity; the download
            // is then dropped without any message to the user.
            owner.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // Nothing on the device can open it.
        }
    }
}
