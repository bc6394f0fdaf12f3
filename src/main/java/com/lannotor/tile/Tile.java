/*
 * An empty class: its one constructor takes nothing and sets nothing.
 */
package com.lannotor.tile;

/**
 * 瓦片辅助类，播放界面只创建它
 */
public class Tile {

	public Tile() {
	}
}
