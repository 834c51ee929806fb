package com.mivorio.dev137436.app254372;

import android.view.View;

final class Radio29092BlinkRunnable
    implements Runnable
{

    final Radio29092 radio;

    Radio29092BlinkRunnable(Radio29092 radio1)
    {
        radio = radio1;
    }

    @Override
    public final void run()
    {
        // Each run flips visibility once: shown when currentTimeHidden is true, else hidden but
        // keeping its space. Then the flag inverts.
        if (radio.currentTimeView != null)
        {
            if (radio.currentTimeHidden)
                radio.currentTimeView.setVisibility(View.VISIBLE);
            else
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            radio.currentTimeHidden = !radio.currentTimeHidden;
        }
    }
}
