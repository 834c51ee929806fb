/*
 * Handles stream statistics for one item by removing dialog 3 and clearing the pending track-info
 * task. It then builds the title and a status block from StreamInfo2, blanks artist, album and
 * year, takes the description from the item, and opens dialog 2.
 */
package com.mivorio.dev137436.app254372;

final class MetadataLoadedListener implements MetadataListener2 
{
	final Radio29090 radio;
	final AudioItem item;
	
	MetadataLoadedListener(Radio29090 radio0, AudioItem item0)
	{
		radio = radio0;
		item = item0;
	}
	
	@Override
	public final void onStreamInfo(StreamInfo2 info) 
	{
		radio.removeDialog(3);
		Radio29090.clearTrackInfoTask(radio);

		// An info that is the same object as StreamInfo2.empty() is handled like null: title only,
		// no stats block.
		if (info != null && info != StreamInfo2.empty())
		{
			String LINE_SEP = System.getProperty("line.separator");

			if (info.getSongTitle().length() > 0)
			{
				// Example: item title "Jazz FM" with song "Blue" gives "Jazz FM", two line
				// separators, then "Blue".
				radio.trackInfoTitle = item.getTitle() + LINE_SEP + LINE_SEP + info.getSongTitle();
			}
			else
			{
				radio.trackInfoTitle = item.getTitle();
			}
			
			StringBuilder sb = new StringBuilder();
			// Status 0 reads offline and any other value online; five lines follow, joined by the
			// platform separator with none after the bitrate.
			sb.append((info.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline))).append(LINE_SEP);
			sb.append(radio.getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners())).append(LINE_SEP);
			sb.append(radio.getString(R.string.metadata_peak_listeners, info.getPeakListeners())).append(LINE_SEP);
			sb.append(radio.getString(R.string.metadata_max_listeners, info.getMaxListeners())).append(LINE_SEP);
			sb.append(radio.getString(R.string.metadata_bitrate, info.getBitrate()));
			radio.trackInfoShoutcast = sb.toString();
		}
		else
		{
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
		
		Radio29090.prepareTrackInfoDisplay(radio);
		
		radio.showingTrackInfo = true;
		Radio29090.resetTrackInfoState(radio);
		radio.showDialog(2);
	}
}
