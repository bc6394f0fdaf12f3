// Stand-in for xUtils 2 (com.lidroid.xutils), written for this project from its callers: keeps the cache settings,
// one instance per disk cache path.
package com.lidroid.xutils.bitmap;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class BitmapGlobalConfig {
	private static final Map<String, BitmapGlobalConfig> INSTANCES = new HashMap<String, BitmapGlobalConfig>();

	private final String diskCachePath;
	private float memCacheSizePercent;
	private boolean memoryCacheEnabled = true;
	private boolean diskCacheEnabled = true;

	private BitmapGlobalConfig(String diskCachePath) {
		this.diskCachePath = diskCachePath;
	}

	public static synchronized BitmapGlobalConfig getInstance(Context context, String diskCachePath) {
		BitmapGlobalConfig config = INSTANCES.get(diskCachePath);
		if (config == null) {
			config = new BitmapGlobalConfig(diskCachePath);
			INSTANCES.put(diskCachePath, config);
		}
		return config;
	}

	/**
	 * Only stored; nothing reads it, whereas in xUtils it sizes the memory cache.
	 */
	public void setMemCacheSizePercent(float percent) {
		memCacheSizePercent = percent;
	}

	public void setMemoryCacheEnabled(boolean enabled) {
		memoryCacheEnabled = enabled;
	}

	public void setDiskCacheEnabled(boolean enabled) {
		diskCacheEnabled = enabled;
	}
}
