/*
 * Holds the ad settings for one timeline: whether snap banners, inline banners and sponsored
 * tweets are shown, the start offset and interval for inline ads and for sponsored tweets, and the
 * snap ad index. Three static factories build presets for the news, your-celebs and single-celeb
 * timelines, reading the numbers from integer resources of the given context. Any value a factory
 * does not set keeps its initial value, false for the flags and 0 for the numbers.
 */
package com.alralor.people.celebwatch.utils;

import android.content.Context;
import android.content.res.Resources;

import com.alralor.people.celebwatch.R;

/**
 * Timeline ad configuration
 */
public class TimelineAdConfiguration
{
  /**
   * A field that no factory sets stays 0. For example, the news preset leaves both sponsored tweet
   * values at 0.
   */
  private int m_inlineAdInterval;
  private int m_inlineAdStartOffset;
  private boolean m_showSnapBannerAd   = false;
  private boolean m_showInlineBannerAd = false;
  private boolean m_showSponsoredTweet = false;
  private int     m_sponsoredTweetInterval;
  private int     m_sponsoredTweetStartOffset;
  /**
   * This field is public as well as reachable through its getter and setter, so callers can also
   * change it directly.
   */
  public  int     m_snapAdIndex;

  /**
   * News preset: snap and inline banners are on and sponsored tweets are off. The sponsored tweet
   * interval and offset are not read from resources here.
   */
  public static TimelineAdConfiguration GetConfigurationForNewsTimeline(final Context context)
  {
    TimelineAdConfiguration peopleAdConfig = new TimelineAdConfiguration();
    peopleAdConfig.setShowSnapBannerAd(true);
    peopleAdConfig.setShowInlineBannerAd(true);
    peopleAdConfig.setShowSponsoredTweet(false);

    Resources resources = context.getResources();
    peopleAdConfig.setInlineAdStartOffset(resources.getInteger(R.integer.news_timeline_inline_banner_ad_offset));
    peopleAdConfig.setInlineAdInterval(resources.getInteger(R.integer.inline_banner_ad_interval));
    peopleAdConfig.setSnapAdIndex(resources.getInteger(R.integer.news_timeline_snap_ad_index));
    return peopleAdConfig;
  }

  /**
   * Your-celebs preset: snap banners and sponsored tweets are on and inline banners are off. The
   * inline offset and interval are still loaded, so they are in place if the flag is switched on.
   * The interval resource is shared with the news preset, while the offset resource differs.
   */
  public static TimelineAdConfiguration GetConfiguraitonForYourCelebsTimeline(final Context context)
  {
    TimelineAdConfiguration yourCelebAdConfig = new TimelineAdConfiguration();
    yourCelebAdConfig.setShowSnapBannerAd(true);
    yourCelebAdConfig.setShowInlineBannerAd(false);
    yourCelebAdConfig.setShowSponsoredTweet(true);

    Resources resources = context.getResources();
    yourCelebAdConfig.setInlineAdStartOffset(resources.getInteger(R.integer.your_celebs_timeline_inline_banner_ad_offset));
    yourCelebAdConfig.setInlineAdInterval(resources.getInteger(R.integer.inline_banner_ad_interval));
    yourCelebAdConfig.setSponsoredTweetInterval(resources.getInteger(R.integer.sponsored_tweet_interval));
    yourCelebAdConfig.setSponsoredTweetStartOffset(resources.getInteger(R.integer.sponsored_tweet_start));
    yourCelebAdConfig.setSnapAdIndex(resources.getInteger(R.integer.your_celebs_timeline_snap_ad_index));

    return yourCelebAdConfig;
  }

  /**
   * Single-celeb preset: only sponsored tweets are on. The snap index is set to -1 directly rather
   * than read from a resource, and the inline offset and interval stay at 0.
   */
  public static TimelineAdConfiguration GetConfiguraitonForSingleCelebTimeline(final Context context)
  {
    TimelineAdConfiguration singleCelebAds = new TimelineAdConfiguration();
    singleCelebAds.setShowSnapBannerAd(false);
    singleCelebAds.setShowInlineBannerAd(false);
    singleCelebAds.setShowSponsoredTweet(true);

    Resources resources = context.getResources();
    singleCelebAds.setSponsoredTweetInterval(resources.getInteger(R.integer.sponsored_tweet_interval));
    singleCelebAds.setSponsoredTweetStartOffset(resources.getInteger(R.integer.sponsored_tweet_start));
    singleCelebAds.setSnapAdIndex(-1);

    return singleCelebAds;
  }

  public int getInlineAdInterval()
  {
    return m_inlineAdInterval;
  }

  /**
   * The setters store each value as given and check no range, so a zero or negative value from a
   * resource is kept.
   */
  public void setInlineAdInterval(int aInlineAdInterval)
  {
    m_inlineAdInterval = aInlineAdInterval;
  }

  public int getInlineAdStartOffset()
  {
    return m_inlineAdStartOffset;
  }

  public void setInlineAdStartOffset(int aInlineAdStartOffset)
  {
    m_inlineAdStartOffset = aInlineAdStartOffset;
  }

  public boolean isShowInlineBannerAd()
  {
    return m_showInlineBannerAd;
  }

  public void setShowInlineBannerAd(boolean aShowInlineBannerAd)
  {
    m_showInlineBannerAd = aShowInlineBannerAd;
  }

  public boolean isShowSnapBannerAd()
  {
    return m_showSnapBannerAd;
  }

  public void setShowSnapBannerAd(boolean aShowSnapBannerAd)
  {
    m_showSnapBannerAd = aShowSnapBannerAd;
  }

  public boolean isShowSponsoredTweet()
  {
    return m_showSponsoredTweet;
  }

  public void setShowSponsoredTweet(boolean aShowSponsoredTweet)
  {
    m_showSponsoredTweet = aShowSponsoredTweet;
  }

  public int getSponsoredTweetInterval()
  {
    return m_sponsoredTweetInterval;
  }

  public void setSponsoredTweetInterval(int aSponsoredTweetInterval)
  {
    m_sponsoredTweetInterval = aSponsoredTweetInterval;
  }

  public int getSponsoredTweetStartOffset()
  {
    return m_sponsoredTweetStartOffset;
  }

  public void setSponsoredTweetStartOffset(int aSponsoredTweetStartOffset)
  {
    m_sponsoredTweetStartOffset = aSponsoredTweetStartOffset;
  }

  public int getSnapAdIndex()
  {
    return m_snapAdIndex;
  }

  public void setSnapAdIndex(int aSnapAdIndex)
  {
    m_snapAdIndex = aSnapAdIndex;
  }
}
