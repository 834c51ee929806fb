/*
 * Receives fetched metadata for an item and opens dialog 2 with it, after removing dialog 3 and
 * clearing the task. The title and description come from the item, and artist, album and year from
 * the metadata. The shoutcast field is always blank, and showingTrackInfo is set before the dialog
 * opens.
 */
package com.mivorio.dev137436.app254372;

final class TrackInfoLoadedListener implements MetadataCallback {
    final Radio29097 radio;

    final AudioItem item;

    TrackInfoLoadedListener(Radio29097 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadata(TrackInfo trackInfo) {
        radio.removeDialog(3);
        radio.clearTrackInfoTask();
        radio.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and year blank.
        if (trackInfo != null) {
            radio.trackInfoArtist = trackInfo.getArtist();
            radio.trackInfoAlbum = trackInfo.getAlbum();
            radio.trackInfoYear = trackInfo.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.updateTrackInfoFields();
        radio.showingTrackInfo = true;
        radio.resetTrackInfo();
        radio.showDialog(2);
    }
}
