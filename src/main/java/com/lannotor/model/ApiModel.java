/*
 * Sends every server API call as an asynchronous form POST through a fresh xUtils HttpUtils, plus
 * one plain file download. Requests go to one of two shared static endpoints: mainUrl serves node
 * listing, registration, feedback, material search and the two suggest calls, while nodeUrl serves
 * login, logout and every call about tokens, courseware, grades, subjects and types. Both start as
 * the same address built from the lannotor.host system property, so node calls reach the main host
 * until setNodeUrl repoints nodeUrl. Each request names its server handler through the app, mod
 * and act body fields. Results reach the caller only through the callback it passes in.
 */
package com.lannotor.model;

import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

/**
 * 调用服务端API的相关接口
 * 
 * */

public class ApiModel {
	/**
	 * Created lazily by getInstance. The URLs it uses are static, so any other instance made with
	 * new shares them.
	 */
	public static ApiModel apiModel = null;
	private final String HTTP_PRE = "http://";
	private final String HTTP_SUF = "/index.php";
	/**
	 * Shared by every instance and filled once, by the first constructor run. Nothing in the shown
	 * code changes it afterwards.
	 */
	private static String mainUrl = "";
	/**
	 * Starts equal to mainUrl. It is the only URL that setNodeUrl rewrites, so a new node domain
	 * stays in effect for all later calls and instances.
	 */
	private static String nodeUrl = "";
	
	/**
	 * Codes the server returns in a response's error_code field. Only STATUS_OK is compared in the
	 * shown code, in GradeInfoModel.
	 */
	public static int STATUS_OK = 0;
	public static int STATUS_SYSTEM_ERROR = 10000;
	public static int STATUS_OPERATION_FAILED = 10001;
	public static int STATUS_RES_EMPTY = 10002;
	public static int STATUS_PARAMS_ERROR = 20001;
	public static int STATUS_OPERATION_REPEATED = 20002;
	public static int STATUS_NOT_LOGIN = 30001;
	public static int STATUS_USERNAME_ERROR = 30002;
	public static int STATUS_USERPWD_ERROR = 30003;
	public static int STATUS_PERMISSIONS_ERROR = 40001;
	public static int STATUS_REPEAT_REGISTER = 40002;
	public static int STATUS_EMAIL_EXIST = 50001;
	public static int STATUS_EMAIL_ILLEGAL = 50002;
	public static int STATUS_TELEPHONE_ILLEGAL = 60001;
	
	public ApiModel() {
		// 服务器主机由系统属性 lannotor.host 指定
		String host = System.getProperty("lannotor.host", "server.example");
		if (mainUrl.length() == 0) {
			mainUrl = HTTP_PRE + host + HTTP_SUF;
		}
		if (nodeUrl.length() == 0) {
			nodeUrl = HTTP_PRE + host + HTTP_SUF;
		}
	}
	
	/**
	 * Returns the single shared instance, creating it on the first call, and logs both current
	 * URLs on every call.
	 */
	public static ApiModel getInstance() {
		if (apiModel == null) {
			apiModel = new ApiModel();
		}
		
		Log.d("kim", "main url = " + mainUrl);
		Log.d("kim", "node url = " + nodeUrl);
		
		return apiModel;
	}
	
	public void setNodeUrl(String cloud_domain) {
		nodeUrl = HTTP_PRE + cloud_domain + HTTP_SUF;
	}
	
	/**
	 * 获取所有登陆的节点
	 * */
	public void getAllLoginNode(RequestCallBack callBack) {
		// Sent to mainUrl with only the three routing fields.
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("app", "interface");
		params.addBodyParameter("mod", "User");
		params.addBodyParameter("act", "getAllLoginNode");
		
		http.send(HttpRequest.HttpMethod.POST, mainUrl, params, callBack);
	}
	
	/**
	 * 登陆方法
	 * */
	public void loginByNode(int node_id, String username, String password, RequestCallBack callBack) {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("app", "interface");
		params.addBodyParameter("mod", "User");
		params.addBodyParameter("act", "loginByNode");
		params.addBodyParameter("node_id", String.valueOf(node_id));
		params.addBodyParameter("username", username);
		params.addBodyParameter("password", password);
		
		// Sent to nodeUrl, so unless setNodeUrl was called first this reaches the main host. The
		// int node_id is sent as its decimal text.
		http.send(HttpRequest.HttpMethod.POST, nodeUrl, params, callBack);
	}
	
	/**
	 * 注销登录
	 * */
	public void logout(String token, RequestCallBack<String> callBack) {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("app", "interface");
		params.addBodyParameter("mod", "User");
		params.addBodyParameter("act", "logout");
		// The token is sent as given, to nodeUrl, like the other token-bound calls.
		params.addBodyParameter("token", token);
		
		http.send(HttpRequest.HttpMethod.POST, nodeUrl, params, callBack);
	}
	
