package com.lannotor.tile;

import android.content.Context;

/**
 * 瓦片缓存辅助类，播放界面只创建它
 */
public class TileCache {

	private Context context;

	public TileCache(Context context) {
		this.context = context;
	}
}
