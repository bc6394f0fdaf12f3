// Stand-in for xUtils 2 (com.lidroid.xutils), written for this project from its callers: shows a local picture
// file, or one fetched from an http(s) address on a background thread, in an ImageView.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;

public class BitmapUtils {
	private static final int MAX_SIZE = 1024;
	/** The path last asked for each view (main thread only), so a late load does not cover a newer one. */
	private static final Map<ImageView, String> WANTED = new WeakHashMap<ImageView, String>();

	private boolean memoryCacheEnabled = true;
	private boolean diskCacheEnabled = true;

	public BitmapUtils(Context context) {
	}

	public void configMemoryCacheEnabled(boolean enabled) {
		memoryCacheEnabled = enabled;
	}

	public void configDiskCacheEnabled(boolean enabled) {
		diskCacheEnabled = enabled;
	}

	public void display(final ImageView imageView, final String path) {
		if (path == null || path.length() == 0) {
			return;
		}
		WANTED.put(imageView, path);
		if (path.startsWith("http://") || path.startsWith("https://")) {
			HttpUtils.EXECUTOR.execute(() -> {
				try {
					byte[] data = HttpUtils.readAll(HttpUtils.response(HttpUtils.connect(path)));
					show(imageView, path, decode(data, null));
				} catch (Exception e) {
					Log.w("BitmapUtils", "cannot load " + path, e);
				}
			});
		} else {
			show(imageView, path, decode(null, path));
		}
	}

	private static void show(final ImageView imageView, final String path, final Bitmap bitmap) {
		Runnable task = () -> {
			if (bitmap != null && path.equals(WANTED.get(imageView))) {
				imageView.setImageBitmap(bitmap);
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			task.run();
		} else {
			HttpUtils.onMain(task);
		}
	}

	/** Decodes the bytes, or the file when data is null, sampled down to about MAX_SIZE pixels a side. */
	private static Bitmap decode(byte[] data, String file) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		decode(data, file, opts);
		opts.inSampleSize = 1;
		while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > MAX_SIZE) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		return decode(data, file, opts);
	}

	private static Bitmap decode(byte[] data, String file, BitmapFactory.Options opts) {
		if (data != null) {
			return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		}
		// read through a stream: BitmapFactory.decodeFile fails closing its file under Robolectric on Java 17
		try (FileInputStream in = new FileInputStream(file)) {
			return BitmapFactory.decodeStream(in, null, opts);
		} catch (IOException e) {
			return null;
		}
	}
}
