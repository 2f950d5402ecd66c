package com.jallalia.ftalk.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.ImageView;

import com.jallalia.ftalk.R;
import com.jallalia.ftalk.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Lazy image loader: keeps decoded bitmaps in memory, caches them as files, and downloads on one
 * background thread.
 */
public class ImageManager {
	private static final Logger log = Logger.getLogger(ImageManager.class);
	private Map<String, Bitmap> imageMap;
	private File cacheDir;
	private ImageQueue imageQueue;
	private Thread imageLoaderThread;

	public ImageManager(Context context) {
		// Synchronized, because the loader thread stores into it while the UI thread reads it.
		imageMap = Collections.synchronizedMap(new HashMap<String, Bitmap>());
		imageQueue = new ImageQueue();
		// Single loader thread, started when the first image is queued.
		imageLoaderThread = new Thread(new ImageQueueManager());
		imageLoaderThread.setPriority(Thread.NORM_PRIORITY);

		// Find the dir to save cached images
		String sdState = android.os.Environment.getExternalStorageState();
		// Uses external storage when it is mounted, otherwise the app's internal cache directory.
		if (sdState.equals(android.os.Environment.MEDIA_MOUNTED)) {
			File sdDir = android.os.Environment.getExternalStorageDirectory();
			cacheDir = new File(sdDir, "data/ftalk");
		} else
			cacheDir = context.getCacheDir();

		if (!cacheDir.exists())
			cacheDir.mkdirs();
	}

	// Entry point for getting an image for lazy loading.
	public void displayImage(String url, Activity activity, ImageView imageView) {
		// A failed download stores null, so a null entry counts as a miss and the image is queued
		// again.
		if (imageMap.containsKey(url) && imageMap.get(url) != null) {
			imageView.setImageBitmap(imageMap.get(url));

		} else {
			// The placeholder shows until the loader delivers; the loader sets the bitmap only if
			// the view's tag equals this URL, so callers must tag the view with the URL.
			queueImage(url, imageView);
			imageView.setImageResource(R.drawable.face);
		}
	}

	private void queueImage(String url, ImageView imageView) {
		// This ImageView might have been used for other images, so we clear
		// the queue of old tasks before starting.
		synchronized (imageQueue.imageRefs) {
			// Drops older requests for this view, so a reused view gets only the image for its
			// latest URL.
			imageQueue.Clean(imageView);
		}

		ImageRef p = new ImageRef(url, imageView);

		synchronized (imageQueue.imageRefs) {
			// Stack order: the most recently requested image is loaded first.
			imageQueue.imageRefs.push(p);

			// Wakes the loader thread if it is waiting on an empty queue.
			imageQueue.imageRefs.notifyAll();
		}

		// Start thread if it's not started yet
		if (imageLoaderThread.getState() == Thread.State.NEW)
			imageLoaderThread.start();
	}

