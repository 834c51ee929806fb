/*
 * Wraps one MediaPlayer and tracks its life cycle in a PlayerState so commands can be checked
 * before they reach the player. Most public methods record the command through setCommand, ask
 * isAllowed, which defers to PlayerCommand.isAllowedIn, and then either call the MediaPlayer or
 * throw IllegalStateException. PreparedHandler, CompletionHandler and ErrorHandler are bound to
 * each new player and update the state before calling the listeners kept here. For http, https and
 * rtsp sources, elapsedMs and playStartTime keep a wall-clock position used when the player
 * reports 0.
 */
package com.mivorio.dev137436.app254372;

import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;

public final class PlayerWrapper {

	/**
	 * Volatile, so a state written on one thread, such as by a handler callback, is visible to
	 * reads on other threads without a lock.
	 */
	volatile PlayerState state;
	/**
	 * Last recorded command; setCommand stores only commands whose isRecorded() is true.
	 */
	volatile PlayerCommand command;
	MediaPlayer player;
	DataSourceType sourceType = DataSourceType.NONE;
	PlayerRef playerRef;
	private PlayerEventListener eventListener;
	private PlayerStateListener stateListener;
	/**
	 * Client listeners; the handler classes read these at callback time, after they have set the
	 * state.
	 */
	MediaPlayer.OnPreparedListener preparedListener;
	MediaPlayer.OnInfoListener infoListener;
	MediaPlayer.OnCompletionListener completionListener;
	MediaPlayer.OnErrorListener errorListener;
	MediaPlayer.OnSeekCompleteListener seekCompleteListener;
	private MediaPlayer.OnVideoSizeChangedListener videoSizeListener;
	private MediaPlayer.OnBufferingUpdateListener bufferingListener;
	/**
	 * Set by setDataSource(String) and cleared by reinit; isRemoteSource tests its scheme prefix.
	 */
	String sourcePath = "";
	/**
	 * Wall-clock millis when remote playback last started; 0 means the clock is stopped.
	 */
	long playStartTime;
	/**
	 * Remote position built up over earlier play spans, in ms; getCurrentPosition adds the running
	 * span to it.
	 */
	private long elapsedMs;
	// признак удалённого источника, для которого позиция воспроизведения считается по времени
	boolean remote;
	
	private MediaPlayer.OnErrorListener errorHandler;
	private MediaPlayer.OnCompletionListener completionHandler;
	private MediaPlayer.OnPreparedListener preparedHandler;
	
	PlayerWrapper() {
		preparedHandler = new PreparedHandler(this);
		completionHandler = new CompletionHandler(this);
		errorHandler = new ErrorHandler(this);
		player = new MediaPlayer();
		state = PlayerState.IDLE;
		command = PlayerCommand.NONE;
		player.setOnPreparedListener(preparedHandler);
		player.setOnCompletionListener(completionHandler);
		player.setOnErrorListener(errorHandler);		
	}
	
	private boolean isPreparing() {
		return state == PlayerState.PREPARING;
	}
	
	public final void reinit() {
		// A player still preparing is released on a new thread through PlayerReleaser, so this
		// call does not wait for it; any other player is released here, and after release the null
		// player is skipped. The new player starts IDLE with source and remote clock cleared but
		// all listeners kept.
		if (isPreparing()) {
			new Thread(new PlayerReleaser(player)).start();
		} else if (player != null) {
			player.release();
		}
		player = new MediaPlayer();
		setState(PlayerState.IDLE);
		command = PlayerCommand.NONE;
		if (eventListener != null) {
			PlayerEventListener listener = eventListener;
		}
		sourceType = DataSourceType.NONE;
		sourcePath = "";
		elapsedMs = 0;
		playStartTime = 0;
		remote = false;
		player.setOnPreparedListener(preparedHandler);
		player.setOnCompletionListener(completionHandler);
		player.setOnErrorListener(errorHandler);
		// preparedListener, completionListener and errorListener need no rebinding, because the
		// handlers bound above read them from this wrapper; the optional listeners are bound only
		// when set.
		if (bufferingListener != null) {
			player.setOnBufferingUpdateListener(bufferingListener);
		}
		if (infoListener != null) {
			player.setOnInfoListener(infoListener);
		}
		if (seekCompleteListener != null) {
			player.setOnSeekCompleteListener(seekCompleteListener);
		}
		if (videoSizeListener != null) {
			player.setOnVideoSizeChangedListener(videoSizeListener);
		}
	}
	
