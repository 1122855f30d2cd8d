/*
 * Top bar that shows either a logo or a title, with a celebrity button and an info button. The
 * info button opens the terms-of-service screen. When the view is built from XML it reads two
 * styled attributes. One is a title resource that, if present, replaces the logo with text; the
 * other is a flag that can hide the celebrity button. The getters expose inner views so callers
 * can adjust them directly.
 */
package com.alralor.people.celebwatch.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alralor.people.celebwatch.R;
import com.alralor.people.celebwatch.utils.NavigationUtils;

public class MainToolbarView extends RelativeLayout {

	private TextView m_headerTextView;	
	private ImageView m_peopleLogo;	
	private ImageButton m_showCelebButton;
	private ImageButton m_showInfoButton;

	public MainToolbarView(Context context) {
		super(context);
		init(null);
	}

	public MainToolbarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}
	
	public MainToolbarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}
	
	private void init(AttributeSet attrs) {
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View root = layoutInflater.inflate(R.layout.main_toolbar, this, true);
    	
    	m_peopleLogo = (ImageView) root.findViewById(R.id.img_people_logo);
    	m_showCelebButton = (ImageButton) root.findViewById(R.id.btn_show_celebs);
    	m_showInfoButton = (ImageButton) root.findViewById(R.id.btn_show_info);
    	m_headerTextView = (TextView) root.findViewById(R.id.txt_header_title);
    	m_showInfoButton.setOnClickListener(new OnClickListener() {					
			@Override
			public void onClick(View aView) {
				NavigationUtils.startTermsOfServiceActivity(getContext());
			}
		});
		
	    // attrs is null only from the code-only constructor, where the defaults apply: the logo is
	    // shown and the celebrity button is visible.
	    if (attrs != null){
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.SocialButton);
            // -1 marks an unset attribute, so with no title resource the logo stays visible.
            int titleResourceId = ta.getResourceId(0, -1);
            if (titleResourceId != -1) {
            	String string = getResources().getString(titleResourceId);
                setTitleText(string);
            }
            
            // Defaults to true, so the button is hidden only when the attribute is explicitly
            // false.
            boolean showCelebButton = ta.getBoolean(1, true);
            if (!showCelebButton) {
            	m_showCelebButton.setVisibility(View.GONE);
            }
            // Recycling returns the TypedArray to a shared pool, so it must come after the last
            // read.
            ta.recycle();
        }
	}
	
	 /**
	  * text must be non-null, since toString is called on it. Showing a title always hides the
	  * logo, and nothing in this class shows the logo again.
	  */
	 public void setTitleText(CharSequence text) {
		 m_headerTextView.setText(Html.fromHtml(text.toString()));
		 m_headerTextView.setVisibility(View.VISIBLE);
		 m_peopleLogo.setVisibility(View.GONE);
	 }
	 
	 public TextView getHeaderTextView() {
		 return m_headerTextView;
	 }
	 
	 public ImageView getPeopleLogo() {
		 return m_peopleLogo;
	 }
	 
	 public ImageButton getShowCelebButton() {
		 return m_showCelebButton;
	 }
}
