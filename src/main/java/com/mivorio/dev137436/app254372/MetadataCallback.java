package com.mivorio.dev137436.app254372;

/**
 * onMetadata never gets null for a failed read; it gets TrackInfo.empty().
 */
public interface MetadataCallback {

	/**
	 * 
	 * Обратный вызов, возвращающий объект-носитель метаданных. Если метаданные не удалось
	 * прочитать, передаётся объект TrackInfo.empty().
	 * 
	 * @param trackInfo результирующий объект
	 * @see TrackInfo
	 */
	void onMetadata(TrackInfo trackInfo);
	
}
