/*
 * Shows one content item's headline in a row inflated from a layout, and makes the row open that
 * content's detail screen. Setting content stores it and then rebinds the headline text and the
 * click handling. A null content is still stored, but the previous text and listeners stay in
 * place.
 */
package com.alralor.people.celebwatch.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alralor.people.celebwatch.R;
import com.alralor.people.celebwatch.model.Content;
import com.alralor.people.celebwatch.utils.NavigationUtils;

public class HeroListItemView extends LinearLayout {

	Content m_content;
	private TextView m_headlineTextView;

	public HeroListItemView(Context context) {
		super(context);
		Initialize();
	}
	
	public HeroListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Initialize();
	}	
	
	public void Initialize() {
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View root = layoutInflater.inflate(R.layout.hero_list_item, this, true);
    	
    	m_headlineTextView = (TextView) root.findViewById(R.id.txt_headline);
	}

	public void setTopBorderVisibile(boolean visible) {
    }
	
	public Content getContent() {
		return m_content;
	}

	/**
	 * There is no identity check, so passing the same instance again still builds a new listener.
	 */
	public void setContent(Content aContent) {
		m_content = aContent;
		onContentChanged(aContent);
	}
	
	private void onContentChanged(final Content aContent) {
		if (aContent != null) {
			
	    	// A null headline keeps whatever text the view already shows. A non-null headline is
	    	// parsed as HTML, so its tags render as styled text.
	    	if (aContent.getToutHeadline() != null) {
	    		m_headlineTextView.setText(Html.fromHtml(aContent.getToutHeadline()));
	    	}
	    	
	    	OnClickListener navToContentDetailListener = new OnClickListener() {					
				@Override
				public void onClick(View aView) {
					NavigationUtils.startContentDetailActivity(getContext(), aContent);
				}
			};

			// The same listener goes on the row and on the headline, so a tap on either opens the
			// detail screen for the content captured here.
			this.setOnClickListener(navToContentDetailListener);
			m_headlineTextView.setOnClickListener(navToContentDetailListener);
		}
	}

}
