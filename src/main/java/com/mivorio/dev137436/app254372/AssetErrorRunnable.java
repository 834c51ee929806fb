/*
 * Drops any pending track-info task and item on the screen, then fills the dialog fields from the
 * item. The tag fields are blanked and the scroll is reset before dialog 2 is shown. It touches
 * dialogs, so it must run on the main thread.
 */
package com.mivorio.dev137436.app254372;

/**
 * Shows Radio29089's info dialog from the item's own title and description when its asset could
 * not be opened.
 */
final class AssetErrorRunnable implements Runnable
{
	final Radio29089 radio;
	final AudioItem item;

	AssetErrorRunnable(Radio29089 radio0, AudioItem item0)
	{
		radio = radio0;
		item = item0;
	}

	@Override
	public final void run()
	{
		radio.removeDialog(3);
		radio.trackInfoTask = null;
		radio.trackInfoItem = null;

		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
