/*
 * Wraps a PhotoGalleryDbo as a PhotoGallery-typed Content and keeps the gallery's title photo in
 * it; that title photo is also what getFrontPageMedia returns. After the shared JSON parsing,
 * populateFromJson picks the title photo from the thumbnail URLs or from the first media item.
 */
package com.alralor.people.celebwatch.model;

import com.google.gson.JsonObject;
import com.alralor.people.celebwatch.database.PhotoGalleryDbo;
import com.alralor.sdk.community.model.CommunityRating;
import com.alralor.sdk.community.model.RatingValue;

import java.util.Date;
import java.util.List;

public class PhotoGallery extends Content {
    private PhotoGalleryDbo m_photoGalleryDbo;
    
    /**
     * Links the new PhotoGalleryDbo to the ContentDbo held by the superclass, whose constructor
     * has already run.
     */
    public PhotoGallery() {
        super(ContentType.PhotoGallery);
        m_photoGalleryDbo = new PhotoGalleryDbo();
        m_photoGalleryDbo.setContent(super.getContentDbo());
    }
    
    public PhotoGallery(PhotoGalleryDbo aPhotoGalleryDbo) {
        super(aPhotoGalleryDbo.getContent());
        m_photoGalleryDbo = aPhotoGalleryDbo;
    }

    public PhotoGalleryDbo getPhotoGalleryDbo() {
        return m_photoGalleryDbo;
    }

    public void setTitlePhoto(Media aTitlePhoto) {
        m_photoGalleryDbo.setTitlePhoto(aTitlePhoto);
    }
    
    public Media getTitlePhoto() {
        return m_photoGalleryDbo.getTitlePhoto();
    }

    /**
     * These overrides ignore their argument, so these setters change nothing on a PhotoGallery.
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
    
    @Override
    public Media getFrontPageMedia() {
        return getTitlePhoto();
    }

	/**
	 * Takes the first source present: the 320 thumbnail URL, then the plain thumbnail URL, then
	 * the first entry of getMedias(). If none applies, the title photo keeps its prior value,
	 * which may be null.
	 */
	@Override
	public void populateFromJson(JsonObject object) {
		super.populateFromJson(object);
		if (getThumbnailUrl_320() != null) {
			Media m = new Media();
			m.setUrl(getThumbnailUrl_320());
			setTitlePhoto(m);
		}
		else if (getThumbnailUrl() != null) {
			Media m = new Media();
			m.setUrl(getThumbnailUrl());
			setTitlePhoto(m);
		}
		else if (getMedias() != null && getMedias().size() > 0) {
			setTitlePhoto(getMedias().get(0));
		}
	}
}
