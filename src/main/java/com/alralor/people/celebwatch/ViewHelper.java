/*
 * Loads an image described by a Media object into an ImageView, downsampled to roughly the size of
 * the device display. Media that is bundled is decoded from an app resource, and any other Media
 * is streamed from its URL. Decoding takes two passes over the same source: the first reads only
 * the image dimensions, and the second decodes the pixels with a power-of-two sample size computed
 * from those dimensions and the screen size.
 */
package com.alralor.people.celebwatch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.alralor.people.celebwatch.model.Media;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ViewHelper
{
    /**
     * Set the given ImageView's image (if applicable) from the given Media
     * 
     * @param aImg
     *            The image view to set the image for.
     * @param aMedia
     *            The Media containing the url or resource to load
     */
    public static void setImageFromMedia (final ImageView aImg, final Media aMedia) throws IOException
    {
        // A null Media hides the view entirely (GONE), so it takes no layout space.
        if (aMedia == null)
        {
            Log.i ("ViewHelper.ViewHelper.setImageFromMedia", "Medial not set, hiding imageView");
            aImg.setVisibility (View.GONE);
        }
        else
        {
            // The view is made visible before loading, so it stays visible even if both decodes
            // fail.
            aImg.setVisibility (View.VISIBLE);
            Bitmap bitmap = null;

            // First pass only reads the image bounds
            BitmapFactory.Options bo = new BitmapFactory.Options ();
            // This pass fills outWidth and outHeight without allocating pixel memory.
            bo.inJustDecodeBounds = true;

            CelebrityTrackerApplication app = CelebrityTrackerApplication.getInstance ();
            
            if (aMedia.isBundled ())
            {
                // For bundled media, the url string holds a numeric resource id; a non-numeric
                // value makes parseInt throw NumberFormatException, which is not caught here.
                BitmapFactory.decodeResource (app.getResources (), Integer.parseInt (aMedia.getUrl ()), bo);
            } 
            else
            {
                try
                {
                    URL thumb_u = new URL (aMedia.getUrl ());
                    // The URL is opened again in the second pass, because a stream cannot be
                    // re-read after the bounds pass consumes it.
                    InputStream in = thumb_u.openStream ();
                    try
                    {
                        BitmapFactory.decodeStream (in, null, bo);
                    }
                    finally
                    {
                        in.close ();
                    }
                }
                catch (IOException e)
                {
                    // The failure is only logged, and execution still continues to the full decode
                    // below.
                    e.printStackTrace ();

                    Log.e (
                            "ViewHelper.ViewHelper.setImageFromMedia",
                            String.format ("Failed to load image from url: %s", aMedia.getUrl ()),
                            e);

                }
            }

            // Get the dimensions of the display
            WindowManager mgr = (WindowManager) app.getSystemService (Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics ();
            mgr.getDefaultDisplay ().getMetrics (metrics);

            int pixelWidth = metrics.widthPixels;
            int pixelHeight = metrics.heightPixels;

            // Using the longer screen side as the limit makes the result independent of
            // orientation.
            int imageSize = Math.max (pixelWidth, pixelHeight);

            
            
            // Check to see if the image is bigger than imageSize
            int scale = 1;
            if (bo.outHeight > imageSize || bo.outWidth > imageSize)
            {
                // This computes 2 raised to round(log2(imageMax / imageSize)); for example, a
                // 4000x3000 image on a 1280x720 screen gives log2(3.125) ≈ 1.64, which rounds to
                // 2, so scale is 4.
                scale = (int) Math
                        .pow (
                                2,
                                (int) Math
                                        .round (Math
                                                .log (imageSize
                                                        / (double) Math.max (bo.outHeight, bo.outWidth))
                                                / Math.log (0.5)));
            }
            System.out.printf ("###Calculated scale = %d", scale);

            // A fresh Options object resets inJustDecodeBounds to false; otherwise the second
            // decode would again return no bitmap.
            bo = new BitmapFactory.Options ();
            bo.inSampleSize = scale;
            bo.inDither = true;
            bo.inPurgeable = true;
            if (aMedia.isBundled ())
            {
                bitmap = BitmapFactory.decodeResource (app.getResources (), Integer.parseInt (aMedia.getUrl ()), bo);
            }
            else
            {
                try
                {
                    URL thumb_u = new URL (aMedia.getUrl ());
                    InputStream in = thumb_u.openStream ();
                    try
                    {
                        bitmap = BitmapFactory.decodeStream (in, null, bo);
                    }
                    finally
                    {
                        in.close ();
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace ();
                    Log.e (
                            "ViewHelper.ViewHelper.setImageFromMedia",
                            String.format ("Failed to load image from url: %s", aMedia.getUrl ()),
                            e);
                }
            }

            // When decoding fails, the view keeps whatever image it already had.
            if (null != bitmap)
            {
                Log.d ("BitmapPerformanceTest", String.format ("Bitmap dimensions %d, %d, Density = %d", bitmap
                        .getWidth (), bitmap.getHeight (), bitmap.getDensity ()));

                aImg.setImageBitmap (bitmap);
            }
        }
    }
}
