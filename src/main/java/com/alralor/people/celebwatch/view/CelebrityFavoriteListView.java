/*
 * List of favourite celebrities followed by a "suggestions" section row and then recommended
 * celebrities. The adapter maps one flat position range onto both lists with the section row
 * between them. setCelebrityLists swaps both lists and tells the adapter to refresh. Celebrity
 * rows are CelebrityListItemView instances, and the section row is a plain TextView built in code.
 */
package com.alralor.people.celebwatch.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alralor.people.celebwatch.R;
import com.alralor.people.celebwatch.logic.utils.Log;
import com.alralor.people.celebwatch.model.Celebrity;

import java.util.List;

public class CelebrityFavoriteListView extends FrameLayout {

    private ListView m_listView;
    private List<Celebrity> m_reccomendedCelebrities;
    private List<Celebrity> m_favoriteCelebrities;

    public CelebrityFavoriteListView(Context context, List<Celebrity> aReccomendedCelebrities, List<Celebrity> aFavoriteCelebrities) {
        super(context);
        init(aReccomendedCelebrities, aFavoriteCelebrities);
    }

    public CelebrityFavoriteListView(Context context, AttributeSet attrs, List<Celebrity> aReccomendedCelebrities, List<Celebrity> aFavoriteCelebrities) {
        super(context, attrs);
        init(aReccomendedCelebrities, aFavoriteCelebrities);
    }

    public CelebrityFavoriteListView(Context context, AttributeSet attrs, int defStyle, List<Celebrity> aReccomendedCelebrities, List<Celebrity> aFavoriteCelebrities) {
        super(context, attrs, defStyle);
        init(aReccomendedCelebrities, aFavoriteCelebrities);
    }

    /**
     * Neither list may be null, because the adapter calls size() on both as soon as the list asks
     * for its count.
     */
    void init(List<Celebrity> aReccomendedCelebrities, List<Celebrity> aFavoriteCelebrities) {
        m_reccomendedCelebrities = aReccomendedCelebrities;
        m_favoriteCelebrities = aFavoriteCelebrities;

        m_listView = new ListView(getContext());
        m_listView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        m_listView.setAdapter(new FavoriteListViewAdapter());
        // A transparent cache hint and zero-height transparent divider leave the row backgrounds
        // and the selector drawable as the only visible styling.
        m_listView.setCacheColorHint(getResources().getColor(android.R.color.transparent));
        m_listView.setDivider(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        m_listView.setDividerHeight(0);
        m_listView.setSelector(R.drawable.tableviewcell_bk_gradient_highlighted);
        addView(m_listView);
    }

    public void setCelebrityLists(List<Celebrity> aReccomendedCelebrities, List<Celebrity> aFavoriteCelebrities) {
        m_reccomendedCelebrities = aReccomendedCelebrities;
        m_favoriteCelebrities = aFavoriteCelebrities;

        ((BaseAdapter)m_listView.getAdapter()).notifyDataSetChanged();
    }

    public class FavoriteListViewAdapter extends BaseAdapter {

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Celebrities are type 0 and everything else, meaning the section row, is type 1. This
         * keeps ListView from passing a TextView as the recycled view for a celebrity row.
         */
        @Override
        public int getItemViewType(int position) {
            int type = 1;
            Object item = getItem(position);

            if (item instanceof Celebrity) {
                type = 0;
            } else if(item instanceof SectionListItem) {

            }

            return type;
        }

        @Override
        public int getCount() {

            // The extra 1 is the section row, so two empty lists still give a count of 1.
            return m_favoriteCelebrities.size() + m_reccomendedCelebrities.size() + 1;
        }

        /**
         * With 2 favourites and 3 recommended, positions 0 and 1 are favourites, position 2 is the
         * section row, and positions 3 to 5 become recommended indices 0 to 2 (3 - (2 + 1) = 0).
         */
        @Override
        public Object getItem(int position) {

            Object result = null;

            if (position < m_favoriteCelebrities.size()) {
                result = m_favoriteCelebrities.get(position);
            } else if (position == m_favoriteCelebrities.size()) {
                result = new SectionListItem();
            } else if (position > m_favoriteCelebrities.size()) {
                int recommendedIndex = (position - (m_favoriteCelebrities.size() + 1));
                Log.d("CelebrityFavoriteListView$FavoriteListViewAdapter.getItem", "i1 = " + recommendedIndex);
                result = m_reccomendedCelebrities.get(recommendedIndex);
            }

            return result;
        }

        /**
         * Ids come from the celebrity id's hash, so distinct ids can collide; the section row is
         * always 0.
         */
        @Override
        public long getItemId(int position) {
            Object item = getItem(position);
            long result;
            if (item instanceof Celebrity) {
                result = ((Celebrity) item).getCelebrityId().hashCode();
            } else {
                result = 0;
            }

            return result;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            Object item = getItem(position);

            // A view is built only when none is recycled; the view types above make a recycled
            // view match the item's kind.
            if (view == null) {
                if (item instanceof Celebrity) {
                    view = new CelebrityListItemView(getContext());
                } else if(item instanceof SectionListItem) {
                    TextView tV = new TextView(getContext());
                    tV.setLayoutParams(new AbsListView.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    tV.setText(R.string.suggestions);
                    tV.setPadding(8, 8, 8, 8);
                    tV.setBackgroundResource(R.color.celeb_list_section_background);
                    tV.setTextColor(getResources().getColor(android.R.color.white));
                    tV.setTypeface(Typeface.DEFAULT_BOLD);
                    view = tV;
                }
            }

            // A recycled section row is returned as it is, since its text never changes.
            if (item instanceof Celebrity && view instanceof CelebrityListItemView) {
                ((CelebrityListItemView) view).setCelebrity((Celebrity) item);
            } else if(item instanceof SectionListItem) {

            }

            return view;
        }

    }

    public class SectionListItem {

    }
}
