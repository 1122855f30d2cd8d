/*
 * Base action-bar activity that opens the ORMLite database helper on first use, releases it on
 * destroy, and keeps the application's count of live activities and the tracking session in step
 * with the lifecycle. The count goes up on the first resume after each onCreate and down on a
 * pause that finishes the activity, so each instance adds one and removes one.
 */
package com.alralor.people.celebwatch.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.alralor.people.celebwatch.CelebrityTrackerApplication;
import com.alralor.people.celebwatch.service.ServiceFactory;
import com.alralor.people.celebwatch.utils.CacheDatabaseHelper;
import com.alralor.people.celebwatch.utils.TrackingHelper;
import com.alralor.people.celebwatch.utils.UserPreferences;

public class BaseActivity
        extends ActionBarActivity {
    public static final int MENU_ITEM_SIGN_OUT = 1;
    public static final int MENU_ITEM_SETTINGS = 0;
    private CacheDatabaseHelper m_databaseHelper = null;
    /**
     * Set in onCreate and cleared on the first resume, so an activity that is paused and resumed
     * again is still counted once.
     */
    private boolean mIsFirstResume = false;

    /**
     * Gets the helper from OpenHelperManager only on first use; onDestroy releases it only if it
     * was obtained, so each get is paired with one release.
     */
    public CacheDatabaseHelper getDatabaseHelper() {
        if (m_databaseHelper == null) {
            m_databaseHelper = OpenHelperManager.getHelper(this, CacheDatabaseHelper.class);
        }
        return m_databaseHelper;
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        if (m_databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            m_databaseHelper = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsFirstResume = true;
    }
    @Override
    protected  void onResume() {
        super.onResume();
        UserPreferences userPreferences = (UserPreferences) ServiceFactory.getUserPreferences();
        if (mIsFirstResume) {
            CelebrityTrackerApplication.getInstance().incrementActivityCount();
            mIsFirstResume = false;
        }


        TrackingHelper.startActivity(this);
    }
    @Override
    protected  void onPause(){

        super.onPause();
        if (isFinishing()) {
            CelebrityTrackerApplication.getInstance().decrementActivityCount();
        }
        TrackingHelper.stopActivity();
    }
}
