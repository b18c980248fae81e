/*
 * Called on the worker thread SdkHttpTask starts, never on the caller's thread.
 */
package com.elravik.Util;

/**
 * Answer of a request sent through SdkHttpTask: the body on success, onError otherwise.
 */
public interface SdkHttpListener {
	public void onResponse(String msg);

	public void onError();
}
