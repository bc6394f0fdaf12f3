package com.lannotor;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.net.BindException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import schoolserver.SchoolServer;

/**
 * The host's and the device's part under Robolectric: the school server stand-in on this machine,
 * a canvas behind a SurfaceView, a gallery, and waiting for work that comes back on the main
 * thread.
 */
final class Host {

	/** Starts the stand-in on the port of lannotor.host (set by the build), once for the JVM. */
	static void startServer() {
		String host = System.getProperty("lannotor.host");
		if (System.getProperty("lannotor.server") != null) {
			return;
		}
		try {
			new SchoolServer("stubs/schoolserver/seed.json", Integer.parseInt(host.substring(host.indexOf(':') + 1))).start();
		} catch (BindException e) {
			// already started from another sandbox
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("lannotor.server", host);
	}

	/** Runs the main looper until the condition holds, for at most 15 s. */
	static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** A surface whose frames land in a bitmap. */
	static class CanvasHolder implements SurfaceHolder {
		final Bitmap frame;
		volatile int posted = 0;

		CanvasHolder(int width, int height) {
			frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}

		public Canvas lockCanvas() {
			return new Canvas(frame);
		}

		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		public void unlockCanvasAndPost(Canvas canvas) {
			posted++;
		}

		public void addCallback(Callback callback) {}
		public void removeCallback(Callback callback) {}
		public boolean isCreating() { return false; }
		public void setType(int type) {}
		public void setFixedSize(int width, int height) {}
		public void setSizeFromLayout() {}
		public void setFormat(int format) {}
		public void setKeepScreenOn(boolean screenOn) {}
		public Rect getSurfaceFrame() { return new Rect(0, 0, frame.getWidth(), frame.getHeight()); }
		public Surface getSurface() { return null; }
	}

	/** The gallery: pictures (path, modified seconds) answered for MediaStore's image queries. */
	static void gallery(Object[]... pictures) {
		Gallery.rows = pictures;
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
	}

	public static class Gallery extends ContentProvider {
		static Object[][] rows = new Object[0][];

		public boolean onCreate() { return true; }

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(projection);
			for (Object[] row : rows) {
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					if (projection[i].equals(MediaStore.Images.Media.DATA)) {
						values[i] = row[0];
					} else if (projection[i].equals(MediaStore.Images.Media.DATE_MODIFIED)) {
						values[i] = row[1];
					}
				}
				cursor.addRow(values);
			}
			return cursor;
		}

		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}
}
