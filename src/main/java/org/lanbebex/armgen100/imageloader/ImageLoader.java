/*
 * Shows web pictures in image views through a file cache. DisplayImage first records which url
 * each view wants. A cached file is decoded straight away on the calling thread; otherwise the
 * picture is downloaded on one of three shared worker threads and the result is posted back to the
 * main thread. The post shows the picture only if the file now exists and the view still wants the
 * same url, so a reused row never gets a stale picture. getFile needs AppManager's Context to be
 * set.
 */
package org.lanbebex.armgen100.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.lanbebex.armgen100.AppManager;

/**
 * Shows pictures from the web on image views. Each picture is kept as a file in the app's cache,
 * so it is downloaded once; downloads run off the main thread.
 */
public class ImageLoader {

	private static final ExecutorService executor = Executors.newFixedThreadPool(3);

	/** The url each view wants now; a recycled list row changes it. */
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler handler = new Handler(Looper.getMainLooper());

	public void DisplayImage(final String url, final ImageView imageView) {
		imageViews.put(imageView, url);
		final File file = getFile(url);
		if (file.isFile()) {
			show(file, imageView);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				download(url, file);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (file.isFile() && url.equals(imageViews.get(imageView))) {
							show(file, imageView);
						}
					}
				});
			}
		});
	}

	/**
	 * The cache file that holds the picture at url, whether it is there yet or not. It is named by
	 * the url's path and query, so the same picture is one file whichever address names it.
	 */
	public File getFile(String url) {
		// The pattern strips the scheme and host, with any port, so a url ending in /logo.png on
		// any host maps to the file named by the hash code of "/logo.png".
		String pathAndQuery = url.replaceFirst("^[a-zA-Z][a-zA-Z0-9+.-]*://[^/?#]*", "");
		return new File(AppManager.getInstanse().context.getCacheDir(), String.valueOf(pathAndQuery.hashCode()));
	}

	private void show(File file, ImageView imageView) {
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}

	private void download(String url, File file) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return;
			}
			// The copy goes to a side file that is renamed only once it is complete, so isFile
			// never sees a half-written picture. A non-200 answer leaves no file at all, so the
			// post skips the view and the next DisplayImage tries again.
			File part = new File(file.getPath() + ".part");
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(part);
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			part.renameTo(file);
		} catch (IOException e) {
			Log.e("Info", "image " + url + ": " + e.getLocalizedMessage());
		}
	}
}
