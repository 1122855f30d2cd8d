package com.alralor.sdk.net;

/**
 * Holds the log tag shared by the image loading classes.
 */
public class ImageService {

	public static final String LOG_TAG = "ImageService";

}
