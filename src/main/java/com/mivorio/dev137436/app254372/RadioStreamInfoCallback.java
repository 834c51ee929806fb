/*
 * Stream-metadata callback for Radio29094 that fills the track info fields and opens dialog 2 once
 * dialog 3 and the progress indicator are gone. With no metadata only the item title is kept;
 * otherwise the stream's song title is appended and a five-line status block is built for
 * trackInfoShoutcast.
 */
package com.mivorio.dev137436.app254372;

final class RadioStreamInfoCallback implements MetadataListener2
{
	RadioStreamInfoCallback(Radio29094 r, AudioItem i)
	{
		radio = r;
		item = i;
	}
	
	@Override
	public final void onStreamInfo(StreamInfo2 streamInfo)
	{
        radio.removeDialog(3);
    
		radio.hideProgress();
		
        if (streamInfo == null || streamInfo == StreamInfo2.empty())
        {
        	// Just show the song name
        	radio.trackInfoTitle = item.getTitle();
        	radio.trackInfoShoutcast = "";
        }
        else
        {
        	// Update info fields
        	String endOfLine = System.getProperty("line.separator");
    		
    		// The two separators leave a blank line between item title and song title; an empty
    		// song title adds nothing.
    		if (streamInfo.getSongTitle().length() > 0)
    			radio.trackInfoTitle = item.getTitle() + endOfLine + endOfLine + streamInfo.getSongTitle();
    		else
    			radio.trackInfoTitle = item.getTitle();
    		
    		// Lines in order: online or offline (any nonzero status is online), current and unique
    		// listeners, peak, maximum, bitrate; separators go only between lines, never after the
    		// last.
    		StringBuilder sb = new StringBuilder();
    		sb.append(streamInfo.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline));
    		sb.append(endOfLine);
    		sb.append(radio.getString(R.string.metadata_current_listeners, streamInfo.getCurrentListeners(), streamInfo.getUniqueListeners()));
    		sb.append(endOfLine);
    		sb.append(radio.getString(R.string.metadata_peak_listeners, streamInfo.getPeakListeners()));
    		sb.append(endOfLine);
    		sb.append(radio.getString(R.string.metadata_max_listeners, streamInfo.getMaxListeners()));
    		sb.append(endOfLine);
    		sb.append(radio.getString(R.string.metadata_bitrate, streamInfo.getBitrate()));
    		
    		radio.trackInfoShoutcast = sb.toString();
        }
        
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        
        Radio29094.updateNowPlayingFor(radio);

        radio.showingTrackInfo = true;
        radio.updateTrackInfoDisplay();
		radio.showDialog(2);
	    
	}
	
	private final AudioItem item;
	private final Radio29094 radio;

}
