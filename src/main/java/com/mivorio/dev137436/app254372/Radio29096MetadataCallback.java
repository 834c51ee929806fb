/*
 * Turns stream information for one Radio29096 AudioItem into the track-info dialog text. The title
 * may carry the current song, and the status block lists online state, listener counts and bitrate
 * built from string resources. Artist, album and year are blanked. Once the fields are set it
 * prepares the view, raises showingTrackInfo, resets the track-info state and shows dialog 2.
 */
package com.mivorio.dev137436.app254372;

final class Radio29096MetadataCallback implements MetadataListener2 {
    final Radio29096 activity;
    final AudioItem item;

    Radio29096MetadataCallback(Radio29096 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    /**
     * Fills the track info fields from the stream metadata, then shows dialog 2. Dialog 3 is
     * removed first.
     */
    public void onStreamInfo(StreamInfo2 info) {
        activity.removeDialog(3);
        activity.hideRefreshProgress();
        // The empty info is matched by reference, so only StreamInfo2.empty() itself or null falls
        // back to the plain title and an empty status block.
        if (info != null && info != StreamInfo2.empty()) {
            // The platform line separator joins every line of both the title and the status block.
            String newline = System.getProperty("line.separator");
            // Example: title "Jazz FM" with song "Blue" gives "Jazz FM", a blank line, then
            // "Blue". An empty song title leaves just the item title.
            if (info.getSongTitle().length() > 0)
                activity.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(newline).append(newline).append(info.getSongTitle()).toString();
            else
                activity.trackInfoTitle = item.getTitle();
            // Any non-zero status reads as online. The lines follow as listeners, peak, max, then
            // bitrate, with no trailing separator.
            activity.trackInfoShoutcast = (new StringBuilder()).append(info.getStatus() != 0 ? activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline)).append(newline).append(activity.getString(R.string.metadata_current_listeners, new Object[]{
                    Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())
            })).append(newline).append(activity.getString(R.string.metadata_peak_listeners, new Object[]{
                Integer.valueOf(info.getPeakListeners())
            })).append(newline).append(activity.getString(R.string.metadata_max_listeners, new Object[]{
                Integer.valueOf(info.getMaxListeners())
            })).append(newline).append(activity.getString(R.string.metadata_bitrate, new Object[]{
                Integer.valueOf(info.getBitrate())
            })).toString();
        } else {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        // Artist, album and year are always blank on this path.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        // The description comes from the item on both paths.
        activity.trackInfoDescription = item.getDescription();
        activity.prepareTrackInfo();
        activity.showingTrackInfo = true;
        activity.resetTrackInfo();
        activity.showDialog(2);
    }
}
