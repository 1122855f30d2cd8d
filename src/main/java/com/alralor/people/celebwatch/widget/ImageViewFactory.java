/*
 * Returns the pinch-zoom view on API level ECLAIR and later, otherwise the plain extended view,
 * both built without attributes.
 */
package com.alralor.people.celebwatch.widget;

import android.content.Context;
import android.os.Build;

public class ImageViewFactory {

	public static ExtendedImageView create(Context ctx)
	{
		boolean deviceHasMultitouch =
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;
		return deviceHasMultitouch ? 
				new MultiTouchExtendedImageView(ctx, null)
				: new ExtendedImageView(ctx, null);
	}
}
