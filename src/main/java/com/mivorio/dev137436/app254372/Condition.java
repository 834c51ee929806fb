/*
 * Single-method test; check returns true or false to its caller.
 */
package com.mivorio.dev137436.app254372;

public interface Condition
{

    public abstract boolean check();
}
