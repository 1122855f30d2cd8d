/*
 * Callbacks through which an object bound to a url receives its bitmap, cancellation or failure.
 */
package com.alralor.sdk.net;

import android.graphics.Bitmap;

public interface ImageCacheBoundObject {
	public void onImageSuccess(Bitmap bitmap);

	public void onRequestCancelled(String url);

	public void onImageFailure(String errorMsg, int code);
}
