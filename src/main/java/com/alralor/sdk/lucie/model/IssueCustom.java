package com.alralor.sdk.lucie.model;

/**
 * One name/value pair from an issue's "custom" array.
 */
public class IssueCustom {

    private String name;
    private String value;

    public void setName(final String name) {
        this.name = name;
    }

    public void setValue(final String value) {
        this.value = value;
    }
}
