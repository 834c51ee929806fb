/*
 * Turns the text of an XSPF playlist into AudioItems: one item per track element that has a
 * location element, in document order.
 */
package com.mivorio.dev137436.app254372;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * XSPF playlist: <track> elements with <location>, <title>, <creator> and <album>.
 */
final class XspfPlaylist {

    /**
     * The XSPF MIME type, held as a fixed-size list.
     */
    static final List<String> mimeTypes = Arrays.asList("application/xspf+xml");

    /**
     * Each location is resolved through PlaylistBuilder.entry together with base and the
     * playlist's own source item. Tracks without a location are skipped, so text with no usable
     * tracks yields an empty list, never null.
     */
    static List<AudioItem> parse(String text, String base, AudioItem source) {
        List<AudioItem> items = new ArrayList<AudioItem>();
        for (String track : PlaylistBuilder.elements(text, "track")) {
            String location = PlaylistBuilder.element(track, "location");
            if (location != null) {
                AudioItem item = PlaylistBuilder.entry(source, location, base, PlaylistBuilder.element(track, "title"));
                String creator = PlaylistBuilder.element(track, "creator");
                String album = PlaylistBuilder.element(track, "album");
                // Creator and album replace what entry() set on the item only when the track
                // actually has them.
                if (creator != null) {
                    item.artist = creator;
                }
                if (album != null) {
                    item.album = album;
                }
                items.add(item);
            }
        }
        return items;
    }
}
