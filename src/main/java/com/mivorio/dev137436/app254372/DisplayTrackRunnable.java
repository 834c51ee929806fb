package com.mivorio.dev137436.app254372;

/**
 * Shows the track-info dialog with only the item's title and description; every metadata field is
 * cleared.
 */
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
    Radio29083.access$4200(radio);
    // Here access$5000 runs before the fields are filled; the metadata callbacks run it after.
    Radio29083.access$5000(radio);
    radio.trackTitle = item.getTitle();
    radio.trackArtist = "";
    radio.trackAlbum = "";
    radio.trackYear = "";
    radio.trackShoutcast = "";
    radio.trackDescription = item.getDescription();
    Radio29083.access$4600(radio);
    radio.showingTrackInfo = true;
    radio.showDialog(2);
  }
}
