package com.alralor.people.celebwatch.model.dto;

/**
* A DTO to keep in the timeline as a placeholder for a DFP ad banner in the timeline.
 */
public class DfpPlaceHolder implements PlaceHolder{
    /**
     * The placement sequence is the only state, and setPlacementSequence may change it after
     * construction; the type is always DFP_BANNER.
     */
    int mPlacementSequence;

    public DfpPlaceHolder(int placementSequence) {
        mPlacementSequence = placementSequence;
    }

    @Override
    public int getPlacementSequence() {
        return mPlacementSequence;
    }

    @Override
    public void setPlacementSequence(int placementSequence) {
        mPlacementSequence = placementSequence;
    }

    @Override
    public PlaceHolderType getPlaceHolderType() {
        return PlaceHolderType.DFP_BANNER;
    }

}
