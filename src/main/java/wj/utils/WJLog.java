/*
 * Sends debug messages to the Android log under one fixed tag.
 */
package wj.utils;

import android.util.Log;

public abstract class WJLog {
	public static final boolean LOG_ENABLED = true;
	
	public static void LOGD(String msg) {
		if (WJLog.LOG_ENABLED) {
			Log.d("WJUtils_J", msg);
		}
	}
}
