/*
 * Its only constructor accepts a Context but neither stores nor uses it.
 */
package com.lannotor.tile;

import android.content.Context;

/**
 * 瓦片缓存辅助类，播放界面只创建它
 */
public class TileCache {

	public TileCache(Context context) {
	}
}
