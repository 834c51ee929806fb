/*
 * Shows a fallback on Radio29088 when track info can't be fetched. It closes dialog 3 and the
 * refresh progress, fills the trackInfo fields from the item alone, then opens dialog 2.
 */
package com.mivorio.dev137436.app254372;

/**
 * Shows dialog 2 with only the item's title and description; all metadata fields are cleared.
 */
final class ReportErrorRunnable implements Runnable {
    final Radio29088 radio;
    final AudioItem item;

    ReportErrorRunnable(Radio29088 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.hideRefreshProgress();
        // updateTrackInfoViews runs before the fields are assigned, and prepareTrackInfo runs
        // after them.
        radio.updateTrackInfoViews();
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.prepareTrackInfo();
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
