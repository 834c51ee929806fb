/*
 * An AudioItem's identity is its uri, title, description and type, all final; its tag fields can
 * still be set after construction. The constructor turns null text into empty strings, so
 * comparisons and parcelling need no null checks. isSameAs compares only type, uri and title,
 * ignoring description and tags. Parcelling writes eight fields in a fixed order, and the Parcel
 * constructor reads them back in that same order.
 */
package com.mivorio.dev137436.app254372;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One playlist track. The uri is an asset name relative to the playlist folder or a URL, and is
 * also the track's key in the audio cache. Text fields are never null.
 */
public final class AudioItem implements Parcelable {

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel source) {
            return new AudioItem(source);
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };

    private static final AudioItem EMPTY = new AudioItem("", "", "", TrackType.ASSET);

    final String uri;
    final String title;
    final String description;
    final TrackType type;
    /**
     * The tag fields start empty and are assigned directly; for example, AsxPlaylist copies
     * <author> into artist.
     */
    String album = "";
    String artist = "";
    String year = "";
    String shoutcast = "";

    AudioItem(String uri, String title, String description, TrackType type) {
        this.uri = uri != null ? uri : "";
        this.title = title != null ? title : "";
        this.description = description != null ? description : "";
        this.type = type;
    }

    // Reads the fields in the order writeToParcel writes them.
    AudioItem(Parcel source) {
        this(source.readString(), source.readString(), source.readString(),
                TrackType.valueOf(source.readString()));
        album = source.readString();
        artist = source.readString();
        year = source.readString();
        shoutcast = source.readString();
    }

    /**
     * The "no item" value, compared against when no track is playing.
     */
    static AudioItem empty() {
        return EMPTY;
    }

    /**
     * Null-safe: two nulls are the same track, a null and an item are not.
     */
    static boolean isSameTrack(AudioItem a, AudioItem b) {
        return a == b || (a != null && a.isSameAs(b));
    }

    boolean isSameAs(AudioItem other) {
        // Two items with the same uri but different titles count as different tracks.
        return other != null && type == other.type && uri.equals(other.uri) && title.equals(other.title);
    }

    String getUri() {
        return uri;
    }

    String getTitle() {
        return title;
    }

    String getAlbum() {
        return album;
    }

    String getArtist() {
        return artist;
    }

    String getYear() {
        return year;
    }

    String getDescription() {
        return description;
    }

    String getShoutcast() {
        return shoutcast;
    }

    TrackType getStreamType() {
        return type;
    }

    /**
     * An asset is opened as folder + "/" + uri from the app's assets.
     */
    boolean isAsset() {
        return type == TrackType.ASSET;
    }

    /**
     * Only remote files can be downloaded to the audio cache; streams never end.
     */
    boolean isCacheable() {
        return type == TrackType.REMOTE;
    }

    /**
     * A URL means something outside the app, so it is added to now-playing and share texts.
     */
    boolean hasShareableUri() {
        return !type.isLocal();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uri);
        dest.writeString(title);
        dest.writeString(description);
        // The type is stored as its enum name and read back with TrackType.valueOf.
        dest.writeString(type.name());
        dest.writeString(album);
        dest.writeString(artist);
        dest.writeString(year);
        dest.writeString(shoutcast);
    }
}
