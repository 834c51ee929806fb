/*
 * Runs a task on a Handler every delayMs milliseconds, 500 by default, from start until stop. The
 * scheduled flag keeps repeated start calls from posting twice.
 */
package com.mivorio.dev137436.app254372;

import android.os.Handler;

public final class RepeatingTask {
    int delayMs = 500;
    Runnable runner;
    Runnable task;
    Handler handler;
    private boolean scheduled;

    public RepeatingTask(Runnable task) {
        if (task != null) {
            this.task = task;
            runner = new RepeatingTaskRunner(this);
        }
        // The Handler binds to the constructing thread's Looper, so the task runs on that thread.
        handler = new Handler();
    }

    public final void start() {
        if (!scheduled) {
            handler.postDelayed(runner, delayMs);
            scheduled = true;
        }
    }

    public final void stop() {
        handler.removeCallbacks(runner);
        scheduled = false;
    }
}
