/*
 * Maps a video row linked to its ContentDbo and, optionally, to a Media. The public constants hold
 * the column names used in the mappings below.
 */
package com.alralor.people.celebwatch.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.alralor.people.celebwatch.model.Media;

@DatabaseTable(tableName = "Video")
public class VideoDbo {
    public final static String VIDEO_ID = "video_id";
    public final static String MEDIA_ID = "media_id";
    public final static String CONTENT_ID = "content_id";

    /**
     * Read and written through getVideoId and setVideoId under useGetSet, which makes video_id
     * equal the linked content's id.
     */
    @DatabaseField(columnName = VIDEO_ID, id = true, useGetSet = true)
    private String videoId;

    /**
     * Nullable and not auto-created, so a Media given here must already have its own row. Only its
     * id goes into media_id.
     */
    @DatabaseField(columnName = MEDIA_ID, foreign = true, canBeNull = true, foreignAutoRefresh = true)
    private Media m_media;
    public Media getMedia() {
        return m_media;
    }
    public void setMedia(Media aMedia) {
        m_media = aMedia;
    }

    @DatabaseField(columnName = CONTENT_ID, foreign = true, canBeNull = false, foreignAutoRefresh = true)
    private ContentDbo m_content;
    public ContentDbo getContent() {
        return m_content;
    }
    public void setContent(ContentDbo aContent) {
        m_content = aContent;
    }


    /**
     * Null with no content attached. setVideoId then changes nothing, and otherwise it sets the
     * content's id.
     */
    public String getVideoId() {
        return (getContent() != null) ? getContent().getContentId() : null;
    }
    public void setVideoId(String aVideoId)
    {
        if (getContent() != null)
        {
            getContent().setContentId(aVideoId);
        }
    }
}
