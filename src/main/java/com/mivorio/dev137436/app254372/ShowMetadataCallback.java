/*
 * Fills Radio29083's track-info fields from a stream-info reply and opens dialog 2. Any null or
 * identical-to-empty reply leaves only the item title and no status text. Otherwise the song title
 * and a multi-line status and listener summary are added. Artist, album and year are always
 * cleared.
 */
package com.mivorio.dev137436.app254372;

final class ShowMetadataCallback
  implements MetadataListener2
{
  final Radio29083 radio;
  final AudioItem item;

  ShowMetadataCallback(Radio29083 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void onStreamInfo(StreamInfo2 streamInfo)
  {
    radio.removeDialog(3);
    radio.hideRefreshProgress();
    if((streamInfo == null) || (streamInfo == StreamInfo2.empty()))
    {
      radio.trackTitle = item.getTitle();
      radio.trackShoutcast = "";
    } 
    else
    {
      String lineSeparator = System.getProperty("line.separator");
      // Example: item "Station" with song "Song" gives "Station", two line separators, then
      // "Song"; an empty song title leaves just "Station".
      if(streamInfo.getSongTitle().length() > 0)
        radio.trackTitle = (item.getTitle() + lineSeparator + lineSeparator + streamInfo.getSongTitle());
      else
        radio.trackTitle = item.getTitle();
      // A status of 0 selects the offline string and any other the online one. Current with unique
      // listeners, peak, maximum and bitrate follow, one per line.
      radio.trackShoutcast = ((streamInfo.getStatus() == 0?radio.getString(R.string.metadata_status_offline):radio.getString(R.string.metadata_status_online)) + lineSeparator + radio.getString(R.string.metadata_current_listeners, new Object[] {
        Integer.valueOf(streamInfo.getCurrentListeners()), Integer.valueOf(streamInfo.getUniqueListeners())
      }) + lineSeparator + radio.getString(R.string.metadata_peak_listeners, new Object[] {
        Integer.valueOf(streamInfo.getPeakListeners())
      }) + lineSeparator + radio.getString(R.string.metadata_max_listeners, new Object[] {
        Integer.valueOf(streamInfo.getMaxListeners())
      }) + lineSeparator + radio.getString(R.string.metadata_bitrate, new Object[]{
        Integer.valueOf(streamInfo.getBitrate())
      }));
    }
    radio.trackArtist = "";
    radio.trackAlbum = "";
    radio.trackYear = "";
    radio.trackDescription = item.getDescription();
    radio.prepareTrackInfo();
    // showingTrackInfo is set before the views update and dialog 2 is requested.
    radio.showingTrackInfo = true;
    radio.updateTrackInfoViews();
    radio.showDialog(2);
  }
}
