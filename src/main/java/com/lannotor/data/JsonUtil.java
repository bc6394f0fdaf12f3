package com.lannotor.data;

/**
 * Holds no members. The record layout described below is written by ControlUtil.
 */
public class JsonUtil {
	// 关于json的相关方法：
	// json主数据( json数组，内部有多个数据对象)
	// 每个对象有时间、数据类型、后面是相关数据
}
