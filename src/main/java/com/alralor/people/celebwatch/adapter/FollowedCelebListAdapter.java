/*
 * Feeds a list view with the celebrities the user follows, read from CelebrityService once at
 * construction. For each row, the adapter re-reads the celebrity by id, then binds its medium
 * image (loaded with Picasso), its name and a check background. Tapping the picture opens the
 * detail screen. Tapping the button unfollows the celebrity and shows a confirmation text. The
 * index of the last removed row is remembered so the text stays on that row when views are
 * recycled. The list in memory is reloaded only on a later removal click made while an earlier
 * removal is still remembered, so a removed row stays visible until then.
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

import java.sql.SQLException;
import java.util.List;

/**
 * Displays celebs the user is actively following
 */
public class FollowedCelebListAdapter extends ArrayAdapter {

	/**
	 * Holds the followed list loaded in the constructor and reloaded after a removal; if the first
	 * load throws SQLException it is left unset.
	 */
	private List<Celebrity> mCelebrities;
	private CelebrityService mCelebrityService;
	/**
	 * -1 means no removal is pending. Otherwise it is the index, in the list as last loaded, of
	 * the row most recently unfollowed.
	 */
	private int mLastRemovedRowPosition = -1;

	public FollowedCelebListAdapter(Context context, int resource) {

		super(context, resource);

		try {
			mCelebrityService = new CelebrityService();
			mCelebrities = mCelebrityService.getFollowedCelebrities();
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	@Override
	public int getCount() {
		// Returns 0 when the first load failed, so the list view never calls getItem on an unset
		// list.
		return mCelebrities == null ? 0 : mCelebrities.size();
	}

	@Override
	public Object getItem(int position) {
		return mCelebrities.get(position);
	}

	@Override
	public long getItemId(int position) {
		Celebrity celeb = (Celebrity) getItem(position);
		// The id is the hash code of the celebrity id, widened to long. It follows the celebrity,
		// not its position.
		return celeb.getCelebrityId().hashCode();
	}

	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;

		// A row is inflated only when there is no recycled view. Its child views are cached in a
		// holder stored as the tag, which is read back below for both new and recycled rows.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.celebrity_list_item, parent, false);
			CelebViewHolder celebHolder = new CelebViewHolder();
			CelebViewHolder.cacheViewFromCelebListRow(row, celebHolder);
			row.setTag(celebHolder);
		}

		Celebrity celebData = (Celebrity) getItem(position);
		// The row shows the celebrity as currently stored, found by id. If the lookup throws, the
		// copy from the list is used instead.
		try {
			celebData = mCelebrityService.getCelebrity(celebData.getCelebrityId());
		} catch (SQLException e) {
			e.printStackTrace();
		}

		final CelebViewHolder viewHolder = (CelebViewHolder) row.getTag();
		bindCelebView(celebData, viewHolder);
		// The list is not reloaded on the first removal, so the row at the remembered index is
		// still the one just unfollowed. Every other row hides the text, so a recycled view does
		// not keep it.
		if (position == mLastRemovedRowPosition) {
			viewHolder.actionConfirmationMessage.setVisibility(View.VISIBLE);
			viewHolder.actionConfirmationMessage.setText("REMOVED FROM MY FEED");
		} else {
			viewHolder.actionConfirmationMessage.setVisibility(View.GONE);
		}

		viewHolder.celebProfilePic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list entry is read when the click happens, so after a reload it may be a
				// different celebrity than the one bound.
				NavigationUtils.startCelebrityDetailActivity(getContext(), mCelebrities.get(position));
			}
		});

		viewHolder.addRemoveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The celebrity is taken before any reload, so the one unfollowed is the one
					// the user saw on this row.
					Celebrity celeb = mCelebrities.get(position);
					int removedPosition = position;
					// refresh the list if a row was removed earlier
					if (mLastRemovedRowPosition != -1) {
						mCelebrities = mCelebrityService.getFollowedCelebrities();
						notifyDataSetChanged();
						// Example: row 2 was removed earlier and row 5 is now clicked. After the
						// reload, rows past 2 move up one, so the new index is 4. A click on row 1
						// keeps index 1. A second click on row 2 itself gives -1, so no
						// confirmation row is remembered.
						if (mLastRemovedRowPosition < position) {
							removedPosition--;
						} else if (mLastRemovedRowPosition == position) {
							removedPosition = -1;
						}
					}

					mLastRemovedRowPosition = removedPosition;

					// The remembered index is updated before the unfollow call, so it changes even
					// when the call throws.
					mCelebrityService.unFollowCelebrity(celeb);
					viewHolder.actionConfirmationMessage.setVisibility(View.VISIBLE);
					viewHolder.actionConfirmationMessage.setText("REMOVED FROM MY FEED");
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		});

		return row;
	}

	/**
	 * Display previously followed celebrities
	 * @param celebData information about the celebrity to display
	 * @param viewHolder view holder containing views to bind data to
	 */
	private void bindCelebView(Celebrity celebData, CelebViewHolder viewHolder) {
		// When celebData is null nothing is bound, and a recycled row keeps the picture and name
		// from its previous use.
		if (celebData != null) {
			Picasso.with(getContext()).load(celebData.getImage_med().getUrl()).into(viewHolder.celebProfilePic);
			String celebName = celebData.getName();
			viewHolder.celebName.setText(celebName);
			viewHolder.addRemoveButton.setBackgroundResource(R.drawable.check_img);
		}
	}

}
