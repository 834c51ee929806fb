/*
 * Runnable that removes dialog 3 and shows the unable-to-get-track-info message as a long toast
 * (duration 1).
 */
package com.mivorio.dev137436.app254372;

import android.widget.Toast;

final class Radio29091TrackErrorToast
    implements Runnable
{

    final Radio29091 radio;

    Radio29091TrackErrorToast(Radio29091 radio1)
    {
        radio = radio1;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, 1).show();
    }
}
