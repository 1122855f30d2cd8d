/*
 * Caches references to the child views of one celeb list row. cacheViewFromCelebListRow looks up
 * five views by id in the given row and stores them in the given holder. rowType is not touched
 * there and is left for other code to set.
 */
package com.alralor.people.celebwatch.model.dto;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.alralor.people.celebwatch.R;

/**
 * Holder for a view inflating one row in the celeb list.
 */

public class CelebViewHolder {

    public CircularImageView celebProfilePic;
    public TextView celebName;
    public ImageView addRemoveButton;
    public TextView actionConfirmationMessage;
    public TextView emptyFollowedListItem;

    public int rowType;


    /**
     * findViewById returns null when no view matches, so any id absent from the row's layout
     * leaves the matching field null.
     */
    public static void cacheViewFromCelebListRow(View rowView, CelebViewHolder viewHolderToPopulate) {

        viewHolderToPopulate.celebProfilePic = (CircularImageView)rowView.findViewById(R.id.ivCelebProfilePic);
        viewHolderToPopulate.celebName = (TextView) rowView.findViewById(R.id.tvCelebName);
        viewHolderToPopulate.addRemoveButton = (ImageView) rowView.findViewById(R.id.ivAddRemoveButton);
        viewHolderToPopulate.actionConfirmationMessage = (TextView) rowView.findViewById(R.id.tvActionConfirmation);
        viewHolderToPopulate.emptyFollowedListItem = (TextView) rowView.findViewById(R.id.tvEmptyFollowedListItem);

    }
}
