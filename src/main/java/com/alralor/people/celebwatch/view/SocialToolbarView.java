/*
 * Shows like, comment and share buttons for one Content item and can swap them for a row of five
 * reaction buttons. Tapping like passes the content to SocialLikeButtonsView and fades the main
 * buttons out. When that fade ends, its listener hides them and fades the reactions in one after
 * another, and the last fade-in reveals the close button. Tapping close fades the reactions out;
 * that fade's end listener hides them and fades the main buttons back in. Comment, share and
 * reaction handling read the content stored by setContent, and reset returns to the main buttons
 * with no reaction selected.
 */
package com.alralor.people.celebwatch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.alralor.people.celebwatch.R;
import com.alralor.people.celebwatch.model.Content;
import com.alralor.people.celebwatch.model.ContentType;
import com.alralor.people.celebwatch.service.ContentService;
import com.alralor.people.celebwatch.utils.NavigationUtils;
import com.alralor.people.celebwatch.utils.ShareHelper;

import java.util.ArrayList;
import java.util.List;

public class SocialToolbarView extends RelativeLayout implements View.OnClickListener
{
	private ImageButton m_likeButton;
	private ImageButton m_commentButton;
	private ImageButton m_shareButton;
	private SocialLikeButtonsView m_socialLikeButtons;
	/**
	 * One Animation object drives all three main buttons; its listener performs the swap to the
	 * reaction row.
	 */
	private Animation m_fadeOutMainButtonsAnimation;
	private Animation m_fadeInMainButtonsAnimation;
	private FadeOutMainButtonsAnimationListener m_fadeOutMainButtonsAnimationListener;
	private FadeInMainButtonsAnimationListener m_fadeInMainButtonsAnimationListener;
	private ImageButton m_closeLikeMenuButton;
	private ViewGroup m_closeLikeMenuLayout;
	/**
	 * Five fade-ins, where entry i belongs to reaction button i of getLikeToolBarButtons.
	 */
	private List<Animation> m_fadeInLikeButtonsAnimations;
	private Animation m_fadeOutLikeButtonsAnimation;
    private FadeInLikeButtonsAnimationListener m_fadeInLikeButtonsAnimationListener;
    private FadeOutLikeButtonsAnimationListener m_fadeOutLikeButtonsAnimationListener;
    
    ContentService contentService = new ContentService();
    
    private Content m_content;
    
	public SocialToolbarView(Context aContext)
	{
		super(aContext);
		// Both constructors build the whole view at once, so the buttons exist before setContent
		// or reset can be called.
		Initialize();
	}
	
	public SocialToolbarView(Context aContext, AttributeSet attrs)
	{
		super(aContext, attrs);
		Initialize();
	}
	
	public void Initialize()
    {
		LayoutInflater factory = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View childView = factory.inflate(R.layout.social_toolbar_view, this, true);
        
        // Must be created before any getLike*ToolButton call, because those getters delegate to
        // it; init is given the inflated layout.
        m_socialLikeButtons = new SocialLikeButtonsView(getContext()); 
        m_socialLikeButtons.init(childView);
        
        m_likeButton = (ImageButton) childView.findViewById(R.id.btn_social_like);
        m_likeButton.setOnClickListener(this);
        
        m_commentButton = (ImageButton) childView.findViewById(R.id.btn_social_comment);
        m_commentButton.setOnClickListener(this);

        m_shareButton = (ImageButton) childView.findViewById(R.id.btn_social_share);
        m_shareButton.setOnClickListener(this);
        
        // Looked up through this view, which holds the same tree as childView because the layout
        // was attached to it.
        m_closeLikeMenuLayout = (ViewGroup) findViewById(R.id.layout_close_like);
        
        m_closeLikeMenuButton = (ImageButton) findViewById(R.id.btn_close_like_menu);
        m_closeLikeMenuButton.setOnClickListener(this);

        // The rounded-bottom background is the default.
        setIsRoundedBottom(true);

        m_fadeOutMainButtonsAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
        m_fadeOutMainButtonsAnimationListener = new FadeOutMainButtonsAnimationListener();
        // Every fade in this toolbar lasts 300 ms.
        m_fadeOutMainButtonsAnimation.setDuration(300);
        m_fadeOutMainButtonsAnimation.setAnimationListener(m_fadeOutMainButtonsAnimationListener);

        m_fadeInMainButtonsAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
        m_fadeInMainButtonsAnimationListener = new FadeInMainButtonsAnimationListener();
        m_fadeInMainButtonsAnimation.setDuration(300);
        m_fadeInMainButtonsAnimation.setAnimationListener(m_fadeInMainButtonsAnimationListener);

        m_fadeInLikeButtonsAnimations = new ArrayList<Animation>(5);
        
        // staggered fade-in for the like buttons; the last one reports completion
        for (int i=0; i < 5; i++)
        {
	        Animation fadeInLikeButtonsAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
	        fadeInLikeButtonsAnimation.setDuration(300);
	        // Offsets are 0, 100, 200, 300 and 400 ms with 300 ms durations, so index 4 finishes
	        // last, at 700 ms. Only it gets a listener, so completion is reported once, after all
	        // five have run.
	        fadeInLikeButtonsAnimation.setStartOffset(i * 100);
	        if(i == 4)
	        {
	            m_fadeInLikeButtonsAnimationListener = new FadeInLikeButtonsAnimationListener();
	            fadeInLikeButtonsAnimation.setAnimationListener(m_fadeInLikeButtonsAnimationListener);
	        }
	        m_fadeInLikeButtonsAnimations.add(fadeInLikeButtonsAnimation);
        }

        m_fadeOutLikeButtonsAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
        m_fadeOutLikeButtonsAnimationListener = new FadeOutLikeButtonsAnimationListener();
        m_fadeOutLikeButtonsAnimation.setDuration(300);
        m_fadeOutLikeButtonsAnimation.setAnimationListener(m_fadeOutLikeButtonsAnimationListener);
 
        // Reactions and the close layout start gone; this relies on m_socialLikeButtons and
        // m_closeLikeMenuLayout being assigned above.
        setLikeButtonsVisibility(View.GONE);
    }
	

