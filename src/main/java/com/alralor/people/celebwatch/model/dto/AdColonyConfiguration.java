/*
 * Holds AdColony settings for one placement: store name, app id, app version, placement location
 * and a set of zones. Zones come in through addZone, which rejects empty ids and non-positive
 * widths. Each accepted zone is recorded in both an ordered list and a map keyed by zone id. As a
 * result, getZonesList and getZoneList keep insertion order, while getZoneConfig looks a zone up
 * by id.
 */
package com.alralor.people.celebwatch.model.dto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Class to capture all AdColony configuration data
 */

public class AdColonyConfiguration {
    protected String mStoreName;
    protected String mAppId;
    protected String mAppVersion;
    protected String mPlacementLocation;
    /**
     * Keyed by zone id, so a second zone with the same id replaces the first here while both stay
     * in mZonesList.
     */
    Map<String, AdColonyZone> mZonesMap;
    /**
     * Keeps accepted zones in insertion order. getZonesList hands out this list itself, so edits
     * made through it do not reach mZonesMap.
     */
    List<AdColonyZone> mZonesList;
    public AdColonyConfiguration (String storeName, String appVersion, String appId, String placementLocation) {
        mStoreName = storeName;
        mAppId = appId;
        mAppVersion = appVersion;
        mPlacementLocation = placementLocation;
        mZonesList = new ArrayList<AdColonyZone>();
        mZonesMap = new HashMap<String, AdColonyZone>();
    }


    /**
     * Inner, non-static class, so creating one from outside needs an enclosing
     * AdColonyConfiguration instance. Its constructor sets the id and width only, leaving height
     * at 0.
     */
    public class AdColonyZone {
        protected String mZoneId;

        public String getZoneId() {
            return mZoneId;
        }

        public void setZoneId(String mZoneId) {
            this.mZoneId = mZoneId;
        }

        public float getWidth() {
            return mWidth;
        }

        public void setWidth(float mWidth) {
            this.mWidth = mWidth;
        }

        public float getHeight() {
            return mHeight;
        }

        public void setHeight(float mHeight) {
            this.mHeight = mHeight;
        }

        float mWidth;
        float mHeight;

        public AdColonyZone (String zoneId, float width) {
            mZoneId = zoneId;
            mWidth = width;
        }
    }

    public String getStoreName() {
        return mStoreName;
    }

    public void setStoreName(String mStoreName) {
        this.mStoreName = mStoreName;
    }

    public String getAppId() {
        return mAppId;
    }

    public void setAppId(String mAppId) {
        this.mAppId = mAppId;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public void setAppVersion(String mAppVersion) {
        this.mAppVersion = mAppVersion;
    }

    public List<AdColonyZone> getZonesList() {
        return mZonesList;
    }
    public AdColonyZone getZoneConfig(String zoneid) {
        return mZonesMap.get(zoneid);
    }

    /**
     * Joins zone ids with separator between them, for example "a" and "b" with "," give "a,b".
     * Returns null, not "", when there are no zones.
     */
    public String getZoneList(String separator) {
        String zoneList = null;
        for (AdColonyZone zone : mZonesList) {
            // On the first pass zoneList is still null, so "" is prepended instead of the
            // separator, which therefore appears only between ids.
            zoneList = (zoneList != null ? zoneList + separator : "") + zone.mZoneId;
        }
        return zoneList;
    }

    public void addZone (String zoneId, float width) {
        // A null or empty id, or a width of 0 or less, drops the zone silently and leaves both
        // collections unchanged.
        if (!StringUtils.isEmpty(zoneId) && width > 0) {
            AdColonyZone zoneData = new AdColonyZone(zoneId, width);
            mZonesList.add(zoneData);
            mZonesMap.put(zoneData.mZoneId, zoneData);
        }
    }

    public void addZone (AdColonyZone newZone) {
        if (newZone != null && !StringUtils.isEmpty(newZone.mZoneId) && newZone.mWidth > 0) {
            mZonesList.add(newZone);
            mZonesMap.put(newZone.mZoneId, newZone);
        }
    }


}
