/*
 * Fills the activity's track-info fields from fetched TrackInfo and then opens dialog 2, after
 * removing dialog 3 and clearing the pending task; a null info leaves artist, album and year
 * blank.
 */
package com.mivorio.dev137436.app254372;

final class MetadataFetchedListener implements MetadataCallback 
{
	final Radio29090 radio;
	final AudioItem item;
	
	MetadataFetchedListener(Radio29090 radio0, AudioItem item0)
	{
		radio = radio0;
		item = item0;
	}
	
	@Override
	public final void onMetadata(TrackInfo info) 
	{
		radio.removeDialog(3);
		Radio29090.clearTrackInfoTask(radio);
		
		radio.trackInfoTitle = item.getTitle();
		if (info != null)
		{
			radio.trackInfoArtist = info.getArtist();
			radio.trackInfoAlbum = info.getAlbum();
			radio.trackInfoYear = info.getYear();
		}
		else
		{
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		
		// Runs only after every field is assigned, so it works with this item's values.
		Radio29090.prepareTrackInfoDisplay(radio);
		
		radio.showingTrackInfo = true;
		Radio29090.resetTrackInfoState(radio);
		radio.showDialog(2);
	}
}
