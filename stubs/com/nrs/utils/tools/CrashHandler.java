// Stand-in for the crash-report library (com.nrs.utils.tools), written for this project from its callers: writes
// an uncaught exception's stack trace to crash-<time>.txt in the app's files dir, then hands it on to the
// handler that was installed before.
package com.nrs.utils.tools;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler instance = null;

	private Thread.UncaughtExceptionHandler previous = null;
	private File dir = null;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		dir = context.getFilesDir();
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			previous = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "crash-" + System.currentTimeMillis() + ".txt")));
			try {
				writer.println("Thread: " + thread.getName());
				ex.printStackTrace(writer);
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			Log.e("CrashHandler", "cannot write the crash report", e);
		}
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
