package com.lannotor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lannotor.model.CourseInfoModel;
import com.lannotor.model.UserInfoModel;
import com.lannotor.model.UserOpModel;
import com.lannotor.util.ZipUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Steps a user takes on the app's screens, shared by the network tests. */
final class Net {

	/** The launcher, with the school server stand-in running. */
	static Welcome welcome() {
		Host.startServer();
		return Robolectric.buildActivity(Welcome.class).setup().get();
	}

	/** Opens the screen the activity just started. */
	static <T extends Activity> T follow(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	/** The school list from the server, then a tap on the first school. */
	static void pickSchool(Activity user) {
		user.findViewById(R.id.user_school_rl).performClick();
		ListView schools = user.findViewById(R.id.user_school_lv);
		Host.await(() -> schools.getCount() > 0);
		schools.performItemClick(null, 0, 0);
	}

	static void login(Activity user, String name, String password) {
		type(user.getWindow().getDecorView(), R.id.user_username_et, name);
		type(user.getWindow().getDecorView(), R.id.user_password_et, password);
		user.findViewById(R.id.user_login_btn).performClick();
	}

	/** Welcome after the teacher logged in on the user screen opened from the head image. */
	static Welcome loggedIn() {
		Welcome welcome = welcome();
		welcome.findViewById(R.id.user_head_imageview).performClick();
		logIn(welcome);
		return welcome;
	}

	/** The teacher logs in on the user screen Welcome just opened. */
	static void logIn(Welcome welcome) {
		UserActivity user = follow(welcome, UserActivity.class);
		pickSchool(user);
		login(user, "teacher", "123456");
		Host.await(UserInfoModel::isLogin);
		user.finish();
	}

	static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** A course saved as DrawAy saves one: cover, audio, drawing, zip and a store row. */
	static String savedCourse(String name) throws IOException {
		String unique = "lk_" + System.nanoTime();
		String dir = MyContants.getDir(unique);
		try (FileOutputStream out = new FileOutputStream(dir + "cover.png")) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		try (FileOutputStream out = new FileOutputStream(dir + "data.amr")) {
			out.write("#!AMR\n".getBytes());
		}
		new UserOpModel().saveJsonToFile(dir + "data.eg");
		File[] files = new File(dir).listFiles();
		ZipUtil.zipFiles(files, new File(dir + unique + ".zip"));
		new CourseInfoModel(RuntimeEnvironment.getApplication()).addCourse(unique, name, dir + "cover.png", "8", "2",
				"1", "", "", "");
		return unique;
	}
}
