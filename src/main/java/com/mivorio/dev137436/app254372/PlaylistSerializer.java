/*
 * Writes one Playlist to an app-private file as a JSON object holding its id, a timestamp and a
 * nested playlist object, and reads such a file back. Each load or save goes through start() and
 * finish(), which move state from PENDING to RUNNING and then to FINISHED or FAILED unless a
 * cancel has set CANCELLED; the query methods report that state. toJson and fromJson must agree on
 * every key name, since each track field written is required when read.
 */
package com.mivorio.dev137436.app254372;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves a Playlist as JSON in the app's files (e.g. "Radio29083_playlist.json") with its id and
 * the save time, and loads it back. A missing file throws FileNotFoundException; the caller
 * judges the age from timestamp. Setting state to CANCELLED from another thread makes a load or
 * save that has not started do nothing.
 */
final class PlaylistSerializer {

    /**
     * Volatile so another thread may set CANCELLED directly and the worker sees it; start and
     * finish change it under the lock.
     */
    volatile SerializerState state = SerializerState.PENDING;
    // Playlist id and save time (ms since the epoch) of the saved copy.
    String id;
    long timestamp;
    /**
     * Given for save or filled by load; null before either.
     */
    private Playlist playlist;

    /**
     * For load().
     */
    PlaylistSerializer() {
    }

    /**
     * For save().
     */
    PlaylistSerializer(Playlist playlist) {
        this.playlist = playlist;
        id = playlist.getId();
    }

    void load(Context context, String filename) throws IOException {
        // A cancelled job returns without touching the file or the fields and without throwing.
        if (!start()) {
            return;
        }
        try {
            // The name must be a plain file name, as openFileInput rejects path separators.
            InputStream in = context.openFileInput(filename);
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    text.write(buffer, 0, n);
                }
            } finally {
                // Closed even when a read fails.
                in.close();
            }
            JSONObject json = new JSONObject(text.toString("UTF-8"));
            // A file without an id gives null instead of failing.
            id = json.optString("id", null);
            // The timestamp is required; without it the load fails with an IOException.
            timestamp = json.getLong("timestamp");
            playlist = fromJson(json.getJSONObject("playlist"));
        } catch (IOException e) {
            // FileNotFoundException included: the caller tells it apart.
            finish(SerializerState.FAILED);
            // State becomes FAILED, unless cancelled, before the exception goes on to the caller.
            throw e;
        } catch (JSONException e) {
            finish(SerializerState.FAILED);
            // JSON errors are rethrown as IOException carrying the message, so callers handle one
            // exception type.
            throw new IOException(e.getMessage());
        }
        // Reached only when the whole object parsed; a cancel during the read leaves CANCELLED,
        // yet the fields are still filled.
        finish(SerializerState.FINISHED);
    }

    /**
     * The playlist read by load().
     */
    Playlist readPlaylist(Context context) {
        return playlist;
    }

    void save(Context context, String filename) throws IOException {
        if (!start()) {
            return;
        }
        try {
            // Stamped when the save starts, so it is the time this copy was written.
            timestamp = System.currentTimeMillis();
            JSONObject json = new JSONObject().put("id", id).put("timestamp", timestamp).put("playlist", toJson(playlist));
            // MODE_PRIVATE replaces any earlier file of this name rather than appending to it.
            OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
            try {
                // Encoded as UTF-8, the charset load decodes with.
                out.write(json.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            finish(SerializerState.FAILED);
            throw e;
        } catch (JSONException e) {
            finish(SerializerState.FAILED);
            throw new IOException(e.getMessage());
        }
        finish(SerializerState.FINISHED);
    }

    private static JSONObject toJson(Playlist playlist) throws JSONException {
        JSONArray items = new JSONArray();
        for (AudioItem item : playlist.items) {
            // Each track keeps its album, artist, year and shoutcast fields next to the four given
            // by the resource arrays; the type goes by name().
            items.put(new JSONObject().put("uri", item.uri).put("title", item.title)
                    .put("description", item.description).put("type", item.type.name())
                    .put("album", item.album).put("artist", item.artist).put("year", item.year)
                    .put("shoutcast", item.shoutcast));
        }
        // Key names here must match those read in fromJson.
        return new JSONObject().put("id", playlist.id).put("activityClassName", playlist.activityClassName)
                .put("items", items).put("currentIndex", playlist.currentIndex)
                .put("playbackOrder", playlist.playbackOrder.name()).put("repeatMode", playlist.repeatMode.name())
                .put("playerState", playlist.playerState.name());
    }

    private static Playlist fromJson(JSONObject json) throws JSONException {
        JSONArray array = json.getJSONArray("items");
        List<AudioItem> items = new ArrayList<AudioItem>(array.length());
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            // getString throws JSONException for any absent key, so every track field must be in
            // the file.
            AudioItem item = new AudioItem(o.getString("uri"), o.getString("title"), o.getString("description"),
                    TrackType.valueOf(o.getString("type")));
            item.album = o.getString("album");
            item.artist = o.getString("artist");
            item.year = o.getString("year");
            item.shoutcast = o.getString("shoutcast");
            items.add(item);
        }
        // A missing id or owner becomes null rather than failing.
        Playlist playlist = new Playlist(json.optString("id", null), json.optString("activityClassName", null), items);
        // Fields are set directly, so no shuffle order comes back; a SHUFFLE playlist makes a new
        // one when first needed.
        playlist.currentIndex = json.getInt("currentIndex");
        // valueOf needs the exact constant names that toJson wrote.
        playlist.playbackOrder = PlaybackOrder.valueOf(json.getString("playbackOrder"));
        playlist.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
        playlist.playerState = PlaybackState.valueOf(json.getString("playerState"));
        return playlist;
    }

    // A cancel before the start stays a cancel and skips the job.
    private synchronized boolean start() {
        if (state == SerializerState.CANCELLED) {
            return false;
        }
        // Any state other than CANCELLED, FINISHED or FAILED from an earlier job included,
        // restarts as RUNNING, so one serializer can run again.
        state = SerializerState.RUNNING;
        return true;
    }

    private synchronized void finish(SerializerState end) {
        // A cancel that came during the job wins over its result.
        if (state != SerializerState.CANCELLED) {
            state = end;
        }
    }

    boolean isCancelled() {
        return state == SerializerState.CANCELLED;
    }

    boolean hasFailed() {
        return state == SerializerState.FAILED;
    }

    boolean isPending() {
        return state == SerializerState.PENDING;
    }

    boolean isRunning() {
        return state == SerializerState.RUNNING;
    }
}
