/*
 * Detail activity whose entire content is a SocialPostDetailView fed through an image cache tied
 * to this activity; subclasses reach the view through getSocialPostDetailView. The cache and its
 * binding are created in onCreate and released in onDestroy, with the bindings removed before the
 * cache's bitmaps are recycled.
 */
package com.alralor.people.celebwatch.activity;

import android.os.Bundle;

import com.alralor.people.celebwatch.utils.NavigationUtils;
import com.alralor.people.celebwatch.view.SocialPostDetailView;
import com.alralor.sdk.net.ImageCache;
import com.alralor.sdk.net.ImageCacheBinding;

public class BaseSocialDetailActivity extends BaseFragmentActivity {
    private SocialPostDetailView m_socialPostDetailView;
    private ImageCache m_imageCache;
    private ImageCacheBinding m_imageCacheBinding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cache is named after this base class, so every subclass passes the same name.
        m_imageCache = new ImageCache(this, BaseSocialDetailActivity.class.getName());
        m_imageCacheBinding = new ImageCacheBinding(this, m_imageCache);

        m_socialPostDetailView = new SocialPostDetailView(this);
        m_socialPostDetailView.setImageCacheBinding(m_imageCacheBinding);

        setContentView(m_socialPostDetailView);

        NavigationUtils.connectInfoButtonInActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Bindings are dropped first so that no bound view is still attached when the bitmaps
        // below are recycled.
        m_imageCacheBinding.unbindAll();
        m_imageCache.recycleBitmaps();
    }

    public SocialPostDetailView getSocialPostDetailView() {
        return m_socialPostDetailView;
    }


}
