/*
 * Dialog cancel callback that sets Radio29089.showingTrackInfo back to false; InfoOkListener
 * clears the same flag when the button closes the dialog instead.
 */
package com.mivorio.dev137436.app254372;

import android.content.DialogInterface;

/**
 * Clears Radio29089's showing flag when the info dialog is dismissed with back.
 */
final class InfoCancelListener implements DialogInterface.OnCancelListener
{
	final Radio29089 radio;

	InfoCancelListener(Radio29089 radio0) { radio = radio0; }

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		radio.showingTrackInfo = false;
	}
}
