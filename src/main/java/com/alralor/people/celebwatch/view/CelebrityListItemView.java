/*
 * A list row that shows the name, activity-level image and follow checkbox of whichever celebrity
 * was last set. Taps on the label, the image or the row itself open the detail screen, and a tap
 * on the checkbox toggles following through CommunityHelper. The listeners read the celebrity when
 * the tap happens, not when they are attached, so a recycled row acts on its current celebrity.
 */
package com.alralor.people.celebwatch.view;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alralor.people.celebwatch.R;
import com.alralor.people.celebwatch.model.Celebrity;
import com.alralor.people.celebwatch.utils.CommunityHelper;
import com.alralor.people.celebwatch.utils.NavigationUtils;

public class CelebrityListItemView extends FrameLayout {
	private Celebrity m_celebrity;
	private TextView m_celebNameLabel;
	private ImageView m_chatterImage;
	private CheckBox m_checkBox; 

	public CelebrityListItemView(Context context) {
		super(context);
		init();
	}

	public CelebrityListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CelebrityListItemView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns this row itself, so the lookups below and the
        // listener set on view later all act on the row.
        View view = li.inflate(R.layout.celebrity_list_item_old, this, true);

        m_celebNameLabel = (TextView) view.findViewById(R.id.list_item_label);
        m_chatterImage = (ImageView) view.findViewById(R.id.img_chatter_activity);
        m_checkBox = (CheckBox) view.findViewById(R.id.list_item_check);
        
        OnClickListener listener = new OnClickListener(){
			@Override
			public void onClick(View aView) {
				((Activity) getContext()).runOnUiThread(new Runnable(){
					@Override
					public void run() {
						NavigationUtils.startCelebrityDetailActivity(getContext(),getCelebrity());
					}
				});	
			}
        };
        
        m_celebNameLabel.setOnClickListener(listener);
        
        m_chatterImage.setOnClickListener(listener);
        
        view.setOnClickListener(listener);    
        
        m_checkBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View aView) {
				CommunityHelper.toggleCelebrityFollowed(getContext(), getCelebrity());
			}
		});
    }

	public Celebrity getCelebrity() {
		return m_celebrity;
	}

	public void setCelebrity(Celebrity aCelebrity) {
		// This is a reference check, not equals: setting the same instance again skips the refresh
		// even if its fields have changed since.
		if(aCelebrity != m_celebrity){
			m_celebrity = aCelebrity;
			onCelebrityChange(aCelebrity);
		}
	}

	private void onCelebrityChange(Celebrity aCelebrity) {
		// A null name clears the label text, so a recycled row shows no earlier name.
		if(aCelebrity.getName() != null){
			m_celebNameLabel.setText(Html.fromHtml(aCelebrity.getName()));
		} else {
			m_celebNameLabel.setText("");
		}
		// The chatter index becomes the drawable level, which picks the image state the chatter
		// icon shows.
		m_chatterImage.setImageLevel(aCelebrity.getChatterIndex());	
		
		// Setting the checked state here does not fire the checkbox's click listener, so binding a
		// row never toggles following.
		m_checkBox.setChecked(aCelebrity.isFollowed());
	}
	
	
}
