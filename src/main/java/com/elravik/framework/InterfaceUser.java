/*
 * Besides login, a plug-in answers login state and user id, says by name which optional functions
 * it has, and gives its id and versions.
 */
package com.elravik.framework;

/**
 * What the game calls on a user plug-in. Results come back through UserWrapper.
 */
public interface InterfaceUser {
	public void login();

	public boolean isLogined();

	public String getUserID();

	public boolean isSupportFunction(String functionName);

	public void setDebugMode(boolean debug);

	public String getSDKVersion();

	public String getPluginVersion();

	public String getPluginId();
}
