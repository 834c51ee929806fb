/*
 * Dialog click listener that clears showingTrackInfo on any button press; the button index is
 * ignored.
 */
package com.mivorio.dev137436.app254372;

import android.content.DialogInterface;

final class Radio29091ClickListener
    implements android.content.DialogInterface.OnClickListener
{

    final Radio29091 radio;

    Radio29091ClickListener(Radio29091 radio1)
    {
        radio = radio1;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        radio.showingTrackInfo = false;
    }
}
