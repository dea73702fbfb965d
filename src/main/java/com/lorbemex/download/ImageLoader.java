package com.lorbemex.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.lorbemex.utility.Constants;
import com.test.activity.R;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows images from the network in list rows: a bitmap fetched before shows at once, otherwise
 * the row shows R.drawable.stub until the download ends.
 */
public class ImageLoader {
	/**
	 * Nothing here removes an entry, so every downloaded bitmap is kept as long as the loader.
	 */
	private final Map<String, Bitmap> cache = Collections
			.synchronizedMap(new HashMap<String, Bitmap>());
	// The url each view wants now; rows are recycled, so a late download must not land in a
	// view that has moved on to another url.
	private final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * At most three downloads run at once; later ones wait in the queue.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	/**
	 * Finished downloads are handed to the main thread, since views may only be changed there.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		// Recorded before the cache check, so a pending download for this view's old url no longer
		// lands here.
		imageViews.put(imageView, url);
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// Shown so a recycled row does not keep its previous image while loading.
		imageView.setImageResource(R.drawable.stub);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap downloaded = download(url);
				// A failed download is not cached, so the row keeps the stub and the next call
				// tries again.
				if (downloaded == null)
					return;
				cache.put(url, downloaded);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Checked at delivery on the main thread, against the url the view wants
						// now.
						if (url.equals(imageViews.get(imageView)))
							imageView.setImageBitmap(downloaded);
					}
				});
			}
		});
	}

	private Bitmap download(String url) {
		try {
			InputStream in = new URL(url).openConnection().getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			Log.d(Constants.Tag, "image download failed " + url + " " + e);
			return null;
		}
	}
}
