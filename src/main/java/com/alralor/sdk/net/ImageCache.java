/*
 * Caches bitmaps by url, shares one running fetch among requests for the same url, and reports
 * results to weakly held observers. requestBitmap either answers at once from mBitmapMap, joins a
 * task found in mTaskMap, or starts a SmartImageFetcherTask and marks the url with a null bitmap
 * entry. The task's ImageFetcherCallback stores the bitmap, notifies observers and drops the task
 * entry, so later requests are served from the cache. mActiveRequestsMap counts requests per url
 * so that cancel stops a fetch only when no requester remains.
 */
package com.alralor.sdk.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.alralor.sdk.concurrent.Task;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serves cached bitmaps for urls. Bitmaps that are not cached yet are fetched by a task and observers are notified
 * when the fetch succeeds or fails. Every url this class is asked about is cached through a soft reference.
 */
public class ImageCache {
	/**
	 * identifier is the fetch task's id, or null when requestBitmap answers from the cache.
	 */
	public static interface Observer {
		public void onImageCacheSuccess(ImageCache imageCache, String url, String identifier);

		public void onImageCacheFailure(ImageCache imageCache, String url, String identifier, Task.Error error,
				boolean cancelled);
	}

	private ImageCache() {
	}

	public ImageCache(Context context, String category) {
		super();
		if (context == null) {
			throw new RuntimeException("Invalid arguments: context cannot be null");
		}
		mCategory = category;
		mContext = context;
	}

	/**
	 * Matches by the referents' equals; cleared references never match.
	 */
	public boolean isObserving(Observer observer) {
		boolean found = false;
		for (final WeakReference<Observer> observerWeakReference : mObservers) {
			if (observerWeakReference == null) {
				continue;
			}

			final Observer currObs = observerWeakReference.get();
			if (currObs != null && currObs.equals(observer)) {
				found = true;
				break;
			}
		}
		return found;
	}

	public void addObserver(Observer observer) {
		// WeakReference compares by identity, so the set alone would not stop the same observer
		// being added twice.
		if (!isObserving(observer)) {
			mObservers.add(new WeakReference<Observer>(observer));
		}
	}

	/**
	 * Removes only the first matching entry; cleared references stay in the set.
	 */
	public void removeObserver(Observer observer) {
		WeakReference<Observer> rmObs = null;
		for (final WeakReference<Observer> observerWeakReference : mObservers) {
			if (observerWeakReference == null) {
				continue;
			}

			final Observer currObs = observerWeakReference.get();
			if (currObs != null && currObs.equals(observer)) {
				rmObs = observerWeakReference;
				break;
			}
		}

		if (rmObs != null) {
			mObservers.remove(rmObs);
		}
	}

	private void dispatchSuccess(String url, String identifier) {
		// The whole count is dropped, however many callers requested the url.
		clearRequestCount(url);
		// Iterating a copy lets observers add or remove themselves inside the callback.
		for (WeakReference<Observer> obsRef : new ArrayList<WeakReference<Observer>>(mObservers)) {
			Observer observer = obsRef.get();
			if (observer != null) {
				observer.onImageCacheSuccess(this, url, identifier);
			}
		}
	}

	private void dispatchFailure(String url, String identifier, Task.Error error, boolean cancelled) {
		clearRequestCount(url);
		for (WeakReference<Observer> obsRef : new ArrayList<WeakReference<Observer>>(mObservers)) {
			Observer observer = obsRef.get();
			if (observer != null) {
				observer.onImageCacheFailure(this, url, identifier, error, cancelled);
			}
		}
	}

	/**
	 * Returns null when the url was never fetched, is still in flight with its null placeholder,
	 * or its bitmap was reclaimed.
	 */
	public Bitmap getCachedBitmap(String urlString) {
		SoftReference<Bitmap> softReference = mBitmapMap.get(urlString);
		if (softReference != null) {
			return softReference.get();
		}
		return null;
	}

	/**
	 * Every live bitmap is recycled, so anyone still holding one must not draw it afterwards.
	 */
	public void recycleBitmaps() {
		synchronized (this) {
			if (mBitmapMap != null) {
				for (SoftReference<Bitmap> softBitmap : mBitmapMap.values()) {
					if (softBitmap != null) {
						Bitmap bitmap = softBitmap.get();
						if (bitmap != null && !bitmap.isRecycled()) {
							bitmap.recycle();
						}
					}
				}
				mBitmapMap.clear();
			}
		}
	}

