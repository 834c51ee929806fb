/*
 * Immutable set of six tag strings copied from a MetadataBuilder in the constructor. Only artist,
 * album and year have getters; the other tags are read as package fields. A single EMPTY instance,
 * with every tag set to an empty string, is shared through empty().
 */
package com.mivorio.dev137436.app254372;

/**
 * A track's tags as read by the track-info tasks; null where a tag is missing. empty() stands for a
 * failed read and has every field empty.
 */
final class TrackInfo {
    /**
     * Built at class load with empty strings rather than nulls, so code reading the tags of EMPTY
     * never receives null.
     */
    private static final TrackInfo EMPTY = new MetadataBuilder().setTitle("").setArtist("").setAlbum("").setYear("").setDuration("").setGenre("").build();

    final String title;
    final String artist;
    final String album;
    final String year;
    final String duration;
    final String genre;

    TrackInfo(MetadataBuilder builder) {
        title = builder.title;
        artist = builder.artist;
        album = builder.album;
        year = builder.year;
        duration = builder.duration;
        genre = builder.genre;
    }

    static TrackInfo empty() {
        return EMPTY;
    }

    final String getArtist() {
        return artist;
    }

    final String getAlbum() {
        return album;
    }

    final String getYear() {
        return year;
    }
}
