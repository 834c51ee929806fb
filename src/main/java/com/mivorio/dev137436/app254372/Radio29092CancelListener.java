/*
 * Dialog cancel listener that clears the screen's showingTrackInfo flag, marking the track info
 * dialog as no longer shown.
 */
package com.mivorio.dev137436.app254372;

import android.content.DialogInterface;

final class Radio29092CancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    final Radio29092 radio;

    Radio29092CancelListener(Radio29092 radio1)
    {
        radio = radio1;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        radio.showingTrackInfo = false;
    }
}
