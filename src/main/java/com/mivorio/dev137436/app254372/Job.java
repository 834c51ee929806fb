/*
 * A unit of work that exposes a readiness check and a run step.
 */
package com.mivorio.dev137436.app254372;

public interface Job {
    boolean isReady();
    void run();    
}
