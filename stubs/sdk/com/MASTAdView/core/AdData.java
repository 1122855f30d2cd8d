// Stand-in for the MAST ad SDK: the ad a MASTAdView shows; only rich media (HTML) is used.
package com.MASTAdView.core;

public class AdData {
    public String adType;
    public String richContent;

    public void setAdTypeByName(String adTypeName) {
        adType = adTypeName;
    }
}
