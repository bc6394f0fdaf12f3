/*
 * Pairs each constant with a string name and an int index. The name serves as a JSON key or value
 * in the records ControlUtil builds, or as display text. Neither field is unique: "c" belongs to
 * both IMAGE_ITP_C and PEN_SETTING_COLOR, index 1001 to both CAMERA and REQUEST_KNOWLEDGE, and
 * index 1 to DATA_PAGE, PENMOVE_TYPEN_MOVE and others. Look values up by constant, never by name
 * or index.
 */
package com.lannotor.data;

public enum MEnum {
	IMAGE_FRAME("frame", 701),// 图片所属的页
	IMAGE_NAME("name", 702),// 图片名称
	IMAGE_TAG("tag", 703),// 图片标识
	IMAGE_ITP("itp", 704),// 图片动作
	IMAGE_ITP_C("c", 705),// 新增图片
	IMAGE_ITP_M("m", 706),// 图片移动（展现）
	IMAGE_ITP_D("d", 707),// 删除图片
	IMAGE_TP_I("i", 708),// 图片动作

	PENMOVE_POINT("point", 401), PENMOVE_POINT2("point2", 402), PENMOVE_TYPE(
			"type", 403),

	/**
	 * Stroke phases numbered 0, 1, 2 in the order a stroke happens: begin, move, end.
	 */
	PENMOVE_TYPEN_BEGIN("begin", 0),// 画笔开始
	PENMOVE_TYPEN_MOVE("move", 1),// 画笔移动
	PENMOVE_TYPEN_END("end", 2),// 画笔结束

	// 视频播放相关代码
	VIDEO_STATE("state", 301), VIDEO_STATE_PLAYING("playing", 302), VIDEO_STATE_STOP(
			"stop", 303),

	PEN_SETTING_WIDTH("w", 201),

	PEN_SETTING_ALPHA("alpha", 202), PEN_SETTING_COLOR("c", 203),

	// 画笔颜色编号
	PEN_SETTING_COLOR_WHIT("0", 204), PEN_SETTING_COLOR_BLACK("1", 205), PEN_SETTING_COLOR_PUPLE(
			"2", 206), PEN_SETTING_COLOR_RED("3", 207), PEN_SETTING_COLOR_YELLOW(
			"4", 208), PEN_SETTING_COLOR_BLUE("5", 209),

	// 页面跳转对应code
	JUMP_FROM("from", 101),// 从....
	JUMP_TO("to", 102),// 跳到...

	// 通用字段代码
	DATA_PAGE("p", 1),// 页码
	/**
	 * "t" is the time key written into every ControlUtil record.
	 */
	DATA_T("t", 2),// 时间
	DATA_TP("tp", 3),// 数据动作

	DRAWING("播放", 1000),

	CAMERA("播放", 1001),

	PICTURE("播放", 1002),

	// 以下为各种http请求的action
	REQUEST_KNOWLEDGE("学科列表", 1001),

	REQUEST_GETUSERMSG("获取用户信息", 1002),
	
	// 各种请求方式
	METHOD_POST("post", 1003),
	METHOD_GET("GET", 1004),

	// 以下为各种http请求返回码
	HTTP_CODE_OK("", 100),

	HTTP_CODE_PROCOTOL_ERROR("协议异常", 101),
	HTTP_CODE_IO_ERROR("连接超时或异常", 102);

	private int index;
	private String name;

	private MEnum(String name, int index) {
		this.index = index;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Enum constants are single shared instances, so this changes the name for every user in the
	 * process; renaming DATA_T, for example, changes the key all later records are written under.
	 */
	public void setName(String name) {
		this.name = name;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * Like setName, this changes the index process-wide.
	 */
	public void setIndex(int index) {
		this.index = index;
	}

}
