/*
 * Fluent holder of six tag strings, each null until its setter runs; every setter returns the same
 * builder so calls chain, and build() hands the whole builder to the TrackInfo constructor.
 */
package com.mivorio.dev137436.app254372;

/**
 * Builds a TrackInfo from the tag strings of a MediaMetadataRetriever.
 */
final class MetadataBuilder {
    String title;
    String artist;
    String album;
    String year;
    String duration;
    String genre;

    final MetadataBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    final MetadataBuilder setArtist(String artist) {
        this.artist = artist;
        return this;
    }

    final MetadataBuilder setAlbum(String album) {
        this.album = album;
        return this;
    }

    final MetadataBuilder setYear(String year) {
        this.year = year;
        return this;
    }

    final MetadataBuilder setDuration(String duration) {
        this.duration = duration;
        return this;
    }

    final MetadataBuilder setGenre(String genre) {
        this.genre = genre;
        return this;
    }

    /**
     * Each call makes a new TrackInfo from the current field values, so the builder can be changed
     * and built again.
     */
    final TrackInfo build() {
        return new TrackInfo(this);
    }
}
