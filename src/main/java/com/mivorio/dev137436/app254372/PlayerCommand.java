/*
 * Table of MediaPlayer operations: each constant stores whether it counts as a recorded command
 * and the set of PlayerState values it may be called in, and isAllowedIn looks a state up in that
 * set. Queries such as IS_PLAYING and GET_CURRENT_POSITION are the ones not recorded.
 */
package com.mivorio.dev137436.app254372;

import static com.mivorio.dev137436.app254372.PlayerState.*;

import java.util.Arrays;
import java.util.EnumSet;

/**
 * MediaPlayer calls made through PlayerWrapper, each with the player states it is valid in (the
 * MediaPlayer state table). Queries are not recorded as the last command.
 */
enum PlayerCommand {

	/**
	 * NONE lists no states, so isAllowedIn returns false for every state.
	 */
	NONE(false),
	SET_VOLUME(true, IDLE, INITIALIZED, STOPPED, PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED),
	SEEK_TO(true, PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED),
	SET_DATA_SOURCE(true, IDLE),
	SET_LOOPING(true, IDLE, INITIALIZED, STOPPED, PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED),
	SET_AUDIO_STREAM_TYPE(true, IDLE, INITIALIZED, STOPPED, PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED),
	IS_PLAYING(false, IDLE, INITIALIZED, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED),
	GET_CURRENT_POSITION(false, IDLE, INITIALIZED, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED),
	PREPARE_ASYNC(true, INITIALIZED, STOPPED),
	START(true, PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED),
	PAUSE(true, STARTED, PAUSED, PLAYBACK_COMPLETED),
	/**
	 * RESET is allowed in ERROR as well, which makes it the way out of an error.
	 */
	RESET(true, IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED, ERROR),
	/**
	 * RELEASE takes every PlayerState constant, so it is allowed whatever the state.
	 */
	RELEASE(true, PlayerState.values());

	private final boolean recorded;
	/**
	 * Filled once by the constructor from the varargs and never changed after.
	 */
	private final EnumSet<PlayerState> states = EnumSet.noneOf(PlayerState.class);

	PlayerCommand(boolean recorded, PlayerState... states) {
		this.recorded = recorded;
		this.states.addAll(Arrays.asList(states));
	}

	final boolean isRecorded() {
		return recorded;
	}

	final boolean isAllowedIn(PlayerState state) {
		return states.contains(state);
	}

}
