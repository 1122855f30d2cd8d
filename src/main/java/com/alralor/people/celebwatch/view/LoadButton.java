/*
 * Wraps a button and a progress bar so callers can switch between idle and loading states.
 * onLoading changes the button text and shows the spinner above the button. onLoadComplete
 * restores the text and hides the spinner.
 */
package com.alralor.people.celebwatch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.alralor.people.celebwatch.R;

public class LoadButton extends RelativeLayout {
	
	private ProgressBar m_progressBar;
	private Button m_loadButton;
	
	public LoadButton(Context context) {
	    super(context);
	    init();
	}

	public LoadButton(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    init();
	}
	
	public LoadButton(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    init();
	}
	
	public void init() {
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View root = layoutInflater.inflate(R.layout.load_button, this, true);
    	
    	m_loadButton = (Button) root.findViewById(R.id.btn_load);
    	// These padding values are raw pixels, so the padding looks smaller on higher-density
    	// screens.
    	m_loadButton.setPadding(10, 10, 10, 10);
    	m_progressBar = (ProgressBar) root.findViewById(R.id.progress_bar);
    	m_progressBar.setVisibility(View.GONE);
	}
	
	/**
	 * Clicks are routed to the inner button only, so a tap on the surrounding layout outside the
	 * button fires nothing.
	 */
	@Override
	public void setOnClickListener(OnClickListener aListener) {
		m_loadButton.setOnClickListener(aListener);
	}
	
	public void onLoading() {
		m_loadButton.setText(R.string.loading);
		// bringToFront moves the progress bar to the end of the drawing order, so it draws on top
		// of the button.
		m_progressBar.bringToFront();
		m_progressBar.setVisibility(View.VISIBLE);
	}
	
	public void onLoadComplete() {
		//When loading has completed restore the button title and hide the progress bar
		m_loadButton.setText(R.string.load);
    	m_progressBar.setVisibility(View.GONE);
	}

}
