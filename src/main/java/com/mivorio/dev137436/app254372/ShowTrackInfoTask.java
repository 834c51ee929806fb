/*
 * Opens dialog 2 with only the item's title and description, after removing dialog 3, clearing the
 * track-info task and resetting track info. The artist, album, year and shoutcast fields are
 * blanked so no earlier track's values remain.
 */
package com.mivorio.dev137436.app254372;

final class ShowTrackInfoTask implements Runnable {
    final Radio29097 radio;

    final AudioItem item;

    ShowTrackInfoTask(Radio29097 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    public final void run() {
        radio.removeDialog(3);
        radio.clearTrackInfoTask();
        radio.resetTrackInfo();
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.updateTrackInfoFields();
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
