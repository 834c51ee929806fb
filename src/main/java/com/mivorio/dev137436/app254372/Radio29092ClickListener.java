/*
 * Dialog click listener that clears showingTrackInfo on any button; the button index passed in is
 * not used.
 */
package com.mivorio.dev137436.app254372;

import android.content.DialogInterface;

final class Radio29092ClickListener
    implements android.content.DialogInterface.OnClickListener
{

    final Radio29092 radio;

    Radio29092ClickListener(Radio29092 radio1)
    {
        radio = radio1;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        radio.showingTrackInfo = false;
    }
}
