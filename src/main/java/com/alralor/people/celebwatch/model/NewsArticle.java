/*
 * Wraps a NewsArticleDbo as an Article-typed Content, keeping the article body in that object
 * while the shared fields stay in the ContentDbo it is linked to. Several inherited setters are
 * overridden to do nothing, and the front-page image is built from the thumbnail URLs.
 */
package com.alralor.people.celebwatch.model;

import com.google.gson.JsonObject;
import com.alralor.people.celebwatch.database.NewsArticleDbo;
import com.alralor.sdk.community.model.CommunityRating;
import com.alralor.sdk.community.model.RatingValue;

import java.util.Date;
import java.util.List;

public class NewsArticle extends Content {
    private NewsArticleDbo m_newsArticleDbo;
    
    /**
     * The superclass constructor runs first, so the ContentDbo it holds can be linked to the new
     * NewsArticleDbo.
     */
    public NewsArticle() {
        super(ContentType.Article);
        m_newsArticleDbo = new NewsArticleDbo();
        m_newsArticleDbo.setContent(super.getContentDbo());
    }
    
    /**
     * Reuses a loaded row: the superclass gets the ContentDbo already attached to aNewsArticleDbo.
     */
    public NewsArticle(NewsArticleDbo aNewsArticleDbo) {
        super(aNewsArticleDbo.getContent());
        m_newsArticleDbo = aNewsArticleDbo;
    }
    
    public NewsArticleDbo getNewsArticleDbo() {
        return m_newsArticleDbo;
    }

    @Override
    public String getBody() {
        return m_newsArticleDbo.getBody();
    }

    @Override
    public void setBody(String aBody) {
       m_newsArticleDbo.setBody(aBody);
    }

    /**
     * These overrides ignore their argument, so calling them on a NewsArticle changes nothing.
     */
    @Override
    public void setId(String id) {}

    @Override
    public void setSectionId(String sectionId) {}

    @Override
    public void setContentName(String contentName) {}

    @Override
    public void setContentUrl(String mContentUrl) {}

    @Override
    public void setCategory(String category) {}

    @Override
    public void setUpdatedAt(Date mUpdatedAt) {}

    @Override
    public void setDeletedAt(Date mDeletedAt) {}

    @Override
    public void setRatings(CommunityRating ratings) {}

    @Override
    public void setPossibleRatings(List<RatingValue> possibleRatings) {}

    /**
     * Prefers the 320 thumbnail, then the plain thumbnail, and otherwise returns null. The Media
     * it returns carries only a URL, which setUrl may resolve.
     */
    @Override
    public Media getFrontPageMedia() {
        Media m;
        if (getThumbnailUrl_320() != null) {
            m = new Media();
            m.setUrl(getThumbnailUrl_320());
        }
        else if (getThumbnailUrl() != null) {
            m = new Media();
            m.setUrl(getThumbnailUrl());
        }
        else {
            m = null;
        }
        
        return m;
    }

	@Override
	public void populateFromJson(JsonObject object) {
		super.populateFromJson(object);
	}
}
