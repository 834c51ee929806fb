/*
 * Posted runnable that makes the controller's player refresh its state and then its display, in
 * that order.
 */
package com.mivorio.dev137436.app254372;

final class PlayerRefreshRunnable implements Runnable {
    final PlayerController controller;

    PlayerRefreshRunnable(PlayerController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        controller.player.refreshState();
        controller.player.refreshDisplay();
    }
}
