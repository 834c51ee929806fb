package com.mivorio.dev137436.app254372;

/**
 * A handle for a piece of work that may be canceled.
 */
public interface CancelableHandle extends Cancelable {
}
