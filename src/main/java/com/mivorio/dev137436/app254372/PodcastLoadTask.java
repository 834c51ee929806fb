/*
 * doInBackground fetches and parses the page on a worker thread, onPostExecute delivers the result
 * on the main thread, and onCancelled drops the listener. The class implements TrackInfoTask, so a
 * screen can hold and cancel it the same way as its tag readers.
 */
package com.mivorio.dev137436.app254372;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream's station status off the main thread and passes it to the listener unless
 * the task was cancelled. The status is the station's one-line page "/7.html" (SHOUTcast),
 * "<html><body>current,status,peak,max,unique,bitrate,song title</body></html>".
 */
final class PodcastLoadTask extends AsyncTask<String, Void, StreamInfo2> implements TrackInfoTask {
    private MetadataListener2 listener;

    PodcastLoadTask(MetadataListener2 listener) {
        this.listener = listener;
    }

    /**
     * Only params[0], the stream uri, is read. Any failure yields StreamInfo2.empty().
     */
    @Override
    protected final StreamInfo2 doInBackground(String... params) {
        HttpURLConnection connection = null;
        try {
            connection = DownloadUtils.openConnection(new URL(new URL(params[0]), "/7.html").toString(), null, null, 30 * 1000, 30 * 1000);
            StringBuilder page = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            // readLine strips the line breaks, so the whole page becomes one string.
            for (String line; (line = reader.readLine()) != null; )
                page.append(line);
            reader.close();
            // Example: "<html><body>12,1,40,100,9,128,Song, Part 2</body></html>" becomes
            // "12,1,40,100,9,128,Song, Part 2", and f[6] is "Song, Part 2". Fewer than seven
            // fields, or a field that is not a number, ends in the catch.
            String body = page.toString().replaceAll("<[^>]*>", "");
            // The song title may itself hold commas, so it takes the rest of the line.
            String[] f = body.split(",", 7);
            // The fields are passed in the order status, current, unique, peak, max, bitrate, song
            // title.
            return new StreamInfo2(Integer.parseInt(f[1].trim()), Integer.parseInt(f[0].trim()), Integer.parseInt(f[4].trim()),
                    Integer.parseInt(f[2].trim()), Integer.parseInt(f[3].trim()), Integer.parseInt(f[5].trim()), f[6].trim());
        } catch (Exception e) {
            e.printStackTrace();
            return StreamInfo2.empty();
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    @Override
    protected final void onCancelled() {
        // With the listener cleared, onPostExecute has nothing to call even if it runs.
        listener = null;
    }

    @Override
    protected final void onPostExecute(StreamInfo2 result) {
        if (!isCancelled() && listener != null)
            listener.onStreamInfo(result);
    }
}
