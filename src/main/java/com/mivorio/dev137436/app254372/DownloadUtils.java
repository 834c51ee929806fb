/*
 * Opens an HTTP connection, checks its media type against a set of unwanted types, and streams the
 * body into a file. Progress and cancellation during the copy go through a DownloadTask.
 */
package com.mivorio.dev137436.app254372;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

/**
 * HTTP helpers of FileDownloader.
 */
final class DownloadUtils {
    private DownloadUtils() {
    }

    /**
     * Timeouts are in milliseconds; a null accept header or user agent is not sent.
     */
    static HttpURLConnection openConnection(String url, String accept, String userAgent, int connectMs, int readMs) throws IOException {
        // openConnection does not connect yet, so the timeouts and headers set below still apply
        // to the request.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(connectMs);
        connection.setReadTimeout(readMs);
        if (accept != null)
            connection.setRequestProperty("Accept", accept);
        if (userAgent != null)
            connection.setRequestProperty("User-Agent", userAgent);
        return connection;
    }

    /**
     * Compares the media type without parameters, so "text/html; charset=utf-8" is "text/html".
     */
    static boolean hasUnacceptableContentType(HttpURLConnection connection, Collection<String> types) {
        String type = connection.getContentType();
        // A missing Content-Type never counts as unacceptable. The type is lowercased, so the
        // collection needs lowercase entries; for example, "Text/HTML" matches "text/html".
        return type != null && types.contains(type.split(";")[0].trim().toLowerCase());
    }

    /**
     * An HTTP error status throws from getInputStream before the file is created. A cancelled or
     * failed copy deletes the part written, so it never counts as downloaded.
     */
    static void saveToFile(HttpURLConnection connection, File file, DownloadTask task) throws IOException {
        boolean complete = false;
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            // total is -1 when the server sends no length, and progress reports pass that -1
            // through unchanged.
            long total = connection.getContentLength();
            long bytes = 0;
            byte[] buffer = new byte[8192];
            // The flag is checked before each read, so a cancel takes effect within one 8192-byte
            // buffer.
            for (int n; !task.cancelled && (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                bytes += n;
                task.onProgress(bytes, total);
            }
            // A cancel that arrives after the last read still leaves complete false, so the file
            // is deleted.
            complete = !task.cancelled;
        } finally {
            connection.disconnect();
            if (!complete)
                file.delete();
        }
    }
}
