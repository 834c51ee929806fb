package com.mivorio.dev137436.app254372;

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
        // Each run flips visibility once. If debugFlag is true, the view is shown (0 is
        // View.VISIBLE). If false, it is hidden but keeps its space (4 is View.INVISIBLE). Then
        // the flag inverts.
        if (radio.currentTimeView != null)
        {
            if (radio.debugFlag)
                radio.currentTimeView.setVisibility(0);
            else
                radio.currentTimeView.setVisibility(4);
            boolean flag;
            if (!radio.debugFlag)
                flag = true;
            else
                flag = false;
            radio.debugFlag = flag;
        }
    }
}