	/**
	 * 注册方法
	 * */
	public void register(String username, String pwd1, String pwd2, String telephone, String email, RequestCallBack<String> callBack) {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("app", "interface");
		params.addBodyParameter("mod", "User");
		params.addBodyParameter("act", "register");
		params.addBodyParameter("username", username);
		params.addBodyParameter("pwd1", pwd1);
		params.addBodyParameter("pwd2", pwd2);
		params.addBodyParameter("telephone", telephone);
		params.addBodyParameter("email", email);
		
		// Registration goes to mainUrl. Both password fields are sent unchanged, and no match
		// check is done here.
		http.send(HttpRequest.HttpMethod.POST, mainUrl, params, callBack);
	}
	
	/**
	 * 意见反馈接口
	 * */
	public void report(String token, String content, String telephone, String email, RequestCallBack<String> callBack) {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("app", "interface");
		params.addBodyParameter("mod", "User");
		params.addBodyParameter("act", "report");
		params.addBodyParameter("token", token);
		// The content argument travels under the field name desc.
		params.addBodyParameter("desc", content);
		params.addBodyParameter("telephone", telephone);
		params.addBodyParameter("email", email);
		
		http.send(HttpRequest.HttpMethod.POST, mainUrl, params, callBack);
	}
	
	/**
	 * 根据科目、关键字获取素材信息列表
	 * 
	 * */
	public void getSourceMaterial(int id, int num, int subject_id, String keywords, RequestCallBack<String> callBack) {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("app", "interface");
		params.addBodyParameter("mod", "Resource");
		params.addBodyParameter("act", "getSourceMaterial");
		// Integer arguments are sent as their decimal text, so a subject_id of 3 becomes "3".
		params.addBodyParameter("id", String.valueOf(id));
		params.addBodyParameter("num", String.valueOf(num));
		params.addBodyParameter("subject_id", String.valueOf(subject_id));
		params.addBodyParameter("keywords", keywords);
		
		http.send(HttpRequest.HttpMethod.POST, mainUrl, params, callBack);
	}
	
	/**
	 * 素材等下载
	 * */
	public void download(String url, String target, RequestCallBack<File> callBack) {
		HttpUtils http = new HttpUtils();
		// The two true flags are xUtils's autoResume and autoRename: a partial file at target is
		// continued, and the saved name may be taken from the response. No routing fields are
		// added, and url is used exactly as given.
		http.download(url, target, true, true, callBack);
	}
	
	/**
	 * 知识点关联补全
	 * */
	public void getKnowledgeSuggest(String kw, int stage_id, int subject_id, RequestCallBack<String> callBack) {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("app", "interface");
		params.addBodyParameter("mod", "Knowledge");
		params.addBodyParameter("act", "getKnowledgeSuggest");
		params.addBodyParameter("kw", kw);
		params.addBodyParameter("stage_id", String.valueOf(stage_id));
		params.addBodyParameter("subject_id", String.valueOf(subject_id));
		
		http.send(HttpRequest.HttpMethod.POST, mainUrl, params, callBack);
	}
	
	/**
	 * 目录关联补全
	 * */
	public void getDirectorySuggest(String kw, int stage_id, int subject_id, RequestCallBack<String> callBack) {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("app", "interface");
		params.addBodyParameter("mod", "Knowledge");
		// Same fields and endpoint as getKnowledgeSuggest; only the act differs.
		params.addBodyParameter("act", "getDirectorySuggest");
		params.addBodyParameter("kw", kw);
		params.addBodyParameter("stage_id", String.valueOf(stage_id));
		params.addBodyParameter("subject_id", String.valueOf(subject_id));
		
		http.send(HttpRequest.HttpMethod.POST, mainUrl, params, callBack);
	}
	
	/**
	 * 我的微课列表
	 * */
	public void getMyWeikeList(String token, int cur_id, int num, RequestCallBack<String> callBack) {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("app", "interface");
		params.addBodyParameter("mod", "Weike");
		params.addBodyParameter("act", "getMyWeikeList");
		params.addBodyParameter("token", token);
		params.addBodyParameter("cur_id", String.valueOf(cur_id));
		params.addBodyParameter("num", String.valueOf(num));
		
		// Token-bound, so it goes to nodeUrl. cur_id and num are sent as decimal text.
		http.send(HttpRequest.HttpMethod.POST, nodeUrl, params, callBack);
	}
	