	/**
	 * E.g. first call for a url: count 1, no task or bitmap, so a task starts and its id is
	 * returned; second call while it runs: count 2 and null; after success a call notifies
	 * observers synchronously and returns null.
	 */
	public String requestBitmap(String urlString) {
		incrementRequestCount(urlString);
		String ret = null;
		boolean executeTask = true;
		SmartImageFetcherTask imageFetcherTask = null;
		WeakReference<SmartImageFetcherTask> weakReference = mTaskMap.get(urlString);
		if (weakReference != null) {
			imageFetcherTask = weakReference.get();
		}
		// A task reference that has been cleared counts as no task.
		if (imageFetcherTask == null) {
			if (mBitmapMap.get(urlString) != null && mBitmapMap.get(urlString).get() != null) {
				executeTask = false;
				dispatchSuccess(urlString, null);
			}
		} else {
			executeTask = false;
		}

		if (executeTask) {
			SmartImageFetcherTask newFetcherTask = new SmartImageFetcherTask(urlString, mContext);
			newFetcherTask.registerOnCompleteCallback(new ImageFetcherCallback(urlString, newFetcherTask
					.getIdentifier()));
			synchronized (this) {
				mTaskMap.put(urlString, new WeakReference<SmartImageFetcherTask>(newFetcherTask));
				// The null placeholder marks the url as requested without a bitmap yet.
				mBitmapMap.put(urlString, null);
			}

			newFetcherTask.start();
			ret = newFetcherTask.getIdentifier();
		}

		return ret;
	}

	private void incrementRequestCount(String urlString) {
		AtomicInteger activeCount = mActiveRequestsMap.get(urlString);
		if (activeCount == null) {
			activeCount = new AtomicInteger(0);
			synchronized (mActiveRequestsMap) {
				mActiveRequestsMap.put(urlString, activeCount);
			}
		}
		activeCount.incrementAndGet();
	}

	/**
	 * Returns the remaining count, clamped to 0 once the entry is removed; an unknown url gives 0.
	 * E.g. 2 becomes 1, then 1 becomes 0 and the entry goes.
	 */
	private int decrementRequestCount(String url) {
		int ret = 0;
		AtomicInteger activeCount = mActiveRequestsMap.get(url);
		if (activeCount != null) {
			ret = activeCount.decrementAndGet();
			if (activeCount.get() <= 0) {
				synchronized (mActiveRequestsMap) {
					mActiveRequestsMap.remove(url);
					ret = 0;
				}
			}
		}
		return ret;
	}

	private void clearRequestCount(String url) {
		synchronized (mActiveRequestsMap) {
			if (mActiveRequestsMap.containsKey(url)) {
				mActiveRequestsMap.remove(url);
			}
		}
	}

	/**
	 * Only the last outstanding requester stops the fetch: after two requestBitmap calls the first
	 * cancel returns 1 and the task continues, the second returns 0 and cancels it.
	 */
	public int cancel(String url) {
		int ret = decrementRequestCount(url);
		if (ret <= 0) {
			WeakReference<SmartImageFetcherTask> smartImageFetcherTaskWeakReference = mTaskMap.get(url);
			if (smartImageFetcherTaskWeakReference != null) {
				SmartImageFetcherTask task = smartImageFetcherTaskWeakReference.get();
				if (task != null) {
					task.cancel(true);
				}
			}
		}
		return ret;
	}

	private class ImageFetcherCallback extends Task.Callback<Bitmap> {

		private String mUrl;
		private String mTaskId;

		public ImageFetcherCallback(String url, String taskId) {
			mUrl = url;
			mTaskId = taskId;
		}

		@Override
		public void onTaskProgress(Integer progress) {
		}

		@Override
		public void onTaskSuccess(Bitmap successObj) {
			// Stored before dispatching so observers calling getCachedBitmap in their callback
			// find it.
			mBitmapMap.put(mUrl, new SoftReference<Bitmap>(successObj));
			dispatchSuccess(mUrl, mTaskId);

			// Removed after dispatch, letting the next requestBitmap for this url be served from
			// the cache.
			mTaskMap.remove(mUrl);
		}

		@Override
		public void onTaskFailure(Task.Error failureError, boolean cancelled) {
			if (!cancelled) {
				Log.e(ImageService.LOG_TAG, failureError.toString());
			}
			dispatchFailure(mUrl, mTaskId, failureError, cancelled);
			mTaskMap.remove(mUrl);
		}

	}

	protected final HashMap<String, WeakReference<SmartImageFetcherTask>> mTaskMap = new HashMap<String, WeakReference<SmartImageFetcherTask>>();

	/**
	 * Soft references may be cleared under memory pressure, after which requestBitmap fetches the
	 * url again.
	 */
	protected final HashMap<String, SoftReference<Bitmap>> mBitmapMap = new HashMap<String, SoftReference<Bitmap>>();

	/**
	 * Observers must be held elsewhere, or they stop receiving callbacks once collected.
	 */
	protected final HashSet<WeakReference<Observer>> mObservers = new HashSet<WeakReference<Observer>>();

	private String mCategory;

	private Context mContext;

	private static String TAG = "ImageCache";

	private static String TAG_GET = TAG + "_GET";

	/**
	 * Outstanding requestBitmap calls per url, not yet cancelled or completed.
	 */
	protected final HashMap<String, AtomicInteger> mActiveRequestsMap = new HashMap<String, AtomicInteger>();

}
