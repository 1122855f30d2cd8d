/*
 * A headline with the time it was created, saved with Java object serialization to a file in a
 * directory and read back from such a file. The file name is a hash of the timestamp and the
 * headline, so two items that are equal by equals are written to the same file. Expiry compares
 * the time since the timestamp with a static TTL that every instance shares. The content id field
 * is carried along but plays no part in the file name, in equals or in expiry.
 */
package com.alralor.people.celebwatch.model;

import com.alralor.sdk.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

public class BreakingNews implements Serializable {
  private long mTimestamp;
  private String mHeadline;
  private String mContentId;
  
  public static final int DEFAULT_TTL = (2 * 60 * 60 * 1000); // 2 hours
  /**
   * This is static and mutable, and isExpired reads it on every call, so changing it changes
   * expiry for all existing items at once. The default is 7,200,000 ms.
   */
  public static int TTL = DEFAULT_TTL;

  
  /**
   * If the stored class cannot be found, the error is printed and null is returned; IO errors
   * propagate to the caller. Closing the object stream also closes the file stream under it, so
   * the file stream is closed directly only when the object stream was never created.
   */
  public static BreakingNews readFromFile(File file) throws IOException {
    FileInputStream fis = new FileInputStream(file);
    ObjectInputStream in = null;
    BreakingNews curr = null;
    
    try {
      in = new ObjectInputStream(fis);
      curr = (BreakingNews)in.readObject();
    }
    catch (ClassNotFoundException e) {
      e.printStackTrace();
    }
    finally {
      if (in != null) {
        in.close();
      }
      else {
        fis.close();
      }
    }
    
    return curr;
  }
  
  /**
   * If the argument is not a directory, a message is printed and the method returns without
   * writing anything. Otherwise a file with the same name is overwritten. If the write fails, the
   * stream is closed, the partial file is deleted and the exception is thrown again.
   */
  public void writeToDirectory(File dir) throws IOException {
    if (!dir.isDirectory()) {
      System.out.println("***Error: BreakingNews.writeToDirectory(): file is not directory");
      return;
    }

    String dirname = dir.getAbsolutePath();
    String filename = getFilename();
    String outPath = dirname + File.separator + filename;

    FileOutputStream fos = new FileOutputStream(outPath);
    ObjectOutputStream out;
    try {
      out = new ObjectOutputStream(fos);
      out.writeObject(this);
      out.close();
    }
    catch (IOException e) {
      e.printStackTrace();
      try {
        fos.close();
      }
      catch (IOException ignored) {
      }
      new File(outPath).delete();
      throw e;
    }    
  }

  public String getmContentId() {
    return mContentId;
  }

  public void setmContentId(String mContentId) {
    this.mContentId = mContentId;
  }
    
  public BreakingNews(long timestamp, String headline) {
    mTimestamp = timestamp;
    mHeadline = headline;
  }

  public long getTimestamp() {
    return mTimestamp;
  }

  public String getElapsedString(long currentTimeMillis) {
    long elapsed = getElapsedTime(currentTimeMillis);
    // The division is integer division done before Math.round, so the minutes are truncated:
    // 119,999 ms gives 1 and anything under 60,000 ms gives "Just now". A timestamp up to a minute
    // in the future also gives 0.
    long elapsedMin = Math.round((new Date(elapsed)).getTime() / 60000);
    return (elapsedMin == 0 ? "Just now" : String.format("%d minutes ago", elapsedMin));
  }

  public String getHeadline() {
    return mHeadline;
  }

  /**
   * The hash input is the decimal timestamp followed directly by the headline. If hashing throws,
   * the timestamp alone becomes the base name, so a timestamp of 1000 gives "1000.breakingnews".
   */
  public String getFilename() {
    String baseName;
    try {
      baseName = StringUtils.getSHA1Hash(String.format("%d%s", mTimestamp, mHeadline));
    }
    catch (UnsupportedEncodingException e) {
      baseName = null;// fall through
      e.printStackTrace();
    }
    catch (NoSuchAlgorithmException e) {
      baseName = null;// fall through
      e.printStackTrace();
    }

    if (baseName == null) {
      baseName = String.format("%d", mTimestamp);
    }
    
    return String.format("%s.breakingnews", baseName);
  }
  
  /**
   * The comparison is strict, so an item whose elapsed time is exactly TTL is not yet expired.
   */
  public boolean isExpired(long currentTimeMillis) {
    long elapsed = getElapsedTime(currentTimeMillis);
    return (elapsed > TTL);
  }
  
  private long getElapsedTime(long timeNowMillis) {
    return (timeNowMillis - mTimestamp);
  }
  
  @Override
  public boolean equals(Object o) {
    boolean result = true;

    // Object.equals is reference identity; when it matches, result keeps its initial true.
    // Otherwise this object's headline is dereferenced, so it must be non-null.
    if (super.equals(o)) {
      // same reference
    }
    else if (o instanceof BreakingNews) {
      BreakingNews news = (BreakingNews)o;
      boolean timestampsEqual = (getTimestamp() == news.getTimestamp());
      boolean headlinesEqual = getHeadline().equals(news.getHeadline());
      result = timestampsEqual && headlinesEqual;
    }
    else {
      result = false;
    }
    
    return result;
  }
  
  @Override
  public String toString() {
    return String.format("%s: message=%s, timestamp=%d",
        super.toString(), getHeadline(), getTimestamp());
  }
}
