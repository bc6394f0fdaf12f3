/*
 * Robolectric tests with native rendering that drive an MDrawView3 and a NotePicture through
 * synthetic touches, then check both what appears on screen and the JSON operations the
 * application collects in its jsonData array. The static helpers are shared by both tests: touch
 * dispatches one event at a point, frame renders a view into a new bitmap, and drag presses a
 * border handle and moves it by an offset. The stroke test feeds the live board's records into a
 * second board through playRecord and compares the pixels of both, so recording and replay are
 * checked against each other.
 */
package com.lannotor;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.lannotor.bean.UserOpBean;
import com.lannotor.image.NotePicture;
import com.lannotor.view.MDrawView3;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordViewsTest {
	/**
	 * JUnit builds a new instance for each test, so each test gets its own fully set-up activity;
	 * the cast below throws unless the manifest's application class is AndroidApp.
	 */
	Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	AndroidApp app = (AndroidApp) activity.getApplication();

	static void touch(View v, int action, int x, int y) {
		// Down time, event time and meta state are all 0, and the event goes through the view's
		// normal dispatch, so a touch listener and onTouchEvent both see it.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	static Bitmap frame(View v) {
		// The size matches the bounds board lays out, so a whole board fits; each call allocates a
		// new bitmap, which lets two frames be compared with sameAs.
		Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	MDrawView3 board() {
		MDrawView3 v = new MDrawView3(activity, null);
		v.layout(0, 0, 200, 200);
		frame(v); // the first onDraw only creates its bitmap
		return v;
	}

	@Test
	public void drawViewRecordsStrokeAndReplaysIt() throws Exception {
		MDrawView3 live = board();
		live.setPage(2);
		// The assertions expect t to be intervalTime plus the time since lastTime: 1000 + 60000
		// gives 61 s for the first point, and about 1 s for the next once lastTime has moved up.
		app.lastTime = System.currentTimeMillis() - 60000;
		app.intervalTime = 1000;
		touch(live, MotionEvent.ACTION_DOWN, 20, 20);
		touch(live, MotionEvent.ACTION_MOVE, 60, 40);
		touch(live, MotionEvent.ACTION_MOVE, 62, 41); // under the 4 px tolerance
		touch(live, MotionEvent.ACTION_MOVE, 100, 100);
		touch(live, MotionEvent.ACTION_UP, 100, 100);

		JSONArray rec = app.jsonData;
		// Five records are expected even though one move is dropped; index 0 is the down with type
		// 0, index 3 a type 1 segment starting at (60, 40), and index 4 the up with type 2.
		assertEquals(5, rec.length());
		JSONObject down = rec.getJSONObject(0);
		assertEquals("s", down.getString("tp"));
		assertEquals(0, down.getInt("type"));
		assertEquals(2, down.getInt("p"));
		assertEquals("{20.0,20.0}", down.getString("point2"));
		assertEquals(61, down.getLong("t") / 1000);
		assertEquals(1, rec.getJSONObject(1).getLong("t") / 1000); // lastTime reset per point
		assertEquals("{60.0,40.0}", rec.getJSONObject(3).getString("point"));
		assertEquals(1, rec.getJSONObject(3).getInt("type"));
		assertEquals(2, rec.getJSONObject(4).getInt("type"));
		UserOpBean op = new UserOpBean(); // read back as a saved lesson's op
		// The float text is read back as ints: {60.0,40.0} yields 60 and 40, and point2's y yields
		// 100.
		assertTrue(op.parseFromJson(rec.getString(3)));
		assertEquals(60, op.getPointX());
		assertEquals(40, op.getPointY());
		assertEquals(100, op.getPoint2Y());

		// Red at (40, 30) lies midway on the segment from (20, 20) to (60, 40), and sameAs demands
		// the replay match the live board pixel for pixel.
		MDrawView3 replay = board();
		for (int i = 0; i < rec.length(); i++) {
			replay.playRecord(rec.getJSONObject(i));
		}
		Bitmap drawn = frame(replay);
		assertEquals(Color.RED, drawn.getPixel(40, 30));
		assertTrue(drawn.sameAs(frame(live)));
	}

	@Test
	public void pictureMovesResizesAndRecords() throws Exception {
		AbsoluteLayout layout = new AbsoluteLayout(activity);
		activity.setContentView(layout);
		NotePicture pic = new NotePicture(activity);
		pic.setTag("7");
		pic.setPage(1);
		pic.setCodePath("a.png");
		// The picture starts at (10, 20) with a 100 by 100 frame, so each move and resize below is
		// measured from these values.
		layout.addView(pic, new AbsoluteLayout.LayoutParams(100, 100, 10, 20));
		// The 40 by 50 bitmap sets the content size the resize caps come from: 3 x 40 = 120 wide
		// and 3 x 50 = 150 high.
		pic.addContentView(1, Bitmap.createBitmap(40, 50, Bitmap.Config.ARGB_8888));
		View content = pic.getContentView();

		// The picture moves by the touch delta, not to the touch point: (5, 15) added to (10, 20)
		// gives (15, 35).
		touch(content, MotionEvent.ACTION_DOWN, 300, 300);
		touch(content, MotionEvent.ACTION_MOVE, 305, 315);
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) pic.getLayoutParams();
		assertEquals(15, lp.x);
		assertEquals(35, lp.y);
		assertEquals(5, pic.getChildCount()); // content and 4 border handles
		assertTrue(pic.getChildAt(1) instanceof NotePicture.NotePictureBorder_Default);

		drag(pic.getChildAt(2), 100, 0); // right edge out: width capped at 3 x 40
		assertEquals(120, lp.width);
		drag(pic.getChildAt(4), 100, 0); // left edge in: width down to 70, right edge kept
		assertEquals(70, lp.width);
		// The right edge stays at 15 + 120 = 135, so x becomes 135 - 70 = 65.
		assertEquals(65, lp.x);
		drag(pic.getChildAt(1), 0, -100); // top edge up: height capped at 3 x 50
		assertEquals(150, lp.height);
		// The bottom stays at 35 + 100 = 135, so y becomes 135 - 150 = -15.
		assertEquals(-15, lp.y);
		drag(pic.getChildAt(3), 0, -100); // bottom edge up: height down to 70
		assertEquals(70, lp.height);
		assertEquals(-15, lp.y);

		JSONArray rec = app.jsonData;
		// One record for the move and one for each of the four border drags, in that order; frame
		// lists width and height first, then x and y.
		assertEquals(5, rec.length());
		JSONObject move = rec.getJSONObject(0);
		assertEquals("i", move.getString("tp"));
		assertEquals("m", move.getString("itp"));
		assertEquals(1, move.getInt("p"));
		assertEquals("7", move.getString("tag"));
		assertEquals("a.png", move.getString("name"));
		assertEquals("{{100,100},{15,35}}", move.getString("frame"));
		assertEquals("{{70,70},{65,-15}}", rec.getJSONObject(4).getString("frame"));

		// While paused, the next record's t is expected to be intervalTime alone, 7000, rather
		// than a value counted from lastTime.
		app.isPause = true;
		app.intervalTime = 7000;
		touch(content, MotionEvent.ACTION_MOVE, 305, 315);
		assertEquals("7000", rec.getJSONObject(5).getString("t"));

		View other = new View(activity);
		// The other view must be focusable in touch mode for requestFocus to take focus from the
		// picture, which is what removes the handles.
		other.setFocusableInTouchMode(true);
		layout.addView(other);
		other.requestFocus();
		assertEquals(1, pic.getChildCount()); // handles go with the focus
	}

	static void drag(View border, int dx, int dy) {
		// Each drag starts at a fixed (500, 500) on the handle itself, so only the offset matters
		// to the resize.
		touch(border, MotionEvent.ACTION_DOWN, 500, 500);
		touch(border, MotionEvent.ACTION_MOVE, 500 + dx, 500 + dy);
	}
}
