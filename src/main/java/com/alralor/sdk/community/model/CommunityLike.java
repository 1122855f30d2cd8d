package com.alralor.sdk.community.model;

/**
 * A like sent for a resource: the flavor chosen and the resource the server answered with.
 */
public class CommunityLike {
    private String mFlavor;
    private CommunityResource mResource;

    public void setFlavor(String flavor) {
        mFlavor = flavor;
    }

    public void setResource(CommunityResource resource) {
        mResource = resource;
    }
}
