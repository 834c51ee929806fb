package com.mivorio.dev137436.app254372;

import android.content.DialogInterface;

/**
 * Clears the showing flag when the info dialog is dismissed with back.
 */
final class DialogCancelListener2 implements DialogInterface.OnCancelListener 
{
	final Radio29090 radio;
	
	DialogCancelListener2(Radio29090 radio0) {  radio = radio0; }
	
	@Override
	public final void onCancel(DialogInterface dialog) 
	{
		radio.showingTrackInfo = false;
	}
}
