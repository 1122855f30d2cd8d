package com.alralor.sdk.community.model;

/**
 * Thrown when the community service cannot be set up.
 */
public class CommunityException extends Exception {
    public CommunityException(String message) {
        super(message);
    }
}
