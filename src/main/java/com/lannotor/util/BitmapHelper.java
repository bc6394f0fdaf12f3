/*
 * Builds one shared BitmapUtils image loader with memory and disk caching, created on the first
 * call and returned on every later call.
 */
package com.lannotor.util;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.BitmapGlobalConfig;
import com.lannotor.MyContants;

public class BitmapHelper {
	public static BitmapGlobalConfig globalConfig = null;
	public static BitmapDisplayConfig defaultDisplayConfig = null;
	public static BitmapUtils bitmapUtils = null;
	
	public static BitmapUtils getBitmapUtils(Context appContext){
		
		// Only the first call runs this block, so the Context passed then is the one kept.
		if(bitmapUtils == null){
			// The disk cache lives in a cache folder under the app work directory.
			globalConfig = BitmapGlobalConfig.getInstance(appContext, MyContants.getWorkDir() + "/cache");
			 
		    defaultDisplayConfig = new BitmapDisplayConfig();
	
			globalConfig.setMemCacheSizePercent(0.3f); //缓存大小为运行时内存的0.3
		    globalConfig.setMemoryCacheEnabled(true);
		    globalConfig.setDiskCacheEnabled(true);
		    
		    bitmapUtils = new BitmapUtils(appContext);
		    bitmapUtils.configMemoryCacheEnabled( true );
		    bitmapUtils.configDiskCacheEnabled( true );
		    bitmapUtils.configMemoryCacheEnabled( true );
		}
			
		return bitmapUtils;
	}
	
	

}
