/*
 * Maps a news article row whose primary key is not kept on its own but taken from the linked
 * ContentDbo's content id.
 */
package com.alralor.people.celebwatch.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "NewsArticle")
public class NewsArticleDbo {
    public final static String ARTICLE_ID = "article_id";
    public final static String CONTENT_ID = "content_id";

    /**
     * With useGetSet, ORMLite reads and writes this key through getArticleId and setArticleId, so
     * the column holds the linked content's id.
     */
    @DatabaseField(columnName = ARTICLE_ID, id = true, useGetSet = true)
    private String articleId;

    @DatabaseField()
    private String body;
    public String getBody() {
        return body;
    }
    public void setBody(String aBody) {
        body = aBody;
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
     * Returns null when no content is linked. setArticleId then does nothing, and otherwise it
     * changes the id of the linked ContentDbo itself.
     */
    public String getArticleId() {
        return (getContent() != null) ? getContent().getContentId() : null;
    }
    public void setArticleId(String aArticleId)
    {
        if (getContent() != null)
        {
            getContent().setContentId(aArticleId);
        }
    }


}
