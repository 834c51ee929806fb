/*
 * Collects tracks from string-array resources or from arrays given directly, then build() turns
 * them into a Playlist, replacing each remote playlist track with the streams it lists when
 * expansion is on. Expansion downloads the file, picks a parser from the content type or from the
 * start of the text, and hands the text to PlsPlaylist, AsxPlaylist, XspfPlaylist or M3uPlaylist,
 * which build items through entry, elements and element. The state and connection fields are what
 * cancel() on another thread shares with a running build().
 */
package com.mivorio.dev137436.app254372;

import android.content.Context;
import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds a Playlist from a screen's four parallel arrays (files, titles, descriptions, track
 * types). Under ExpandMode.AUTOMATIC, build() downloads each PLAYLIST track (M3U, PLS, ASX or XSPF)
 * and puts the streams it lists in its place, so it must run off the main thread; cancel() from
 * another thread stops it.
 */
final class PlaylistBuilder {

    /**
     * Set as both the connect and the read timeout, so each wait, not the whole download, is
     * limited to 15 seconds.
     */
    private static final int TIMEOUT_MILLISECS = 15000;

    private String id;
    private String activityClassName;
    private ExpandMode expandMode = ExpandMode.NONE;
    private PlaybackOrder playbackOrder = PlaybackOrder.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private final List<AudioItem> tracks = new ArrayList<AudioItem>();
    /**
     * Volatile so the build thread sees a cancel made on another thread; changes also go through
     * the builder's lock.
     */
    private volatile SerializerState state = SerializerState.PENDING;
    /**
     * The connection expand is using, or null; cancel reads it from another thread to disconnect
     * it.
     */
    private volatile HttpURLConnection connection;

    /**
     * A screen's builder; the owner defaults to the screen's class.
     */
    PlaylistBuilder(Context context) {
        // The owner is the Context's runtime class name; the id stays null until setPath is
        // called.
        activityClassName = context.getClass().getName();
    }

    /**
     * A PlaylistManager's builder, which expands remote playlists.
     */
    PlaylistBuilder(String id, String activityClassName) {
        this.id = id;
        this.activityClassName = activityClassName;
        // Only this constructor turns expansion on; the other leaves NONE unless setExpandMode
        // changes it.
        expandMode = ExpandMode.AUTOMATIC;
    }

    /**
     * The playlist id, which is also the asset folder of its ASSET tracks.
     */
    PlaylistBuilder setPath(String path) {
        id = path;
        return this;
    }

    PlaylistBuilder setOwnerClassName(String className) {
        activityClassName = className;
        return this;
    }

    PlaylistBuilder setExpandMode(ExpandMode mode) {
        expandMode = mode;
        return this;
    }

    PlaylistBuilder setPlaybackOrder(PlaybackOrder order) {
        playbackOrder = order;
        return this;
    }

