// Stand-in for the school server (http://<host>/index.php), written for this project's runs and tests from
// the app's callers (ApiModel and the code that reads its replies). It loads its starting data from seed.json
// beside it, keeps users, tokens, uploads and courses in memory while it runs and computes every reply from that
// state. The files in files/ and every uploaded file are served under /files/.
package schoolserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class SchoolServer {
	static final int STATUS_SYSTEM_ERROR = 10000;
	static final int STATUS_RES_EMPTY = 10002;
	static final int STATUS_PARAMS_ERROR = 20001;
	static final int STATUS_NOT_LOGIN = 30001;
	static final int STATUS_USERNAME_ERROR = 30002;
	static final int STATUS_USERPWD_ERROR = 30003;
	static final int STATUS_REPEAT_REGISTER = 40002;
	static final int STATUS_EMAIL_EXIST = 50001;
	static final int STATUS_EMAIL_ILLEGAL = 50002;
	static final int STATUS_TELEPHONE_ILLEGAL = 60001;

	/** A failed call: its status code and message become the reply. */
	private static class ApiError extends Exception {
		final int code;

		ApiError(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private record Upload(String filename, byte[] bytes) {
	}

	private record Course(String owner, JSONObject json) {
	}

	private final int requestedPort;
	private final File filesDir;
	private final JSONObject seed;
	private final Map<String, JSONObject> users = new LinkedHashMap<>();
	private final Map<String, String> tokens = new HashMap<>();
	private final Map<String, byte[]> uploads = new HashMap<>();
	private final List<Course> courses = new ArrayList<>();
	private final List<JSONObject> reports = new ArrayList<>();
	private int uploadCount = 0;
	private HttpServer server;

	public SchoolServer(String seedPath, int port) throws IOException {
		this(new File(seedPath), port);
	}

	public SchoolServer(File seedFile, int port) throws IOException {
		this.requestedPort = port;
		this.filesDir = new File(seedFile.getAbsoluteFile().getParentFile(), "files");
		try {
			seed = new JSONObject(new String(Files.readAllBytes(seedFile.toPath()), UTF_8));
			JSONArray seedUsers = seed.getJSONArray("users");
			for (int i = 0; i < seedUsers.length(); i++) {
				JSONObject user = seedUsers.getJSONObject(i);
				users.put(user.getString("username"), user);
			}
		} catch (JSONException e) {
			throw new IOException("bad seed file " + seedFile + ": " + e.getMessage(), e);
		}
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		String seedPath = args.length > 1 ? args[1] : "stubs/schoolserver/seed.json";
		SchoolServer schoolServer = new SchoolServer(seedPath, port);
		schoolServer.start();
		System.out.println("School server stand-in at http://127.0.0.1:" + schoolServer.getPort() + "/index.php");
	}

	// ---- HTTP ----

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.equals("/index.php")) {
				send(ex, 200, "application/json; charset=utf-8", api(ex).toString().getBytes(UTF_8));
			} else if (path.startsWith("/files/")) {
				byte[] bytes = readFile(path.substring("/files/".length()));
				if (bytes == null) {
					send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(UTF_8));
				} else {
					send(ex, 200, contentType(path), bytes);
				}
			} else if (path.equals("/")) {
				send(ex, 200, "text/html; charset=utf-8", page("关于我们",
						"微课白板：老师用白板和声音录制微课，保存、上传到学校的服务器，并随时回放。").getBytes(UTF_8));
			} else if (path.equals("/help")) {
				send(ex, 200, "text/html; charset=utf-8", page("帮助",
						"登录：在用户页选择学校，输入用户名和密码。<br>录制：点击画笔按钮进入白板，开始录音后书写，"
								+ "完成后保存并填写课程信息。<br>上传：在首页长按课程进入选择模式，选中后点击上传。").getBytes(UTF_8));
			} else {
				send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(UTF_8));
			}
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static String page(String title, String text) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h2>"
				+ title + "</h2><p>" + text + "</p></body></html>";
	}

	private byte[] readFile(String name) throws IOException {
		if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")) {
			return null;
		}
		if (uploads.containsKey(name)) {
			return uploads.get(name);
		}
		File file = new File(filesDir, name);
		return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
	}

	private static String contentType(String name) {
		String lower = name.toLowerCase();
		if (lower.endsWith(".png")) {
			return "image/png";
		} else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
			return "image/jpeg";
		} else if (lower.endsWith(".zip")) {
			return "application/zip";
		} else if (lower.endsWith(".mp4")) {
			return "video/mp4";
		}
		return "application/octet-stream";
	}

	// ---- Fields: query string, urlencoded or multipart body ----

	private static void parseForm(String text, Map<String, String> fields) {
		if (text == null) {
			return;
		}
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			fields.put(URLDecoder.decode(key, UTF_8), URLDecoder.decode(value, UTF_8));
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Map<String, String> fields,
			Map<String, Upload> files) {
		// ISO-8859-1 maps every byte to one char, so the parts can be cut as text and turned back into bytes.
		for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String headers = part.substring(0, split);
			String value = part.substring(split + 4);
			if (value.endsWith("\r\n")) {
				value = value.substring(0, value.length() - 2);
			}
			String name = headerAttr(headers, "name");
			String filename = headerAttr(headers, "filename");
			if (name == null) {
				continue;
			}
			if (filename != null) {
				files.put(name, new Upload(filename, value.getBytes(ISO_8859_1)));
			} else {
				fields.put(name, new String(value.getBytes(ISO_8859_1), UTF_8));
			}
		}
	}

	private static String headerAttr(String headers, String key) {
		Matcher m = Pattern.compile("(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? new String(m.group(1).getBytes(ISO_8859_1), UTF_8) : null;
	}

	private static String str(Map<String, String> p, String key) {
		String value = p.get(key);
		return value == null ? "" : value.trim();
	}

	/** A whole-number field; a missing or malformed one is a parameter error. */
	private static int num(Map<String, String> p, String key) throws ApiError {
		return toInt(str(p, key));
	}

	private static int toInt(String text) throws ApiError {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			throw new ApiError(STATUS_PARAMS_ERROR, "参数错误");
		}
	}

	/** A whole-number field that may be left out (0). */
	private static int optNum(Map<String, String> p, String key) throws ApiError {
		return str(p, key).isEmpty() ? 0 : num(p, key);
	}

	// ---- API ----

	private JSONObject api(HttpExchange ex) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		String contentType = ex.getRequestHeaders().getFirst("Content-Type");
		String host = ex.getRequestHeaders().getFirst("Host");
		if (host == null || host.isEmpty()) {
			host = "127.0.0.1:" + getPort();
		}
		try {
			Map<String, String> p = new HashMap<>();
			Map<String, Upload> files = new HashMap<>();
			parseForm(ex.getRequestURI().getRawQuery(), p);
			if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")) {
				String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
				parseMultipart(body, boundary.split(";")[0].replace("\"", "").trim(), p, files);
			} else {
				parseForm(new String(body, UTF_8), p);
			}
			if (!"interface".equals(p.get("app"))) {
				throw new ApiError(STATUS_PARAMS_ERROR, "参数错误");
			}
			return call(p.get("mod") + "/" + p.get("act"), p, files, "http://" + host);
		} catch (ApiError e) {
			return error(e.code, e.getMessage());
		} catch (IllegalArgumentException e) { // a malformed %-escape in the fields
			return error(STATUS_PARAMS_ERROR, "参数错误");
		} catch (JSONException | RuntimeException e) {
			e.printStackTrace();
			return error(STATUS_SYSTEM_ERROR, "系统错误");
		}
	}

	private static JSONObject error(int code, String message) {
		try {
			return new JSONObject().put("error_code", code).put("error_msg", message);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private JSONObject call(String call, Map<String, String> p, Map<String, Upload> files, String site)
			throws ApiError, JSONException {
		JSONObject reply = new JSONObject().put("error_code", 0);
		switch (call) {
		case "User/getAllLoginNode": {
			JSONArray data = new JSONArray();
			JSONArray schools = seed.getJSONArray("schools");
			for (int i = 0; i < schools.length(); i++) {
				JSONObject school = schools.getJSONObject(i);
				data.put(idName(school).put("domain", site.substring("http://".length())));
			}
			return reply.put("data", data);
		}
		case "User/loginByNode": {
			if (find(seed.getJSONArray("schools"), "id", num(p, "node_id")) == null) {
				throw new ApiError(STATUS_PARAMS_ERROR, "学校不存在");
			}
			JSONObject user = users.get(str(p, "username"));
			if (user == null) {
				throw new ApiError(STATUS_USERNAME_ERROR, "用户名不存在");
			}
			if (!user.getString("password").equals(str(p, "password"))) {
				throw new ApiError(STATUS_USERPWD_ERROR, "密码错误");
			}
			String token = UUID.randomUUID().toString().replace("-", "");
			tokens.put(token, user.getString("username"));
			String logo = user.optString("logo", "");
			return reply.put("token", token).put("user", new JSONObject().put("nick", user.getString("nick"))
					.put("logo", logo.isEmpty() ? "" : site + "/files/" + logo).put("name", user.getString("name")));
		}
		case "User/logout":
			if (tokens.remove(str(p, "token")) == null) {
				throw new ApiError(STATUS_NOT_LOGIN, "未登录");
			}
			return reply;
		case "User/register": {
			String username = str(p, "username");
			String pwd1 = str(p, "pwd1");
			String telephone = str(p, "telephone");
			String email = str(p, "email");
			if (username.isEmpty() || pwd1.isEmpty() || !pwd1.equals(str(p, "pwd2"))) {
				throw new ApiError(STATUS_PARAMS_ERROR, "参数错误");
			}
			if (users.containsKey(username)) {
				throw new ApiError(STATUS_REPEAT_REGISTER, "用户名已被注册");
			}
			if (!telephone.isEmpty() && !telephone.matches("\\+?\\d{7,15}")) {
				throw new ApiError(STATUS_TELEPHONE_ILLEGAL, "手机号码不合法");
			}
			if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				throw new ApiError(STATUS_EMAIL_ILLEGAL, "邮箱不合法");
			}
			for (JSONObject other : users.values()) {
				if (!email.isEmpty() && email.equalsIgnoreCase(other.optString("email"))) {
					throw new ApiError(STATUS_EMAIL_EXIST, "邮箱已存在");
				}
			}
			users.put(username, new JSONObject().put("username", username).put("password", pwd1)
					.put("nick", username).put("name", username).put("logo", "").put("telephone", telephone)
					.put("email", email).put("courseware", new JSONArray()));
			return reply;
		}
		case "User/report":
			if (str(p, "desc").isEmpty()) {
				throw new ApiError(STATUS_PARAMS_ERROR, "参数错误");
			}
			reports.add(new JSONObject().put("desc", str(p, "desc")).put("telephone", str(p, "telephone"))
					.put("email", str(p, "email")).put("ctime", System.currentTimeMillis() / 1000));
			return reply;
		case "User/resetPwd": {
			JSONObject user = user(p);
			if (!user.getString("password").equals(str(p, "pwd"))) {
				throw new ApiError(STATUS_USERPWD_ERROR, "原密码错误");
			}
			String pwd1 = str(p, "pwd1");
			if (pwd1.isEmpty() || !pwd1.equals(str(p, "pwd2"))) {
				throw new ApiError(STATUS_PARAMS_ERROR, "参数错误");
			}
			user.put("password", pwd1);
			return reply;
		}
		case "Knowledge/getSubjectsByStageId": {
			int stageId = optNum(p, "stageId");
			JSONArray data = new JSONArray();
			JSONArray subjects = seed.getJSONArray("subjects");
			for (int i = 0; i < subjects.length(); i++) {
				JSONObject subject = subjects.getJSONObject(i);
				if (stageId == 0 || subject.getInt("stage_id") == stageId) {
					data.put(idName(subject).put("parent_id", subject.getInt("parent_id")));
				}
			}
			return reply.put("data", data);
		}
		case "Knowledge/getGrades": {
			Map<Integer, JSONArray> stages = new TreeMap<>();
			JSONArray grades = seed.getJSONArray("grades");
			for (int i = 0; i < grades.length(); i++) {
				JSONObject grade = grades.getJSONObject(i);
				stages.computeIfAbsent(grade.getInt("stage_id"), k -> new JSONArray()).put(grade);
			}
			JSONArray data = new JSONArray();
			for (Map.Entry<Integer, JSONArray> stage : stages.entrySet()) {
				data.put(new JSONObject().put("stage_id", stage.getKey()).put("items", stage.getValue()));
			}
			return reply.put("data", data);
		}
		case "Knowledge/getKnowledgeSuggest":
			return reply.put("data", suggest(seed.getJSONArray("knowledges"), str(p, "kw"), optNum(p, "subject_id")));
		case "Knowledge/getDirectorySuggest":
			return reply.put("data", suggest(seed.getJSONArray("directories"), str(p, "kw"), optNum(p, "subject_id")));
		case "Weike/getTypes":
			return reply.put("data", seed.getJSONArray("types"));
		case "Weike/addWeike":
			return reply.put("data", new JSONObject().put("id", addWeike(user(p), p)));
		case "Weike/getMyWeikeList": {
			String owner = user(p).getString("username");
			int curId = optNum(p, "cur_id");
			int num = optNum(p, "num");
			JSONArray data = new JSONArray();
			for (int i = courses.size() - 1; i >= 0 && (num <= 0 || data.length() < num); i--) {
				Course course = courses.get(i);
				if (course.owner().equals(owner) && (curId <= 0 || course.json().getInt("id") < curId)) {
					data.put(course.json());
				}
			}
			return reply.put("data", data);
		}
		case "Resource/upload": {
			user(p);
			Upload upload = files.get(str(p, "file_type"));
			if (upload == null) {
				throw new ApiError(STATUS_PARAMS_ERROR, "没有上传文件");
			}
			String name = ++uploadCount + "_" + upload.filename().replaceAll("[^A-Za-z0-9._-]", "_");
			uploads.put(name, upload.bytes());
			return reply.put("data", new JSONArray().put(new JSONObject().put("url", site + "/files/" + name)));
		}
		case "Resource/getSourceMaterial": {
			int fromId = optNum(p, "id");
			int num = optNum(p, "num");
			int subjectId = optNum(p, "subject_id");
			String keywords = str(p, "keywords");
			JSONArray data = new JSONArray();
			JSONArray materials = seed.getJSONArray("materials");
			for (int i = 0; i < materials.length() && (num <= 0 || data.length() < num); i++) {
				JSONObject material = materials.getJSONObject(i);
				if (material.getInt("id") > fromId && (subjectId == 0 || material.getInt("subject_id") == subjectId)
						&& material.getString("name").contains(keywords)) {
					data.put(idName(material).put("resource", new JSONArray()
							.put(new JSONObject().put("url", site + "/files/" + material.getString("file")))));
				}
			}
			return reply.put("data", data);
		}
		case "Resource/getMyCourseware": {
			JSONArray courseware = user(p).getJSONArray("courseware");
			Map<Integer, JSONArray> byDate = new TreeMap<>((a, b) -> b - a);
			for (int i = 0; i < courseware.length(); i++) {
				JSONObject item = courseware.getJSONObject(i);
				String face = site + "/files/" + item.getJSONArray("pages").getString(0);
				byDate.computeIfAbsent(item.getInt("date"), k -> new JSONArray()).put(new JSONObject()
						.put("id", item.getInt("id")).put("type", item.getInt("type"))
						.put("name", item.getString("name")).put("face", face).put("url", face));
			}
			JSONArray data = new JSONArray();
			for (Map.Entry<Integer, JSONArray> day : byDate.entrySet()) {
				data.put(new JSONObject().put("date", day.getKey()).put("resource", day.getValue()));
			}
			return reply.put("data", data);
		}
		case "Resource/getCoursewareImg": {
			JSONObject item = find(user(p).getJSONArray("courseware"), "id", num(p, "id"));
			if (item == null) {
				throw new ApiError(STATUS_RES_EMPTY, "课件不存在");
			}
			JSONArray data = new JSONArray();
			JSONArray pages = item.getJSONArray("pages");
			for (int i = 0; i < pages.length(); i++) {
				data.put(new JSONObject().put("url", site + "/files/" + pages.getString(i)));
			}
			return reply.put("data", data);
		}
		default:
			throw new ApiError(STATUS_PARAMS_ERROR, "参数错误");
		}
	}

	/** The user the token was given to; an unknown token means not logged in. */
	private JSONObject user(Map<String, String> p) throws ApiError {
		String username = tokens.get(str(p, "token"));
		if (username == null) {
			throw new ApiError(STATUS_NOT_LOGIN, "未登录");
		}
		return users.get(username);
	}

	private static JSONObject idName(JSONObject item) throws JSONException {
		return new JSONObject().put("id", item.getInt("id")).put("name", item.getString("name"));
	}

	private static JSONObject find(JSONArray items, String key, int value) throws JSONException {
		for (int i = 0; i < items.length(); i++) {
			if (items.getJSONObject(i).getInt(key) == value) {
				return items.getJSONObject(i);
			}
		}
		return null;
	}

	/** [{id,name}] of the items whose name contains kw, of that subject unless subjectId is 0. */
	private static JSONArray suggest(JSONArray items, String kw, int subjectId) throws JSONException {
		JSONArray data = new JSONArray();
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			if ((subjectId == 0 || item.getInt("subject_id") == subjectId) && item.getString("name").contains(kw)) {
				data.put(idName(item));
			}
		}
		return data;
	}

	/** Stores the course for the user in the shape CourseInfoBean.parseFromJson reads; returns its id. */
	private int addWeike(JSONObject user, Map<String, String> p) throws ApiError, JSONException {
		if (str(p, "name").isEmpty()) {
			throw new ApiError(STATUS_PARAMS_ERROR, "参数错误");
		}
		JSONArray knowledges = new JSONArray();
		for (String id : str(p, "knowledge_ids").split("\\|")) {
			JSONObject knowledge = id.isEmpty() ? null : find(seed.getJSONArray("knowledges"), "id", toInt(id));
			if (knowledge != null) {
				knowledges.put(idName(knowledge));
			}
		}
		JSONArray directories = new JSONArray();
		String[] ids = str(p, "directory_id").split("\\s+");
		String[] names = str(p, "directory").split("\\s+");
		for (int i = 0; i < ids.length; i++) {
			if (!ids[i].isEmpty()) {
				JSONObject known = find(seed.getJSONArray("directories"), "id", toInt(ids[i]));
				String name = known != null ? known.getString("name") : i < names.length ? names[i] : "";
				directories.put(new JSONObject().put("id", toInt(ids[i])).put("name", name));
			}
		}
		int id = courses.isEmpty() ? 1 : courses.get(courses.size() - 1).json().getInt("id") + 1;
		String resource = str(p, "resource");
		JSONObject json = new JSONObject().put("id", id).put("name", str(p, "name")).put("face", str(p, "face"))
				.put("ctime", System.currentTimeMillis() / 1000).put("description", str(p, "description"))
				.put("grade_id", num(p, "grade_id")).put("stage_id", num(p, "stage_id"))
				.put("subject_id", num(p, "subject_id")).put("type_id", num(p, "type_id"))
				.put("price", str(p, "price")).put("knowledges", knowledges).put("directories", directories)
				.put("user", new JSONObject().put("nick", user.getString("nick")))
				.put("format_resources", new JSONArray())
				.put("resources", resource.isEmpty() ? new JSONArray()
						: new JSONArray().put(new JSONObject().put("url", resource)));
		courses.add(new Course(user.getString("username"), json));
		return id;
	}
}
