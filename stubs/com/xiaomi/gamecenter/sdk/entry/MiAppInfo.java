/* Stand-in for the Mi game SDK's app settings, kept by MiCommplatform.Init. */
package com.xiaomi.gamecenter.sdk.entry;

import android.content.Context;

public class MiAppInfo {
	private Context ctx;
	private String appId;
	private String appKey;
	private PayMode payMode;
	private MiGameType appType;
	private ScreenOrientation orientation;

	public void setCtx(Context ctx) {
		this.ctx = ctx;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setPayMode(PayMode payMode) {
		this.payMode = payMode;
	}

	public void setAppType(MiGameType appType) {
		this.appType = appType;
	}

	public void setOrientation(ScreenOrientation orientation) {
		this.orientation = orientation;
	}
}
