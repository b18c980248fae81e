/* Stand-in for the Mi game SDK's payment callback. */
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
	public void finishPayProcess(int code);
}
