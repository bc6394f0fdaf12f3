/*
 * Robolectric tests with native rendering that open the app's screens and popups and check their
 * views, toasts and playback. welcome writes named courses into a CourseInfoModel store before
 * building Welcome, so the grid loads them at setup; idle drains the main looper so posted work,
 * such as fragment transactions, is done before the asserts. The StartRunAy tests write a data.eg
 * operation list and a data.amr file into a course directory and register the audio length with
 * ShadowMediaPlayer. They then hand the surface view a Frames object as its holder, so drawn
 * frames can be read as bitmaps while looper time is advanced. png, text, toast, answer and near
 * come through the static import of RecordLessonTest.
 */
package com.lannotor;

import static com.lannotor.RecordLessonTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lannotor.activity.CourseListActivity;
import com.lannotor.bean.CourseInfoBean;
import com.lannotor.model.CourseInfoModel;
import com.lannotor.view.SourcePopu;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Each screen and popup opens and shows what it should. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {

	/**
	 * Each course gets the unique id lk_ plus its name and a cover path inside that course's
	 * directory; with no names, the store is left as it is and the call only opens Welcome.
	 */
	static Welcome welcome(String... names) {
		CourseInfoModel store = new CourseInfoModel(RuntimeEnvironment.getApplication());
		for (String name : names) {
			store.addCourse("lk_" + name, name, MyContants.getDir("lk_" + name) + "cover.png", "8", "2", "3", "", "", "");
		}
		return Robolectric.buildActivity(Welcome.class).setup().get();
	}

	static void idle() {
		// Runs every task already due on the main looper, so deferred UI work lands before the
		// next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void welcomeGridShowsStoredCourse() throws Exception {
		// The cover file is written before Welcome is built, so green at (5, 5) shows the grid
		// item's image came from that file.
		png(MyContants.getDir("lk_勾股定理") + "cover.png", Color.GREEN);
		View item = ((ViewGroup) welcome("勾股定理").findViewById(R.id.gridview)).getChildAt(0);
		assertEquals("勾股定理", text(item, R.id.name_textview));
		assertEquals("知识点精讲", text(item, R.id.type_textview));
		// The time field is expected to show the day the course was added, here today, in
		// yyyy-MM-dd form.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(item, R.id.time_textview));
		ImageView cover = (ImageView) item.findViewById(R.id.cover_imageview);
		assertEquals(Color.GREEN, ((BitmapDrawable) cover.getDrawable()).getBitmap().getPixel(5, 5));
	}

	/** The visibility of the selection mark the grid shows on an item. */
	static int mark(GridView grid, int position) {
		// A new item view is built from the adapter rather than taken from the grid's children, so
		// it reflects the adapter's current state even before the grid lays out again.
		return grid.getAdapter().getView(position, null, grid).findViewById(R.id.recover_imageview).getVisibility();
	}

	@Test
	public void welcomeSelectsAndDeletesCourses() {
		Welcome welcome = welcome("甲", "乙", "丙");
		GridView grid = (GridView) welcome.findViewById(R.id.gridview);
		View bar = welcome.findViewById(R.id.operation_ll);
		TextView count = (TextView) welcome.findViewById(R.id.choose_count_tv);
		assertEquals(View.GONE, bar.getVisibility());
		// A long click on position 1 turns on selection mode, shows the operation bar and selects
		// that item, so the count reads 1.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 0);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals("1", count.getText().toString());
		// In selection mode a plain click toggles: clicking 0 raises the count to 2, and clicking
		// 1 again brings it back to 1.
		grid.performItemClick(null, 0, 0);
		assertEquals("2", count.getText().toString());
		grid.performItemClick(null, 1, 0);
		assertEquals("1", count.getText().toString());
		// Position 2 was never selected, yet its mark is visible while selection mode is on and
		// gone after complete, so the mark follows the mode rather than the item.
		assertEquals(View.VISIBLE, mark(grid, 2));
		welcome.findViewById(R.id.complete_btn).performClick();
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals(View.GONE, mark(grid, 2));
		// 丙 and 甲 selected, then deleted from the grid and the store
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		grid.performItemClick(null, 2, 0);
		welcome.findViewById(R.id.delete_btn).performClick();
		// Delete asks for confirmation first, and only the positive answer removes the selected
		// courses.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("0", count.getText().toString());
		assertEquals(1, grid.getCount());
		// A new model re-reads the store, so this checks the saved list rather than the adapter's
		// copy.
		ArrayList<CourseInfoBean> stored = new CourseInfoModel(welcome).getCourseInfoList(0);
		assertEquals(1, stored.size());
		assertEquals("乙", stored.get(0).name);
		// none selected: nothing to delete
		welcome.findViewById(R.id.delete_btn).performClick();
		// With nothing selected, the same confirmation path ends in a toast, and the store keeps
		// its one course.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("请选择课程", toast());
		assertEquals(1, new CourseInfoModel(welcome).getCourseInfoList(0).size());
	}

	@Test
	public void drawBoardShowsOnePageAndTheToolsAndAddsUpTo15Pages() {
		Welcome welcome = welcome();
		welcome.findViewById(R.id.draw_ay).performClick();
		// The board is reached through Welcome's button rather than built directly, so the
		// button's launch is covered too.
		DrawAy draw = Net.follow(welcome, DrawAy.class);
		ViewGroup pages = (ViewGroup) draw.findViewById(R.id.page_ll);
		assertEquals(1, pages.getChildCount());
		assertEquals("1", ((TextView) pages.getChildAt(0)).getText().toString());
		assertEquals("1/1", text(draw, R.id.add_btn));
		assertEquals("00:00", text(draw, R.id.time));
		// The pen, the first line width and red are expected to be the checked defaults.
		for (int id : new int[] { R.id.pen_radio, R.id.line1_radio, R.id.red_radio }) {
			assertTrue(((RadioButton) draw.findViewById(id)).isChecked());
		}
		// The board starts with one page, so the first fourteen clicks add pages 2 to 15 and the
		// fifteenth is refused with a toast, leaving 15 pages and the label 15/15.
		for (int i = 0; i < 15; i++) {
			draw.findViewById(R.id.add_btn).performClick();
		}
		assertEquals("最多15页", toast());
		assertEquals(15, pages.getChildCount());
		assertEquals("15/15", text(draw, R.id.add_btn));
		// backClick is passed a null view, so the test relies on it not using its argument.
		draw.backClick(null);
		assertTrue(draw.isFinishing());
	}

	@Test
	public void picturePopupGroupsTheGalleryByMonth() throws Exception {
		// The timestamps are in seconds; the assertions expect two entries in one month and one in
		// an earlier month, giving two tabs, newest first, with grid sizes 2 and 1.
		Host.gallery(new Object[] { "/sdcard/a.png", 1715774400L }, new Object[] { "/sdcard/b.png", 1715342400L },
				new Object[] { "/sdcard/c.png", 1710504000L });
		Welcome welcome = welcome();
		welcome.findViewById(R.id.draw_ay).performClick();
		DrawAy draw = Net.follow(welcome, DrawAy.class);
		draw.findViewById(R.id.image_button).performClick();
		View popup = Net.popup();
		assertEquals(View.VISIBLE, popup.findViewById(R.id.loc_scroll).getVisibility());
		assertEquals(View.GONE, popup.findViewById(R.id.resource_rl).getVisibility());
		ViewGroup tabs = (ViewGroup) popup.findViewById(R.id.scroll_linear);
		assertEquals(2, tabs.getChildCount());
		assertEquals("2024年5月", text(tabs.getChildAt(0), R.id.title));
		assertEquals("2024年3月", text(tabs.getChildAt(1), R.id.title));
		assertEquals(2, ((AdapterView<?>) tabs.getChildAt(0).findViewById(R.id.grid)).getCount());
		assertEquals(1, ((AdapterView<?>) tabs.getChildAt(1).findViewById(R.id.grid)).getCount());
		// The shadow's latest popup window is the one just shown, so its isShowing turning false
		// shows that cancel dismissed it.
		popup.findViewById(R.id.cancel).performClick();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		draw.backClick(null);
	}

	@Test
	public void sourcePopuShowsThisMonthLastMonthAndOlder() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		// Every gallery time is counted from today's local midnight in seconds: a is just after
		// it, b and c one and two days before, d ninety days before; the tabs are expected to hold
		// 1, 2 and 1 of them.
		long midnight = c.getTimeInMillis() / 1000;
		// Calendar months start at zero, hence the +1 when building the title the popup is
		// expected to show.
		String now = c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月";
		// Calendar.add rolls the year back too, so in January the last-month title carries the
		// previous year.
		c.add(Calendar.MONTH, -1);
		String last = c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月";
		Host.gallery(new Object[] { "/sdcard/a.png", midnight + 1 }, new Object[] { "/sdcard/b.png", midnight - 86400 },
				new Object[] { "/sdcard/c.png", midnight - 2 * 86400 }, new Object[] { "/sdcard/d.png", midnight - 90 * 86400 });
		Welcome welcome = welcome();
		// The popup is opened directly, anchored on Welcome's grid with a main-looper Handler,
		// without going through the draw board.
		new SourcePopu(welcome, welcome.findViewById(R.id.gridview), new Handler(Looper.getMainLooper())).showPop();
		View popup = Net.popup();
		ViewGroup tabs = (ViewGroup) popup.findViewById(R.id.scroll_linear);
		assertEquals(3, tabs.getChildCount());
		String[] titles = { now, last, "更久" };
		int[] counts = { 1, 2, 1 };
		for (int i = 0; i < 3; i++) {
			assertEquals(titles[i], text(tabs.getChildAt(i), R.id.title));
			assertEquals(counts[i], ((AdapterView<?>) tabs.getChildAt(i).findViewById(R.id.grid)).getCount());
		}
		popup.findViewById(R.id.cancel).performClick();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void startRunPlaysTheCourseByTimeAndCloses() throws Exception {
		String dir = MyContants.getDir("lk_run");
		try (FileWriter eg = new FileWriter(dir + "data.eg")) {
			// After the style and page records come two strokes, each a type 0 point and a type 1
			// segment: one along y 50 from x 50 to 150 timed at 500, the other along y 150 timed
			// at 3000.
			eg.write("[{tp:style,p:0,t:0,w:4,alpha:'1.0',c:5,bg_x:320,bg_y:284},{tp:p,p:0,t:0,from:0,to:0},"
					+ "{tp:s,p:0,t:500,type:0,point:'{50, 50}',point2:'{50, 50}'},{tp:s,p:0,t:500,type:1,point:'{50, 50}',point2:'{150, 50}'},"
					+ "{tp:s,p:0,t:3000,type:0,point:'{50, 150}',point2:'{50, 150}'},{tp:s,p:0,t:3000,type:1,point:'{50, 150}',point2:'{150, 150}'}]");
		}
		new File(dir + "data.amr").createNewFile();
		// The amr file only has to exist; its 5000 ms length comes from the MediaInfo registered
		// for that path, which is why the total reads 00:05.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(dir + "data.amr"), new ShadowMediaPlayer.MediaInfo(5000, 0));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StartRunAy.class).putExtra("status", 0)
				.putExtra("unique", "lk_run").putExtra("name", "勾股定理").putExtra("videoPath", "");
		StartRunAy run = Robolectric.buildActivity(StartRunAy.class, intent).setup().get();
		assertEquals("勾股定理", text(run, R.id.name));
		assertEquals("00:05", text(run, R.id.total_time));
		TextView pause = (TextView) run.findViewById(R.id.pause);
		// Playback starts during setup, so the button already shows its pause text and the player
		// is running.
		assertTrue("暂停".equals(pause.getText()) && run.mMediaPlayer.isPlaying());
		StartRunAy.MySfView view = (StartRunAy.MySfView) run.draw_sfv;
		Frames frames = new Frames(view.getWidth(), view.getHeight());
		view.holder = frames;
		// From here the view draws into Frames, so drawn frames can be read back as bitmaps.
		view.surfaceCreated(frames);
		try {
			// At 1200 ms only the stroke timed at 500 has been drawn: its middle (100, 50) is
			// blue, while (100, 150) on the stroke timed at 3000 is still white.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
			assertEquals("00:01", text(run, R.id.cur_time));
			assertTrue(near(frames.next(), 100, 50, Color.BLUE) && near(frames.last, 100, 150, Color.WHITE));
			// 2400 ms more brings the total to 3600, past 3000, so the second stroke is drawn as
			// well.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
			assertTrue(near(frames.next(), 100, 150, Color.BLUE));
			pause.performClick();
			assertTrue("播放".equals(pause.getText()) && !run.mMediaPlayer.isPlaying());
			pause.performClick();
			assertTrue("暂停".equals(pause.getText()) && run.mMediaPlayer.isPlaying());
		} finally {
			// Closing runs in finally, so the activity is shut even when an assertion above fails.
			run.backClick(null);
		}
		assertTrue(run.isFinishing());
		assertFalse(run.mMediaPlayer.isPlaying());

		// a course on the server plays its video address; none yet: a toast, and it closes
		String video = "http://" + System.getProperty("lannotor.host") + "/v.mp4";
		// The 8000 ms registered for the video address gives a total of 00:08, so the length comes
		// from the video, not data.amr.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(8000, 0));
		// The same intent object is reused and its extras are overwritten, so status 1 carries
		// over into the build below.
		run = Robolectric.buildActivity(StartRunAy.class, intent.putExtra("status", 1).putExtra("videoPath", video)).setup().get();
		assertTrue(run.mMediaPlayer.isPlaying());
		assertEquals("00:08", text(run, R.id.total_time));
		run.backClick(null);
		// Status is still 1 but videoPath is empty; create alone is enough because the activity
		// shows a toast and finishes within onCreate.
		run = Robolectric.buildActivity(StartRunAy.class, intent.putExtra("videoPath", "")).create().get();
		assertEquals("转码中，请稍后...", toast());
		assertTrue(run.isFinishing());
	}

	/** StartRunAy playing lk_run's 5 s of audio with these operations. */
	static ActivityController<StartRunAy> course(String ops) throws Exception {
		String dir = MyContants.getDir("lk_run");
		try (FileWriter eg = new FileWriter(dir + "data.eg")) {
			// The ops text follows the same style and page records, so callers supply only their
			// timed operations.
			eg.write("[{tp:style,p:0,t:0,w:4,alpha:'1.0',c:5,bg_x:320,bg_y:284},{tp:p,p:0,t:0,from:0,to:0}," + ops + "]");
		}
		new File(dir + "data.amr").createNewFile();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(dir + "data.amr"), new ShadowMediaPlayer.MediaInfo(5000, 0));
		// The controller is returned rather than the activity so a caller can recreate it; setup
		// has already run.
		return Robolectric.buildActivity(StartRunAy.class, new Intent(RuntimeEnvironment.getApplication(), StartRunAy.class)
				.putExtra("status", 0).putExtra("unique", "lk_run").putExtra("name", "勾股定理")).setup();
	}

	@Test
	public void startRunStopsItsUpdaterWhenDestroyedAndClosesWithoutItsAudio() throws Exception {
		// turned while playing: no update reaches the released player
		ActivityController<StartRunAy> turned = course("{tp:s,p:0,t:500,type:0,point:'{50, 50}',point2:'{50, 50}'}");
		// EMULATE replaces the shadow's default silent handling, so a call reaching the player
		// after release fails as it would on a real player instead of going unnoticed.
		shadowOf(turned.get().mMediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		// recreate destroys the activity and builds a new one; the 300 ms of idling gives any
		// update still scheduled its chance to run.
		turned.recreate();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// a course whose audio is gone: a toast, and it closes before it starts
		String audio = MyContants.getDir("lk_mute") + "data.amr";
		// Setting this data source now throws FileNotFoundException, so missing audio is simulated
		// without touching the disk.
		ShadowMediaPlayer.addException(DataSource.toDataSource(audio), new FileNotFoundException(audio));
		StartRunAy run = Robolectric.buildActivity(StartRunAy.class, new Intent(RuntimeEnvironment.getApplication(), StartRunAy.class)
				.putExtra("status", 0).putExtra("unique", "lk_mute").putExtra("name", "勾股定理")).create().get();
		assertEquals("文件不存在", toast());
		assertTrue(run.isFinishing());
	}

	@Test
	public void startRunDrawsThePicturesLeftAndSkipsOnesThatDoNotDecode() throws Exception {
		String dir = MyContants.getDir("lk_run");
		png(dir + "a.png", Color.RED);
		try (FileWriter w = new FileWriter(dir + "b.png")) {
			// b.png holds plain text, so decoding it fails, while a.png is a real red picture.
			w.write("no picture");
		}
		// two pictures of tag 1 and one of tag 2 that does not decode; both of tag 1 deleted at 2 s
		StartRunAy run = course("{tp:i,p:0,t:100,itp:c,frame:'{{0, 0}, {100, 100}}',tag:'1',name:'a.png'},"
				+ "{tp:i,p:0,t:100,itp:c,frame:'{{0, 100}, {100, 100}}',tag:'1',name:'a.png'},"
				+ "{tp:i,p:0,t:100,itp:c,frame:'{{100, 0}, {100, 100}}',tag:'2',name:'b.png'},"
				+ "{tp:s,p:0,t:100,type:1,point:'{150, 150}',point2:'{250, 150}'},{tp:i,p:0,t:2000,itp:d,frame:'{{0, 0}, {100, 100}}',tag:'1'}").get();
		StartRunAy.MySfView view = (StartRunAy.MySfView) run.draw_sfv;
		Frames frames = new Frames(view.getWidth(), view.getHeight());
		view.holder = frames;
		view.surfaceCreated(frames);
		// s scales the 320 by 284 course area, the same numbers as bg_x and bg_y in the style
		// record, to the view, taking the smaller ratio so the whole area fits; the points below
		// are given in course coordinates together with s.
		float s = Math.min(view.getWidth() / 320f, view.getHeight() / 284f);
		try {
			// At 1000 ms both tag 1 pictures show red at their centres and the segment along y 150
			// from x 150 to 250 shows blue at (200, 150).
			Bitmap f = at(run, frames, 1000);
			assertTrue(near(f, s, 50, 50, Color.RED) && near(f, s, 50, 150, Color.RED) && near(f, s, 200, 150, Color.BLUE));
			// At 3000 ms, after the delete timed at 2000, both tag 1 centres are white even though
			// the delete's frame matches only the first picture, so deletion goes by tag; the
			// stroke stays.
			f = at(run, frames, 3000);
			assertTrue(near(f, s, 50, 50, Color.WHITE) && near(f, s, 50, 150, Color.WHITE) && near(f, s, 200, 150, Color.BLUE));
		} finally {
			run.backClick(null);
		}
	}

	@Test
	public void courseListShowsTheCoversAndGoesBack() {
		ArrayList<CourseInfoBean> courses = new ArrayList<CourseInfoBean>();
		for (String name : new String[] { "甲", "乙" }) {
			CourseInfoBean course = new CourseInfoBean();
			course.name = name;
			course.type = 2;
			courses.add(course);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseListActivity.class)
				.putParcelableArrayListExtra("course_list", courses).putExtra("choose_position", 1);
		CourseListActivity list = Robolectric.buildActivity(CourseListActivity.class, intent).setup().get();
		AdapterView<?> flow = (AdapterView<?>) list.findViewById(R.id.course_list_fcf);
		assertEquals(2, flow.getCount());
		assertEquals(1, flow.getSelectedItemPosition());
		assertEquals("乙", text(flow.getSelectedView(), R.id.course_name_tv));
		assertEquals("试题精讲", text(flow.getSelectedView(), R.id.type_tv));
		list.findViewById(R.id.back_ib).performClick();
		assertTrue(list.isFinishing());
	}

	@Test
	public void userScreenTabsShowTheirContentAndTitle() {
		Welcome welcome = welcome();
		welcome.findViewById(R.id.user_head_imageview).performClick();
		UserActivity user = Net.follow(welcome, UserActivity.class);
		// Lets the first fragment transaction commit before the tabs are checked.
		idle();
		int[] radios = { R.id.user_info_rb, R.id.user_report_rb, R.id.user_set_rb };
		String[] tags = { "user_info_tab", "user_report_tab", "user_set_tab" };
		String[] titles = { "个人资料", "意见反馈", "设置" };
		int[] content = { R.id.user_login_ll, R.id.report_content_et, R.id.appver_tv };
		// Tabs are visited from last to first, so each step switches away from a tab that was
		// shown before, not only from the first one.
		for (int i = 2; i >= 0; i--) {
			user.findViewById(radios[i]).performClick();
			idle();
			assertEquals(titles[i], text(user, R.id.title_tv));
			for (int j = 0; j < 3; j++) {
				android.support.v4.app.Fragment tab = ((FragmentActivity) user).getSupportFragmentManager().findFragmentByTag(tags[j]);
				// Only the tab just chosen may exist and be visible; the others must be absent or
				// hidden, and the tag serves as the failure message.
				assertEquals(tags[j], i == j, tab != null && !tab.isHidden());
			}
			assertTrue(user.findViewById(content[i]).isShown());
		}
		user.findViewById(R.id.user_set_rb).performClick();
		idle();
		assertEquals("1.0", text(user, R.id.appver_tv));
		user.findViewById(R.id.back_btn).performClick();
		assertTrue(user.isFinishing());
	}

	@Test
	public void moreScreenSwitchesHelpAndAbout() {
		Welcome welcome = welcome();
		welcome.findViewById(R.id.more_btn).performClick();
		MoreActivity more = Net.follow(welcome, MoreActivity.class);
		WebView help = (WebView) more.findViewById(R.id.help_website_wv);
		WebView about = (WebView) more.findViewById(R.id.about_website_wv);
		// Both web views load their pages when the screen is created, so both URLs are checked
		// before any switch; help is the one shown first.
		assertEquals(MyContants.HELP_URL.getPath(), shadowOf(help).getLastLoadedUrl());
		assertEquals(MyContants.WEBSITE_URL.getPath(), shadowOf(about).getLastLoadedUrl());
		assertEquals("帮助", text(more, R.id.title_tv));
		assertTrue(help.isShown() && !about.isShown());
		more.findViewById(R.id.more_about_rb).performClick();
		assertEquals("关于我们", text(more, R.id.title_tv));
		assertTrue(about.isShown() && !help.isShown());
		more.findViewById(R.id.more_help_rb).performClick();
		assertTrue(help.isShown() && !about.isShown());
		more.findViewById(R.id.back_btn).performClick();
		assertTrue(more.isFinishing());
	}

	@Test
	public void testScreenShowsThePictureTab() {
		TestAy test = Robolectric.buildActivity(TestAy.class).setup().get();
		assertTrue(test.findViewById(R.id.title).isShown() && test.findViewById(R.id.grid) instanceof GridView);
	}

	@Test
	public void viewTestDrawsOnlyOnceItsSurfaceExists() throws Exception {
		ViewTest test = Robolectric.buildActivity(ViewTest.class).setup().get();
		ViewTest.MyView view = (ViewTest.MyView) ((ViewGroup) test.findViewById(android.R.id.content)).getChildAt(0);
		// The thread and its holder field are private, so reflection is used to put Frames in as
		// the holder before the surface is reported created.
		Field field = ViewTest.MyView.class.getDeclaredField("myThread");
		field.setAccessible(true);
		ViewTest.MyThread thread = (ViewTest.MyThread) field.get(view);
		// No thread runs before surfaceCreated, so drawing starts only once the surface exists.
		assertFalse(thread.isAlive());
		Frames frames = new Frames(320, 320);
		Field holder = ViewTest.MyThread.class.getDeclaredField("holder");
		holder.setAccessible(true);
		holder.set(thread, frames);
		// leaving and coming back destroys the surface and creates it again
		for (int i = 0; i < 2; i++) {
			// n is the posted count before this round, so await waits for a frame posted now
			// rather than one left from the round before.
			int n = frames.posted;
			view.surfaceCreated(frames);
			frames.await(f -> frames.posted > n && f.getPixel(200, 150) == Color.WHITE && f.getPixel(10, 10) == Color.BLACK);
			// A Java thread cannot be started twice, so the second round can only draw if
			// surfaceCreated makes a new thread; the field is read again to join that one, waiting
			// up to 3 s after surfaceDestroyed.
			thread = (ViewTest.MyThread) field.get(view);
			view.surfaceDestroyed(frames);
			thread.join(3000);
			assertFalse(thread.isAlive());
		}
	}
}
