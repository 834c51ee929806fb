/*
 * Opens dialog 2 with only the item's title and description, after removing dialog 3, calling
 * hideProgress and resetting track info. The artist, album, year and shoutcast fields are blanked
 * so no earlier track's values remain in the dialog.
 */
package com.mivorio.dev137436.app254372;

final class ShowTrackInfoTaskAlt implements Runnable {
    final Radio29098 radio;

    final AudioItem item;

    ShowTrackInfoTaskAlt(Radio29098 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    public final void run() {
        this.radio.removeDialog(3);
        this.radio.hideProgress();
        this.radio.resetTrackInfo();
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.updateTrackInfoFields();
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
