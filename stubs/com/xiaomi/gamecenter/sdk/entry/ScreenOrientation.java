/* Stand-in for the Mi game SDK's screen orientation. */
package com.xiaomi.gamecenter.sdk.entry;

public enum ScreenOrientation {
	horizontal, vertical
}