	/**
	 * 重置密码接口
	 * */
	public void resetPwd(String token, String pwd, String pwd1, String pwd2, RequestCallBack<String> callBack) {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("app", "interface");
		params.addBodyParameter("mod", "User");
		params.addBodyParameter("act", "resetPwd");
		params.addBodyParameter("token", token);
		params.addBodyParameter("pwd", pwd);
		params.addBodyParameter("pwd1", pwd1);
		params.addBodyParameter("pwd2", pwd2);
		
		http.send(HttpRequest.HttpMethod.POST, nodeUrl, params, callBack);
	}
	
	/**
	 * 课件列表接口
	 * */
	public void getMyCourseware(String token, RequestCallBack<String> callBack) {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("app", "interface");
		params.addBodyParameter("mod", "Resource");
		params.addBodyParameter("act", "getMyCourseware");
		params.addBodyParameter("token", token);
		
		http.send(HttpRequest.HttpMethod.POST, nodeUrl, params, callBack);
	}
	
	/**
	 * 课件封面列表接口
	 * */
	public void getCoursewareImg(String token, int id, RequestCallBack<String> callBack) {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("app", "interface");
		params.addBodyParameter("mod", "Resource");
		params.addBodyParameter("act", "getCoursewareImg");
		params.addBodyParameter("token", token);
		params.addBodyParameter("id", String.valueOf(id));
		
		http.send(HttpRequest.HttpMethod.POST, nodeUrl, params, callBack);
	}
	
	/**
	 * 上传文件接口
	 * */
	public void resourceUpload(String token, String type, String filePath, String from, String useType, RequestCallBack<String> callBack) {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("app", "interface");
		params.addBodyParameter("mod", "Resource");
		params.addBodyParameter("act", "upload");
		params.addBodyParameter("token", token);
		params.addBodyParameter("file_type", type);
		params.addBodyParameter("from", from);
		params.addBodyParameter("use_type", useType);
		// The file is attached as a body part whose name is the type value itself, the same string
		// sent as file_type. For example, type "image" yields file_type=image and a file part
		// named image.
		params.addBodyParameter(type, new File(filePath));
		
		http.send(HttpRequest.HttpMethod.POST, nodeUrl, params, callBack);
	}
	
	/**
	 * 添加微课接口
	 * */
	public void addWeike(String token, String face, String name, int grade_id, int stage_id, int subject_id, int type_id, 
							String knowledge_ids, String directory_id, String directory, String desc, String price, String resource, 
							RequestCallBack<String> callBack) {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("app", "interface");
		params.addBodyParameter("mod", "Weike");
		params.addBodyParameter("act", "addWeike");
		params.addBodyParameter("token", token);
		params.addBodyParameter("face", face);
		params.addBodyParameter("name", name);
		params.addBodyParameter("grade_id", String.valueOf(grade_id));
		params.addBodyParameter("stage_id", String.valueOf(stage_id));
		params.addBodyParameter("subject_id", String.valueOf(subject_id));
		params.addBodyParameter("type_id", String.valueOf(type_id));
		params.addBodyParameter("knowledge_ids", knowledge_ids);
		// directory_id is already a String, so String.valueOf only changes a null into the text
		// "null".
		params.addBodyParameter("directory_id", String.valueOf(directory_id));
		params.addBodyParameter("directory", directory);
		// The desc argument travels as description here, unlike report, which names the field
		// desc.
		params.addBodyParameter("description", desc);
		params.addBodyParameter("price", price);
		params.addBodyParameter("resource", resource);
		
		http.send(HttpRequest.HttpMethod.POST, nodeUrl, params, callBack);
	}
	
	/**
	 * 获取科目列表
	 * */
	public void getSubjectsByStageId(int stage_id, RequestCallBack<String> callBack) {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("app", "interface");
		params.addBodyParameter("mod", "Knowledge");
		params.addBodyParameter("act", "getSubjectsByStageId");
		// The server field is the camel-case stageId here, while the suggest calls use stage_id.
		params.addBodyParameter("stageId", String.valueOf(stage_id));
		
		http.send(HttpRequest.HttpMethod.POST, nodeUrl, params, callBack);
	}
	
	/**
	 * 获取年级列表
	 * */
	public void getGrade(RequestCallBack<String> callBack) {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("app", "interface");
		params.addBodyParameter("mod", "Knowledge");
		// The act sent is getGrades. GradeInfoModel uses this response to refill its local grade
		// table.
		params.addBodyParameter("act", "getGrades");
		
		http.send(HttpRequest.HttpMethod.POST, nodeUrl, params, callBack);
	}
	
	/**
	 * 获取微课类型
	 * */
	public void getWeikeType(RequestCallBack<String> callBack) {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("app", "interface");
		params.addBodyParameter("mod", "Weike");
		params.addBodyParameter("act", "getTypes");
		
		http.send(HttpRequest.HttpMethod.POST, nodeUrl, params, callBack);
	}
}
