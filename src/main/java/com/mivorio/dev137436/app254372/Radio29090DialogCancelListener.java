/*
 * Back-cancel handler for Radio29090's info dialog. Writing false to showingTrackInfo is its only
 * effect, which keeps the flag in step with the click listener.
 */
package com.mivorio.dev137436.app254372;

import android.content.DialogInterface;

/**
 * Clears the showing flag when the info dialog is dismissed with back.
 */
final class Radio29090DialogCancelListener implements DialogInterface.OnCancelListener 
{
	final Radio29090 radio;
	
	Radio29090DialogCancelListener(Radio29090 radio0) {  radio = radio0; }
	
	@Override
	public final void onCancel(DialogInterface dialog) 
	{
		radio.showingTrackInfo = false;
	}
}
