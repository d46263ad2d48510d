/*
 * Holds one process-wide logger whose log call turns a level number into an android.util.Log
 * priority.
 */
package com.solvavo.android;

import android.app.Application;
import android.util.Log;

public class KonyApplication extends Application {

	private static final KonyLogger logger = new KonyLogger();

	public static KonyLogger getKonyLoggerInstance() {
		return logger;
	}

	/*
	 * Levels 0 (trace) to 5 (fatal) stand for android.util.Log's VERBOSE to ASSERT.
	 */
	public static class KonyLogger {
		public void log(int level, String tag, String message) {
			// Level 3 gives 2 + 3 = 5, Log.WARN.
			Log.println(Log.VERBOSE + level, tag, message);
		}
	}
}
