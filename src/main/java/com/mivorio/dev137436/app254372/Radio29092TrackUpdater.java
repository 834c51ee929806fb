/*
 * Runnable that shows the track info dialog using only the item's title and description. It calls
 * resetTrackInfo before the fields are filled, not after as the metadata callbacks do.
 */
package com.mivorio.dev137436.app254372;

final class Radio29092TrackUpdater
    implements Runnable
{

    final Radio29092 radio;
    final AudioItem item;

    Radio29092TrackUpdater(Radio29092 radio1, AudioItem audioitem)
    {
        radio = radio1;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        radio.hideRefreshProgress();
        radio.resetTrackInfo();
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
