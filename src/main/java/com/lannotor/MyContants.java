/*
 * Enum of site paths, plus static helpers for a working directory on external storage. getPath
 * joins a fixed scheme, a host read once from a system property, and the constant's path. The
 * directory helpers build paths from getWorkDir and create any missing folders as a side effect.
 */
package com.lannotor;

import android.os.Environment;

import java.io.File;

/**
 * 常量：网站地址和工作目录
 */
public enum MyContants {
	WEBSITE_URL("/"), // 关于我们
	HELP_URL("/help"); // 帮助

	// 主机由系统属性 lannotor.host 指定
	private static final String HOST = System.getProperty("lannotor.host", "203.0.113.10");
	private static final String WORK_DIR_NAME = "lannotor";

	private String path;

	private MyContants(String path) {
		this.path = path;
	}

	public String getPath() {
		return "http://" + HOST + path;
	}

	/**
	 * 创建工作目录
	 */
	public static void initWorkDir() {
		new File(getWorkDir()).mkdirs();
	}

	/**
	 * 工作目录：外部存储下的 lannotor
	 */
	public static String getWorkDir() {
		return Environment.getExternalStorageDirectory().getPath() + "/" + WORK_DIR_NAME;
	}

	/**
	 * 工作目录下的子目录，以"/"结尾，不存在时创建；getDir("")为工作目录本身
	 */
	public static String getDir(String name) {
		// Example: getDir("tmp") returns "<external root>/lannotor/tmp/", and getTmpFilePath("")
		// then appends camera.jpg to that.
		String dir = getWorkDir() + "/" + (name.length() == 0 ? "" : name + "/");
		File f = new File(dir);
		if (!f.exists()) {
			f.mkdirs();
		}
		return dir;
	}

	/**
	 * 临时文件路径，空文件名为拍照图片
	 */
	public static String getTmpFilePath(String name) {
		return getDir("tmp") + (name.length() == 0 ? "camera.jpg" : name);
	}
}
