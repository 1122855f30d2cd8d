/*
 * Lists every content of a group as stacked headline rows, under an optional label with a flag cap
 * image. Each call to setContentGroup stores the group and rebuilds the rows from scratch. It
 * creates one HeroListItemView per content, in list order.
 */
package com.alralor.people.celebwatch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alralor.people.celebwatch.R;
import com.alralor.people.celebwatch.model.Content;
import com.alralor.people.celebwatch.model.ContentGroup;

import java.util.List;

public class HeroPackageSecondaryView extends RelativeLayout {

	private ImageView m_flagCap;
	private TextView m_heroLabelTextView;
	private ContentGroup m_contentGroup;
	private LinearLayout m_heroLayout;
	
	public HeroPackageSecondaryView(Context context) {
        super(context);
        Initialize();
	}
	
	public HeroPackageSecondaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Initialize();
    }
	
	public void Initialize() {
    	LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View root = layoutInflater.inflate(R.layout.hero_package_secondary, this, true);
    	
    	m_flagCap = (ImageView) root.findViewById(R.id.img_top_stories_flag_cap);
    	m_heroLabelTextView = (TextView) root.findViewById(R.id.txt_hero_label);
    	m_heroLayout = (LinearLayout) root.findViewById(R.id.layout_hero);
    	
    }
	
	/**
	 * Precondition: the group must be non-null, because its label is read before any check.
	 */
	private void onContentGroupChanged(ContentGroup aContentGroup) {
		
		if (aContentGroup.getLabel() != null) {
			m_heroLabelTextView.setText(aContentGroup.getLabel());
			m_heroLabelTextView.setVisibility(View.VISIBLE);
			m_flagCap.setVisibility(View.VISIBLE);
		} else { //Show something to maintain hero layout proportions 
			m_heroLabelTextView.setVisibility(View.INVISIBLE);
			m_flagCap.setVisibility(View.INVISIBLE);
		}				
		
		// Existing rows are dropped first, so repeated calls never leave old rows behind. A group
		// with null or empty contents ends with an empty layout.
		m_heroLayout.removeAllViews(); //TODO: What is performance like removing and inserting views? Especially to support recycling
		
		List<Content> contents = aContentGroup.getContents();
		
		if (contents != null && contents.size() > 0) {
			int contentsSize = contents.size();
			// Example: a group with three contents gives three rows, added top to bottom in list
			// order.
			for (int i = 0; i < contentsSize; i++) {
				Content content = contents.get(i);
				HeroListItemView heroListItemView = new HeroListItemView(getContext());
				heroListItemView.setContent(content);
				heroListItemView.setTopBorderVisibile((i != 0));
				m_heroLayout.addView(heroListItemView);
			}
		}
    }
	
	public ContentGroup getContentGroup() {
		return m_contentGroup;
	}
	
	/**
	 * There is no identity check, so setting the same group twice rebuilds every row again.
	 */
	public void setContentGroup(ContentGroup aContentGroup) {
		m_contentGroup = aContentGroup;
		onContentGroupChanged(aContentGroup);
	}

}
