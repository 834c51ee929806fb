/*
 * Receives fetched metadata for an item and opens dialog 2 with it, after removing dialog 3 and
 * calling hideProgress. The title and description come from the item, and artist, album and year
 * from the metadata. The shoutcast field is always blank, and showingTrackInfo is set before the
 * dialog opens.
 */
package com.mivorio.dev137436.app254372;

final class TrackInfoLoadedListenerAlt implements MetadataCallback {
    final Radio29098 radio;

    final AudioItem item;

    TrackInfoLoadedListenerAlt(Radio29098 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadata(TrackInfo trackInfo) {
        this.radio.removeDialog(3);
        this.radio.hideProgress();
        this.radio.trackInfoTitle = this.item.getTitle();
        // A null result still opens the dialog, with artist, album and year blank.
        if (trackInfo != null) {
            this.radio.trackInfoArtist = trackInfo.getArtist();
            this.radio.trackInfoAlbum = trackInfo.getAlbum();
            this.radio.trackInfoYear = trackInfo.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.updateTrackInfoFields();
        this.radio.showingTrackInfo = true;
        // resetTrackInfo runs only after updateTrackInfoFields has used the values, just before
        // showDialog.
        this.radio.resetTrackInfo();
        this.radio.showDialog(2);
    }
}
