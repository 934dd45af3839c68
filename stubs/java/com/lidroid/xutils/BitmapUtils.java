// Stand-in for xUtils 2's BitmapUtils: display(view, uri) loads the image at an http(s) URL or a local file path on a
// background thread, decodes it with BitmapFactory (scaled down to about the screen size) and shows it on the main
// thread: setImageBitmap for an ImageView, the background for any other view. Decoded images are kept in a memory
// cache keyed by uri and shared by all instances; clearCache() empties it. A null or empty uri does nothing.
package com.lidroid.xutils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

public class BitmapUtils {

	private static final String TAG = "BitmapUtils";
	private static final int TIMEOUT = 15000;
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, runnable -> {
		Thread thread = new Thread(runnable, "BitmapUtils");
		thread.setDaemon(true);
		return thread;
	});
	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};
	/** The uri each view waits for, so that a recycled view shows only its latest image (main thread only). */
	private static final Map<View, String> PENDING = new WeakHashMap<View, String>();

	private final Context context;

	public BitmapUtils(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void display(final View container, final String uri) {
		if (container == null || uri == null || uri.length() == 0) {
			return;
		}
		Bitmap cached = CACHE.get(uri);
		if (cached != null) {
			PENDING.remove(container);
			show(container, cached);
			return;
		}
		PENDING.put(container, uri);
		final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		final Handler main = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(() -> {
			final Bitmap bitmap = load(uri, metrics.widthPixels, metrics.heightPixels);
			if (bitmap == null) {
				return;
			}
			CACHE.put(uri, bitmap);
			main.post(() -> {
				if (uri.equals(PENDING.get(container))) {
					PENDING.remove(container);
					show(container, bitmap);
				}
			});
		});
	}

	public void clearCache() {
		CACHE.evictAll();
	}

	private void show(View container, Bitmap bitmap) {
		if (container instanceof ImageView) {
			((ImageView) container).setImageBitmap(bitmap);
		} else {
			container.setBackground(new BitmapDrawable(context.getResources(), bitmap));
		}
	}

	private static Bitmap load(String uri, int maxWidth, int maxHeight) {
		try {
			byte[] data;
			if (uri.startsWith("http://") || uri.startsWith("https://")) {
				HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
				conn.setConnectTimeout(TIMEOUT);
				conn.setReadTimeout(TIMEOUT);
				try {
					if (conn.getResponseCode() / 100 != 2) {
						Log.w(TAG, uri + ": HTTP " + conn.getResponseCode());
						return null;
					}
					data = readAll(conn.getInputStream());
				} finally {
					conn.disconnect();
				}
			} else {
				String path = uri.startsWith("file://") ? uri.substring("file://".length()) : uri;
				data = Files.readAllBytes(new File(path).toPath());
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			int sample = 1;
			while (maxWidth > 0 && maxHeight > 0
					&& (options.outWidth / (sample * 2) >= maxWidth || options.outHeight / (sample * 2) >= maxHeight)) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
			if (bitmap == null) {
				Log.w(TAG, uri + ": not an image");
			}
			return bitmap;
		} catch (IOException e) {
			Log.w(TAG, uri + ": " + e);
			return null;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try (InputStream input = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = input.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		}
	}
}
