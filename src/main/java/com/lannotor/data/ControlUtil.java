/*
 * Builds timestamped JSON action records for a lesson log and appends them to a caller-supplied
 * JSONArray. Only pen-move and image actions produce records. The other add methods return false
 * and leave the list untouched. Each record carries the shared MEnum keys for action code
 * (DATA_TP), page (DATA_PAGE) and time (DATA_T), plus fields specific to its action.
 */
package com.lannotor.data;

import com.lannotor.model.ImageModel;
import com.lannotor.model.PenMoveModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ControlUtil {
	// 关于json的相关方法：
	// json主数据( json数组，内部有多个数据对象)
	// 每个对象有时间、数据类型、后面是相关数据
	public static String CODE_JUMP = "p";// 老师跳到了某一页
	public static String CODE_PEN_SETTING = "style";// 画笔设置(宽度，颜色)
	public static String CODE_VIDEO = "playback";// 播放
	public static String CODE_PEN_MOVE = "s";// 画笔画图
	public static String CODE_UNDO = "undo";// 取消(撤销)
	public static String CODE_REDO = "redo";// 取消取消
	public static String CODE_IMAGE = "i";// 图片

	/**
	 * 老师跳到下一页
	 */
	public static boolean addCodeJump() {
		// Always returns false and appends nothing, as do the other parameterless add methods.
		return false;
	}

	/**
	 * 老师画笔设置更改
	 */
	public static boolean addCodePenSetting() {
		return false;
	}

	/**
	 * 老师执行播放动作
	 */
	public static boolean addCodeVideo() {
		return false;
	}

	/**
	 * 老师在画板上画图
	 */
	public static boolean addCodePenMove(JSONArray list, PenMoveModel model,
			String time) {
		// Stays false unless the record is fully built and appended; if a put throws, the list
		// gets no entry.
		boolean ret = false;
		try {
			JSONObject json = new JSONObject();
			json.put(MEnum.DATA_TP.getName(), CODE_PEN_MOVE);
			json.put(MEnum.PENMOVE_TYPE.getName(), model.getType());
			// Points are stored as strings, not nested JSON; for integer coordinates, x 3 and y 4
			// become "{3,4}".
			json.put(MEnum.PENMOVE_POINT.getName(), "{" + model.getPoint().x
					+ "," + model.getPoint().y + "}");
			json.put(MEnum.PENMOVE_POINT2.getName(), "{" + model.getPoint2().x
					+ "," + model.getPoint2().y + "}");
			// The page and time keys are the same ones image records use, so both kinds can be
			// read from one list.
			json.put(MEnum.DATA_PAGE.getName(), model.getP());
			json.put(MEnum.DATA_T.getName(), time);
			list.put(json);
			ret = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 老师执行撤销操作
	 */
	public static boolean addCodeUndo() {
		return false;
	}

	/**
	 * 老师执行取消撤销
	 */
	public static boolean addCodeRedo() {
		return false;
	}

	/**
	 * 老师执行图片相关操作
	 */
	public static boolean addCodeImage(JSONArray list, ImageModel model,
			String time) {
		boolean ret = false;
		try {
			JSONObject json = new JSONObject();
			json.put(MEnum.DATA_T.getName(), time);
			// The action value is MEnum.IMAGE_TP_I's name, "i", which matches CODE_IMAGE.
			json.put(MEnum.DATA_TP.getName(), MEnum.IMAGE_TP_I.getName());
			json.put(MEnum.DATA_PAGE.getName(), model.getP());
			json.put(MEnum.IMAGE_NAME.getName(), model.getName());
			json.put(MEnum.IMAGE_TAG.getName(), model.getTag());
			json.put(MEnum.IMAGE_FRAME.getName(), model.getFrame());
			// The specific image action (create, move or delete) goes under its own key, separate
			// from the record-level action code.
			json.put(MEnum.IMAGE_ITP.getName(), model.getItp());
			list.put(json);
			ret = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}
}
