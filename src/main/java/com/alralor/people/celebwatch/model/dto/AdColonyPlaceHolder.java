package com.alralor.people.celebwatch.model.dto;

/**
* DTO for use in an delegating adapter that can have multiple types of ads in mix
*/
public class AdColonyPlaceHolder implements PlaceHolder{
    /**
     * The placement sequence is the only state, and setPlacementSequence may change it after
     * construction; the type is always AD_COLONY.
     */
    int mPlacementSequence;
    public AdColonyPlaceHolder(int placementSequence) {
        mPlacementSequence = placementSequence;
    }

    @Override
    public PlaceHolderType getPlaceHolderType() {
        return PlaceHolderType.AD_COLONY;
    }

    @Override
    public int getPlacementSequence() {
        return mPlacementSequence;
    }

    @Override
    public void setPlacementSequence(int placementSequence) {
        mPlacementSequence = placementSequence;
    }
}
