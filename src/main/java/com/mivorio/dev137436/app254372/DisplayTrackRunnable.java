/*
 * Shows track info built from the item alone. It drops dialog 3 and the refresh progress, takes
 * the title and description from the item, blanks the other fields, prepares the info and opens
 * dialog 2.
 */
package com.mivorio.dev137436.app254372;

final class DisplayTrackRunnable implements Runnable
{
  final Radio29083 radio;
  final AudioItem item;

  DisplayTrackRunnable(Radio29083 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void run()
  {
    radio.removeDialog(3);
    radio.hideRefreshProgress();
    // Here updateTrackInfoViews runs before the fields are filled; the metadata callbacks run it after.
    radio.updateTrackInfoViews();
    radio.trackTitle = item.getTitle();
    radio.trackArtist = "";
    radio.trackAlbum = "";
    radio.trackYear = "";
    radio.trackShoutcast = "";
    radio.trackDescription = item.getDescription();
    radio.prepareTrackInfo();
    // The flag is set before showDialog so listeners clearing it see a consistent state.
    radio.showingTrackInfo = true;
    radio.showDialog(2);
  }
}
