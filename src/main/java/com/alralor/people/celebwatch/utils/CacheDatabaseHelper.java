package com.alralor.people.celebwatch.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.alralor.people.celebwatch.database.DatabaseHelper;
import com.alralor.sdk.util.CustomLog;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * The ORMLite helper of the local cache database. The tables are those DatabaseHelper declares;
 * ServiceFactory shares this helper's connection source, which ORMLite hands the open database to
 * while onCreate and onUpgrade run.
 */
public class CacheDatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String TAG = CacheDatabaseHelper.class.getSimpleName();
    private static final String DATABASE_NAME = "celebwatch_cache.db";
    private static final int DATABASE_VERSION = 1;

    public CacheDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            DatabaseHelper.createSchema();
        } catch (SQLException e) {
            CustomLog.e(TAG, "Could not create the cache tables: " + e.getMessage());
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            DatabaseHelper.refreshSchema();
        } catch (SQLException e) {
            CustomLog.e(TAG, "Could not rebuild the cache tables: " + e.getMessage());
            throw new RuntimeException(e);
        }
    }
}
