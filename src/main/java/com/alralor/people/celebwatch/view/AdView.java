/*
 * Simple ad container: init() inflates widget_ad_layout into this view, and one flag lets callers
 * mark whether the slot holds an ad of that kind.
 */
package com.alralor.people.celebwatch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.alralor.people.celebwatch.R;

public class AdView extends LinearLayout {

	private boolean isAdColonyAd;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdView(Context context) {
		super(context);
	}

	/**
	 * Inflates with attachToRoot true, so each call appends another copy of the layout.
	 */
	public void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.widget_ad_layout, this, true);
	}

	public boolean isAdColonyAd() {
		return isAdColonyAd;
	}

	public void setAdColonyAd(boolean isAdColonyAd) {
		this.isAdColonyAd = isAdColonyAd;
	}

}
