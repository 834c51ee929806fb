/*
 * Metadata callback that removes dialog 3 and clears the pending task. It then fills the track
 * info fields from the item and the returned TrackInfo, prepares the display, marks the dialog as
 * showing, resets the track info state and opens dialog 2.
 */
package com.mivorio.dev137436.app254372;

final class Radio29091TrackInfoCallback
    implements MetadataCallback
{

    final Radio29091 radio;
    final AudioItem item;

    Radio29091TrackInfoCallback(Radio29091 radio1, AudioItem audioitem)
    {
        radio = radio1;
        item = audioitem;
    }

    @Override
    public final void onMetadata(TrackInfo trackinfo)
    {
        radio.removeDialog(3);
        Radio29091.clearTrackInfoTask(radio);
        radio.trackInfoTitle = item.getTitle();
        // A null TrackInfo leaves artist, album and year as empty strings, so the dialog shows
        // only the item's title and description.
        if (trackinfo != null)
        {
            radio.trackInfoArtist = trackinfo.getArtist();
            radio.trackInfoAlbum = trackinfo.getAlbum();
            radio.trackInfoYear = trackinfo.getYear();
        } else
        {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio29091.prepareTrackInfoDisplay(radio);
        radio.showingTrackInfo = true;
        Radio29091.resetTrackInfoState(radio);
        radio.showDialog(2);
    }
}
