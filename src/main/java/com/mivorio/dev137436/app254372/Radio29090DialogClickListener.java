/*
 * Button handler for Radio29090's info dialog. The which argument is ignored, and setting
 * showingTrackInfo to false is its only effect.
 */
package com.mivorio.dev137436.app254372;

import android.content.DialogInterface;

/**
 * Clears the showing flag when a dialog button is pressed, matching the cancel path.
 */
final class Radio29090DialogClickListener implements DialogInterface.OnClickListener 
{
	final Radio29090 radio;
	
	Radio29090DialogClickListener(Radio29090 radio0) {  radio = radio0; }
	
	@Override
	public final void onClick(DialogInterface dialog, int which) 
	{
		radio.showingTrackInfo = false;
	}
}
