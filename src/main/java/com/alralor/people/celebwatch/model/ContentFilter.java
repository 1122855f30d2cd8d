/*
 * Describes one paged content query, keeping most of its state in a ContentFilterDbo; the
 * force-refresh flag and an explicit content id list live only on this object. A query starts at
 * row 0 with PAGE_SIZE rows and no modified-until bound. moveToNextPage advances that window and
 * resetPage returns it to the start. getEmptyMessage picks the text for a query that comes back
 * empty, based on the celebrity, Twitter flag and channel.
 */
package com.alralor.people.celebwatch.model;

import com.alralor.people.celebwatch.database.ContentFilterDbo;

import java.util.Date;
import java.util.List;

public class ContentFilter {
    /**
     * Default rows per page, applied by both constructors through resetPage.
     */
    public static final int PAGE_SIZE = 15;

    /**
     * Replaced wholesale by setContentFilterDbo, after which every delegating getter reads the new
     * record.
     */
    private ContentFilterDbo m_ContentFilterDbo = null;

    private boolean m_forceRefresh;
    private List<String> m_contentIds;

    public ContentFilter() {
        m_ContentFilterDbo = new ContentFilterDbo();
        resetPage(PAGE_SIZE);
    }

    public ContentFilter(Celebrity aCelebrity, String aChannel) {
        m_ContentFilterDbo = new ContentFilterDbo();
        m_ContentFilterDbo.setCelebrity(aCelebrity);
        m_ContentFilterDbo.setChannel(aChannel);
        resetPage(PAGE_SIZE);
    }

    public ContentFilterDbo getContentFilterDbo() {
        return m_ContentFilterDbo;
    }

    public void setContentFilterDbo(ContentFilterDbo aContentFilterDbo) {
        m_ContentFilterDbo = aContentFilterDbo;
    }

    public Celebrity getCelebrity() {
        return m_ContentFilterDbo.getCelebrity();
    }

    public void setCelebrity(Celebrity aCelebrity) {
        // Compares by reference, so only a different instance is written.
        if (m_ContentFilterDbo.getCelebrity() != aCelebrity) {
            m_ContentFilterDbo.setCelebrity(aCelebrity);
        }
    }

    /**
     * True whenever a celebrity is set; getEmptyMessage branches on this first.
     */
    public boolean isSingleCelebrity() {
        return m_ContentFilterDbo.getCelebrity() != null;
    }

    public boolean isShowPeopleContentOnly() {
        return m_ContentFilterDbo.isShowPeopleContentOnly();
    }

    public boolean isShowPeopleContentForFollowedCelebrities() {
        return !isShowPeopleContentOnly();
    }

    public void setShowPeopleContent(boolean value) {
        if (value != m_ContentFilterDbo.isShowPeopleContentOnly()) {
            m_ContentFilterDbo.setShowPeopleContentOnly(value);
        }
    }

    public boolean isChannelFilterApplied() {
        return this.getChannel() != null;
    }

    public String getChannel() {
        return m_ContentFilterDbo.getChannel();
    }

    public void setChannel(String aChannel) {
        m_ContentFilterDbo.setChannel(aChannel);
    }

    public boolean isForceRefresh() {
        return m_forceRefresh;
    }

    public void setForceRefresh(boolean aForceRefresh) {
        m_forceRefresh = aForceRefresh;
    }

    public List<String> getContentIds() {
        return m_contentIds;
    }

    public void setContentIds(List<String> _contentIds) {
        m_contentIds = _contentIds;
    }

    public boolean isShowTwitterContent() {
        return m_ContentFilterDbo.isShowTwitterContent();
    }

    public void setShowTwitterContent(boolean aShowTwitterContent) {
        m_ContentFilterDbo.setShowTwitterContent(aShowTwitterContent);
    }

    /**
     * Shifts the start forward by one page and sets the page length. For example, start 0 with
     * rows 15 becomes start 15 with rows 15, and the next call gives start 30.
     */
    public void moveToNextPage(int pageSize) {

        m_ContentFilterDbo.setStart(m_ContentFilterDbo.getStart()+pageSize);
        m_ContentFilterDbo.setRows(pageSize);
    }

    /**
     * Also clears the modified-until bound, so a reset query is unbounded again.
     */
    public void resetPage(int pageSize) {

        m_ContentFilterDbo.setStart(0);
        m_ContentFilterDbo.setRows(pageSize);
        m_ContentFilterDbo.setModifiedUntil(null);
    }

    public Date getModifiedUntil() {
        return m_ContentFilterDbo.getModifiedUntil();
    }

    public void setModifiedUntil(Date aModifiedUntil) {
        m_ContentFilterDbo.setModifiedUntil(aModifiedUntil);
    }

    public int getRows() {
        return m_ContentFilterDbo.getRows();
    }

    public void setRows(int aRows) {
        m_ContentFilterDbo.setRows(aRows);
    }

    public int getStart() {
        return m_ContentFilterDbo.getStart();
    }

    public void setStart(int aStart) {
        m_ContentFilterDbo.setStart(aStart);
    }

    public void setLastUpdated(Date aLastUpdated) {
        m_ContentFilterDbo.setLastUpdated(aLastUpdated);
    }

    public Date getLastUpdated() {
        return m_ContentFilterDbo.getLastUpdated();
    }

    /**
     * Checks run in order. With no celebrity the general text is returned. Otherwise the Twitter
     * flag wins over any channel, then NEWS, PHOTOS or VIDEOS are checked. For example, a
     * celebrity with Twitter off and channel PHOTOS gives "No photos found.", while a celebrity
     * with a channel outside those three gives the empty string.
     */
    public String getEmptyMessage() {
        if (!this.isSingleCelebrity()) {
            return "No content found.";
        } else if (this.isShowTwitterContent()) {
            return "No Tweets found.";
        } else if (Channel.NEWS.equals(this.getChannel())) {
            return "No news found.";
        } else if (Channel.PHOTOS.equals(this.getChannel())) {
            return "No photos found.";
        } else if (Channel.VIDEOS.equals(this.getChannel())) {
            return "No videos found.";
        }
        return "";
    }

}
