/*
 * A plain enum; declaration order gives NONE ordinal 0, UP 1 and DOWN 2.
 */
package com.mivorio.dev137436.app254372;

/**
 * Where a sliding banner leaves the screen: NONE keeps it in place.
 */
public enum AdPosition {
    NONE, UP, DOWN
}
