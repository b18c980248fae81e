/*
 * Lazily loads developerInfo.properties into one shared Hashtable and returns that same table on
 * every later call, so any caller's edits are seen by all callers.
 */
package com.elravik.framework;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

/**
 * The developer info: read once from developerInfo.properties on the class path.
 */
public class Wrapper {
	private static Hashtable<String, String> sDeveloperInfo = null;

	/**
	 * Being synchronized stops two first calls from both loading. If the file is missing or the
	 * read fails, an empty or partial table is still cached and the load is never retried.
	 */
	public static synchronized Hashtable<String, String> getDeveloperInfo() {
		if (sDeveloperInfo == null) {
			Hashtable<String, String> info = new Hashtable<String, String>();
			try {
				InputStream in = Wrapper.class.getResourceAsStream("/developerInfo.properties");
				Properties props = new Properties();
				props.load(in);
				in.close();
				for (String key : props.stringPropertyNames()) {
					info.put(key, props.getProperty(key));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			sDeveloperInfo = info;
		}
		return sDeveloperInfo;
	}
}
