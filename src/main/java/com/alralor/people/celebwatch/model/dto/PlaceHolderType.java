package com.alralor.people.celebwatch.model.dto;

/**
* Enum for Placeholder types
*/
public enum PlaceHolderType {
    /**
     * Each PlaceHolder implementation returns exactly one of these constants.
     */
    AD_COLONY,
    DFP_BANNER;
}
