/*
 * Manages the whole local ORMLite schema for the celebrity, content, media and follow tables
 * through three static entry points, each fetching its connection source from ServiceFactory.
 * refreshData empties every table but keeps it, and refreshSchema drops every table and then
 * rebuilds them through createSchema. createSchema creates any table that is missing. The same
 * sixteen entity classes appear in all three lists, so a new table class has to be added to each
 * list to be cleared, dropped and created alike.
 */
package com.alralor.people.celebwatch.database;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.alralor.people.celebwatch.model.Celebrity;
import com.alralor.people.celebwatch.model.CelebrityBio;
import com.alralor.people.celebwatch.model.CelebrityCacheStatus;
import com.alralor.people.celebwatch.model.CelebrityContent;
import com.alralor.people.celebwatch.model.ContentGroup;
import com.alralor.people.celebwatch.model.ContentLike;
import com.alralor.people.celebwatch.model.FollowedCelebrity;
import com.alralor.people.celebwatch.model.Media;
import com.alralor.people.celebwatch.service.ServiceFactory;

import java.sql.SQLException;

public class DatabaseHelper {
    /**
     * Deletes all rows from one table after another with no transaction around them, so a
     * SQLException part way through leaves the earlier tables empty and the later ones untouched.
     * The tables and their columns stay as they are.
     */
    public static void refreshData() throws SQLException {
        ConnectionSource conSrc = ServiceFactory.getConnectionSource();

        TableUtils.clearTable(conSrc, CelebrityContent.class);
        TableUtils.clearTable(conSrc, Celebrity.class);
        TableUtils.clearTable(conSrc, CelebrityCacheStatus.class);
        TableUtils.clearTable(conSrc, CelebrityBio.class);
        TableUtils.clearTable(conSrc, ContentDbo.class);
        TableUtils.clearTable(conSrc, ContentLike.class);
        TableUtils.clearTable(conSrc, NewsArticleDbo.class);
        TableUtils.clearTable(conSrc, PhotoGalleryDbo.class);
        TableUtils.clearTable(conSrc, ContentMediaDbo.class);
        TableUtils.clearTable(conSrc, ContentFilterDbo.class);
        TableUtils.clearTable(conSrc, SocialPostDbo.class);
        TableUtils.clearTable(conSrc, VideoDbo.class);
        TableUtils.clearTable(conSrc, Media.class);
        TableUtils.clearTable(conSrc, ContentGroup.class);
        TableUtils.clearTable(conSrc, ContentGroupContentDbo.class);
        TableUtils.clearTable(conSrc, FollowedCelebrity.class);
    }

    public static void refreshSchema() throws SQLException {
        ConnectionSource conSrc = ServiceFactory.getConnectionSource();
        // The third argument makes dropTable ignore errors, so a table that does not exist yet is
        // skipped instead of throwing, and this method also runs on a fresh database.
        TableUtils.dropTable(conSrc, CelebrityBio.class, true);
        TableUtils.dropTable(conSrc, FollowedCelebrity.class, true);
        TableUtils.dropTable(conSrc, CelebrityCacheStatus.class, true);
        TableUtils.dropTable(conSrc, Celebrity.class, true);
        TableUtils.dropTable(conSrc, CelebrityContent.class, true);
        TableUtils.dropTable(conSrc, ContentDbo.class, true);
        TableUtils.dropTable(conSrc, ContentLike.class, true);
        TableUtils.dropTable(conSrc, ContentFilterDbo.class, true);
        TableUtils.dropTable(conSrc, NewsArticleDbo.class, true);
        TableUtils.dropTable(conSrc, PhotoGalleryDbo.class, true);
        TableUtils.dropTable(conSrc, ContentMediaDbo.class, true);
        TableUtils.dropTable(conSrc, SocialPostDbo.class, true);
        TableUtils.dropTable(conSrc, VideoDbo.class, true);
        TableUtils.dropTable(conSrc, Media.class, true);
        TableUtils.dropTable(conSrc, ContentGroup.class, true);
        TableUtils.dropTable(conSrc, ContentGroupContentDbo.class, true);

        // Runs only after every drop above has returned, so each table is rebuilt with the current
        // column layout of its class.
        createSchema();
    }

    /**
     * Creates only the tables that are missing and leaves existing ones and their rows alone, so
     * it can run repeatedly. Columns added to a class later are not added to a table that already
     * exists.
     */
    public static void createSchema() throws SQLException {
        ConnectionSource conSrc = ServiceFactory.getConnectionSource();

        TableUtils.createTableIfNotExists(conSrc, Media.class);
        TableUtils.createTableIfNotExists(conSrc, CelebrityContent.class);
        TableUtils.createTableIfNotExists(conSrc, Celebrity.class);
        TableUtils.createTableIfNotExists(conSrc, CelebrityCacheStatus.class);
        TableUtils.createTableIfNotExists(conSrc, ContentDbo.class);
        TableUtils.createTableIfNotExists(conSrc, ContentLike.class);
        TableUtils.createTableIfNotExists(conSrc, NewsArticleDbo.class);
        TableUtils.createTableIfNotExists(conSrc, PhotoGalleryDbo.class);
        TableUtils.createTableIfNotExists(conSrc, ContentMediaDbo.class);
        TableUtils.createTableIfNotExists(conSrc, ContentFilterDbo.class);
        TableUtils.createTableIfNotExists(conSrc, SocialPostDbo.class);
        TableUtils.createTableIfNotExists(conSrc, VideoDbo.class);
        TableUtils.createTableIfNotExists(conSrc, FollowedCelebrity.class);
        TableUtils.createTableIfNotExists(conSrc, CelebrityBio.class);
        TableUtils.createTableIfNotExists(conSrc, ContentGroup.class);
        TableUtils.createTableIfNotExists(conSrc, ContentGroupContentDbo.class);
    }
}
