/*
 * Turns PLS text into AudioItems: a regex collects File and Title lines keyed by their number,
 * then each file, in ascending number order, becomes one entry through PlaylistBuilder.entry with
 * the title of the same number.
 */
package com.mivorio.dev137436.app254372;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * PLS playlist: "[playlist]" then FileN=location and TitleN=title lines, listed by N.
 */
final class PlsPlaylist {

    static final List<String> mimeTypes = Arrays.asList("audio/x-scpls");

    static List<AudioItem> parse(String text, String base, AudioItem source) {
        // Example: File2=b, File1=a, Title1=A give entry a with title A, then b with a null title;
        // a Title with no File adds nothing, and a repeated number keeps its last line.
        Map<Integer, String> files = new TreeMap<Integer, String>();
        Map<Integer, String> titles = new HashMap<Integer, String>();
        // The match is case-insensitive and per line, and the value is everything after '=' with
        // its leading spaces kept.
        Matcher m = Pattern.compile("^\\s*(file|title)(\\d+)\\s*=(.*)$",
                Pattern.CASE_INSENSITIVE | Pattern.MULTILINE).matcher(text);
        while (m.find()) {
            (m.group(1).equalsIgnoreCase("file") ? files : titles).put(Integer.valueOf(m.group(2)), m.group(3));
        }
        List<AudioItem> items = new ArrayList<AudioItem>();
        for (Map.Entry<Integer, String> file : files.entrySet()) {
            items.add(PlaylistBuilder.entry(source, file.getValue(), base, titles.get(file.getKey())));
        }
        return items;
    }
}
