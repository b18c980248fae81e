/*
 * A callback with separate success and failure paths, each carrying an integer code and a message.
 */
package com.elravik.framework;

/**
 * Outcome of XiaoMiWrapper.userLogin: success with the login server's ext, or failure with an SDK
 * code.
 */
public interface ILoginCallback {
	public void onSuccessed(int code, String msg);

	public void onFailed(int code, String msg);
}
