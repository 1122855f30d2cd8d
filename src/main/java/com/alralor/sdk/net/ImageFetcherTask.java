/*
 * Fetches an image url with an HTTP GET, decodes the body into a Bitmap with mOptions, writes it
 * to mLocalPath and returns it, running as a Task. A request failure or non-2xx status is recorded
 * with setError and yields null; a 2xx response that yields no bitmap throws
 * InvalidBitmapStreamException.
 */
package com.alralor.sdk.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alralor.sdk.concurrent.Task;
import com.alralor.sdk.io.FlushedInputStream;
import com.alralor.sdk.util.FileSystemUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ImageFetcherTask extends Task<Bitmap> {

	protected String mUrl;

	private int mConnectionTimeout = 10000;

	private int mSocketTimeout = 20000;

	protected String mLocalPath;

	/**
	 * Decoding options passed to BitmapFactory; setOptions replaces them.
	 */
	protected BitmapFactory.Options mOptions = null;

	public static class InvalidBitmapStreamException extends Exception {

		public InvalidBitmapStreamException() {
			super("Unable to decode bitmap from stream");
		}
	}

	public ImageFetcherTask(String url, Context context) {
		super();
		mUrl = url;
		// With a null url the local path stays null too, so validation fails.
		if (url != null) {
			mLocalPath = new FileSystemUtils(context).getFilePathForUrl(url);
		}
		setupOptions();
	}

	public ImageFetcherTask(String url, String localPath) {
		super();
		mUrl = url;
		mLocalPath = localPath;
		setupOptions();
	}

	private void setupOptions() {
		mOptions = new BitmapFactory.Options();
	}

	@Override
	protected Task.Error validatePreRunState() {
		// Both the url and the local path are required before running.
		if (mUrl == null) {
			return new Task.Error(0, "Url cannot be null");
		} else if (mLocalPath == null) {
			return new Task.Error(0, "local path can't be null");
		}
		return null;
	}

	@Override
	public Bitmap run() throws Exception {
		Bitmap ret = null;
		InputStream inputStream = null;
		int httpStatusCode = 0;
		if (!isCancelled()) {
			try {
				HttpGet request = getHttpGet();
				HttpClient httpClient = getHttpClient();
				HttpResponse response = httpClient.execute(request);
				httpStatusCode = response.getStatusLine().getStatusCode();
				inputStream = response.getEntity().getContent();
			} catch (Exception e) {
				// Returns at once; no stream was obtained.
				setError(new Error(e));
				return ret;
			}
		}
		// A task cancelled before the request leaves the status at 0, which counts as not ok.
		boolean codeOk = DataFetcherTask.isCodeOk(httpStatusCode);
		if (!codeOk) {
			// E.g. a 404 records Error(404, ...) and returns null without decoding or throwing.
			setError(new Error(httpStatusCode, "Http request returned invalid status code: " + httpStatusCode));
		}
		try {
			if (inputStream != null && codeOk && !isCancelled()) {
				Bitmap bitmap = BitmapFactory.decodeStream(new FlushedInputStream(inputStream), null, mOptions);
				if (bitmap != null) {
					ret = bitmap;
					// A failed disk write is recorded with setError, but the bitmap is still
					// returned.
					writeBitmapToFile(bitmap);
				}
			}
		} finally {
			// Closing in finally releases the stream even if decoding or writing throws.
			if (inputStream != null) {
				inputStream.close();
			}
		}
		// Also reached when the task was cancelled after a 2xx response, since nothing was
		// decoded.
		if (codeOk && ret == null) {
			throw new InvalidBitmapStreamException();
		}
		return ret;
	}

	public void setOptions(BitmapFactory.Options options) {
		mOptions = options;
	}

	/**
	 * Compresses into a temporary sibling file first, then deletes any existing file at mLocalPath
	 * and renames the temporary file onto it.
	 */
	private void writeBitmapToFile(Bitmap bitmap) throws FileNotFoundException {
		File localFile = new File(mLocalPath);
		// The random suffix keeps concurrent writes to the same path apart.
		File newFile = new File(mLocalPath + ".tmp" + new Random().nextLong());
		Bitmap.CompressFormat compressFormat;
		Bitmap.Config config = bitmap.getConfig();
		// ARGB_8888 bitmaps are saved as PNG, which keeps alpha; any other or null config is saved
		// as JPEG at quality 100.
		if (config == Bitmap.Config.ARGB_8888) {
			compressFormat = Bitmap.CompressFormat.PNG;
		} else {
			compressFormat = Bitmap.CompressFormat.JPEG;
		}
		boolean success = false;
		// A FileNotFoundException here propagates out of run.
		FileOutputStream out = new FileOutputStream(newFile);
		try {
			success = bitmap.compress(compressFormat, 100, out);
		} finally {
			try {
				out.close();
			} catch (IOException e) {
				success = false;
			}
		}
		if (!success) {
			setError(new Error(500, "error saving image to disk"));
		}
		if (localFile.exists()) {
			localFile.delete();
		}
		newFile.renameTo(localFile);
	}

	protected HttpClient getHttpClient() {
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, mConnectionTimeout);
		HttpConnectionParams.setSoTimeout(httpParameters, mSocketTimeout);
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
		httpClient.setParams(httpParameters);
		return httpClient;
	}

	/**
	 * Subclasses may override this to build a different request.
	 */
	protected HttpGet getHttpGet() {
		return new HttpGet(mUrl);
	}

}
