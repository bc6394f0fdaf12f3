package com.lannotor;

import static org.junit.Assert.*;

import com.lannotor.data.GeneralUtil;
import com.lannotor.data.MEnum;

import java.net.ServerSocket;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The form POST of RunThread, as the resource popup's remote tab sends it. */
@RunWith(RobolectricTestRunner.class)
public class HttpApacheUtilTest {

	@SuppressWarnings("unchecked")
	@Test
	public void postSendsEmptyValuesAndGivesUpOnASilentServer() throws Exception {
		Host.startServer();
		// The query ends with an empty telephone value; the server must still answer with
		// error_code 0.
		Map<String, Object> map = GeneralUtil.httpUtil.requestPost(GeneralUtil.HTTP_URL + "mod=User&act=report&desc=ok&telephone=");
		assertEquals(MEnum.HTTP_CODE_OK.getIndex(), map.get(GeneralUtil.HTTP_RETURN_CODE));
		assertEquals(0, new JSONObject((String) map.get(GeneralUtil.HTTP_RETURN_STRING)).getInt("error_code"));

		// HTTP_TIME_READ_OUT is a static shared with every other test in the JVM, so it is saved
		// here and restored in the finally block.
		int timeout = GeneralUtil.HTTP_TIME_READ_OUT;
		Map<String, Object>[] got = new Map[1];
		// Port 0 lets the OS pick a free port; the socket listens but never accepts or replies, so
		// only the 200 ms read timeout can end the request.
		try (ServerSocket silent = new ServerSocket(0)) {
			GeneralUtil.HTTP_TIME_READ_OUT = 200;
			// The post runs on its own thread so join(5000) bounds the wait; the one-element array
			// carries the result out of the lambda.
			Thread post = new Thread(() -> got[0] = GeneralUtil.httpUtil.requestPost("http://127.0.0.1:" + silent.getLocalPort() + "/index.php?app=interface"));
			post.start();
			post.join(5000);
		} finally {
			GeneralUtil.HTTP_TIME_READ_OUT = timeout;
		}
		// If the post had not finished within 5 s, got[0] would still be null and this line would
		// fail.
		assertEquals(MEnum.HTTP_CODE_IO_ERROR.getIndex(), got[0].get(GeneralUtil.HTTP_RETURN_CODE));
	}
}