	public SocialLikeToolBarButton getLikeAngryToolButton()
	{
		return m_socialLikeButtons.getLikeAngryToolButton();
	}
	
	public SocialLikeToolBarButton getLikeFunnyToolButton()
	{
		return m_socialLikeButtons.getLikeFunnyToolButton();
	}
	
	public SocialLikeToolBarButton getLikeWowToolButton()
	{
		return m_socialLikeButtons.getLikeWowToolButton();
	}
	
	public SocialLikeToolBarButton getLikeSadToolButton()
	{
		return m_socialLikeButtons.getLikeSadToolButton();
	}
	
	public SocialLikeToolBarButton getLikeLoveToolButton()
	{
		return m_socialLikeButtons.getLikeLoveToolButton();
	}

    public void setIsRoundedBottom(boolean isRounded)
    {
        setBackgroundResource(isRounded ? R.drawable.social_toolbar_background_round_bottom : R.drawable.social_toolbar_background);
        // Padding is set after the background because a background drawable with its own padding
        // replaces the view's padding; the values are in pixels.
        setPadding(8,4,8,4);
    }
	
	public void setContent(Content aContent)
	{
	    m_content = aContent;
		
        m_commentButton.setVisibility(View.GONE);	        
        
        // Comments show only for non-null content that is not a SocialPost and has comments
        // enabled; a SocialPost with comments enabled still hides the button.
        if(getContent() != null && getContent().getContentType() != ContentType.SocialPost && getContent().getCommentsEnabled())
        {
        	m_commentButton.setVisibility(View.VISIBLE);
        }
	}
	
	public Content getContent()
	{
	    return m_content;
	}

	@Override
	public void onClick(View aView)
	{
		if(aView == m_commentButton)
		{
			NavigationUtils.startCommentActivity(getContext(), getContent());
		}
		else if(aView == m_shareButton) 
		{
			ShareHelper shareHelper = new ShareHelper(getContext(), getContent());
			shareHelper.share();
		} 
		else if(aView == m_likeButton)
		{
            // The reaction buttons get this content before they appear, so they act on this item.
            m_socialLikeButtons.setContent(getContent());
            // The three buttons share one animation, and its end listener performs the swap.
            m_shareButton.startAnimation(m_fadeOutMainButtonsAnimation);
            m_commentButton.startAnimation(m_fadeOutMainButtonsAnimation);
            m_likeButton.startAnimation(m_fadeOutMainButtonsAnimation);
		}
		else if(aView == m_closeLikeMenuButton)
		{
			// One fade-out is shared by all five reactions; its end listener restores the main
			// buttons.
			getLikeAngryToolButton().startAnimation(m_fadeOutLikeButtonsAnimation);
			getLikeLoveToolButton().startAnimation(m_fadeOutLikeButtonsAnimation);
			getLikeFunnyToolButton().startAnimation(m_fadeOutLikeButtonsAnimation);
			getLikeSadToolButton().startAnimation(m_fadeOutLikeButtonsAnimation);
			getLikeWowToolButton().startAnimation(m_fadeOutLikeButtonsAnimation);
		}
	}
	
