/*
 * Implements the plugin user interface on top of XiaoMiWrapper and MiCommplatform. Construction
 * stores the Activity and instance in static fields and starts SDK initialisation on the main
 * thread. Login, logout and the game-center entry also run on the main thread and report through
 * UserWrapper.onActionResult with integer codes. Login state lives in XiaoMiWrapper, so it is
 * shared with the payment plugin.
 */
package com.elravik.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserXiaoMi implements InterfaceUser  {
	private static final String LOG_TAG = "UserXiaoMi";
	/**
	 * Static, so each newly constructed instance replaces the Activity and the reporting instance
	 * used by every callback.
	 */
	private static Activity mActivity = null;
	private static UserXiaoMi mUser = null;
	private static boolean mDebug = false;
	/**
	 * Lists only the keys logout and enterPlatform, which isSupportFunction checks names against.
	 */
	private static final String SUPPORTFUNCTION_STRING = "{\"logout\":\"\",\"enterPlatform\":\"\"}";
	public UserXiaoMi(Context context) {
		mActivity = (Activity) context;
		mUser = this;
		configDeveloperInfo(Wrapper.getDeveloperInfo());
	}

	@Override
	public String getPluginId() {
		return XiaoMiWrapper.getPluginId();
	}

	@Override
	public String getPluginVersion() {
		return XiaoMiWrapper.getPluginVersion();
	}

	@Override
	public String getSDKVersion() {
		return XiaoMiWrapper.getSDKVersion();
	}

	@Override
	public String getUserID() {
		return XiaoMiWrapper.getUserID();
	}

	@Override
	public boolean isLogined() {
		return XiaoMiWrapper.isLogined();
	}

	@Override
	public boolean isSupportFunction(String functionName) {
		LogD("isSupportFunction:" + functionName);
		try {
			JSONObject json = new JSONObject(SUPPORTFUNCTION_STRING);
			// isNull is true for an absent key, so any other name returns false; the empty-string
			// values still count as present.
			if (!json.isNull(functionName)) {
				return true;
			}
		} catch (JSONException e) {
			LogE("isSupportFunction()", e);
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void login() {
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (!XiaoMiWrapper.isInited()) {
					UserWrapper.onActionResult(mUser, 1,"inited fialed!");
					return;
				}
				// An already logged-in user gets code 2, the same code as a fresh successful
				// login.
				if (UserXiaoMi.this.isLogined()) {
					UserWrapper.onActionResult(mUser, 2,"Already logined!");
					return;
				}

				XiaoMiWrapper.userLogin(mActivity, new ILoginCallback() {
					@Override
					public void onSuccessed(int errorCode, String msg) {
						UserWrapper.onActionResult(mUser, 2,msg);
					}

					@Override
					public void onFailed(int errorCode, String msg) {
						// -12 reports code 6; -18006, -102 and every other code report 5.
						switch (errorCode) {
						case -18006:
							UserWrapper.onActionResult(mUser, 5,msg);
							break;
						case -12:
							UserWrapper.onActionResult(mUser, 6,msg);
							break;
						case -102:
							UserWrapper.onActionResult(mUser, 5,msg);
							break;
						default:
							UserWrapper.onActionResult(mUser, 5,msg);
							break;
						}
					}
				});
			}
		});
	}

	@Override
	public void setDebugMode(boolean debug) {
		mDebug = debug;
	}
	
	/**
	 * 可以调用时打开游戏中心入口
	 */
	public void enterPlatform() {
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (!XiaoMiWrapper.isInited()) {
					UserWrapper.onActionResult(mUser, 1, "inited failed!");
					return;
				}
				// When canOpenEntrancePage is false the only effect is an error log; no result is
				// reported.
				boolean canEnter = MiCommplatform.getInstance()
						.canOpenEntrancePage();
				if (canEnter) {
					Intent intent = new Intent();
					intent.setAction("com.xiaomi.sdk.window.SHOW_ACTIVITY");
					UserXiaoMi.mActivity.startActivity(intent);
				} else {
					Log.e(LOG_TAG, "canOpenEntrancePage is false!");
				}
			}

		});
	}
	
	private void configDeveloperInfo(
			final Hashtable<String, String> curCPInfo) {
			LogD("initDeveloperInfo invoked " + curCPInfo.toString());
			PluginWrapper.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					try {
						// An exception thrown here is only logged, so listeners get no init result
						// at all.
						if(XiaoMiWrapper.initSDK(mActivity,curCPInfo)){
							LogD("initSDK successed!");
							UserWrapper.onActionResult(mUser, 0, "");
						}
						else {
							LogD("initSDK failed!");
							UserWrapper.onActionResult(mUser, 1, "");
						}
					} catch (Exception e) {
						LogE("Developer info is wrong!", e);
					}
				}
			});
	}
	
	private void LogE(String msg, Exception e) {
		Log.e(LOG_TAG, msg, e);
		e.printStackTrace();
	}

	private static void LogD(String msg) {
		if (mDebug) {
			Log.d(LOG_TAG, msg);
		}
	}
	public void logout(){
		LogD("logout()");
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (!XiaoMiWrapper.isInited()) {
					UserWrapper.onActionResult(mUser, 1, "inited fialed!");
					return;
				}
				
				// Only -104 (reported as 7, with the shared login flag cleared) and -103 (reported
				// as 8) produce a result; other codes are ignored and the flag is left as it was.
				MiCommplatform.getInstance().miLogout(new OnLoginProcessListener() {
					@Override
					public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
						switch (code) {
						case -104:
							XiaoMiWrapper.setIsLogined(false);
							UserWrapper.onActionResult(mUser, 7,"");
							LogD("User logout success");
							break;
						case -103: 
							UserWrapper.onActionResult(mUser, 8,"");
							LogD("User logout failed");
							break;
						default:
							break;
						}
					}
				});
			}
		});
	}
}