	/**
	 * 
	 * @param leftVolume
	 * @param rightVolume
	 * @throws IllegalStateException
	 */
	public final void setVolume(float leftVolume, float rightVolume) {
		setCommand(PlayerCommand.SET_VOLUME);
		if (isAllowed(PlayerCommand.SET_VOLUME)) {
			player.setVolume(leftVolume, rightVolume);
		} else {
			throw new IllegalStateException();
		}		
	}
	
	/**
	 * 
	 * @param msec
	 * @throws IllegalStateException
	 */
	public final void seekTo(int msec) {
		setCommand(PlayerCommand.SEEK_TO);
		if (isAllowed(PlayerCommand.SEEK_TO)) {
			player.seekTo(msec);
			// The seek target becomes the new clock base: seekTo(30000) while STARTED sets
			// elapsedMs to 30000 and restarts the span now, while in any other state the clock
			// stays stopped at 30000.
			if (remote) {
				elapsedMs = msec;
				playStartTime = (state == PlayerState.STARTED) ? System.currentTimeMillis() : 0;
			}
		} else {
			throw new IllegalStateException();
		}		
	}
	
	/**
	 * Called first by the command methods, before any state check, so even a rejected call updates
	 * command when PlayerCommand marks it as recorded.
	 */
	void setCommand(PlayerCommand command) {
		if (command.isRecorded()) {
			this.command = command;
		}
		if (eventListener != null) {
			PlayerEventListener listener = eventListener;
		}		
	}
	
	void setState(PlayerState state) {
		if (state != this.state) {
			if (stateListener != null) {
				PlayerStateListener listener = stateListener;
			}
			this.state = state;
		}
	}
	
	/**
	 * 
	 * @param path
	 * @throws IOException
	 * @throws IllegalArgumentException
	 * @throws IllegalStateException
	 */
	public final void setDataSource(String path) throws IOException {
		setCommand(PlayerCommand.SET_DATA_SOURCE);
		// Only IDLE accepts a source; after a failure the state is ERROR, so reset or reinit is
		// needed before trying again.
		if(state == PlayerState.IDLE) {
			try {
				player.setDataSource(path);
				sourceType = DataSourceType.PATH_OR_URL;
				sourcePath = path;
				setState(PlayerState.INITIALIZED);
				// Computed after INITIALIZED is set, because isRemoteSource returns false unless
				// isActive holds and INITIALIZED counts as active.
				remote = isRemoteSource();
			} catch(IllegalArgumentException ex) {
				setState(PlayerState.ERROR);
				throw ex;
			} catch(IllegalStateException ex) {
				setState(PlayerState.ERROR);
				throw ex;
			} catch(IOException ex) {
				setState(PlayerState.ERROR);
				throw ex;
			}			
		} else {
			throw new IllegalStateException();
		}
	}
	
