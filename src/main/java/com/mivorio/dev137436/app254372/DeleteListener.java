/*
 * Callback that receives whether a requested delete succeeded.
 */
package com.mivorio.dev137436.app254372;

public interface DeleteListener {
    void onDeleteResult(boolean isOk);
}
