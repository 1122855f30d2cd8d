/*
 * Holds one ad's type code, click and tracking URLs, zone, campaign id and content, which is a
 * String, a byte array or a Bitmap depending on the type. isValid checks that the content suits
 * the type. equals and hashCode compare creatives field by field. getStringContent and
 * getBitmapContent return the content in typed form, or null when it has another form.
 */
package com.alralor.sdk.ads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.Arrays;

/**
 * A class that wraps the content of the ad
 */
public class AdCreative {
    private int mAdType;
    private String mUrl;
    private String mTrackUrl;
    private long mZone;
    private long mCampaignId;
    private Object mContent;

    private AdCreative() {
    }

    public int getAdType() {
        return mAdType;
    }

    public String getUrl() {
        return this.mUrl;
    }

    public String getTrackUrl() {
        return this.mTrackUrl;
    }

    public long getZone() {
        return this.mZone;
    }

    public long getCampaignId() {
        return this.mCampaignId;
    }

    public Object getContent() {
        return this.mContent;
    }

    /**
     * Null content always fails. Types other than 1, 2 and 4 pass with any non-null content, and
     * type 1 with an empty string fails.
     */
    public boolean isValid() {
        if(mContent == null) {
            return false;
        }
        // types 1 and 4 carry string content, type 2 carries raw image bytes
        if(mAdType == 4 || mAdType == 1) {
            if (!(mContent instanceof String) || ((String)mContent).length() == 0) {
                return false;
            }
        } else if(mAdType == 2) {
            if (!(mContent instanceof byte[])) {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof AdCreative) {
            boolean contentIsEqual;

            // Type 2 compares image content. Every other type compares string content, ignoring
            // case.
            if (mAdType == 2) {
                Object otherContent = ((AdCreative)o).getContent();
                // Byte arrays are compared element by element because array equals only checks
                // identity. Any other mix falls back to equals on non-null content.
                contentIsEqual = mContent instanceof byte[] && otherContent instanceof byte[]
                        ? Arrays.equals((byte[])mContent, (byte[])otherContent)
                        : mContent != null && mContent.equals(otherContent);
            } else {
                String otherString = ((AdCreative)o).getStringContent();
                // Content matches only when both creatives hold Strings that agree ignoring case,
                // since equalsIgnoreCase returns false for a null argument.
                contentIsEqual = otherString != null && otherString.equalsIgnoreCase(this.getStringContent());
            }

            return mZone == ((AdCreative)o).getZone() &&
                    mAdType == ((AdCreative)o).getAdType() &&
                    mUrl.equals(((AdCreative)o).getUrl()) &&
                    mTrackUrl.equals(((AdCreative)o).getTrackUrl()) &&
                    mCampaignId == ((AdCreative)o).getCampaignId() &&
                    contentIsEqual;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Content is left out, so creatives that differ only in content share a hash. This still
        // agrees with equals, which compares every field hashed here. The shift and xor fold each
        // 64-bit long into 32 bits.
        int result = (int)(mZone ^ (mZone >>> 32));
        result = 31 * result + mAdType;
        result = 31 * result + (mUrl != null ? mUrl.hashCode() : 0);
        result = 31 * result + (mTrackUrl != null ? mTrackUrl.hashCode() : 0);
        result = 31 * result + (int)(mCampaignId ^ (mCampaignId >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return String.format(
                "%s: type=%s, url=%s, trackUrl=%s, campaignId=%s, zone=%s, valid=%s",
                super.toString(), mAdType, mUrl, mTrackUrl, mCampaignId, mZone, isValid());
    }

    public String getStringContent() {
        return mContent instanceof String ? (String)mContent : null;
    }

    public Bitmap getBitmapContent() {
        if (mContent instanceof byte[]) {
            byte[] bytes = (byte[])mContent;
            // Decodes a new Bitmap on every call. BitmapFactory returns null when the bytes are
            // not a decodable image.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        return mContent instanceof Bitmap ? (Bitmap)mContent : null;
    }
}
