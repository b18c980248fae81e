/*
 * Static relay for payment plug-ins. Results go to the single listener the game set. Order-id
 * requests are POSTed to the URL stored under orderServer in Wrapper's developer info.
 */
package com.elravik.framework;

import android.content.Context;

import com.elravik.Util.SdkHttpListener;
import com.elravik.Util.SdkHttpTask;

import java.util.Hashtable;

/**
 * Hands payment results on to the game, and asks the order server for an order id.
 */
public class IAPWrapper {
	/** Set by the game to receive every pay result. */
	public interface PayResultListener {
		public void onPayResult(InterfaceIAP plugin, int code, String msg);
	}

	/**
	 * One listener is shared by every payment plug-in. Each set call replaces it, and results sent
	 * while it is null are dropped.
	 */
	private static PayResultListener sListener = null;

	public static void setPayResultListener(PayResultListener listener) {
		sListener = listener;
	}

	public static void onPayResult(InterfaceIAP plugin, int code, String msg) {
		if (sListener != null) {
			sListener.onPayResult(plugin, code, msg);
		}
	}

	/** Posts the params as a form to the developer info's orderServer. */
	public static void getPayOrderId(Context ctx, Hashtable<String, String> params,
			SdkHttpListener listener) {
		SdkHttpTask.post(Wrapper.getDeveloperInfo().get("orderServer"), params, listener);
	}
}
