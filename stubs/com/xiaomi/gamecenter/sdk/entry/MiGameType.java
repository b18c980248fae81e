/* Stand-in for the Mi game SDK's game type. */
package com.xiaomi.gamecenter.sdk.entry;

public enum MiGameType {
	online, offline
}
