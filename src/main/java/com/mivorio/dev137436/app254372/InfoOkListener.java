/*
 * Dialog button callback that sets Radio29089.showingTrackInfo back to false for any button;
 * InfoCancelListener does the same on back.
 */
package com.mivorio.dev137436.app254372;

import android.content.DialogInterface;

/**
 * Clears Radio29089's showing flag when the info dialog's button is pressed.
 */
final class InfoOkListener implements DialogInterface.OnClickListener
{
	final Radio29089 radio;

	InfoOkListener(Radio29089 radio0) { radio = radio0; }

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		radio.showingTrackInfo = false;
	}
}
