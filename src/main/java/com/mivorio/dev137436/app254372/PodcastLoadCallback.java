/*
 * Serves as the MetadataListener2 for a live stream's status request: it turns the result into
 * Radio29089's track-info strings and resets the other track-info fields, so the dialog shown at
 * the end reads a complete set.
 */
package com.mivorio.dev137436.app254372;

/**
 * Fills Radio29089's track-info fields from a live stream's status, then swaps dialog 3 for
 * dialog 2.
 */
final class PodcastLoadCallback implements MetadataListener2
{
	final Radio29089 radio;
	final AudioItem item;

	PodcastLoadCallback(Radio29089 radio0, AudioItem item0)
	{
		radio = radio0;
		item = item0;
	}

	@Override
	public final void onStreamInfo(StreamInfo2 info)
	{
		// The progress dialog is removed and the finished task forgotten before any field changes.
		radio.removeDialog(3);
		radio.trackInfoTask = null;

		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoShoutcast = "";
		// StreamInfo2.empty() is the "no data" marker.
		if (info != null && info != StreamInfo2.empty())
		{
			String sep = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0)
			{
				// Example: item "Jazz FM" with song "Blue" gives "Jazz FM", two line separators,
				// then "Blue".
				radio.trackInfoTitle += sep + sep + info.getSongTitle();
			}
			radio.trackInfoShoutcast = (info.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)) + sep
				+ radio.getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners()) + sep
				+ radio.getString(R.string.metadata_peak_listeners, info.getPeakListeners()) + sep
				+ radio.getString(R.string.metadata_max_listeners, info.getMaxListeners()) + sep
				+ radio.getString(R.string.metadata_bitrate, info.getBitrate());
		}

		// A stream carries no tags, so artist, album and year are emptied; trackInfoItem is
		// cleared because the request is done.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.trackInfoItem = null;
		radio.showDialog(2);
	}
}
