package com.alralor.people.celebwatch.model;

/**
 * Channel values are plain strings. Size counts the four constants below, so keep it in step when
 * adding a channel.
 */
public class Channel {

    public static final String NEWS = "NEWS";
    public static final String PHOTOS = "PHOTOS";
    public static final String VIDEOS = "VIDEOS";
    public static final String TWITTER = "TWITTER";

    // for layout purposes, defines the number of channels we have
    public static final int Size = 4;
}
