/*
 * Turns M3U text into stream items: each location line becomes one entry made by
 * PlaylistBuilder.entry, taking the title from the #EXTINF line just before it, if there is one.
 */
package com.mivorio.dev137436.app254372;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * M3U playlist: one location a line, "#EXTINF:length,title" before it gives its title, other "#"
 * lines are comments.
 */
final class M3uPlaylist {

    static final List<String> mimeTypes = Arrays.asList("audio/x-mpegurl", "audio/mpegurl", "application/x-mpegurl");

    static List<AudioItem> parse(String text, String base, AudioItem source) {
        List<AudioItem> items = new ArrayList<AudioItem>();
        String title = null;
        // Splits on CRLF, LF or a lone CR, so files from any platform read the same.
        for (String line : text.split("\r?\n|\r")) {
            line = line.trim();
            // The tag is matched in any letter case, "#extinf:" included.
            if (line.toUpperCase(Locale.US).startsWith("#EXTINF:")) {
                // Takes everything after the first comma, so "#EXTINF:-1,Jazz FM" gives "Jazz FM";
                // with no comma the line gives no title.
                title = line.indexOf(',') >= 0 ? line.substring(line.indexOf(',') + 1) : null;
            } else if (line.length() > 0 && !line.startsWith("#")) {
                items.add(PlaylistBuilder.entry(source, line, base, title));
                // A title applies only to the location right after it.
                title = null;
            }
        }
        return items;
    }
}
