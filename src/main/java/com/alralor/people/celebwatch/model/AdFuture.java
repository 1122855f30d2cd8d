/*
 * Describes an ad slot as a zone number plus one of four type codes, and maps the type code to
 * fixed pixel sizes. Each size getter switches on the type and knows nothing of the zone. A type
 * code outside the four constants is still accepted, and every size getter then returns 0.
 */
package com.alralor.people.celebwatch.model;

public class AdFuture {
    private int mZone;
    private int mType;

    /**
     * The type codes used by the size getters. The constructor and setType do not check against
     * them, so any int can be stored and then falls into the default branches.
     */
    public static final int TYPE_BANNER = 0;
    public static final int TYPE_SNAP = 1;
    public static final int TYPE_SPONSORED_TWEET = 2;
    public static final int TYPE_INTERSTITIAL = 3;

    public AdFuture(int zone ,int type){
        mZone = zone;
        mType = type;
    }

    public int getZone() {
        return mZone;
    }

    public void setZone(int mZone) {
        this.mZone = mZone;
    }

    public int getType() {
        return mType;
    }

    public void setType(int mType) {
        this.mType = mType;
    }


    /**
     * Every known type gets 300 here, interstitial included, so the split into two cases gives the
     * same result.
     */
    public int getMinWidth() {
        int width;
        switch (mType) {
            case TYPE_BANNER:
            case TYPE_SNAP:
            case TYPE_SPONSORED_TWEET:
                width = 300;
                break;

            case TYPE_INTERSTITIAL:
                width = 300;
                break;

            default:
                width = 0;
        }
        return width;
    }

    /**
     * Banner, snap and sponsored tweet share a 50-pixel minimum height, while interstitial needs
     * 250.
     */
    public int getMinHeight() {
        int height;
        switch (mType) {
            case TYPE_BANNER:
            case TYPE_SNAP:
            case TYPE_SPONSORED_TWEET:
                height = 50;
                break;

            case TYPE_INTERSTITIAL:
                height = 250;
                break;

            default:
                height = 0;
        }
        return height;
    }

    public int getWidth() {
        int width;
        switch (mType) {
            case TYPE_BANNER:
            case TYPE_SNAP:
            case TYPE_SPONSORED_TWEET:
                width = 320;
                break;

            case TYPE_INTERSTITIAL:
                width = 435;
                break;

            default:
                width = 0;
        }
        return width;
    }

    /**
     * The groups differ from getMinHeight. Banner and sponsored tweet get 250 while snap gets 50,
     * so a banner reports 320x250 against a 300x50 minimum, and an interstitial reports 435x580
     * against a 300x250 minimum.
     */
    public int getHeight() {
        int height;
        switch (mType) {
            case TYPE_BANNER:
            case TYPE_SPONSORED_TWEET:
                height = 250;
                break;
            case TYPE_SNAP:
                height = 50;
                break;

            case TYPE_INTERSTITIAL:
                height = 580;
                break;

            default:
                height = 0;
        }
        return height;
    }
}
