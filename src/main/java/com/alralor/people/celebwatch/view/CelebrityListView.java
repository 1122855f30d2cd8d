/*
 * A frame that builds a ListView in code and feeds it from a celebrity list through an inner
 * adapter that can filter by name. The adapter rebuilds the filtered list on every call to
 * getCount, getItem and getView, so they agree only while the list and the filter stay unchanged
 * between those calls. setNameFilter and setCelebrityList change that state and then notify the
 * adapter so the list redraws. Rows are CelebrityListItemView instances, reused through
 * convertView.
 */
package com.alralor.people.celebwatch.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.alralor.people.celebwatch.R;
import com.alralor.people.celebwatch.model.Celebrity;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;

public class CelebrityListView extends FrameLayout {
	private ListView m_listView;
	private List<Celebrity> m_celebrityList;

	public CelebrityListView(Context context, List<Celebrity> aReccomendedCelebrities) {
		super(context);
		init(aReccomendedCelebrities);
	}

	public CelebrityListView(Context context, AttributeSet attrs, List<Celebrity> aReccomendedCelebrities) {
		super(context, attrs);
		init(aReccomendedCelebrities);
	}

	public CelebrityListView(Context context, AttributeSet attrs, int defStyle, List<Celebrity> aReccomendedCelebrities) {
		super(context, attrs, defStyle);
		init(aReccomendedCelebrities);
	}

	void init(List<Celebrity> aCelebrityList) {
		// The list is kept by reference, so the adapter reads it live and does not work on a copy.
		m_celebrityList = aCelebrityList;
		m_listView = new ListView(getContext());
		m_listView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		m_listView.setAdapter(new CelebrityListViewAdapter());
		// With a transparent cache hint, scrolling rows are drawn over whatever lies behind the
		// list rather than over a solid fill.
		m_listView.setCacheColorHint(Color.TRANSPARENT);
		m_listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
		m_listView.setDividerHeight(0);
		m_listView
		.setSelector(R.drawable.tableviewcell_bk_gradient_highlighted);
		addView(m_listView);
	}

	public class CelebrityListViewAdapter extends BaseAdapter{
		private CharSequence m_nameFilter;

		public void setNameFilter(CharSequence aNameFilter){
			m_nameFilter = aNameFilter;
			notifyDataSetChanged();
		}

		public CharSequence getNameFilter(){
			return m_nameFilter;
		}

		public List<Celebrity> getFitleredCelebrityList() {
			List<Celebrity> filtered;
			// A null or empty String filter shows the whole list. An empty CharSequence that is
			// not a String fails this equals test and goes through the loop instead, where every
			// name contains "", so only entries with a null name drop out.
			if(getNameFilter() != null && !"".equals(getNameFilter())){
				filtered = new ArrayList<Celebrity>();
				CollectionUtils.select(m_celebrityList, new Predicate(){
					@Override
					public boolean evaluate(Object aObject) {
						boolean addToList = false;
						if(aObject instanceof Celebrity){
							Celebrity celeb = (Celebrity) aObject;
							// The match is a case-insensitive substring test: the filter "ANN"
							// keeps "Joanne", because "joanne" contains "ann".
							if(celeb.getName() != null && celeb.getName().toLowerCase().contains(getNameFilter().toString().toLowerCase())){
								addToList = true;
							}
						}
						return addToList;
					}}, filtered);
			}else{
				// The backing list itself is returned here, and it may be null, which getCount and
				// getItem turn into an empty list.
				filtered = m_celebrityList;
			}
			return filtered;
		}

		@Override
		public int getCount() {
			// Each call builds the filtered list twice, once for the null check and once for the
			// size.
			if (getFitleredCelebrityList() == null) {
				return 0;
			} else {
				return getFitleredCelebrityList().size();
			}
		}

		@Override
		public Object getItem(int position) {
			if (getFitleredCelebrityList() == null) {
				return null;
			} else {
				return getFitleredCelebrityList().get(position);
			}
		}

		@Override
		public long getItemId(int position) {
			Object obj = getItem(position);
			if (obj instanceof Celebrity) {
				// The id comes from the celebrity id's hash, not from the position, so a celebrity
				// keeps its id when filtering shifts the rows.
				return ((Celebrity) obj).getCelebrityId().hashCode();
			} else {
				return 0;
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			Object obj = getItem(position);

			// A new row is made only when no recycled one is offered and the item is a Celebrity.
			if (view == null && obj instanceof Celebrity) {
				view = new CelebrityListItemView(getContext());
			}
			if (obj instanceof Celebrity && view instanceof CelebrityListItemView) {
				CelebrityListItemView item = (CelebrityListItemView) view;
				item.setCelebrity((Celebrity) obj);
			}
			return view;
		}
	}

	public void setNameFilter(CharSequence aCharSequence) {
		((CelebrityListViewAdapter)m_listView.getAdapter()).setNameFilter(aCharSequence);
	}

	public void setCelebrityList(List<Celebrity> aCelebrityList) {
		m_celebrityList = aCelebrityList;
		((CelebrityListViewAdapter)m_listView.getAdapter()).notifyDataSetChanged();
	}

	public void setOnScrollListener(AbsListView.OnScrollListener aL) {
		m_listView.setOnScrollListener(aL);
	}

}
