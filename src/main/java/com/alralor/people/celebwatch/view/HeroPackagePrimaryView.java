/*
 * Pages through a content group as swipeable hero items, one page per content, in a ViewPager. The
 * pager's adapter is an inner class that reads the outer view's group and image-cache binding.
 * Setting a different group calls notifyDataSetChanged, and the adapter reports every item as
 * POSITION_NONE, so attached pages are discarded and rebuilt. Each new page gets the binding
 * before its content, so its image loads through that binding. Setting a binding also pushes it
 * onto pages that are already attached.
 */
package com.alralor.people.celebwatch.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alralor.people.celebwatch.R;
import com.alralor.people.celebwatch.model.Content;
import com.alralor.people.celebwatch.model.ContentGroup;
import com.alralor.sdk.net.ImageCacheBinding;

public class HeroPackagePrimaryView extends RelativeLayout {
	
	private ViewPager m_imageViewPager;
	private HeroGalleryAdapter m_heroGalleryAdapter;
	private ContentGroup m_contentGroup;
	/**
	 * Shared with the adapter and read each time a page is built, so a change reaches existing
	 * pages only when pushed through setImageCacheBinding.
	 */
	private ImageCacheBinding m_imageCacheBinding;
	
	public HeroPackagePrimaryView(Context context) {
        super(context);
        Initialize();
    }

    public HeroPackagePrimaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Initialize();
    }
    
    /**
     * Runs from both constructors. The adapter is attached before any group exists, so the pager
     * starts with zero pages.
     */
    public void Initialize() {
    	LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View root = layoutInflater.inflate(R.layout.hero_package_primary, this, true);
    	
    	m_imageViewPager = (ViewPager) root.findViewById(R.id.pager_hero_items);
    	m_heroGalleryAdapter = new HeroGalleryAdapter(getContext());
    	m_imageViewPager.setAdapter(m_heroGalleryAdapter);
    }
    
    public void setImageCacheBinding(ImageCacheBinding aBinding) {
    	m_imageCacheBinding = aBinding;
    	if (m_imageViewPager != null) {
    		// Only pages currently attached as pager children are updated here; pages built later
    		// get the binding in instantiateItem.
    		for (int i = 0; i < m_imageViewPager.getChildCount(); i++) {
    			View page = m_imageViewPager.getChildAt(i);
    			if (page instanceof HeroPrimaryItem) {
    				((HeroPrimaryItem)page).setImageCacheBinding(m_imageCacheBinding);
    			}
    		}    		
    	}
    }
    
    /**
     * Only clears the stored reference. Pages built afterwards receive a null binding, while pages
     * already attached keep theirs.
     */
    public void unbindImageViews() {
    	m_imageCacheBinding = null;
    }
    
    private void onContenGroupChanged(ContentGroup aContentGroup) {
    	m_heroGalleryAdapter.notifyDataSetChanged();
    }
    
    public ContentGroup getContentGroup() {
		return m_contentGroup;
	}
    
	public void setContentGroup(ContentGroup aContentGroup) {
		// Groups are compared by identity, so passing the same instance again does not refresh the
		// pages, even if its contents changed.
		if (m_contentGroup != aContentGroup) {
			m_contentGroup = aContentGroup;
			onContenGroupChanged(aContentGroup);
		}		
	}
    
    /**
     * Pager adapter that builds one HeroPrimaryItem per content of the parent's content group.
     */
    private class HeroGalleryAdapter extends PagerAdapter {        
 
        private Context m_context;
        
        public HeroGalleryAdapter(Context aContext) {        	
        	m_context = aContext;
        }
        
        public int getCount() {
        	// Reports zero pages when no group is set, so instantiateItem never runs against a
        	// null group.
        	return m_contentGroup == null ? 0 : m_contentGroup.getContents().size();
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
        	HeroPrimaryItem heroPrimaryItem = new HeroPrimaryItem(m_context, null);
        	// Must come before setContent, because the item applies its binding only while
        	// handling a content change.
        	heroPrimaryItem.setImageCacheBinding(m_imageCacheBinding);
            
            //Setting label text
            heroPrimaryItem.setLabelText(m_contentGroup.getLabel());
            
            //Setting content            
            Content aContent = m_contentGroup.getContents().get(position);            
            heroPrimaryItem.setContent(aContent);     
            
	        // Each page fills the whole pager.
	        ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	        ((ViewPager) container).addView(heroPrimaryItem, params);

            return heroPrimaryItem;
        }
 
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
       	 HeroPrimaryItem heroPrimaryItem = (HeroPrimaryItem) object;
       	 container.removeView(heroPrimaryItem);
       	 // Detaches the page's photo from the image cache once the pager drops that page.
       	 heroPrimaryItem.unbindImageViews();
        }
        
        @Override
        public boolean isViewFromObject(View view, Object object) {
                // Each page object is its own view, so identity comparison matches the view added
                // in instantiateItem.
                return view == object;
        }

        @Override
        public int getItemPosition(Object object)
        {
        	//POSITION_NONE makes it possible to reload the PagerAdapter
           return POSITION_NONE;
        }
       
	} // end of gallery adapter
  
}
