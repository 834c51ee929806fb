/*
 * Declared from no focus to full focus, so ordinals rise with the focus held.
 */
package com.mivorio.dev137436.app254372;

/**
 * Audio focus held by AudioService: none, none but allowed to play quietly (duck), or full.
 */
enum FocusState {

	NoFocusNoDuck,
	NoFocusCanDuck,
	Focused

}