    PlaylistBuilder setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
        return this;
    }

    PlaylistBuilder setTrackResources(Context context, int filesRes, int titlesRes, int descriptionsRes, int typesRes) {
        Resources resources = context.getResources();
        return addTracks(resources.getStringArray(filesRes), resources.getStringArray(titlesRes),
                resources.getStringArray(descriptionsRes), resources.getStringArray(typesRes));
    }

    /**
     * One track per file; the other arrays are read at the same index.
     */
    PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        // The other arrays must be at least as long as files, or indexing them throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < files.length; i++) {
            tracks.add(new AudioItem(files[i], titles[i], descriptions[i], TrackType.parse(types[i])));
        }
        return this;
    }

    /**
     * Always gives a playlist. A remote playlist that could not be read (the state is then FAILED),
     * and every one left once cancelled, stays in it as its own unexpanded track.
     */
    Playlist build() {
        boolean failed = false;
        synchronized (this) {
            // Moves to RUNNING only from PENDING, so a cancel made before build starts is not
            // overwritten.
            if (state == SerializerState.PENDING) {
                state = SerializerState.RUNNING;
            }
        }
        List<AudioItem> items = new ArrayList<AudioItem>();
        for (AudioItem track : tracks) {
            // Once cancelled, no further download starts; the remaining tracks are copied as they
            // are.
            if (expandMode == ExpandMode.AUTOMATIC && track.type == TrackType.PLAYLIST && !isCancelled()) {
                try {
                    // Success replaces the one playlist track with every item it lists, which may
                    // be none.
                    items.addAll(expand(track));
                    continue;
                } catch (IOException e) {
                    // A cancel disconnects the download, which also ends here.
                    e.printStackTrace();
                    failed = true;
                }
            }
            // Reached by every track not expanded, including one whose download failed.
            items.add(track);
        }
        synchronized (this) {
            // A cancel during the run stays the final state, even if every download succeeded.
            if (state != SerializerState.CANCELLED) {
                state = failed ? SerializerState.FAILED : SerializerState.FINISHED;
            }
        }
        Playlist playlist = new Playlist(id, activityClassName, items);
        playlist.setPlaybackOrder(playbackOrder);
        playlist.setRepeatMode(repeatMode);
        return playlist;
    }

    private List<AudioItem> expand(AudioItem track) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(track.uri).openConnection();
        c.setConnectTimeout(TIMEOUT_MILLISECS);
        c.setReadTimeout(TIMEOUT_MILLISECS);
        // Published before the cancel check below, so a cancel either finds this connection and
        // disconnects it or is seen by that check.
        connection = c;
        try {
            // A cancel that came before the connection was kept.
            if (isCancelled()) {
                throw new IOException("cancelled");
            }
            InputStream in = c.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads the whole body into memory before any parsing.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // Decoded as UTF-8 whatever charset the server names, and a byte order mark (U+FEFF)
            // is removed wherever it appears.
            String text = out.toString("UTF-8").replace("\uFEFF", "");
            // Lower-cased media type without parameters, or empty when the server sends none, so
            // that only the text decides.
            String type = c.getContentType() != null ? c.getContentType().split(";")[0].trim().toLowerCase(Locale.US) : "";
            // Leading whitespace is trimmed so a marker after blank lines still counts.
            String start = text.trim().toLowerCase(Locale.US);
            // The base is the URL read, after redirects.
            String base = c.getURL().toString();
            // Checks run PLS, ASX, XSPF in that order; XSPF is chosen when "<playlist" appears
            // anywhere in the text, not only at its start.
            if (PlsPlaylist.mimeTypes.contains(type) || start.startsWith("[playlist]")) {
                return PlsPlaylist.parse(text, base, track);
            } else if (AsxPlaylist.mimeTypes.contains(type) || start.startsWith("<asx")) {
                return AsxPlaylist.parse(text, base, track);
            } else if (XspfPlaylist.mimeTypes.contains(type) || start.contains("<playlist")) {
                return XspfPlaylist.parse(text, base, track);
            }
            // Anything not recognised, an empty body included, is read as M3U.
            return M3uPlaylist.parse(text, base, track);
        } finally {
            // Cleared before disconnecting, so a later cancel does not reach this finished
            // connection.
            connection = null;
            c.disconnect();
        }
    }

    /**
     * A stream listed by a remote playlist; a relative location is resolved against the playlist's
     * URL. The description, and the title when the entry has none, are the playlist track's own.
     */
    static AudioItem entry(AudioItem source, String location, String base, String title) {
        // Every entry becomes a STREAM track, whatever the type of the playlist track it came
        // from.
        return new AudioItem(NetworkUtils.resolveUrl(location.trim(), base),
                title != null && title.trim().length() > 0 ? title.trim() : source.title,
                source.description, TrackType.STREAM);
    }

    /**
     * Texts of the elements named tag in xml (any letter case), in order, not decoded.
     */
    static List<String> elements(String xml, String tag) {
        List<String> texts = new ArrayList<String>();
        // The name must be followed by whitespace or '>', so "title" does not match "<titles>";
        // the lazy .*? with DOTALL crosses line breaks and stops at the first closing tag.
        Matcher m = Pattern.compile("<" + tag + "(\\s[^>]*)?>(.*?)</" + tag + "\\s*>",
                Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(xml);
        while (m.find()) {
            texts.add(m.group(2));
        }
        return texts;
    }

    /**
     * Decoded text of the first element named tag, or null.
     */
    static String element(String xml, String tag) {
        List<String> texts = elements(xml, tag);
        // Only the first match counts, and its text is trimmed before decoding.
        return texts.isEmpty() ? null : unescape(texts.get(0).trim());
    }

    static String unescape(String text) {
        // &amp; is decoded last, so "&amp;lt;" becomes "&lt;" rather than "<".
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }

    String getId() {
        return id;
    }

    /**
     * Also breaks off a download in progress.
     */
    void cancel() {
        synchronized (this) {
            // The state is set before disconnecting, so when the download ends with an exception
            // the build loop already sees the cancel and starts no more downloads.
            state = SerializerState.CANCELLED;
        }
        // Copied to a local because expand may set the field to null at any moment.
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    boolean isCancelled() {
        return state == SerializerState.CANCELLED;
    }

    boolean isPending() {
        return state == SerializerState.PENDING;
    }

    boolean isRunning() {
        return state == SerializerState.RUNNING;
    }
}
