package com.lannotor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lannotor.activity.CourseListActivity;
import com.lannotor.bean.CourseInfoBean;
import com.lannotor.model.CourseInfoModel;
import com.lannotor.model.UserInfoModel;
import com.lannotor.view.FancyCoverFlow;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
	Welcome welcome;
	GridView grid;

	@After
	public void logOut() {
		UserInfoModel.clear();
	}

	String rowName(int position) {
		View row = grid.getAdapter().getView(position, null, grid);
		return ((TextView) row.findViewById(R.id.name_textview)).getText().toString();
	}

	ArrayList<CourseInfoBean> uploaded() {
		return new CourseInfoModel(welcome).getCourseInfoList(1);
	}

	/** The network check box: my courses from the server, newest first. */
	void listMyCourses(String newest) {
		welcome.findViewById(R.id.select_btn).performClick();
		Host.await(() -> grid.getCount() > 0 && rowName(0).equals(newest));
	}

	View coverItem(CourseListActivity list) {
		FancyCoverFlow flow = list.findViewById(R.id.course_list_fcf);
		Host.await(() -> flow.getSelectedView() != null);
		return flow.getSelectedView();
	}

	@Test
	public void uploadSelectedFromWelcomeThenListMyCoursesAfterLogin() throws Exception {
		String name = "勾股定理" + System.nanoTime();
		String first = Net.savedCourse(name + "a");
		// the course uploaded first has a large zip, so the other one finishes before it
		try (FileOutputStream out = new FileOutputStream(MyContants.getDir(first) + first + ".zip")) {
			out.write(new byte[20 << 20]);
		}
		Net.savedCourse(name);
		welcome = Net.loggedIn();
		grid = welcome.findViewById(R.id.gridview);
		assertEquals(2, grid.getCount());

		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		assertEquals(View.VISIBLE, welcome.findViewById(R.id.operation_ll).getVisibility());
		grid.performItemClick(null, 1, 0);
		assertEquals("2", ((TextView) welcome.findViewById(R.id.choose_count_tv)).getText().toString());
		welcome.findViewById(R.id.upload_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.await(() -> uploaded().size() == 2);
		assertEquals(0, grid.getCount());

		// logged out, the network box opens the user screen; after the login the grid lists my courses
		UserInfoModel.clear();
		welcome.findViewById(R.id.select_btn).performClick();
		Net.logIn(welcome);
		shadowOf(welcome).receiveResult(new Intent(welcome, UserActivity.class), Activity.RESULT_OK, null);
		Host.await(() -> grid.getCount() > 1);
		assertEquals(new HashSet<>(Arrays.asList(name, name + "a")), new HashSet<>(Arrays.asList(rowName(0), rowName(1))));
	}

	@Test
	public void uploadFromCourseListThenPlayDownloaded() throws Exception {
		String name = "分数" + System.nanoTime();
		String unique = Net.savedCourse(name);
		welcome = Net.loggedIn();
		grid = welcome.findViewById(R.id.gridview);
		grid.performItemClick(null, 0, 0);
		CourseListActivity list = Net.follow(welcome, CourseListActivity.class);
		coverItem(list).findViewById(R.id.upload_ib).performClick();
		Host.await(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(unique, uploaded().get(0).unique);
		list.finish();

		listMyCourses(name);
		grid.performItemClick(null, 0, 0);
		list = Net.follow(welcome, CourseListActivity.class);
		CourseListActivity shown = list;
		coverItem(list).findViewById(R.id.play_ib).performClick();
		Host.await(() -> shadowOf(shown).peekNextStartedActivity() != null);
		Intent play = shadowOf(shown).getNextStartedActivity();
		assertEquals(StartRunAy.class.getName(), play.getComponent().getClassName());
		assertEquals(0, play.getIntExtra("status", -1));
		assertEquals(name, play.getStringExtra("name"));
		String served = play.getStringExtra("unique");
		assertNotEquals(unique, served);
		for (String file : new String[] { "cover.png", "data.amr", "data.eg" }) {
			assertTrue(file, new File(MyContants.getDir(served), file).exists());
		}
	}
}
