/*
 * Stores a NewsArticle as two rows, first its shared content row and then its article row, using
 * DAOs built on the connection source given at construction.
 */
package com.alralor.people.celebwatch.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.alralor.people.celebwatch.database.Dao.ContentDao;
import com.alralor.people.celebwatch.model.NewsArticle;

import java.sql.SQLException;

public class NewsArticleDao
{
    protected ConnectionSource connectionSource;

    public NewsArticleDao(ConnectionSource aConnectionSource) throws SQLException
    {
        connectionSource = aConnectionSource;
    }

    /**
     * Inserts the content row before the article row, whose non-null content_id column refers to
     * it. The returned count covers only the article insert. If the second insert fails, the
     * content row stays in place.
     */
    public int create(NewsArticle aNewsArticle) throws SQLException
    {
        ContentDao contentDao = DaoManager.createDao(connectionSource, ContentDbo.class);
        contentDao.create(aNewsArticle.getContentDbo());

        Dao<NewsArticleDbo, Void> newsItemDao = DaoManager.createDao(connectionSource, NewsArticleDbo.class);
        return newsItemDao.create(aNewsArticle.getNewsArticleDbo());
    }

    public NewsArticle createIfNotExists(NewsArticle aNewsArticle) throws SQLException
    {
        return null; // TODO
    }

    public Dao.CreateOrUpdateStatus createOrUpdate(NewsArticle aNewsArticle) throws SQLException
    {
        return null; // TODO
    }

}
