/*
 * Exercises UserActivity under Robolectric against a test server. It covers choosing a school, a
 * failed and then a good login, logout, registration, changing the password and sending feedback.
 * At each step it checks which panel layout is visible, along with texts and toasts. Server
 * replies arrive later, so each one is awaited with Host.await rather than asserted at once.
 */
package com.lannotor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lannotor.model.ApiModel;
import com.lannotor.model.UserInfoModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserScreenTest {
	UserActivity user;

	@After
	public void logOut() {
		UserInfoModel.clear();
		// Restores the node address from the lannotor.host system property, replacing the
		// unreachable one set in pickSchoolLogInAndOut.
		ApiModel.getInstance().setNodeUrl(System.getProperty("lannotor.host"));
	}

	boolean shown(int id) {
		return user.findViewById(id).getVisibility() == View.VISIBLE;
	}

	String text(int id) {
		return ((TextView) user.findViewById(id)).getText().toString();
	}

	/** A real touch on the window where the view is laid out: it reaches whatever is drawn there. */
	void touch(int id) {
		// Lays the window out first, so the view has a position and a size.
		shadowOf(Looper.getMainLooper()).idle();
		View view = user.findViewById(id), window = user.getWindow().getDecorView();
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// The centre of the view in window coordinates: a 200 by 80 view at (100, 40) gives (200,
		// 80).
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Down and up at one point, sent from the decor view, so they reach whatever is drawn on
		// top there; performClick would skip that hit test.
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		// A view posts its click when the touch comes up, so the looper must run for the handler
		// and any toast to happen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void awaitToast(String text) {
		Host.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void pickSchoolLogInAndOut() {
		Welcome welcome = Net.welcome();
		welcome.findViewById(R.id.user_head_imageview).performClick();
		user = Net.follow(welcome, UserActivity.class);
		assertTrue(shown(R.id.user_login_ll));
		ApiModel.getInstance().setNodeUrl("127.0.0.1:1"); // a node that answers nothing, until a school is picked
		user.findViewById(R.id.user_school_rl).performClick(); // opened again before the list arrives
		Net.pickSchool(user);
		// With no user name, login only prompts; the school picked earlier has already set node id
		// 1 and the school label.
		touch(R.id.user_login_btn);
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		assertEquals(1, UserInfoModel.getNodeId());
		assertEquals("第一中学", text(R.id.user_school_tv));
		assertTrue(shown(R.id.user_login_ll));

		Net.login(user, "teacher", "654321");
		awaitToast("登录失败密码错误");
		assertFalse(UserInfoModel.isLogin());
		// The school list still holds two schools after the failed login.
		assertEquals(2, ((ListView) user.findViewById(R.id.user_school_lv)).getCount());

		Net.login(user, "teacher", "123456");
		Host.await(() -> shown(R.id.user_info_ll));
		assertEquals("王老师", text(R.id.user_username_tv));
		assertEquals("王老师", text(R.id.user_name_tv));

		user.findViewById(R.id.user_logout_btn).performClick();
		Host.await(() -> shown(R.id.user_login_ll));
		assertFalse(UserInfoModel.isLogin());
		// After logout the name label shows the logged-out text again.
		assertEquals("未登录", text(R.id.user_name_tv));
	}

	@Test
	public void registerChangePasswordAndLogIn() {
		Welcome welcome = Net.welcome();
		welcome.findViewById(R.id.select_btn).performClick();
		user = Net.follow(welcome, UserActivity.class);
		Net.pickSchool(user);
		String name = "t" + System.nanoTime();
		user.findViewById(R.id.user_register_rl).performClick();
		assertTrue(shown(R.id.user_register_ll));
		View page = user.getWindow().getDecorView();
		// Fields are typed through the decor view, which holds every panel of the screen.
		Net.type(page, R.id.user_register_username_et, name);
		Net.type(page, R.id.user_register_pwd1_et, "aaa111");
		Net.type(page, R.id.user_register_pwd2_et, "aaa112");
		user.findViewById(R.id.user_register_finish_btn).performClick();
		// Mismatched passwords are refused at once, before any reply could arrive, since the toast
		// is checked without waiting.
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());

		Net.type(page, R.id.user_register_pwd2_et, "aaa111");
		user.findViewById(R.id.user_register_finish_btn).performClick();
		awaitToast("注册成功");
		assertTrue(shown(R.id.user_login_ll));
		// After registering, the login panel shows the new name already filled in.
		assertEquals(name, text(R.id.user_username_et));
		user.findViewById(R.id.user_login_btn).performClick();
		Host.await(() -> shown(R.id.user_info_ll));
		assertEquals(name, text(R.id.user_username_tv));

		user.findViewById(R.id.user_reset_password_rl).performClick();
		assertTrue(shown(R.id.user_reset_password_ll));
		Net.type(page, R.id.user_reset_password_old_et, "aaa111");
		Net.type(page, R.id.user_reset_password_pwd1_et, "bbb222");
		Net.type(page, R.id.user_reset_password_pwd2_et, "bbb222");
		user.findViewById(R.id.user_reset_password_finish_btn).performClick();
		awaitToast("成功");
		assertTrue(shown(R.id.user_login_ll));
		// A password change logs the user out, so the old password then fails and the new one
		// works.
		assertFalse(UserInfoModel.isLogin());

		Net.login(user, name, "aaa111");
		awaitToast("登录失败密码错误");
		Net.login(user, name, "bbb222");
		Host.await(() -> shown(R.id.user_info_ll));
	}

	@Test
	public void sendFeedback() {
		Welcome welcome = Net.welcome();
		welcome.findViewById(R.id.user_head_imageview).performClick();
		user = Net.follow(welcome, UserActivity.class);
		((RadioButton) user.findViewById(R.id.user_report_rb)).setChecked(true);
		// Checking the report button switches to the feedback panel, whose title is checked.
		assertEquals(user.getString(R.string.report_frag_title), text(R.id.title_tv));
		touch(R.id.report_finish_btn);
		// An empty message only gives a prompt toast.
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

		View page = user.getWindow().getDecorView();
		Net.type(page, R.id.report_content_et, "画笔太细");
		Net.type(page, R.id.report_telephone_et, "13900000000");
		user.findViewById(R.id.report_finish_btn).performClick();
		awaitToast("成功");
		// A sent message clears the content field.
		assertEquals("", text(R.id.report_content_et));
	}
}
