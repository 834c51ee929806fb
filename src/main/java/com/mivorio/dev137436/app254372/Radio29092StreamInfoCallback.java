/*
 * Fills the track info fields from stream metadata and opens the track info dialog. It first
 * removes dialog 3 and the refresh progress, then builds the title and a stream status block. It
 * blanks artist, album and year and sets the description. Finally it calls prepareTrackInfo, sets
 * showingTrackInfo and runs resetTrackInfo before showDialog(2).
 */
package com.mivorio.dev137436.app254372;

final class Radio29092StreamInfoCallback
    implements MetadataListener2
{

    final Radio29092 radio;
    final AudioItem item;

    Radio29092StreamInfoCallback(Radio29092 radio1, AudioItem audioitem)
    {
        radio = radio1;
        item = audioitem;
    }

    @Override
    public final void onStreamInfo(StreamInfo2 streaminfo2)
    {
        radio.removeDialog(3);
        radio.hideRefreshProgress();
        // The empty check is an identity comparison with the instance empty() returns. In that
        // case and for null, only the item title is shown and the stream text is blank.
        if (streaminfo2 == null || streaminfo2 == StreamInfo2.empty())
        {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else
        {
            // Example: item title Station and song title Song give Station, a blank line, then
            // Song, joined with the platform line separator.
            String s = System.getProperty("line.separator");
            if (streaminfo2.getSongTitle().length() > 0)
                radio.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(s).append(s).append(streaminfo2.getSongTitle()).toString();
            else
                radio.trackInfoTitle = item.getTitle();
            String s1;
            // Any nonzero status counts as online. The block then has five lines: status, current
            // and unique listeners, peak listeners, max listeners and bitrate.
            if (streaminfo2.getStatus() != 0)
                s1 = radio.getString(R.string.metadata_status_online);
            else
                s1 = radio.getString(R.string.metadata_status_offline);
            radio.trackInfoShoutcast = (new StringBuilder()).append(s1).append(s)
                    .append(radio.getString(R.string.metadata_current_listeners, Integer.valueOf(streaminfo2.getCurrentListeners()),
                    Integer.valueOf(streaminfo2.getUniqueListeners()))).append(s)
                    .append(radio.getString(R.string.metadata_peak_listeners, Integer.valueOf(streaminfo2.getPeakListeners()))).append(s)
                    .append(radio.getString(R.string.metadata_max_listeners, Integer.valueOf(streaminfo2.getMaxListeners()))).append(s)
                    .append(radio.getString(R.string.metadata_bitrate, Integer.valueOf(streaminfo2.getBitrate()))).toString();
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        radio.prepareTrackInfo();
        radio.showingTrackInfo = true;
        radio.resetTrackInfo();
        radio.showDialog(2);
    }
}
