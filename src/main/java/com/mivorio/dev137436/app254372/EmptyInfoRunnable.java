package com.mivorio.dev137436.app254372;

/**
 * Shows dialog 2 with only the item's title and description; all metadata fields are cleared.
 */
final class EmptyInfoRunnable implements Runnable {
    final Radio29087 radio;
    final AudioItem item;

    EmptyInfoRunnable(Radio29087 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio29087.hideRefreshProgress(radio);
        Radio29087.updateTrackInfoViews(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio29087.prepareTrackInfo(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
