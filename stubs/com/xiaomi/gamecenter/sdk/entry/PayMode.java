/* Stand-in for the Mi game SDK's pay mode. */
package com.xiaomi.gamecenter.sdk.entry;

public enum PayMode {
	custom, simple
}
