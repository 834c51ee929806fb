/*
 * Metadata callback that removes dialog 3 and the refresh progress. It then fills the track info
 * fields from the item and the returned TrackInfo and prepares them, sets showingTrackInfo, resets
 * track info and opens dialog 2.
 */
package com.mivorio.dev137436.app254372;

final class Radio29092TrackInfoCallback
    implements MetadataCallback
{

    final Radio29092 radio;
    final AudioItem item;

    Radio29092TrackInfoCallback(Radio29092 radio1, AudioItem audioitem)
    {
        radio = radio1;
        item = audioitem;
    }

    @Override
    public final void onMetadata(TrackInfo trackinfo)
    {
        radio.removeDialog(3);
        radio.hideRefreshProgress();
        radio.trackInfoTitle = item.getTitle();
        // A null TrackInfo blanks artist, album and year, leaving only the item's title and
        // description to show.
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
        radio.prepareTrackInfo();
        radio.showingTrackInfo = true;
        radio.resetTrackInfo();
        radio.showDialog(2);
    }
}
