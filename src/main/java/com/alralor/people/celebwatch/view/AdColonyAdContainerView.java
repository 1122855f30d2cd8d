/*
 * Layout for an ad slot in a list: init() inflates widget_ad_layout into this view as its
 * children, and the four fields only record state that callers set and read. They track whether an
 * ad is expected, whether one has arrived, its place in the ad sequence and its list position; no
 * method here acts on them.
 */
package com.alralor.people.celebwatch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.alralor.people.celebwatch.R;

public class AdColonyAdContainerView extends LinearLayout {

	private boolean isAdColonyAdExpected;
	private boolean isAdColonyReceived;
	private int adSequenceIndex;
	private int listViewPosition;

	public AdColonyAdContainerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only this constructor sets vertical orientation and centred gravity; the XML constructor
	 * leaves both to the layout attributes.
	 */
	public AdColonyAdContainerView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
	}

	/**
	 * Attaches the inflated layout to this view, so calling it twice adds a second copy.
	 */
	public void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.widget_ad_layout, this, true);
	}

	public boolean isAdColonyAdExpected() {
		return isAdColonyAdExpected;
	}

	public void setAdColonyAdExpected(boolean isAdColonyAd) {
		isAdColonyAdExpected = isAdColonyAd;
	}

	public boolean isAdColonyReceived() {
		return isAdColonyReceived;
	}

	public void setAdColonyReceived(boolean isAdColonyReceived) {
		this.isAdColonyReceived = isAdColonyReceived;
	}

	public int getAdSequenceIndex() {
		return adSequenceIndex;
	}

	public void setAdSequenceIndex(int adSequenceIndex) {
		this.adSequenceIndex = adSequenceIndex;
	}

	public int getListViewPosition() {
		return listViewPosition;
	}

	public void setListViewPosition(int listViewPosition) {
		this.listViewPosition = listViewPosition;
	}

}
