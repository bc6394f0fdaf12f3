/*
 * Drives DrawAy as a user would, with Robolectric clicks and touch events, and judges what it
 * draws by reading pixels of frames that a Frames surface copies as they are posted. Before each
 * test, openBoard opens Welcome, starts DrawAy from its draw button and swaps a Frames holder into
 * the board's surface. The main test records strokes, pictures and a second page, saves the
 * lesson, then replays it in StartRunAy by seeking and compares scaled pixels. The other tests
 * cover the save popup's checks and remembered choices, page restore, restart and back discarding
 * files, gallery cursors, a recorder that fails to start, joining audio segments and the timer at
 * destroy.
 */
package com.lannotor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lannotor.bean.UserOpBean;
import com.lannotor.model.CourseInfoModel;
import com.lannotor.model.UserOpModel;
import com.lannotor.util.MediaRecorderUtil;
import com.lannotor.view.SourcePopu;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.Predicate;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Native graphics mode makes drawing on a Canvas really change the bitmap pixels the checks read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// the recording clock (util.Chronograph) follows Robolectric's clock only in an instrumented package
@Config(instrumentedPackages = "com.lannotor.util")
public class RecordLessonTest {
	static final int RED = Color.RED, BLUE = Color.BLUE, GREEN = Color.GREEN, MAGENTA = Color.MAGENTA, WHITE = Color.WHITE;
	Welcome welcome;
	DrawAy draw;
	/**
	 * The Frames holder that openBoard put into the board's surface view.
	 */
	Frames surface;

	/** A surface that keeps a copy of each finished frame. */
	static class Frames extends Host.CanvasHolder {
		/**
		 * volatile so the test thread, which polls through Host.await, sees the copy made by
		 * whichever thread posts the frame.
		 */
		volatile Bitmap last;

		Frames(int width, int height) {
			super(width, height);
		}

		public void unlockCanvasAndPost(Canvas canvas) {
			// The copy is stored before the inherited counter goes up, so a reader that sees the
			// higher count also sees this frame.
			last = frame.copy(Bitmap.Config.ARGB_8888, false);
			super.unlockCanvasAndPost(canvas);
		}

		/** Waits until a finished frame passes the check. */
		void await(Predicate<Bitmap> check) {
			Host.await(() -> last != null && check.test(last));
		}

		/** A frame begun after this call. */
		Bitmap next() {
			// Waiting for two more posts rather than one skips a frame that may already have been
			// drawing when the call came; for example, posted = 5 means waiting until it reaches
			// 7.
			int n = posted;
			Host.await(() -> posted > n + 1);
			return last;
		}
	}

	static boolean near(Bitmap frame, int x, int y, int color) {
		int p = frame.getPixel(x, y);
		// Each channel may differ by up to 59, which allows for blending and for scaled replay.
		return Math.abs(Color.red(p) - Color.red(color)) < 60 && Math.abs(Color.green(p) - Color.green(color)) < 60
				&& Math.abs(Color.blue(p) - Color.blue(color)) < 60;
	}

	/** near for a point of the board replayed at scale s. */
	static boolean near(Bitmap frame, float s, int x, int y, int color) {
		// Board coordinates are scaled and truncated, e.g. s = 0.5 maps (155, 255) to (77, 127).
		return near(frame, (int) (x * s), (int) (y * s), color);
	}

	@Before
	public void openBoard() {
		welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		draw = board(welcome);
		surface = (Frames) ((DrawAy.MySfView) draw.mSurfaceView).holder;
	}

	/** DrawAy as Welcome's draw button starts it, its surface created. */
	static DrawAy board(Welcome welcome) {
		welcome.findViewById(R.id.draw_ay).performClick();
		Intent intent = shadowOf(welcome).getNextStartedActivity();
		DrawAy draw = Robolectric.buildActivity(DrawAy.class, intent).setup().get();
		DrawAy.MySfView view = (DrawAy.MySfView) draw.mSurfaceView;
		// The holder is replaced before surfaceCreated is called, so whatever the view draws lands
		// in Frames, sized as the laid-out view.
		view.holder = new Frames(view.getWidth(), view.getHeight());
		view.surfaceCreated(view.holder);
		return draw;
	}

