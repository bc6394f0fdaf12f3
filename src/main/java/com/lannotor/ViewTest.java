/*
 * Shows a full-screen surface that a background thread repaints about once a second. Each frame
 * has a black background, a white square and a line of text holding a rising count. The view's
 * surface callbacks own that thread: surfaceCreated starts a fresh one, and surfaceDestroyed
 * clears isRun, which the loop checks before each frame.
 */
package com.lannotor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class ViewTest extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new MyView(this));
	}

	class MyView extends SurfaceView implements SurfaceHolder.Callback {
		private SurfaceHolder holder;
		private MyThread myThread;

		public MyView(Context context) {
			super(context);
			holder = getHolder();
			holder.addCallback(this);
			myThread = new MyThread(holder);// 创建一个绘图线程
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// Drawing starts only here, once the surface exists; lockCanvas has nothing to lock
			// before this callback. A thread starts once, so each new surface gets a new one.
			myThread = new MyThread(holder);
			myThread.isRun = true;
			myThread.start();
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// This only signals the loop and does not wait for it, so the thread may still be
			// inside its current frame when this returns.
			myThread.isRun = false;
		}

	}

	class MyThread extends Thread {
		private SurfaceHolder holder;
		/**
		 * Volatile so that the drawing loop sees the flag when the UI thread clears it; the loop
		 * then stops after finishing its current frame.
		 */
		public volatile boolean isRun;

		public MyThread(SurfaceHolder holder) {
			this.holder = holder;
			isRun = true;
		}

		@Override
		public void run() {
			Canvas c;
			int count = 0;
			while (isRun) {
				c = null;
				try {
					synchronized (holder) {// 同步锁，必须为canvas锁
						c = holder.lockCanvas();// 锁定画布，并把画布缓存一份，进行双缓存，就绘制在缓存画布上，不直接绘制在屏幕画布上面。
						c.drawColor(Color.BLACK);
						Paint p = new Paint();
						p.setColor(Color.WHITE);
						Rect r = new Rect(100, 50, 300, 250);
						c.drawRect(r, p);// 绘制一个矩形到缓存画布上
						c.drawText("这是第" + count++ + "秒", 100, 310, p);// 绘制文字到缓存画布上
						// The sleep runs while the canvas is still locked, so each frame is posted
						// about a second after it is drawn and count rises once per frame.
						Thread.sleep(1000);
					}
				} catch (Exception e) {
					// 出错时跳过本帧，继续下一轮绘制
				} finally {
					// lockCanvas can return null when no surface is available; drawing then
					// throws, the catch drops the frame, and this check skips the unlock.
					if (c != null) {
						holder.unlockCanvasAndPost(c);// 提交，显示。进行这多绘制后，必须要提交，否则无法进行视频显示。
					}
				}
			}
		}

	}
}
