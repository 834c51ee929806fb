/*
 * Fills Radio29083's track-info fields from loaded metadata for one item and opens dialog 2 after
 * removing dialog 3 and the refresh progress. The title and description come from the item, and
 * artist, album and year come from the metadata.
 */
package com.mivorio.dev137436.app254372;

final class MetadataLoadedCallback
  implements MetadataCallback
{
  final Radio29083 radio;
  final AudioItem item;

  MetadataLoadedCallback(Radio29083 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void onMetadata(TrackInfo trackinfo)
  {
    radio.removeDialog(3);
    radio.hideRefreshProgress();
    radio.trackTitle = item.getTitle();
    // A null result blanks artist, album and year instead of failing.
    if(trackinfo != null)
    {
      radio.trackArtist = trackinfo.getArtist();
      radio.trackAlbum = trackinfo.getAlbum();
      radio.trackYear = trackinfo.getYear();
    } else
    {
      radio.trackArtist = "";
      radio.trackAlbum = "";
      radio.trackYear = "";
    }
    radio.trackShoutcast = "";
    radio.trackDescription = item.getDescription();
    radio.prepareTrackInfo();
    radio.showingTrackInfo = true;
    radio.updateTrackInfoViews();
    radio.showDialog(2);
  }
}