	public void reset()
	{
		setMainToolbarButtonsVisibility(View.VISIBLE);
		setLikeButtonsVisibility(View.GONE);
		// Clears the selection on every button that getLikeToolBarButtons returns.
		for(SocialLikeToolBarButton tv : m_socialLikeButtons.getLikeToolBarButtons()){
			tv.setSelected(false);
		}
	}

	private void setMainToolbarButtonsVisibility(int aVisibility)
	{
		m_shareButton.setVisibility(aVisibility);
        // Uses the same rule as setContent, so showing the main buttons never reveals comments for
        // content that disallows them. When the rule fails, the button is left gone, as setContent
        // set it.
        if(getContent() != null && getContent().getContentType() != ContentType.SocialPost && getContent().getCommentsEnabled())
        {
        	m_commentButton.setVisibility(aVisibility);
        }
		m_likeButton.setVisibility(aVisibility);
	}
	
	private void setLikeButtonsVisibility(int aVisibility)
	{
		m_closeLikeMenuLayout.setVisibility(aVisibility);
		getLikeLoveToolButton().setVisibility(aVisibility);
		getLikeSadToolButton().setVisibility(aVisibility);
		getLikeWowToolButton().setVisibility(aVisibility);
		getLikeFunnyToolButton().setVisibility(aVisibility);
		getLikeAngryToolButton().setVisibility(aVisibility);
	}

	
    private class FadeOutMainButtonsAnimationListener implements Animation.AnimationListener
    {
        public void onAnimationStart(Animation aAnimation)
        {
        }

        public void onAnimationEnd(Animation aAnimation)
        {
        	// After the first end callback hides the main buttons, isShown is false, so any
        	// further callback from the shared animation does nothing.
        	if(m_likeButton.isShown())
        	{
        		setMainToolbarButtonsVisibility(View.GONE);
        		// INVISIBLE rather than GONE keeps the close layout's space reserved while the
        		// reactions fade in; the fade-in end listener later makes it VISIBLE.
        		m_closeLikeMenuLayout.setVisibility(View.INVISIBLE);

        		// Expects at least five buttons in getLikeToolBarButtons; button i gets animation
        		// i, so the list order sets the stagger order.
        		for(int i=0; i < 5; i++)
				{
					SocialLikeToolBarButton textView = m_socialLikeButtons.getLikeToolBarButtons().get(i);
					textView.setVisibility(View.VISIBLE);
					textView.startAnimation(m_fadeInLikeButtonsAnimations.get(i));
				}
        	}
        }

        public void onAnimationRepeat(Animation aAnimation)
        {
        }
    }
    
    private class FadeInMainButtonsAnimationListener implements Animation.AnimationListener
    {
        public void onAnimationStart(Animation aAnimation)
        {
        }

        public void onAnimationEnd(Animation aAnimation)
        {
        	// The main buttons are shown before their fade-in starts; this keeps them VISIBLE once
        	// it completes.
        	setMainToolbarButtonsVisibility(View.VISIBLE);
        }

        public void onAnimationRepeat(Animation aAnimation)
        {
        }
    }
    
    private class FadeInLikeButtonsAnimationListener implements Animation.AnimationListener
    {
        public void onAnimationStart(Animation aAnimation)
        {
        }

        public void onAnimationEnd(Animation aAnimation)
        {
			// Runs once, after the fifth staggered fade-in, and makes the close layout visible
			// along with the reactions.
			setLikeButtonsVisibility(View.VISIBLE);
        }

        public void onAnimationRepeat(Animation aAnimation)
        {
        }
    }
    

    
    private class FadeOutLikeButtonsAnimationListener implements Animation.AnimationListener
    {
        public void onAnimationStart(Animation aAnimation)
        {
        }

        public void onAnimationEnd(Animation aAnimation)
        {
        	// Same guard as for the main buttons, with the love button as the indicator, so only
        	// the first end callback acts.
        	if(getLikeLoveToolButton().isShown())
        	{
        		setLikeButtonsVisibility(View.GONE);

	    		// The main buttons are made visible before their fade-in starts, so the fade-in
	    		// can be seen.
	    		setMainToolbarButtonsVisibility(View.VISIBLE);
	    		m_shareButton.startAnimation(m_fadeInMainButtonsAnimation);
	            m_commentButton.startAnimation(m_fadeInMainButtonsAnimation);
	            m_likeButton.startAnimation(m_fadeInMainButtonsAnimation);
        	}
        }

        public void onAnimationRepeat(Animation aAnimation)
        {
        }
    }
}
