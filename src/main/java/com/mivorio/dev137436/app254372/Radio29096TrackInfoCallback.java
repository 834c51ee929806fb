/*
 * Receives a finished metadata lookup for one AudioItem and turns it into the activity's
 * track-info dialog. It closes the waiting dialog 3 and copies the fields onto the activity. It
 * then has the activity prepare and reset its track-info state, and finally shows dialog 2.
 */
package com.mivorio.dev137436.app254372;

final class Radio29096TrackInfoCallback implements MetadataCallback {
    final Radio29096 activity;
    final AudioItem item;

    Radio29096TrackInfoCallback(Radio29096 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    /**
     * Title and description always come from the item, and the stream block is cleared. A null
     * trackInfo leaves artist, album and year empty.
     */
    public void onMetadata(TrackInfo trackInfo) {
        // removeDialog drops the dialog rather than only hiding it, so the next request builds a
        // new one.
        activity.removeDialog(3);
        activity.hideRefreshProgress();
        activity.trackInfoTitle = item.getTitle();
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.prepareTrackInfo();
        activity.showingTrackInfo = true;
        activity.resetTrackInfo();
        activity.showDialog(2);
    }
}
