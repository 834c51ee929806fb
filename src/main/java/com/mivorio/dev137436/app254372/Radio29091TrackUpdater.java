/*
 * Runnable that opens the track info dialog with only the item's title and description, blanking
 * artist, album, year and stream text. It resets the track info state before filling the fields,
 * where the metadata callback does so afterwards.
 */
package com.mivorio.dev137436.app254372;

final class Radio29091TrackUpdater
    implements Runnable
{

    final Radio29091 radio;
    final AudioItem item;

    Radio29091TrackUpdater(Radio29091 radio1, AudioItem audioitem)
    {
        radio = radio1;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Radio29091.clearTrackInfoTask(radio);
        Radio29091.resetTrackInfoState(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio29091.prepareTrackInfoDisplay(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
