/*
 * Holds the process-wide SDK state shared by the user and payment plugins: init and login flags,
 * the current uid, and the uapi credentials and login server read from developer info. initSDK
 * must succeed before login, because the login path reads those values when it builds the token
 * request. userLogin runs the SDK login and, on success, verifies the session through
 * UserWrapper.getAccessToken. Only a server status "ok" sets the login flag and calls onSuccessed.
 */
package com.elravik.framework;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.elravik.Util.SdkHttpListener;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiGameType;
import com.xiaomi.gamecenter.sdk.entry.PayMode;
import com.xiaomi.gamecenter.sdk.entry.ScreenOrientation;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class XiaoMiWrapper {
	private static final String PLUGIN_VERSION = "2.0.4"; // XiaoMi plugin
															// version
	private static final String PLUGIN_ID = "000066"; // XiaoMi plugin id
	private static final String SDK_VERSION = "3.3.8"; // XiaoMi sdk version
	private static final String CHANNEL = "xiaomi";
	/**
	 * Empty until initSDK copies them from developer info; they are sent with both the token
	 * request and the order-id request.
	 */
	private static String mUApiKey = ""; // uapi key 充值
	private static String mUApiSecret = ""; // uapi secret 充值
	private static String mOauthLoginServer = ""; // login 令牌认证地址
	/**
	 * Set as soon as SDK login succeeds, before the server check, so it can hold a uid while
	 * sIsLogined is still false.
	 */
	private static String sUid = "";
	private static boolean sIsLogined = false;
	private static boolean sIsInited = false;

	public static void userLogin(final Activity act, final ILoginCallback listener) {
		MiCommplatform.getInstance().miLogin(act, new OnLoginProcessListener() {
			@Override
			public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
				// -18006, -12 and -102 fail with a fixed message and other nonzero codes with an
				// empty one; only 0 goes on to the token check.
				switch (code) {
				case -18006:
					listener.onFailed(
							code,
							"MI_XIAOMI_GAMECENTER_ERROR_ACTION_EXECUTED");
					break;
				case -12:
					listener.onFailed(code,
							"MI_XIAOMI_GAMECENTER_ERROR_CANCEL");
					break;
				case -102:
					listener.onFailed(code,
							"MI_XIAOMI_GAMECENTER_ERROR_LOGIN_FAIL");
					break;
				case 0:
					sUid = Long.toString(accountInfo.getUid());
					String session = accountInfo.getSessionId();
					Hashtable<String, String> info = getInfo(sUid, session);
					getAccessToken(act, info, listener);
					break;
				default:
					listener.onFailed(code, "");
					break;
				}
			}
		});
	}

	public static String getUapiKey() {
		return mUApiKey;
	}

	public static String getUapiSecret() {
		return mUApiSecret;
	}

	public static boolean isInited() {
		return sIsInited;
	}

	public static boolean isLogined() {
		return sIsLogined;
	}

	public static void setIsLogined(boolean isLogined) {
		sIsLogined = isLogined;
	}

	public static String getUserID() {
		return sUid;
	}

	public static String getSDKVersion() {
		return SDK_VERSION;
	}

	public static String getPluginVersion() {
		return PLUGIN_VERSION;
	}

	public static String getPluginId() {
		return PLUGIN_ID;
	}

	/**
	 * Returns false when there is no active network or when the lookup throws.
	 */
	public static boolean networkReachable(Context ctx) {
		boolean bRet = false;
		try {
			ConnectivityManager conn = (ConnectivityManager) ctx
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo network = conn.getActiveNetworkInfo();
			if (network == null) {
				bRet = false;
			} else {
				bRet = network.isAvailable();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bRet;
	}

	public static boolean initSDK(Context context,
			Hashtable<String, String> devInfo) {
		// initialize XiaoMi SDK, need context and appId, appKey as arguments.
		if (XiaoMiWrapper.sIsInited) {
			return true;
		}

		String XiaoMiAppId = devInfo.get("XiaoMiAppId");
		String XiaoMiAppKey = devInfo.get("XiaoMiAppKey");
		String payMode = devInfo.get("XiaoMiPayMode");
		String AppType = devInfo.get("XiaoMiAppType");
		String Orientation = devInfo.get("XiaoMiOrientation");
		// These three are stored before the null check, so a failed call can still leave some of
		// them set in the static fields.
		mUApiKey = devInfo.get("uApiKey"); // 充值
		mUApiSecret = devInfo.get("uApiSecret"); // 充值
		mOauthLoginServer = devInfo.get("oauthLoginServer"); // login

		if (XiaoMiAppId == null || XiaoMiAppKey == null || payMode == null
				|| AppType == null || Orientation == null || mUApiKey == null
				|| mUApiSecret == null || mOauthLoginServer == null) {
			Log.e("initSDK", "getDeveloperInfo error!");
			return false;
		}

		MiAppInfo appInfo = new MiAppInfo();
		appInfo.setCtx(context);
		appInfo.setAppId(XiaoMiAppId);
		appInfo.setAppKey(XiaoMiAppKey);
		// Matching is exact and case-sensitive: an unrecognised pay mode such as "Simple" falls
		// back to custom, and an unrecognised app type falls back to online.
		if (payMode.equals("custom")) {
			appInfo.setPayMode(PayMode.custom);
		} else if (payMode.equals("simple")) {
			appInfo.setPayMode(PayMode.simple);
		} else {
			appInfo.setPayMode(PayMode.custom);
		}

		if (AppType.equals("online")) {
			appInfo.setAppType(MiGameType.online);
		} else if (AppType.equals("offline")) {
			appInfo.setAppType(MiGameType.offline);
		} else {
			appInfo.setAppType(MiGameType.online);
		}

		// Any other orientation value leaves the MiAppInfo default in place.
		if (Orientation.equals("landscape")) {
			appInfo.setOrientation(ScreenOrientation.horizontal);
		} else if (Orientation.equals("portrait")) {
			appInfo.setOrientation(ScreenOrientation.vertical);
		}

		MiCommplatform.Init(context, appInfo);
		// The flag is set only after MiCommplatform.Init returns, so an exception from Init leaves
		// it false.
		sIsInited = true;
		return true;
	}

	private static void getAccessToken(Context context,
			Hashtable<String, String> info, final ILoginCallback listener) {
		UserWrapper.getAccessToken(context, info, new SdkHttpListener() {
			@Override
			public void onResponse(String msg) {
				try {
					JSONObject jsonObj = new JSONObject(msg);
					// Every failure here (a status other than ok, unparsable JSON or an HTTP
					// error) is reported as -102, which UserXiaoMi maps to code 5.
					if (jsonObj.getString("status").equals("ok")) {
						sIsLogined = true;
						// optString gives "" for a missing key; the ext value becomes the success
						// message that UserXiaoMi reports with code 2.
						String ext = jsonObj.optString("ext");
						if (ext == null) {
							ext = "";
						}
						listener.onSuccessed(0, ext);
					} else {
						listener.onFailed(-102,"");
					}
				} catch (JSONException e) {
					listener.onFailed(-102,"");
					e.printStackTrace();
				}
			}

			@Override
			public void onError() {
				listener.onFailed(-102,"");
			}
		});
	}

	/**
	 * Combines the stored login server and credentials with the fixed channel name and the SDK uid
	 * and session into the token request table.
	 */
	private static Hashtable<String, String> getInfo(String uid, String session) {
		Hashtable<String, String> info = new Hashtable<String, String>();
		info.put("server_url", mOauthLoginServer);
		info.put("channel", CHANNEL);
		info.put("uapi_key", mUApiKey);
		info.put("uapi_secret", mUApiSecret);
		info.put("uid", uid);
		info.put("session", session);
		return info;
	}

}
