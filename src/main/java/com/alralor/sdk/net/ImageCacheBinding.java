/*
 * Connects objects that want an image to an ImageCache, holding them weakly per url. getImage
 * hands over a cached bitmap at once, otherwise records the object under the url and asks the
 * cache to fetch it. As the cache's observer, it passes each success or failure to the url's live
 * objects and then forgets the url. Unbinding removes an object everywhere and cancels the cache
 * request for each url left with no live object.
 */
package com.alralor.sdk.net;

import android.content.Context;
import android.graphics.Bitmap;

import com.alralor.sdk.concurrent.Task;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.UUID;

public class ImageCacheBinding implements ImageCache.Observer {
	/**
	 * Equality and hash follow the referent, so a fresh reference to an object finds the one
	 * stored in a set; a cleared reference hashes to 100 and equals only itself.
	 */
	public static class BoundObjectWeakRef extends WeakReference<ImageCacheBoundObject> {
		public BoundObjectWeakRef(ImageCacheBoundObject reference) {
			super(reference);
		}

		@Override
		public boolean equals(Object object) {
			boolean ret = super.equals(object);
			if (!ret && object instanceof WeakReference) {
				WeakReference otherRef = (WeakReference) object;
				if (get() != null) {
					ret = get().equals(otherRef.get());
				}
			}
			return ret;
		}

		@Override
		public int hashCode() {
			return (get() != null ? get().hashCode() : 0) + 100;
		}

		@Override
		public String toString() {
			String toString = super.toString();
			return String.format("%s: referrent=%s", toString, get() != null ? get().toString() : "[enqueued]");
		}

	}

	private ImageCacheBinding() {

	}

	public ImageCacheBinding(Context context, ImageCache cache) {
		this();
		mContext = context;
		setImageCache(cache);
	}

	/**
	 * Adding the same object twice for a url keeps one entry, because of the referent-based
	 * equality.
	 */
	private void addListener(String url, ImageCacheBoundObject listener) {
		HashSet<BoundObjectWeakRef> objsForUrl = mObjectMap.get(url);
		synchronized (mObjectMap) {
			if (objsForUrl == null) {
				objsForUrl = new HashSet<ImageCacheBinding.BoundObjectWeakRef>();
				mObjectMap.put(url, objsForUrl);
			}
			objsForUrl.add(new BoundObjectWeakRef(listener));
		}
	}

	private void removeListener(ImageCacheBoundObject listener) {
		// create dummy so that we can just use the weak ref equals() to check for
		// equality (handles enqueued weak refs)
		BoundObjectWeakRef weakRef = new BoundObjectWeakRef(listener);
		// Urls with no live object left are collected here and removed after the scan, since
		// removing while iterating keySet would throw ConcurrentModificationException.
		HashSet<String> inactiveUrls = new HashSet<String>();
		synchronized (mObjectMap) {
			for (String url : mObjectMap.keySet()) {
				HashSet<BoundObjectWeakRef> objsForUrl = mObjectMap.get(url);
				if (objsForUrl.contains(weakRef)) {
					objsForUrl.remove(weakRef);
				}
				boolean live = false;
				for (BoundObjectWeakRef ref : objsForUrl) {
					live |= ref.get() != null;
				}
				if (!live) {
					inactiveUrls.add(url);
				}
			}

			for (String url : inactiveUrls) {
				mObjectMap.remove(url);
				// Cancels once per url, which only stops the fetch if it brings the cache's
				// request count for that url to zero.
				mImageCache.cancel(url);
			}
		}
	}

	/**
	 * With no cache set nothing happens and no callback is made.
	 */
	public void getImage(String url, ImageCacheBoundObject boundObj) {
		if (mImageCache != null) {
			Bitmap bitmap = mImageCache.getCachedBitmap(url);
			if (bitmap != null) {
				boundObj.onImageSuccess(bitmap);
			} else {
				// Registration and request happen under the lock, so the listener is recorded
				// before a completion on another thread can read the map.
				synchronized (mObjectMap) {
					addListener(url, boundObj);
					mImageCache.requestBitmap(url);
				}
			}
		}
	}

	public void unbind(ImageCacheBoundObject boundObj) {
		if (boundObj != null) {
			removeListener(boundObj);
		}
	}

	public void unbindAll() {
		synchronized (mObjectMap) {
			for (String keyToRemove : mObjectMap.keySet()) {
				Task.cancel(keyToRemove);
			}
			mObjectMap.clear();
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	/**
	 * Returns a snapshot of live objects, null for an unknown url and empty when all were
	 * collected, so callbacks run outside the lock.
	 */
	private ImageCacheBoundObject[] getBoundObjects(String url) {
		ImageCacheBoundObject[] ret = null;
		synchronized (mObjectMap) {
			HashSet<BoundObjectWeakRef> set = mObjectMap.get(url);
			if (set != null) {
				ArrayList<ImageCacheBoundObject> tmpArray = new ArrayList<ImageCacheBoundObject>();
				for (BoundObjectWeakRef ref : set) {
					ImageCacheBoundObject obj = ref.get();
					if (obj != null) {
						tmpArray.add(obj);
					}
				}

				ret = new ImageCacheBoundObject[tmpArray.size()];
				for (int i = 0; i < tmpArray.size(); i++) {
					ret[i] = tmpArray.get(i);
				}
			}
		}
		return ret;
	}

	@Override
	public void onImageCacheSuccess(ImageCache imageCache, String url, String taskId) {
		ImageCacheBoundObject[] boundObjects = getBoundObjects(url);
		if (boundObjects != null) {
			for (ImageCacheBoundObject obj : boundObjects) {
				obj.onImageSuccess(imageCache.getCachedBitmap(url));
			}
		}
		synchronized (mObjectMap) {
			// The url is forgotten after one result, so a later getImage registers again.
			mObjectMap.remove(url);
		}
	}

	@Override
	public void onImageCacheFailure(ImageCache imageCache, String url, String taskId, Task.Error error,
			boolean cancelled) {
		ImageCacheBoundObject[] objs = getBoundObjects(url);
		if (objs != null) {
			for (ImageCacheBoundObject obj : objs) {
				// Cancelled requests get the url; other failures get the error's message and code.
				if (cancelled) {
					obj.onRequestCancelled(url);
				} else {
					obj.onImageFailure(error.getMessage(), error.getCode());
				}
			}
		}
		synchronized (mObjectMap) {
			mObjectMap.remove(url);
		}
	}

	public void setImageCache(ImageCache imageCache) {
		// Moves the observer registration to the new cache; passing the same cache does nothing
		// and null detaches.
		if (mImageCache != imageCache) {
			if (mImageCache != null) {
				mImageCache.removeObserver(this);
			}
			mImageCache = imageCache;
			if (mImageCache != null) {
				mImageCache.addObserver(this);
			}
		}
	}

	private ImageCache mImageCache;

	private final HashMap<String, HashSet<BoundObjectWeakRef>> mObjectMap = new HashMap<String, HashSet<BoundObjectWeakRef>>();

	private Context mContext;

	private String mBindingIdentifier = UUID.randomUUID().toString();

	private static String TAG = "ImageCacheBinding";

}
