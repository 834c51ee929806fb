/*
 * Runs the owner's task, then reposts itself with the same delay, so the cycle goes on until
 * RepeatingTask.stop removes the pending callback.
 */
package com.mivorio.dev137436.app254372;

final class RepeatingTaskRunner implements Runnable {
    final RepeatingTask owner;

    RepeatingTaskRunner(RepeatingTask owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (owner.task != null) {
            owner.task.run();
            owner.handler.postDelayed(owner.runner, owner.delayMs);
        }
    }
}
