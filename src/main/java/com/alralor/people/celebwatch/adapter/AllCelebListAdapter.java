/*
 * Adapts a list of celebrities who are not yet followed into rows of a list view, letting the user
 * open a celebrity's details or follow them from the row. The constructor loads every celebrity
 * from CelebrityService and keeps only the unfollowed ones, and getCount, getItem and getView all
 * read that filtered list. Each row is inflated once and its child views are cached in a
 * CelebViewHolder stored as the view's tag. Each bind re-reads the celebrity from the service by
 * id, then fills the image, name and follow button.
 */
package com.alralor.people.celebwatch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.squareup.picasso.Picasso;
import com.alralor.people.celebwatch.R;
import com.alralor.people.celebwatch.model.Celebrity;
import com.alralor.people.celebwatch.model.dto.CelebViewHolder;
import com.alralor.people.celebwatch.service.CelebrityService;
import com.alralor.people.celebwatch.utils.NavigationUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AllCelebListAdapter extends ArrayAdapter {

    /**
     * Starts empty so that if loading fails in the constructor, getCount returns 0 and the list
     * simply shows no rows.
     */
    private List<Celebrity> mCelebrities = new ArrayList<Celebrity>();
    private CelebrityService mCelebrityService;

    public AllCelebListAdapter(Context context, int resource) {
        super(context, resource);
        try {
            mCelebrityService = new CelebrityService();
            mCelebrities = mCelebrityService.getCelebrities(false);
            pruneFollowedCelebs();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new list of only the entries whose isFollowed() is false; for example five loaded
     * celebrities with two followed leave three rows.
     */
    private void pruneFollowedCelebs(){
        List<Celebrity> celebrityList = new ArrayList<Celebrity>();
        for(Celebrity celeb : mCelebrities){
            if(!celeb.isFollowed()) {
                celebrityList.add(celeb);
            }
        }
        mCelebrities = celebrityList;
    }

    @Override
    public int getCount() {
        return mCelebrities.size();
    }

    @Override
    public Object getItem(int position) {
        return mCelebrities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Derived from the celebrity id's hash, so a row's id follows the celebrity rather than
        // its position in the list.
        return ((Celebrity) getItem(position)).getCelebrityId().hashCode();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Only a fresh row is inflated and given a holder; a recycled row already carries its
        // holder in the tag.
        if (convertView == null) {
            // build new views and cache them for future use
            LayoutInflater inflater =
                    (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.celebrity_list_item, parent, false);
            CelebViewHolder viewHolder = new CelebViewHolder();
            viewHolder.cacheViewFromCelebListRow(convertView, viewHolder);
            convertView.setTag(viewHolder);
        }

        Celebrity celebData = (Celebrity) getItem(position);
        try {
            // Fetches the current record by id; on SQLException the list's copy is used instead.
            celebData = mCelebrityService.getCelebrity(celebData.getCelebrityId());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        final CelebViewHolder viewHolder = (CelebViewHolder) convertView.getTag();
        // A recycled row may still show another row's confirmation text, so it is hidden before
        // binding.
        viewHolder.actionConfirmationMessage.setVisibility(View.GONE);
        bindCelebView(celebData, viewHolder);

        // Listeners are set again on every bind so the captured position matches the row now
        // shown.
        viewHolder.celebProfilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationUtils.startCelebrityDetailActivity(getContext(),mCelebrities.get(position));
            }
        });
        viewHolder.addRemoveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Following does not remove the celebrity from mCelebrities, so the row stays
                    // until the adapter is rebuilt.
                    mCelebrityService.followCelebrity(mCelebrities.get(position));
                    viewHolder.actionConfirmationMessage.setVisibility(View.VISIBLE);
                    viewHolder.actionConfirmationMessage.setText("ADDED TO MY FEED");
                    viewHolder.actionConfirmationMessage.setTextColor(getContext().getResources().getColor(R.color.aqua_blue));
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        });
        return convertView;
    }

    private void bindCelebView(Celebrity celebData, CelebViewHolder viewHolder) {
        // A null record skips binding, leaving the row's image, name and button as they were.
        if(celebData!=null) {
            Picasso.with(getContext()).load(celebData.getImage_med().getUrl()).into(viewHolder.celebProfilePic);
            String celebName = celebData.getName();
            viewHolder.celebName.setText(celebName);
            viewHolder.addRemoveButton.setBackgroundResource(R.drawable.add_img);
        }
    }
}
