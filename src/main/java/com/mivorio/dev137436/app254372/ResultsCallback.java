/*
 * One-method callback taking two raw Lists, files and dirs, together.
 */
package com.mivorio.dev137436.app254372;

import java.util.List;

public interface ResultsCallback {
	
	void onResults(List files, List dirs);
	
}
