/*
 * Dialog cancel listener that clears the screen's showingTrackInfo flag, so the track info dialog
 * counts as closed.
 */
package com.mivorio.dev137436.app254372;

import android.content.DialogInterface;

final class Radio29091CancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    final Radio29091 radio;

    Radio29091CancelListener(Radio29091 radio1)
    {
        radio = radio1;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        radio.showingTrackInfo = false;
    }
}