	static String png(String path, int color) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return path;
	}

	void touch(int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are equal and the meta state is 0; only the action and position
		// matter here.
		draw.mSurfaceView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	void drag(int x1, int y1, int x2, int y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		// The midpoint gives the stroke an intermediate point between down and up.
		touch(MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
		touch(MotionEvent.ACTION_MOVE, x2, y2);
		touch(MotionEvent.ACTION_UP, x2, y2);
	}

	void click(int id) {
		draw.findViewById(id).performClick();
	}

	static void tick() {
		// Moves the main looper's clock on by one second; because com.lannotor.util is
		// instrumented, the recording clock moves with it, so later steps are recorded at a later
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static void input(View save, int row, String text) {
		save.findViewById(row).performClick();
		// Tapping the row opens an input popup; Net.popup returns the content of the latest popup
		// window.
		View input = Net.popup();
		((EditText) input.findViewById(R.id.input_edittext)).setText(text);
		input.findViewById(R.id.finish_btn).performClick();
	}

	/** Opens a picker of the save popup and finishes it with the row picked (none when negative). */
	static void pick(View save, int row, int position) {
		save.findViewById(row).performClick();
		View picker = Net.popup();
		ListView list = (ListView) picker.findViewById(R.id.radio_listview);
		// A negative position taps nothing, so the picker is finished with nothing chosen.
		if (position >= 0) {
			list.performItemClick(null, position, 0);
		}
		picker.findViewById(R.id.finish_btn).performClick();
	}

	/** A green picture from the gallery, picked in the picture popup's local tab. */
	void galleryPicture() throws IOException {
		// One gallery row: the path of a 40-pixel green PNG and a modified time in seconds.
		Host.gallery(new Object[] { png(MyContants.getTmpFilePath("g.png"), GREEN), 1700000000L });
		click(R.id.image_button);
		ViewGroup tabs = (ViewGroup) Net.popup().findViewById(R.id.scroll_linear);
		((AdapterView<?>) tabs.getChildAt(0).findViewById(R.id.grid)).performItemClick(null, 0, 0);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** Answers the latest dialog. */
	static void answer(int button) {
		// Idling afterwards lets the work posted by the click run before the test goes on.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** StartRunAy's frame after the user drags the seek bar to ms. */
	static Bitmap at(StartRunAy run, Frames frames, int ms) {
		run.seek_bar.setProgress(ms);
		// setProgress alone is not treated as a user drag, so the listener is called directly with
		// fromUser true; next() then returns a frame begun after the seek.
		shadowOf(run.seek_bar).getOnSeekBarChangeListener().onProgressChanged(run.seek_bar, ms, true);
		return frames.next();
	}

	@Test
	public void recordedLessonPlaysBack() throws Exception {
		click(R.id.save_button);
		// Saving before recording has started only shows this toast.
		assertEquals("没有开始录课！", toast());
		click(R.id.start_button);
		drag(50, 50, 150, 50);
		// The default pen draws red.
		surface.await(f -> f.getPixel(100, 50) == RED);
		tick();
		// a thick blue line: undo takes it off the board, redo brings it back
		click(R.id.line3_radio);
		click(R.id.blue_raido);
		drag(50, 100, 150, 100);
		// The pixel 3 below the line is also blue, which shows the line3 width.
		surface.await(f -> f.getPixel(100, 100) == BLUE && f.getPixel(100, 103) == BLUE);
		click(R.id.undo_button);
		// Undo removes the blue line but leaves the earlier red one.
		surface.await(f -> f.getPixel(100, 100) == WHITE && f.getPixel(100, 50) == RED);
		click(R.id.redo_button);
		surface.await(f -> f.getPixel(100, 100) == BLUE);
		tick();
		// a gallery picture lands at (20, 20, w/2 - 20, h - 40) in move mode
		galleryPicture();
		// The picture's placed width and height; for a 400-wide view w is 180.
		int w = draw.mSurfaceView.getWidth() / 2 - 20, h = draw.mSurfaceView.getHeight() - 40;
		// (155, 255) lies inside the placed picture and (10, 10) lies in the 20-pixel margin
		// before it.
		surface.await(f -> f.getPixel(155, 255) == GREEN && f.getPixel(10, 10) == WHITE);
		tick();
		// centre drag moves it by (20, 10); the bottom-right corner shrinks it by 40
		drag(20 + w / 2, 20 + h / 2, 40 + w / 2, 30 + h / 2);
		surface.await(f -> f.getPixel(30, 25) == WHITE && f.getPixel(170, 260) == GREEN);
		// The grab point is 10 px inside the moved picture's bottom-right corner; dropping it at
		// (w, h - 10) pulls the corner up and left, so (155, 255) falls outside while (60, 200)
		// stays inside.
		drag(40 + w - 10, 30 + h - 10, w, h - 10);
		surface.await(f -> f.getPixel(30, 25) == WHITE && f.getPixel(155, 255) == WHITE && f.getPixel(60, 200) == GREEN);
		tick();
		// the camera's picture, placed like the gallery's, then deleted by its top-right corner
		click(R.id.camera_button);
		Intent camera = shadowOf(draw).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra("output");
		// The camera is asked to write into the temporary file path; the test writes a magenta PNG
		// there before returning RESULT_OK.
		assertEquals(MyContants.getTmpFilePath(""), output.getPath());
		png(output.getPath(), MAGENTA);
		shadowOf(draw).receiveResult(camera, Activity.RESULT_OK, null);
		surface.await(f -> f.getPixel(155, 255) == MAGENTA);
		tick();
		// The tap lands 10 px inside the camera picture's right edge and 10 px below its top, the
		// corner that deletes it.
		touch(MotionEvent.ACTION_DOWN, 10 + w, 30);
		touch(MotionEvent.ACTION_UP, 10 + w, 30);
		surface.await(f -> f.getPixel(155, 255) == WHITE && f.getPixel(60, 200) == GREEN);
		tick();
		// page 2: a yellow highlighter line, cut by the eraser
		click(R.id.pen_radio);
		surface.await(f -> f.getPixel(110, 40) == GREEN);
		// add_btn opens a second page, which its label later shows as "2/2".
		draw.findViewById(R.id.add_btn).performClick();
		click(R.id.ying_radio);
		click(R.id.yellow_raido);
		click(R.id.line2_radio);
		drag(50, 200, 250, 200);
		click(R.id.eraser_radio);
		drag(150, 150, 150, 250);
		// The translucent yellow over white reads as about 0xFFFFFF80 (near compares only RGB);
		// the eraser's vertical drag at x = 150 cut it, and page 2 has no picture at (60, 150).
		surface.await(f -> near(f, 100, 200, 0xFFFFFF80) && f.getPixel(150, 200) == WHITE && f.getPixel(60, 150) == WHITE);
		tick();
		ViewGroup pages = (ViewGroup) draw.findViewById(R.id.page_ll);
		assertEquals("2/2", text(draw, R.id.add_btn));
		// Tapping the first page button shows page 1 again, with its red line and picture.
		pages.getChildAt(0).performClick();
		surface.await(f -> f.getPixel(100, 50) == RED && f.getPixel(60, 200) == GREEN && f.getPixel(100, 200) == GREEN);
		click(R.id.start_button);
		// Seven ticks have run since recording started, so the clock reads 00:07; pressing start
		// again pauses it.
		Host.await(() -> text(draw, R.id.time).equals("00:07"));
		tick();
		shadowOf(Looper.getMainLooper()).idle();
		// A further second and idle leave the time unchanged, which shows the clock is stopped.
		assertEquals("00:07", text(draw, R.id.time));

		click(R.id.save_button);
		View save = Net.popup();
		input(save, R.id.name_rl, "勾股定理");
		// Grade at index 7, subject at index 1, type at index 0.
		pick(save, R.id.grade_rl, 7);
		pick(save, R.id.subject_rl, 1);
		pick(save, R.id.type_rl, 0);
		input(save, R.id.desc_rl, "直角三角形");
		save.findViewById(R.id.finish_btn).performClick();
		assertTrue(draw.isFinishing());
		File dir = new File(MyContants.getDir(draw.mDirName));
		Bitmap cover = BitmapFactory.decodeStream(new FileInputStream(new File(dir, "cover.png")));
		// The cover is page 1 as it was last shown: the red line and the gallery picture.
		assertEquals(RED, cover.getPixel(100, 50));
		assertEquals(GREEN, cover.getPixel(60, 200));
		UserOpModel ops = new UserOpModel();
		ops.parseFromEgFile(new File(dir, "data.eg").getPath());
		assertEquals(draw.mUserOpModel.opList.size(), ops.opList.size());
		try (ZipFile zip = new ZipFile(new File(dir, draw.mDirName + ".zip"))) {
			// One picture file for each picture placed, numbered from 10000, so the deleted camera
			// picture's file is still in the zip.
			for (String name : new String[] { "cover.png", "data.amr", "data.eg", "pic_10000.png", "pic_10001.png" }) {
				assertNotNull(name, zip.getEntry(name));
			}
		}
		// The new course is the first entry of list 0, and it keeps the description typed in.
		assertEquals("直角三角形", new CourseInfoModel(welcome).getCourseInfoList(0).get(0).desc);

		// Welcome lists it; its cover flow plays it
		shadowOf(welcome).receiveResult(new Intent(welcome, DrawAy.class), Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		AdapterView<?> grid = (AdapterView<?>) welcome.findViewById(R.id.gridview);
		assertEquals(1, grid.getCount());
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Activity list = Robolectric.buildActivity(com.lannotor.activity.CourseListActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
		ViewGroup flow = (ViewGroup) list.findViewById(R.id.course_list_fcf);
		assertEquals("勾股定理", text(flow.getChildAt(0), R.id.course_name_tv));
		flow.getChildAt(0).findViewById(R.id.play_ib).performClick();
		Intent play = shadowOf(list).getNextStartedActivity();
		assertEquals(0, play.getIntExtra("status", -1));
		// The shadow player needs media info for the audio path before it can prepare: 10 s long,
		// with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(dir, "data.amr").getPath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
		StartRunAy run = Robolectric.buildActivity(StartRunAy.class, play).setup().get();
		StartRunAy.MySfView view = (StartRunAy.MySfView) run.draw_sfv;
		Frames frames = new Frames(view.getWidth(), view.getHeight());
		view.holder = frames;
		view.surfaceCreated(frames);
		// Stops the playback that starts with the activity, so from here only seeks and the
		// explicit replay below change the frame.
		run.findViewById(R.id.pause).performClick();
		// The board is scaled to fit both sides; a 400×300 board in a 200×200 view gives s =
		// min(0.5, 0.667) = 0.5.
		float s = Math.min(view.getWidth() / (float) draw.mSurfaceView.getWidth(), view.getHeight() / (float) draw.mSurfaceView.getHeight());
		try {
			Bitmap f = at(run, frames, 1500);
			// At 1.5 s only the first two seconds have replayed: the red line and the blue line,
			// and no picture yet.
			assertTrue(near(f, s, 100, 50, RED) && near(f, s, 100, 100, BLUE));
			assertTrue(near(f, s, 60, 200, WHITE));
			// played on from there: the picture where it was first placed
			TextView pause = (TextView) run.findViewById(R.id.pause);
			pause.performClick();
			assertTrue("暂停".equals(pause.getText()) && run.mMediaPlayer.isPlaying());
			// One second of playback from 1.5 s reaches the gallery picture at its first place,
			// where (25, 100) is still covered.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
			pause.performClick();
			assertTrue("播放".equals(pause.getText()) && !run.mMediaPlayer.isPlaying());
			f = frames.next();
			assertTrue(near(f, s, 155, 255, GREEN) && near(f, s, 25, 100, GREEN));
			// At 3.5 s the picture has been moved and shrunk.
			f = at(run, frames, 3500);
			assertTrue(near(f, s, 155, 255, WHITE) && near(f, s, 60, 200, GREEN));
			f = at(run, frames, 4500);
			// At 4.5 s the camera picture is on the board; at 5.5 s it has been deleted.
			assertTrue(near(f, s, 155, 255, MAGENTA));
			f = at(run, frames, 5500);
			assertTrue(near(f, s, 155, 255, WHITE) && near(f, s, 60, 200, GREEN));
			f = at(run, frames, 6500);
			// At 6.5 s page 2 is shown: the erased highlighter, and no page 1 line at (100, 50).
			assertTrue(near(f, s, 100, 200, 0xFFFFFF80) && near(f, s, 150, 200, WHITE));
			assertTrue(near(f, s, 100, 50, WHITE) && near(f, s, 60, 150, WHITE));
			// At 8 s, past the seven recorded seconds, page 1 is back as it was left.
			f = at(run, frames, 8000);
			assertTrue(near(f, s, 100, 50, RED) && near(f, s, 60, 200, GREEN));
		} finally {
			// Closed in finally so the player is released even when a check fails.
			run.backClick(null);
		}
	}

	@Test
	public void savePopupChecksInOrderAndKeepsLastChoices() {
		click(R.id.start_button);
		// One second of recording so there is something to save.
		tick();
		click(R.id.save_button);
		View save = Net.popup();
		// The popup opens with a cover preview already set.
		assertNotNull(((android.widget.ImageView) save.findViewById(R.id.cover_content)).getDrawable());
		save.findViewById(R.id.finish_btn).performClick();
		// Finishing checks the fields in order (name, grade, subject, type) and reports the first
		// one missing.
		assertEquals("请输入名称", toast());
		input(save, R.id.name_rl, "勾股定理");
		assertEquals("勾股定理", text(save, R.id.name_content));
		save.findViewById(R.id.finish_btn).performClick();
		assertEquals("请选择年级", toast());
		pick(save, R.id.grade_rl, -1);
		// Finishing a picker with nothing chosen only toasts.
		assertEquals("选择为空", toast());
		pick(save, R.id.grade_rl, 7);
		String grade = text(save, R.id.grade_content);
		save.findViewById(R.id.finish_btn).performClick();
		assertEquals("请选择学科", toast());
		pick(save, R.id.subject_rl, 1);
		save.findViewById(R.id.finish_btn).performClick();
		assertEquals("请选择类型", toast());
		pick(save, R.id.type_rl, 0);
		assertEquals("同步课程", text(save, R.id.type_content));
		// the next lesson's save popup starts from these choices
		save.findViewById(R.id.back_btn).performClick();
		// Back while recording asks first; the positive answer discards this lesson.
		draw.backClick(null);
		answer(DialogInterface.BUTTON_POSITIVE);
		DrawAy next = board(welcome);
		next.findViewById(R.id.start_button).performClick();
		tick();
		next.findViewById(R.id.save_button).performClick();
		save = Net.popup();
		// The next lesson starts with an empty name but with the previous grade and type.
		assertEquals("", text(save, R.id.name_content));
		assertFalse(grade.isEmpty());
		assertEquals(grade, text(save, R.id.grade_content));
		assertEquals("同步课程", text(save, R.id.type_content));
		next.backClick(null);
		answer(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void pageShownAgainAsItWasLeft() {
		// page 1: lines of three sizes and five colours, each with its own style, and a highlighter across them
		int[] styles = { R.id.line2_radio, R.id.line3_radio, R.id.black_radio, R.id.zi_radio, R.id.yellow_raido, R.id.blue_raido, R.id.red_radio };
		for (int i = 0; i < styles.length; i++) {
			click(styles[i]);
			drag(50, 40 + 30 * i, 250, 40 + 30 * i);
		}
		click(R.id.ying_radio);
		click(R.id.yellow_raido);
		// A vertical highlighter stroke across all seven lines.
		drag(150, 20, 150, 250);
		surface.await(f -> near(f, 150, 25, 0xFFFFFF80));
		// The page as it was left, kept for comparison after the round trip.
		Bitmap page1 = surface.last;
		// page 2 with the thick blue pen, then back to page 1
		draw.findViewById(R.id.add_btn).performClick();
		// The pen keeps the thick width chosen earlier.
		click(R.id.pen_radio);
		click(R.id.blue_raido);
		drag(50, 15, 100, 15);
		surface.await(f -> f.getPixel(75, 15) == BLUE);
		((ViewGroup) draw.findViewById(R.id.page_ll)).getChildAt(0).performClick();
		surface.await(f -> f.getPixel(100, 40) == RED);
		// sameAs compares every pixel with the frame kept before page 2 was opened.
		assertTrue(surface.last.sameAs(page1));
	}

	@Test
	public void restartClearsAndBackConfirmsOrDiscards() throws Exception {
		click(R.id.start_button);
		drag(50, 50, 150, 50);
		galleryPicture();
		surface.await(f -> f.getPixel(100, 50) == RED && f.getPixel(155, 255) == GREEN);
		File dir = new File(MyContants.getDir(draw.mDirName));
		// The gallery picture is copied into the session folder as pic_10000.png.
		assertTrue(new File(dir, "pic_10000.png").exists());
		// The recorder is read by reflection from the field holding it inside mRecorderUtil.
		MediaRecorder recorder = ReflectionHelpers.getField(ReflectionHelpers.getField(draw, "mRecorderUtil"), "mRecorder");
		click(R.id.restart_button);
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
		surface.await(f -> f.getPixel(100, 50) == WHITE && f.getPixel(155, 255) == WHITE);
		// Restart also deletes the picture file from the session folder.
		assertFalse(new File(dir, "pic_10000.png").exists());
		// After restart only style and "p" entries remain in the op list.
		for (UserOpBean op : draw.mUserOpModel.opList) {
			assertTrue(op.tp, op.tp.equals("style") || op.tp.equals("p"));
		}
		// back once recorded asks first; confirming closes and discards the session
		click(R.id.start_button);
		tick();
		draw.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The negative answer keeps the board open.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(draw.isFinishing());
		draw.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(draw.isFinishing());
		// The positive answer closes the board and deletes the session folder.
		assertFalse(dir.exists());
		// back before recording discards at once
		DrawAy again = board(welcome);
		// Nothing recorded yet, so back closes at once without a dialog and leaves no folder.
		again.backClick(null);
		assertTrue(again.isFinishing());
		assertFalse(new File(MyContants.getWorkDir(), again.mDirName).exists());
	}

	/** The gallery, keeping the cursors it hands out. */
	public static class KeptCursors extends Host.Gallery {
		/**
		 * Static, so each test that uses it clears it first.
		 */
		static List<Cursor> given = new ArrayList<Cursor>();

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			Cursor cursor = super.query(uri, projection, selection, args, sort);
			given.add(cursor);
			return cursor;
		}
	}

	@Test
	public void galleryQueriesCloseTheirCursors() throws Exception {
		// The rows are set directly, and KeptCursors is registered in place of the gallery
		// provider so it sees every query.
		Host.Gallery.rows = new Object[][] { { png(MyContants.getTmpFilePath("g.png"), GREEN), 1700000000L } };
		KeptCursors.given.clear();
		Robolectric.setupContentProvider(KeptCursors.class, MediaStore.AUTHORITY);
		click(R.id.image_button);
		// The image button and this explicit showPop each query once, giving two cursors, and both
		// must be closed afterwards.
		new SourcePopu(draw, draw.mSurfaceView, draw.handlerRequest).showPop();
		assertEquals(2, KeptCursors.given.size());
		for (Cursor cursor : KeptCursors.given) {
			assertTrue(cursor.isClosed());
		}
	}

	/** A recorder that cannot start, as when another app holds the microphone. */
	@Implements(MediaRecorder.class)
	public static class BusyRecorder extends ShadowMediaRecorder {
		static BusyRecorder last;

		@Implementation
		protected void start() {
			// The shadow is kept before throwing so the test can read its state after the failed
			// start.
			last = this;
			throw new RuntimeException("start failed.");
		}
	}

	@Test
	@Config(shadows = BusyRecorder.class)
	public void recorderThatFailsToStartIsReleased() {
		click(R.id.start_button);
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, BusyRecorder.last.getState());
		click(R.id.start_button); // the pause stops no recorder
	}

	static void write(String path, String text) throws IOException {
		Files.write(new File(path).toPath(), text.getBytes());
	}

	@Test
	public void audioSegmentsJoinedWhateverTheirLength() throws Exception {
		String path = MyContants.getDir(draw.mDirName) + "data.amr";
		MediaRecorderUtil audio = new MediaRecorderUtil(path);
		for (int i = 0; i < 4; i++) {
			// Four start/stop pairs make the segments _0 to _3.
			audio.start();
			audio.stop();
		}
		// the device's segments: one shorter than the header, one empty (the recorder wrote nothing)
		write(path + "_0", "#!AMR\nab");
		write(path + "_1", "#!A");
		write(path + "_2", "");
		write(path + "_3", "#!AMR\ncd");
		audio.save();
		// Only one header stays at the front; "ab" and "cd" follow it, and the segment shorter
		// than the header and the empty segment add nothing.
		assertEquals("#!AMR\nabcd", new String(Files.readAllBytes(new File(path).toPath())));
		// The segments are deleted once they have been joined.
		assertFalse(new File(path + "_3").exists());

		// a target that cannot be written keeps its segment
		String folder = MyContants.getDir(draw.mDirName) + "data2.amr";
		// A folder with the target's name makes the joined file impossible to write.
		new File(folder).mkdir();
		MediaRecorderUtil lost = new MediaRecorderUtil(folder);
		lost.start();
		lost.stop();
		write(folder + "_0", "#!AMR\nab");
		lost.save();
		assertTrue(new File(folder + "_0").exists());
	}

	@Test
	public void timerCancelledAtDestroy() {
		ActivityController<DrawAy> board = Robolectric.buildActivity(DrawAy.class).setup();
		// The timer is read before destroy, while the activity still holds it.
		Timer timer = board.get().mTimer;
		board.destroy();
		try {
			// java.util.Timer throws IllegalStateException when scheduling on a timer that has
			// been cancelled, which shows destroy cancelled it.
			timer.schedule(new TimerTask() {
				public void run() {}
			}, 0);
			fail("the timer still runs");
		} catch (IllegalStateException e) {
			// cancelled
		}
	}
}
