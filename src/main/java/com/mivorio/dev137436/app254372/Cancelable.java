package com.mivorio.dev137436.app254372;

/**
 * Capable of being canceled.
 */
public interface Cancelable {
    /**
     * Attempts to cancel the work.
     * @param flag passed on to the implementation's cancel logic
     * @return whether the work was canceled
     */
    boolean cancel(final boolean flag);
}
