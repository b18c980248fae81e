/*
 * Static relay for user plug-ins. Results go to the single listener the game set. getAccessToken
 * POSTs the session info to the URL that the same info carries under server_url.
 */
package com.elravik.framework;

import android.content.Context;

import com.elravik.Util.SdkHttpListener;
import com.elravik.Util.SdkHttpTask;

import java.util.Hashtable;

/**
 * Hands user plug-in results on to the game, and sends the session check to the login server.
 */
public class UserWrapper {
	/** Set by the game to receive every user result. */
	public interface ActionListener {
		public void onActionResult(InterfaceUser plugin, int code, String msg);
	}

	/**
	 * One listener is shared by all user plug-ins. Each set call replaces it, and results arriving
	 * while it is null are lost.
	 */
	private static ActionListener sListener = null;

	public static void setActionListener(ActionListener listener) {
		sListener = listener;
	}

	public static void onActionResult(InterfaceUser plugin, int code, String msg) {
		if (sListener != null) {
			sListener.onActionResult(plugin, code, msg);
		}
	}

	/** Posts the info, less its server_url, as a form to server_url. */
	public static void getAccessToken(Context ctx, Hashtable<String, String> info,
			SdkHttpListener listener) {
		// The table is copied first, so removing server_url leaves the caller's table untouched.
		// If server_url is absent, the url is null and the listener gets onError.
		Hashtable<String, String> form = new Hashtable<String, String>(info);
		SdkHttpTask.post(form.remove("server_url"), form, listener);
	}
}
