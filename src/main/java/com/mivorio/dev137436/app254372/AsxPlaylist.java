/*
 * Turns ASX text into AudioItems. Each <entry> block from PlaylistBuilder.elements gives one item
 * if it holds a <ref href>, resolved against base by PlaylistBuilder.entry with the entry's
 * <title>. The entry's <author>, when present, becomes the artist. Entries with no href are
 * skipped, so the result can be empty.
 */
package com.mivorio.dev137436.app254372;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ASX playlist: <entry> elements, each with <ref href="location"/>, <title> and <author>. Tag
 * case varies and the XML is often loose, so it is matched, not parsed.
 */
final class AsxPlaylist {

    /**
     * Both ASF and ASX video types and the WAX audio type count as this format.
     */
    static final List<String> mimeTypes = Arrays.asList("video/x-ms-asf", "video/x-ms-asx", "audio/x-ms-wax");

    static List<AudioItem> parse(String text, String base, AudioItem source) {
        List<AudioItem> items = new ArrayList<AudioItem>();
        // The href value may be double-quoted, single-quoted or bare, and the capture stops at a
        // quote, whitespace or '>'; for example <REF HREF='a.mp3'/> gives a.mp3.
        Pattern href = Pattern.compile("<ref\\s[^>]*href\\s*=\\s*[\"']?([^\"'\\s>]+)", Pattern.CASE_INSENSITIVE);
        for (String entry : PlaylistBuilder.elements(text, "entry")) {
            Matcher m = href.matcher(entry);
            if (m.find()) {
                AudioItem item = PlaylistBuilder.entry(source, PlaylistBuilder.unescape(m.group(1)), base,
                        PlaylistBuilder.element(entry, "title"));
                String author = PlaylistBuilder.element(entry, "author");
                if (author != null) {
                    item.artist = author;
                }
                items.add(item);
            }
        }
        return items;
    }
}
