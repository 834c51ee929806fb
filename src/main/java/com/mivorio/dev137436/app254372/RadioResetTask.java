/*
 * Runnable that drops dialog 3 and the progress indicator, then opens dialog 2 with only the
 * item's title and description, other info fields blanked.
 */
package com.mivorio.dev137436.app254372;

final class RadioResetTask implements Runnable
{
	RadioResetTask(Radio29094 r, AudioItem i)
	{
		radio = r;
		item = i;
	}
	
	@Override
	public final void run()
	{
        radio.removeDialog(3);
        
        radio.hideProgress();
        radio.updateTrackInfoDisplay();
        
        radio.trackInfoTitle = item.getTitle();
    	radio.trackInfoArtist = "";
    	radio.trackInfoAlbum = "";
    	radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        
        // Runs once every info field holds this item's values.
        Radio29094.updateNowPlayingFor(radio);

        radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
	
	private final AudioItem item;
	private final Radio29094 radio;

}
