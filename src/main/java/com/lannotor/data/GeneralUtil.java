/*
 * Holds shared HTTP settings: a single HttpApacheUtil instance, the interface base URL, a read
 * timeout, and query fragments that are appended to that URL.
 */
package com.lannotor.data;

import com.lannotor.util.net.HttpApacheUtil;

public class GeneralUtil {
	public static final String DO_MAIN = "203.0.113.10";
	/**
	 * Read once at class load from the "lannotor.host" system property, falling back to the
	 * default address when the property is unset.
	 */
	private static final String HOST_NAME_DEFINE = System.getProperty("lannotor.host", "203.0.113.10");
	public static final String HTTP_PREFIX = "http://";
	public static final String HTTP_PREFIX1 = "http:";
	
	public static HttpApacheUtil httpUtil = new HttpApacheUtil();

	/**
	 * This must stay below HOST_NAME_DEFINE, because that value is not a compile-time constant; if
	 * it came later, HTTP_URL would see null. The trailing "&" lets fragments such as
	 * REQUEST_KNOWLEDGE be appended directly.
	 */
	public static String HTTP_URL = HTTP_PREFIX + HOST_NAME_DEFINE + "/index.php?app=interface&";
	public static int HTTP_TIME_READ_OUT = 10000;

	public static String HTTP_RETURN_CODE = "HTTP_CODE"; // HTTP请求返回码
	public static String HTTP_RETURN_STRING = "HTTP_STRING"; // HTTP请求返回字符串

	// 各个消息

	public static String REQUEST_KNOWLEDGE = "mod=Knowledge&act=getSubjectsByStageId&stageId=1&"; // 学科
	public static String REQUEST_GETUSERMSG = "mod=User&act=loginByNode&node_id=1&username=14&password=PASSWORD_PLACEHOLDER"; // 获取用户信息
	
}
