/*
 * Callback for one AudioItem's lookup. It clears trackInfoTask, takes the title and description
 * from the item, and takes artist, album and year from info, using empty strings when info is
 * null. It then resets the scroll position and sets showingTrackInfo before showing dialog 2.
 */
package com.mivorio.dev137436.app254372;

/**
 * Fills Radio29089's track-info fields from the track's tags, then swaps dialog 3 for dialog 2.
 */
final class Radio29089MetadataCallback implements MetadataCallback
{
	final Radio29089 radio;
	final AudioItem item;

	Radio29089MetadataCallback(Radio29089 radio0, AudioItem item0)
	{
		radio = radio0;
		item = item0;
	}

	@Override
	public final void onMetadata(TrackInfo info)
	{
		radio.removeDialog(3);
		radio.trackInfoTask = null;

		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = info != null ? info.getArtist() : "";
		radio.trackInfoAlbum = info != null ? info.getAlbum() : "";
		radio.trackInfoYear = info != null ? info.getYear() : "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.trackInfoItem = null;
		radio.showDialog(2);
	}
}
