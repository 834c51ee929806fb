/*
 * Gives each thread an initial soft reference to an empty HashMap, so a thread's first get yields
 * a reference rather than null.
 */
package com.mivorio.dev137436.app254372;

import java.lang.ref.SoftReference;
import java.util.HashMap;

final class SoftMapThreadLocal extends ThreadLocal {   

    @Override
    protected final Object initialValue() {
        return new SoftReference(new HashMap());
    }
}
