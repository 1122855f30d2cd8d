package com.alralor.people.celebwatch.model.dto;

/**
* An interface to be implemented by DTOs that can take a place as a placeholder in a List
* accommodating various kinds of views and populated by a Delegating adapter
 * DFP ad tiles , AdColony tiles... to listview rows like (Timeline, etc...)
*/
public interface PlaceHolder {
    /**
     * Tells the adapter which kind of view to build for this entry.
     */
    PlaceHolderType getPlaceHolderType();
    /**
     * Position marker for this entry; implementations allow it to be reassigned.
     */
    int getPlacementSequence();
    void setPlacementSequence(int placementSequence);
}
