// Stand-in for xUtils 2 (com.lidroid.xutils), written for this project from its callers: HTTP requests and
// downloads with HttpURLConnection on a background thread, the result or failure handed to the callback on the
// main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
	private static final int TIMEOUT = 15000;

	static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
		Thread thread = new Thread(r, "xutils-http");
		thread.setDaemon(true);
		return thread;
	});

	/**
	 * Only onSuccess or onFailure is ever called, unlike xUtils, which also reports onStart and
	 * onLoading progress to the callback.
	 */
	public void send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<String> callBack) {
		final RequestParams fields = params == null ? new RequestParams() : params;
		EXECUTOR.execute(() -> {
			try {
				HttpURLConnection conn;
				if (method == HttpRequest.HttpMethod.GET) {
					String query = fields.toQueryString();
					conn = connect(query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query);
				} else {
					conn = connect(url);
					conn.setRequestMethod(method.name());
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", fields.getContentType());
					OutputStream out = conn.getOutputStream();
					try {
						fields.writeBody(out);
					} finally {
						out.close();
					}
				}
				final String body = new String(readAll(response(conn)), StandardCharsets.UTF_8);
				onMain(() -> callBack.onSuccess(new ResponseInfo<String>(body)));
			} catch (Exception e) {
				fail(callBack, e);
			}
		});
	}

	/**
	 * autoResume and autoRename are ignored: the file is always fetched whole into target, unlike
	 * xUtils, which can resume a partial file with a range request and take the name from the
	 * reply's headers.
	 */
	public void download(String url, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<File> callBack) {
		EXECUTOR.execute(() -> {
			try {
				InputStream in = response(connect(url));
				final File file = new File(target);
				if (file.getParentFile() != null) {
					file.getParentFile().mkdirs();
				}
				OutputStream out = new FileOutputStream(file);
				try {
					copy(in, out);
				} finally {
					out.close();
					in.close();
				}
				onMain(() -> callBack.onSuccess(new ResponseInfo<File>(file)));
			} catch (Exception e) {
				fail(callBack, e);
			}
		});
	}

	static HttpURLConnection connect(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	/** The body of a 2xx reply; any other status is an HttpException. */
	static InputStream response(HttpURLConnection conn) throws IOException, HttpException {
		int code = conn.getResponseCode();
		if (code < 200 || code > 299) {
			String message = "HTTP " + code + " " + conn.getResponseMessage();
			conn.disconnect();
			throw new HttpException(message, null);
		}
		return conn.getInputStream();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			copy(in, out);
		} finally {
			in.close();
		}
		return out.toByteArray();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
	}

	static void onMain(Runnable task) {
		new Handler(Looper.getMainLooper()).post(task);
	}

	private static void fail(final RequestCallBack<?> callBack, Exception e) {
		final String message = e.getMessage() != null ? e.getMessage() : e.toString();
		final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(message, e);
		onMain(() -> callBack.onFailure(error, message));
	}
}
