/*
 * Gives RANDOM, SEQUENTIAL and SHUFFLE the keys 1, 2 and 3, indexed by PlaybackOrder ordinal; any
 * other constant keeps 0.
 */
package com.mivorio.dev137436.app254372;

final class PlaybackOrderSwitchMap {

	static final int[] MAP;

	static {
        MAP = new int[PlaybackOrder.values().length];
        // Each catch leaves a slot at 0 when that constant does not exist, instead of failing
        // class setup.
        try {
            MAP[PlaybackOrder.RANDOM.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            
        }
        try {
            MAP[PlaybackOrder.SEQUENTIAL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            
        }
        try {
            MAP[PlaybackOrder.SHUFFLE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            
        }
    }
	
}
