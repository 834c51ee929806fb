/*
 * Receives tag metadata for one item and fills the track-info fields. Title and description always
 * come from the item, artist, album and year from info when present, and the stream status text is
 * always cleared. It then sets showingTrackInfo and opens dialog 2.
 */
package com.mivorio.dev137436.app254372;

final class TrackInfoResultHandler implements MetadataCallback {

    final Radio29087 radio;
    final AudioItem item;

    TrackInfoResultHandler(Radio29087 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadata(TrackInfo info) {
        radio.removeDialog(3);
        radio.hideRefreshProgress();
        radio.trackInfoTitle = item.getTitle();
        // A null result leaves artist, album and year empty, and the dialog is still shown.
        if (info != null) {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.prepareTrackInfo();
        radio.showingTrackInfo = true;
        // The views are updated only after every field is assigned.
        radio.updateTrackInfoViews();
        radio.showDialog(2);
    }
}
