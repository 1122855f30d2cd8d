/*
 * Maps a photo gallery row that links to its ContentDbo and, optionally, to a Media used as its
 * title photo. The gallery key is the content's id.
 */
package com.alralor.people.celebwatch.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.alralor.people.celebwatch.model.Media;

@DatabaseTable(tableName = "PhotoGallery")
public class PhotoGalleryDbo {
    public final static String PHOTO_GALLERY_ID = "gallery_id";
    public final static String CONTENT_ID = "content_id";

    /**
     * Accessed through getGalleryId and setGalleryId because of useGetSet, so the stored
     * gallery_id equals the linked content id.
     */
    @DatabaseField(columnName = PHOTO_GALLERY_ID, id = true, useGetSet = true)
    private String galleryId;

    @DatabaseField(columnName = CONTENT_ID, foreign = true, canBeNull = false, foreignAutoRefresh = true)
    private ContentDbo m_content;
    public ContentDbo getContent() {
        return m_content;
    }
    public void setContent(ContentDbo aContent) {
        m_content = aContent;
    }

    /**
     * Nullable, and without foreignAutoCreate only the Media's id is written here, so that Media
     * must already be stored. foreignAutoRefresh loads it back whenever a gallery is read.
     */
    @DatabaseField(columnName = "title_photo_id", foreign = true, canBeNull = true, foreignAutoRefresh = true)
    private Media m_titlePhoto;
    public Media getTitlePhoto() {
        return m_titlePhoto;
    }
    public void setTitlePhoto(Media aTitlePhoto) {
        m_titlePhoto = aTitlePhoto;
    }


    /**
     * Null when no content is set, and in that case setGalleryId has no effect.
     */
    public String getGalleryId() {
        return (getContent() != null) ? getContent().getContentId() : null;
    }
    public void setGalleryId(String aGalleryId)
    {
        if (getContent() != null)
        {
            getContent().setContentId(aGalleryId);
        }
    }
}
