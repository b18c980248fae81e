/*
 * Handler.post always queues the runnable, so it runs later, even when called from the main
 * thread.
 */
package com.elravik.framework;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs plug-in work on the main thread, where the SDK expects its calls.
 */
public class PluginWrapper {
	public static void runOnMainThread(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
