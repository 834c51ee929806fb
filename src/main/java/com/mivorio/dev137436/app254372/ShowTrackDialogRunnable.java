/*
 * Swaps dialog 3 for dialog 2 holding one AudioItem's track info: progress hidden, fields reset,
 * then title and description taken from the item, others blanked.
 */
package com.mivorio.dev137436.app254372;

final class ShowTrackDialogRunnable implements Runnable {
    final Radio29096 activity;
    final AudioItem item;

    ShowTrackDialogRunnable(Radio29096 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    public void run() {
        activity.removeDialog(3);
        activity.hideRefreshProgress();
        activity.resetTrackInfo();
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // Fields are set first so prepareTrackInfo and showDialog(2) see this item's values, not
        // ones left by resetTrackInfo.
        activity.prepareTrackInfo();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
