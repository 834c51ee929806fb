/*
 * Callback for one AudioItem of Radio29086: it closes the progress, writes the track info fields
 * either from the item alone or from the station info, then opens dialog 2.
 */
package com.mivorio.dev137436.app254372;

/**
 * Fills the track info fields from stream metadata, then replaces progress dialog 3 with dialog 2.
 */
final class PlaylistItemCallback implements MetadataListener2 {

    final Radio29086 radio;
    final AudioItem item;

    PlaylistItemCallback(Radio29086 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamInfo2 info) {
        // Progress dialog 3 and the refresh indicator are removed in both branches, before any
        // field is written.
        radio.removeDialog(3);
        radio.hideRefreshProgress();
        // A null info, or the very StreamInfo2.empty() instance (compared by identity), means no
        // stream data: only the item's title and description are shown.
        if (info == null || info == StreamInfo2.empty()) {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
            radio.trackInfoShoutcast = "";
            radio.trackInfoDescription = item.getDescription();
        } else {
            // Read once and used for every line break below.
            String nl = System.getProperty("line.separator");
            // A non-empty current song goes under the title after a blank line: title, separator,
            // separator, song.
            if (info.getSongTitle().length() > 0) {
                radio.trackInfoTitle = item.getTitle() + nl + nl + info.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            StringBuilder sb = new StringBuilder();
            // A status of 0 reads as offline; any other value reads as online.
            sb.append(info.getStatus() == 0
                    ? radio.getString(R.string.metadata_status_offline)
                    : radio.getString(R.string.metadata_status_online));
            sb.append(nl);
            // The format string receives current listeners first and unique listeners second.
            sb.append(radio.getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners()));
            sb.append(nl);
            sb.append(radio.getString(R.string.metadata_peak_listeners, info.getPeakListeners()));
            sb.append(nl);
            sb.append(radio.getString(R.string.metadata_max_listeners, info.getMaxListeners()));
            sb.append(nl);
            sb.append(radio.getString(R.string.metadata_bitrate, info.getBitrate()));
            // The station text ends up as five lines (status, listeners, peak, maximum, bitrate)
            // with no trailing separator.
            radio.trackInfoShoutcast = sb.toString();
            // Artist, album and year are emptied in this branch too, so values from an earlier
            // track do not remain.
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
            radio.trackInfoDescription = item.getDescription();
        }
        // All fields are set before prepareTrackInfo and the view update, so dialog 2 opens with
        // the new values.
        radio.prepareTrackInfo();
        radio.showingTrackInfo = true;
        radio.updateTrackInfoViews();
        radio.showDialog(2);
    }
}
