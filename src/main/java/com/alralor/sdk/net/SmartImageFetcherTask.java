package com.alralor.sdk.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * An ImageFetcherTask that first decodes the file already saved for the url. Only when there is
 * no such file, or it does not decode, is the image downloaded.
 */
public class SmartImageFetcherTask extends ImageFetcherTask {

	public SmartImageFetcherTask(String url, Context context) {
		super(url, context);
	}

	@Override
	public Bitmap run() throws Exception {
		// validatePreRunState has already checked that mLocalPath is set.
		if (!isCancelled() && new File(mLocalPath).exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(mLocalPath, mOptions);
			if (bitmap != null) {
				return bitmap;
			}
		}
		return super.run();
	}

}
