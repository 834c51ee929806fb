/*
 * Records which setDataSource form PlayerWrapper used; NONE until one succeeds.
 */
package com.mivorio.dev137436.app254372;

public enum DataSourceType {

	NONE,
	FILE_DESCRIPTOR,
	PATH_OR_URL,
	CONTENT_URI,
	
}
