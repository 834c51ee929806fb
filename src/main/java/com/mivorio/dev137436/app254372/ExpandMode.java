/*
 * A two-valued switch; NONE leaves remote playlist entries in the built list as they are.
 */
package com.mivorio.dev137436.app254372;

/**
 * Whether PlaylistBuilder.build replaces remote playlist entries with the tracks they list.
 */
enum ExpandMode {
    NONE,
    AUTOMATIC
}
