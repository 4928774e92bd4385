package jp.co.lansalix.comm.exception;

import android.content.Context;
import android.util.Log;

public class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	private String LOG_TAG = "MLJ_LOG_E";
	private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

	public MyUncaughtExceptionHandler(final Context context, final String logTag) {
		setLogTag(logTag);
	}

	public MyUncaughtExceptionHandler(final Context context) {
	}

	public void setLogTag(final String logTag) {
		LOG_TAG = logTag;
	}

	@Override
	public void uncaughtException(final Thread thread, final Throwable throwable) {
		// Writes only this throwable's stack frames, one Log.e line per frame, under the current
		// tag, then hands the crash on to the handler that was the default before this one.
		StackTraceElement[] stackTrace = throwable.getStackTrace();
		for (int i = 0; i < stackTrace.length; i++) {
			String message = stackTrace[i].toString();
			Log.e(LOG_TAG, message);
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, throwable);
		}
	}

}