	/**
	 * Same rules as setDataSource(String), for a part of an open file (an asset).
	 * @throws IOException
	 */
	public final void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
		setCommand(PlayerCommand.SET_DATA_SOURCE);
		if (state == PlayerState.IDLE) {
			try {
				player.setDataSource(fd, offset, length);
				// No path is stored, and remote is false because isRemoteSource accepts only
				// PATH_OR_URL sources.
				sourceType = DataSourceType.FILE_DESCRIPTOR;
				setState(PlayerState.INITIALIZED);
				remote = false;
			} catch(IOException ex) {
				setState(PlayerState.ERROR);
				throw ex;
			}
		} else {
			throw new IllegalStateException();
		}
	}

	public final void setAudioStreamType(int streamType) {
		setCommand(PlayerCommand.SET_AUDIO_STREAM_TYPE);
		if (isAllowed(PlayerCommand.SET_AUDIO_STREAM_TYPE)) {
			player.setAudioStreamType(streamType);
		} else {
			throw new IllegalStateException();
		}
	}

	/**
	 * PREPARING is set before the call, so a player that reports prepared at once still ends
	 * PREPARED.
	 */
	public final void prepareAsync() {
		setCommand(PlayerCommand.PREPARE_ASYNC);
		if (isAllowed(PlayerCommand.PREPARE_ASYNC)) {
			setState(PlayerState.PREPARING);
			player.prepareAsync();
		} else {
			throw new IllegalStateException();
		}
	}

	public final void start() {
		setCommand(PlayerCommand.START);
		if (isAllowed(PlayerCommand.START)) {
			player.start();
			// The remote clock runs from here until pause, seek or stop.
			if (remote) {
				playStartTime = System.currentTimeMillis();
			}
			// STARTED is set only after player.start returns, so if start throws, the previous
			// state is kept.
			setState(PlayerState.STARTED);
		} else {
			throw new IllegalStateException();
		}
	}

	public final void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		preparedListener = listener;
	}

	public final void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		completionListener = listener;
	}

	public final void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		errorListener = listener;
	}

	public final void setLooping(boolean loop) {
		setCommand(PlayerCommand.SET_LOOPING);
		if (isAllowed(PlayerCommand.SET_LOOPING)) {
			player.setLooping(loop);
		} else {
			throw new IllegalStateException();
		}
	}
	
	public final boolean isActive() {
		// STARTED is not in the list, so a started player counts as active only while isPlaying
		// returns true.
		return	isPlaying() || 
				isPaused() ||
				state == PlayerState.INITIALIZED ||
				state == PlayerState.PREPARING ||
				state == PlayerState.PREPARED ||
				state == PlayerState.PLAYBACK_COMPLETED;
	}
	
	/**
	 * 
	 * @param command
	 * @return true команда доступна для вызова
	 */
	public final boolean isAllowed(PlayerCommand command) {
		return command.isAllowedIn(state);
	}
	
	/**
	 * 
	 * @return true источник задан url со схемой http, https или rtsp
	 */
	public final boolean isRemoteSource() {
		String path = sourcePath;
		return (isActive() && sourceType == DataSourceType.PATH_OR_URL) ? 
				path != null && (path.length() > 4 && "http:".equalsIgnoreCase(path.substring(0, 5))
						|| path.length() > 5 && "https:".equalsIgnoreCase(path.substring(0, 6))
						|| path.length() > 4 && "rtsp:".equalsIgnoreCase(path.substring(0, 5))) : 
				false;
	}
	
	public final boolean isPlaying() {
		setCommand(PlayerCommand.IS_PLAYING);		
		// Where IS_PLAYING is not allowed, it returns false without touching the MediaPlayer.
		return isAllowed(PlayerCommand.IS_PLAYING) ? player.isPlaying() : false;
	}
	
	public final boolean isPaused() {
		return state == PlayerState.PAUSED;
	}
	
	/**
	 * 
	 * @throws IllegalStateException
	 */
	public final void pause() {
		setCommand(PlayerCommand.PAUSE);
		if (isAllowed(PlayerCommand.PAUSE)) {
			player.pause();
			// Adds the running span to elapsedMs: started at 10000 ms with elapsedMs 5000 and
			// paused at 12500, elapsedMs becomes 7500 and the clock stops; a second pause adds
			// nothing.
			if (remote && playStartTime > 0) {
				long curTime = System.currentTimeMillis();
				elapsedMs += (curTime - playStartTime);
				playStartTime = 0;
			}
			setState(PlayerState.PAUSED);
		} else {
			throw new IllegalStateException();
		}		
	}
	
	public final void reset() {
		setCommand(PlayerCommand.RESET);
		// No state check, so this also leads back to IDLE from ERROR; sourceType, sourcePath and
		// remote are left unchanged.
		player.reset();
		if (remote) {
			playStartTime = 0;
			elapsedMs = 0;
		}
		setState(PlayerState.IDLE);
	}
	
	public synchronized final void release() {
		// Read before RELEASING overwrites the state; a preparing player is released on a new
		// thread, any other one on the calling thread.
		boolean preparing = isPreparing();
		setCommand(PlayerCommand.RELEASE);
		setState(PlayerState.RELEASING);

		if (preparing) {
			new Thread(new PlayerReleaser(player)).start();
		} else {
			player.release();
		}
		setState(PlayerState.RELEASED);
		player = null;
	}
	
	public final int getCurrentPosition() {
		// Also the result when GET_CURRENT_POSITION is not allowed in the current state.
		int position = 0;
		setCommand(PlayerCommand.GET_CURRENT_POSITION);
		if (isAllowed(PlayerCommand.GET_CURRENT_POSITION)) {
			// A 0 from the player is replaced by the clock: with elapsedMs 7500 and the clock
			// started 2000 ms ago, this returns 9500.
			if (remote) {
				position = player.getCurrentPosition();
				// для удалённого источника плеер может возвращать 0, тогда позиция считается по времени
				if (position == 0) {
					if (elapsedMs > 0 || playStartTime > 0) {
						long epms = elapsedMs;
						if (playStartTime > 0) {
							long curTime = System.currentTimeMillis();
							epms += (curTime - playStartTime);
						}
						position = (int) epms;
					} else {
						return 0;
					}
				} else {
					// стало возвращать корректное значение, значит отслеживание больше не нужно
					elapsedMs = 0;
					playStartTime = 0;
					remote = false;
				}
			} else {
				position = player.getCurrentPosition();
			}			
		}
		return position;
	}
	
}
