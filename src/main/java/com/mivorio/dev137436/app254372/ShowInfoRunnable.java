/*
 * Shows the track-info dialog with only the item's title and description, leaving artist, album,
 * year and stream text blank. Dialog 3 is removed and the pending task cleared first.
 */
package com.mivorio.dev137436.app254372;

final class ShowInfoRunnable implements Runnable
{
	final Radio29090 radio;
	final AudioItem item;
	
	ShowInfoRunnable(Radio29090 radio0, AudioItem item0)
	{
		radio = radio0;
		item = item0;
	}
	
	@Override
	public final void run() 
	{
		radio.removeDialog(3);
		Radio29090.clearTrackInfoTask(radio);

		Radio29090.resetTrackInfoState(radio);

		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		
		Radio29090.prepareTrackInfoDisplay(radio);
		
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
