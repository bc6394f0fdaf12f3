/*
 * Drives course uploads end to end under Robolectric against a test server reached through the Net
 * and Host helpers. Courses are saved locally, selected on the welcome grid or in the course
 * list's cover flow, and uploaded. Courses the server accepts reach status 1 in the store and
 * leave the list, while the blank-named one stays with a failure label. Afterwards the teacher's
 * courses are fetched from the server, and in the second test one is downloaded and played, with
 * its files checked in the served course's folder.
 */
package com.lannotor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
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

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
	Welcome welcome;
	GridView grid;

	@After
	public void logOut() {
		// Drops the login after each test, so the next test starts logged out.
		UserInfoModel.clear();
	}

	String rowName(int position) {
		// Builds the row afresh from the adapter, so the name reflects the grid's data at the time
		// of the call, not an old laid-out child.
		View row = grid.getAdapter().getView(position, null, grid);
		return ((TextView) row.findViewById(R.id.name_textview)).getText().toString();
	}

	ArrayList<CourseInfoBean> uploaded() {
		// The status 1 list holds the courses the server accepted.
		return new CourseInfoModel(welcome).getCourseInfoList(1);
	}

	View coverItem(CourseListActivity list) {
		FancyCoverFlow flow = list.findViewById(R.id.course_list_fcf);
		// The cover flow has a selected view only after layout, so this waits for one before
		// returning it.
		Host.await(() -> flow.getSelectedView() != null);
		return flow.getSelectedView();
	}

	/** Moves the cover flow to the course and taps its upload button. */
	void uploadCover(FancyCoverFlow flow, int position) {
		flow.setSelection(position);
		// Running the main looper lets setSelection lay out the new selected view before its
		// upload button is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		flow.getSelectedView().findViewById(R.id.upload_ib).performClick();
	}

	/** A course whose zip is large, so its upload finishes after the others. */
	static String bigCourse(String name) throws Exception {
		String unique = Net.savedCourse(name);
		try (FileOutputStream out = new FileOutputStream(MyContants.getDir(unique) + unique + ".zip")) {
			// 20 << 20 is 20 MiB of zeros, written as the course's zip in its folder, so this
			// upload outlasts the small ones.
			out.write(new byte[20 << 20]);
		}
		return unique;
	}

	@Test
	public void uploadSelectedFromWelcomeThenListMyCoursesAfterLogin() throws Exception {
		String name = "勾股定理" + System.nanoTime();
		Net.savedCourse(" "); // a blank name, which the server refuses
		bigCourse(name + "a"); // the others finish before it
		Net.savedCourse(name);
		welcome = Net.loggedIn();
		grid = welcome.findViewById(R.id.gridview);
		// Three saved courses give three rows.
		assertEquals(3, grid.getCount());

		// A long press on row 0 opens selection mode with that row chosen; the taps on rows 1 and
		// 2 add them, so the count reads 3.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		assertEquals(View.VISIBLE, welcome.findViewById(R.id.operation_ll).getVisibility());
		grid.performItemClick(null, 1, 0);
		grid.performItemClick(null, 2, 0);
		assertEquals("3", ((TextView) welcome.findViewById(R.id.choose_count_tv)).getText().toString());
		welcome.findViewById(R.id.upload_btn).performClick();
		// Confirming the dialog starts the uploads.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The two accepted uploads leave the grid; the refused blank-named course is the one row
		// left.
		Host.await(() -> uploaded().size() == 2 && grid.getCount() == 1);
		assertEquals(" ", rowName(0));
		View refused = grid.getAdapter().getView(0, null, grid);
		assertEquals("上传失败", ((TextView) refused.findViewById(R.id.upload_tv)).getText().toString());

		// logged out, the network box opens the user screen; after the login the grid lists my courses
		UserInfoModel.clear();
		welcome.findViewById(R.id.select_btn).performClick();
		Net.logIn(welcome);
		// Hands the welcome screen an OK result from UserActivity, as if the login screen had
		// closed, after which the grid is expected to fill with the server's courses.
		shadowOf(welcome).receiveResult(new Intent(welcome, UserActivity.class), Activity.RESULT_OK, null);
		Host.await(() -> grid.getCount() > 1);
		// Compared as sets, so the order of the two rows does not matter.
		assertEquals(new HashSet<>(Arrays.asList(name, name + "a")), new HashSet<>(Arrays.asList(rowName(0), rowName(1))));
	}

	@Test
	public void uploadFromCourseListThenPlayDownloaded() throws Exception {
		String name = "分数" + System.nanoTime();
		Net.savedCourse(" "); // a blank name, which the server refuses
		bigCourse(name + "a");
		String unique = Net.savedCourse(name);
		welcome = Net.loggedIn();
		grid = welcome.findViewById(R.id.gridview);
		grid.performItemClick(null, 0, 0);
		CourseListActivity list = Net.follow(welcome, CourseListActivity.class);
		// all at once: the first leaves the list while the large one still runs
		coverItem(list);
		FancyCoverFlow flow = list.findViewById(R.id.course_list_fcf);
		// Each tap starts an upload at once, without waiting for the earlier ones to finish.
		uploadCover(flow, 0);
		uploadCover(flow, 1);
		uploadCover(flow, 2);
		// Only the refused course remains; it is selected and labelled as failed.
		Host.await(() -> flow.getCount() == 1 && flow.getSelectedView() != null && "上传失败！".equals(
				((TextView) flow.getSelectedView().findViewById(R.id.upload_flag_tv)).getText().toString()));
		assertEquals(" ", ((TextView) coverItem(list).findViewById(R.id.course_name_tv)).getText().toString());
		assertEquals(2, uploaded().size());
		// The small course named name is the first of the two uploaded.
		assertEquals(unique, uploaded().get(0).unique);
		list.finish();

		// my courses from the server: the two just uploaded, in the order they finished
		welcome.findViewById(R.id.select_btn).performClick();
		Host.await(() -> grid.getCount() > 1 && rowName(0).startsWith(name) && rowName(1).startsWith(name));
		// Opens whichever row holds the small course, since the other row is name + "a".
		grid.performItemClick(null, rowName(0).equals(name) ? 0 : 1, 0);
		list = Net.follow(welcome, CourseListActivity.class);
		// An effectively final copy for the lambda below, because list was reassigned.
		CourseListActivity shown = list;
		coverItem(list).findViewById(R.id.play_ib).performClick();
		Host.await(() -> shadowOf(shown).peekNextStartedActivity() != null);
		Intent play = shadowOf(shown).getNextStartedActivity();
		assertEquals(StartRunAy.class.getName(), play.getComponent().getClassName());
		assertEquals(0, play.getIntExtra("status", -1));
		assertEquals(name, play.getStringExtra("name"));
		String served = play.getStringExtra("unique");
		// A unique other than the local one shows that the course played is the copy from the
		// server, not the saved one.
		assertNotEquals(unique, served);
		// A course's three files must be unpacked in the served course's folder.
		for (String file : new String[] { "cover.png", "data.amr", "data.eg" }) {
			assertTrue(file, new File(MyContants.getDir(served), file).exists());
		}
	}
}
