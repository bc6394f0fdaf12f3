package com.lannotor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lannotor.bean.CourseInfoBean;
import com.lannotor.model.CourseInfoModel;
import com.lannotor.model.UserOpModel;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordLessonTest {
	DrawAy draw;
	Host.CanvasHolder surface;

	@Before
	public void openBoard() {
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		welcome.findViewById(R.id.draw_ay).performClick();
		Intent intent = shadowOf(welcome).getNextStartedActivity();
		draw = Robolectric.buildActivity(DrawAy.class, intent).setup().get();
		DrawAy.MySfView view = (DrawAy.MySfView) draw.mSurfaceView;
		surface = new Host.CanvasHolder(view.getWidth(), view.getHeight());
		view.holder = surface;
		view.surfaceCreated(surface);
	}

	void stroke(int x1, int y1, int x2, int y2) {
		long t = SystemClock.uptimeMillis();
		draw.mSurfaceView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		draw.mSurfaceView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
		draw.mSurfaceView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x2, y2, 0));
		draw.mSurfaceView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x2, y2, 0));
	}

	View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	void input(View save, int row, String text) {
		save.findViewById(row).performClick();
		View input = popup();
		((EditText) input.findViewById(R.id.input_edittext)).setText(text);
		input.findViewById(R.id.finish_btn).performClick();
	}

	void pick(View save, int row, int position) {
		save.findViewById(row).performClick();
		ListView list = (ListView) popup().findViewById(R.id.radio_listview);
		list.performItemClick(null, position, 0);
		popup().findViewById(R.id.finish_btn).performClick();
	}

	@Test
	public void recordDrawAndSave() throws Exception {
		draw.findViewById(R.id.save_button).performClick();
		assertEquals("没有开始录课！", ShadowToast.getTextOfLatestToast());

		draw.findViewById(R.id.start_button).performClick();
		stroke(50, 50, 150, 50);
		Host.await(() -> surface.frame.getPixel(100, 50) == Color.RED);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Host.await(() -> ((TextView) draw.findViewById(R.id.time)).getText().toString().equals("00:02"));

		draw.findViewById(R.id.save_button).performClick();
		View save = popup();
		save.findViewById(R.id.finish_btn).performClick();
		assertEquals("请输入名称", ShadowToast.getTextOfLatestToast());
		input(save, R.id.name_rl, "勾股定理");
		pick(save, R.id.grade_rl, 7);
		pick(save, R.id.subject_rl, 1);
		pick(save, R.id.type_rl, 0);
		input(save, R.id.desc_rl, "直角三角形");
		save.findViewById(R.id.finish_btn).performClick();

		assertTrue(draw.isFinishing());
		File dir = new File(MyContants.getDir(draw.mDirName));
		for (String name : new String[] { "cover.png", "data.amr", "data.eg", draw.mDirName + ".zip" }) {
			assertTrue(name, new File(dir, name).exists());
		}
		UserOpModel ops = new UserOpModel();
		ops.parseFromEgFile(new File(dir, "data.eg").getPath());
		assertTrue(ops.opList.size() > 4);
		ArrayList<CourseInfoBean> courses = new CourseInfoModel(draw).getCourseInfoList(0);
		assertEquals("勾股定理", courses.get(0).name);
		assertEquals(8, courses.get(0).grade);
		assertEquals(2, courses.get(0).subject);
	}
}
