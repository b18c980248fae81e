/*
 * Besides starting a payment, a plug-in gives its current order id, its id and versions, and a
 * debug switch.
 */
package com.elravik.framework;

import java.util.Hashtable;

/**
 * What the game calls on a payment plug-in. Results come back through IAPWrapper.
 */
public interface InterfaceIAP {
	public void payForProduct(Hashtable<String, String> info);

	public String getOrderId();

	public void setDebugMode(boolean debug);

	public String getSDKVersion();

	public String getPluginVersion();

	public String getPluginId();
}
