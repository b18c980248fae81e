/*
 * Stand-in for the Mi game SDK's entry point (sign-in and billing), which no registry serves. It
 * shows no UI and reaches no server. miLogin signs in at once with a uid and session made up for
 * each sign-in; miLogout answers -104; miUniPayOnline answers unpaid (-18003). A test's own call may
 * set the public static codes and read what was passed; nothing else sets them.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOnline;

import java.security.SecureRandom;
import java.util.UUID;

public class MiCommplatform {
	public static int loginCode = 0;
	public static int logoutCode = -104;
	public static int payCode = -18003;
	public static MiAppInfo appInfo = null;
	public static MiBuyInfoOnline buyInfo = null;
	public static Bundle payBundle = null;

	private static final MiCommplatform INSTANCE = new MiCommplatform();
	private static final SecureRandom RANDOM = new SecureRandom();

	public static void Init(Context context, MiAppInfo info) {
		appInfo = info;
	}

	public static MiCommplatform getInstance() {
		return INSTANCE;
	}

	public void miLogin(Activity activity, OnLoginProcessListener listener) {
		MiAccountInfo account = null;
		if (loginCode == 0) {
			long uid = 1000000L + RANDOM.nextInt(Integer.MAX_VALUE);
			account = new MiAccountInfo(uid, UUID.randomUUID().toString());
		}
		listener.finishLoginProcess(loginCode, account);
	}

	public void miLogout(OnLoginProcessListener listener) {
		listener.finishLoginProcess(logoutCode, null);
	}

	public boolean canOpenEntrancePage() {
		return true;
	}

	public int miUniPayOnline(Activity activity, MiBuyInfoOnline info, Bundle bundle,
			OnPayProcessListener listener) {
		buyInfo = info;
		payBundle = bundle;
		listener.finishPayProcess(payCode);
		return 0;
	}
}
