/* Stand-in for the Mi game SDK's sign-in and sign-out callback. */
package com.xiaomi.gamecenter.sdk;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

public interface OnLoginProcessListener {
	public void finishLoginProcess(int code, MiAccountInfo accountInfo);
}
