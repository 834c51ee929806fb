/*
 * Listens for one Radio29098 metadata request. When stream info arrives, it closes dialog 3 and
 * the progress indicator and builds the title and status block into the screen's trackInfo fields.
 * It then has the screen refresh its fields and shows dialog 2. The title always starts with the
 * item's title, and the status block stays empty unless real stream info arrived.
 */
package com.mivorio.dev137436.app254372;

/**
 * Builds the track info text from stream metadata and shows dialog 2. Artist, album and year are
 * always blank here.
 */
final class Radio29098MetadataLoadedListener implements MetadataListener2 {
    final Radio29098 radio;

    /**
     * This is the item captured for this request. Its title and description are used even when the
     * stream reports nothing.
     */
    final AudioItem item;

    Radio29098MetadataLoadedListener(Radio29098 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamInfo2 streamInfo) {
        this.radio.removeDialog(3);
        // Dialog 3 and the progress indicator are closed before any field is written, on both
        // branches.
        this.radio.hideProgress();
        // With no stream info, or the empty instance, only the item title is shown.
        if ((streamInfo == null) || (streamInfo == StreamInfo2.empty())) {
            this.radio.trackInfoTitle = this.item.getTitle();
            this.radio.trackInfoShoutcast = "";
        } else {
            // As an example, status 1, 12 current and 9 unique listeners, peak 40, max 100 and
            // bitrate 128 give five lines. The first line is the online string and the last is the
            // bitrate string filled with 128.
            String lineSeparator = System.getProperty("line.separator");
            // A non-empty current song goes after a blank line. For example, "Station" and "Song"
            // give "Station", an empty line, then "Song".
            if (streamInfo.getSongTitle().length() > 0) {
                this.radio.trackInfoTitle = (new StringBuilder()).append(this.item.getTitle()).append(lineSeparator)
                        .append(lineSeparator).append(streamInfo.getSongTitle()).toString();
            } else {
                this.radio.trackInfoTitle = this.item.getTitle();
            }
            // Five lines joined by the system line separator, with none trailing: online or
            // offline (any non-zero status is online), current and unique listeners, peak, max and
            // bitrate.
            this.radio.trackInfoShoutcast = new StringBuilder()
                    .append(
                            streamInfo.getStatus() != 0 ? this.radio.getString(R.string.metadata_status_online)
                                    : this.radio
                                            .getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(
                            this.radio.getString(
                                    R.string.metadata_current_listeners, Integer
                                            .valueOf(streamInfo.getCurrentListeners()), Integer
                                            .valueOf(streamInfo.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(
                            this.radio.getString(R.string.metadata_peak_listeners,
                                    Integer.valueOf(streamInfo.getPeakListeners())))
                    .append(lineSeparator)
                    .append(
                            this.radio.getString(R.string.metadata_max_listeners,
                                    Integer.valueOf(streamInfo.getMaxListeners())))
                    .append(lineSeparator)
                    .append(
                            this.radio.getString(R.string.metadata_bitrate,
                                    Integer.valueOf(streamInfo.getBitrate()))).toString();
        }
        // StreamInfo2 is never asked for artist, album or year, so these are cleared on every call
        // and never keep an earlier track's values.
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        // The description comes from the item on both branches, not from the stream.
        this.radio.trackInfoDescription = this.item.getDescription();
        // The fields are pushed to the views and showingTrackInfo is raised before resetTrackInfo
        // and showDialog(2) run.
        this.radio.updateTrackInfoFields();
        this.radio.showingTrackInfo = true;
        this.radio.resetTrackInfo();
        this.radio.showDialog(2);
    }
}