	private Bitmap getBitmap(String url) {
		// The file name is the URL's hashCode, so two URLs with the same hash share one cache
		// file.
		String filename = String.valueOf(url.hashCode());
		File f = new File(cacheDir, filename);

		// Is the bitmap in our cache?
		if (f.isFile()) {
			// Cached files younger than 24 hours are reused; one modified 25 hours ago, or one
			// that fails to decode, is downloaded again.
			long fileCreatedTimeInMillis = f.lastModified();

			// There is enough time to contact server to get diff or not is
			// decided by the appropriate constant 1day(86400000 milliseconds) =
			// 60*24 minutes = 60*24*60
			if (System.currentTimeMillis() - fileCreatedTimeInMillis < 86400000) {
				Bitmap bitmap = BitmapFactory.decodeFile(f.getPath());
				if (bitmap != null)
					return bitmap;
			}
		}

		// Nope, have to download it
		Bitmap bitmap = null;
		try {
			URL photoUrl = new URL(url);
			URLConnection imageURLConnection = photoUrl.openConnection();
			InputStream imageInputStream = imageURLConnection.getInputStream();
			bitmap = BitmapFactory.decodeStream(imageInputStream);
			imageInputStream.close();
			writeFile(bitmap, f);
		} catch (Exception ex) {
			ex.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * Only logs the Last-Modified header; every error is ignored.
	 */
	public void executeHttpHead(String url) {
		try {
			HttpClient hClient = new DefaultHttpClient();
			HttpHead httpHead = new HttpHead();
			httpHead.setURI(new URI(url));
			HttpResponse response = hClient.execute(httpHead);
			Header lastModifiedHeader = response.getLastHeader("Last-Modified");
			if (lastModifiedHeader != null) {
				log.debug("ImageManager LM Header= value="
						+ lastModifiedHeader.getValue() + " url=" + url);
			}

		} catch (Exception ex) {
		}

	}

	// Writes a bitmap to a file
	private void writeFile(Bitmap bmp, File f) {
		FileOutputStream out = null;

		try {
			out = new FileOutputStream(f);
			// PNG is lossless, so the quality value 80 has no effect.
			bmp.compress(Bitmap.CompressFormat.PNG, 80, out);

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			try {
				if (out != null)
					out.close();
			} catch (Exception e) {
			}
		}
	}

	// Task for the queue
	private class ImageQueueManager implements Runnable {

		/**
		 * Loops until interrupted, checked after each image and while waiting.
		 */
		@Override
		public void run() {
			try {
				while (true) {
					// Thread waits until there are images in the
					// queue to be retrieved
					synchronized (imageQueue.imageRefs) {
						// The next block checks the size again, so waking with an empty queue just
						// loops.
						if (imageQueue.imageRefs.size() == 0)
							imageQueue.imageRefs.wait();
					}

					// When we have images to be loaded
					ImageRef imageToLoad = null;

					synchronized (imageQueue.imageRefs) {
						if (imageQueue.imageRefs.size() != 0)
							imageToLoad = imageQueue.imageRefs.pop();
					}

					if (imageToLoad != null) {
						log.debug("ImageManager Loading "
								+ imageToLoad.url);
						final Bitmap bmp = getBitmap(imageToLoad.url);
						imageMap.put(imageToLoad.url, bmp);

						final ImageRef imageToLoadRef = imageToLoad;
						// The view must have been created with an Activity context, which is used
						// to post the result to the UI thread.
						Activity a = (Activity) imageToLoad.imageView
								.getContext();
						a.runOnUiThread(new Runnable() {
							public void run() {
								// Views can be reused while loading; this check drops a result for
								// a URL the view no longer shows.
								Object tag = imageToLoadRef.imageView.getTag();

								// Make sure we have the right view - thread
								// safety defender
								if (tag != null
										&& ((String) tag).equals(imageToLoadRef.url)) {
									if (bmp != null)
										imageToLoadRef.imageView
												.setImageBitmap(bmp);
									else
										imageToLoadRef.imageView
												.setImageResource(R.drawable.face);
								} else {
									log.debug("ImageManager tag doesn't corresponds="
											+ tag
											+ " imagetoLoadurl="
											+ imageToLoadRef.url);
								}
							}
						});
					}

					if (Thread.interrupted())
						break;
				}
			} catch (InterruptedException e) {
			}
		}
	}

	// Stores list of images to download
	private class ImageQueue {
		private Stack<ImageRef> imageRefs;

		public ImageQueue() {
			this.imageRefs = new Stack<ImageRef>();
		}

		// Removes all instances of this ImageView
		public void Clean(ImageView view) {
			// The index advances only when nothing is removed, so adjacent matches are not
			// skipped.
			for (int i = 0; i < imageRefs.size();) {
				if (imageRefs.get(i).imageView == view) {
					imageRefs.remove(i);
				} else {
					++i;
				}
			}
		}
	}

	private class ImageRef {
		public String url;
		public ImageView imageView;

		public ImageRef(String u, ImageView i) {
			url = u;
			imageView = i;
		}
	}

	/**
	 * Returns null both for unknown URLs and for failed downloads.
	 */
	public Bitmap getBitmapFromURLCached(String url) {
		if (imageMap.containsKey(url))
			return imageMap.get(url);
		else
			return null;
	}
}
