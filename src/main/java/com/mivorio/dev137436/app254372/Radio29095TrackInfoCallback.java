/*
 * Runs when metadata for one AudioItem arrives. It dismisses dialog 3 and the refresh progress,
 * then copies title, artist, album, year and description into the Radio29095 track-info fields.
 * Last, it updates the display and shows dialog 2. The item is fixed at construction, so each
 * lookup needs its own callback instance.
 */
package com.mivorio.dev137436.app254372;

/**
 * Fills the track-info fields from track metadata for item and shows dialog 2.
 */
final class Radio29095TrackInfoCallback implements MetadataCallback
{
	Radio29095TrackInfoCallback(Radio29095 r, AudioItem i)
	{
		radio = r;
		item = i;
	}
	
	@Override
	public final void onMetadata(TrackInfo trackInfo)
	{
        radio.removeDialog(3);

        radio.hideRefreshProgress();
        
        radio.trackInfoTitle = item.getTitle();
        
        // Null metadata clears artist, album and year rather than keeping values from an earlier
        // item.
        if (trackInfo == null)
        {
        	radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
        }
        else
        {
			radio.trackInfoArtist = trackInfo.getArtist();
			radio.trackInfoAlbum = trackInfo.getAlbum();
			radio.trackInfoYear = trackInfo.getYear();
        }
    	
		// Stream details come only from stream info, so this is cleared.
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
        // Called only after every track-info field is set, so it sees the complete set for this
        // item.
        Radio29095.updateNowPlayingFor(radio);
        
        radio.showingTrackInfo = true;
        radio.updateTrackInfoDisplay();
		radio.showDialog(2);
	}
	
	private final AudioItem item;
	private final Radio29095 radio;

}
