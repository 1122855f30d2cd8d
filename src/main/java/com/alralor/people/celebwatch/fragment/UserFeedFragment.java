/*
 * Shows the user's feed of content, starting from a ContentFilter at offset 0 that is linked to
 * its cached database record when one is found. Each time it resumes it redraws a custom action
 * bar with add, info, settings and logo buttons, and runs one refresh if the shared preferences
 * flag asks for it. Clicks on the add button go to the host activity, logo taps count toward a
 * hidden toast, and other clicks go to the base class.
 */
package com.alralor.people.celebwatch.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alralor.people.celebwatch.R;
import com.alralor.people.celebwatch.database.ContentFilterDbo;
import com.alralor.people.celebwatch.logic.utils.IUserPreferences;
import com.alralor.people.celebwatch.logic.utils.Log;
import com.alralor.people.celebwatch.model.ContentFilter;
import com.alralor.people.celebwatch.service.ServiceFactory;
import com.alralor.people.celebwatch.utils.TrackingHelper;

import java.sql.SQLException;

public class UserFeedFragment extends BaseFeedFragment {
    public static final String TAG = UserFeedFragment.class.getSimpleName();

    /**
     * Pass callbacks to hosting activity.
     */
    public interface HostActivityCallbacks {
        public void onAddButtonPressed() ;
    }

    /**
     * Set in onAttach; the cast there throws ClassCastException when the activity does not
     * implement HostActivityCallbacks.
     */
    private HostActivityCallbacks mHostActivity;
    /**
     * Logo taps since the last toast. Starting from 0, taps 1 to 10 raise it to 10, and tap 11
     * shows the credits toast and resets it to 0.
     */
    private int mLogoCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        // Initialize filter to display latest posts
        mContentFilter = new ContentFilter();
        mContentFilter.setStart(0);

        try {
            // find filter in db
            ContentFilterDbo contentFilterDbo = mContentCacheService.lookupContentFilter(mContentFilter);
            if (contentFilterDbo != null) {
                mContentFilter.setContentFilterDbo(contentFilterDbo);
            }
        } catch (SQLException ex) {
            // A failed lookup is only logged; the filter is kept without its database record.
            Log.e("ContentMenu.ContentMenu.init", "Failed to find filter.", ex);
        }

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setContentFilter();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mHostActivity = (HostActivityCallbacks) activity;

    }

    @Override
    public void onResume() {
        super.onResume();

        drawActionbar();

        IUserPreferences userPreferences = ServiceFactory.getUserPreferences();
        if (userPreferences.isRefreshNeeded()) {
            // Clearing the flag first means the refresh runs once per request, not on every later
            // resume.
            userPreferences.setRefreshNeeded(false);
            mContentListView.setRefreshing(true);
            // Besides showing the spinner, the listener is invoked directly with the list view to
            // start the reload.
            mListViewRefreshListener.onRefresh(mContentListView);
        }

        TrackingHelper.trackYourCelebTimeLineView(getActivity());
    }

    /**
     * Set the action bar view.
     */
    private void drawActionbar() {

        // Requires the host to be an ActionBarActivity; otherwise this cast throws
        // ClassCastException.
        ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();

        ViewGroup view = (ViewGroup) ((LayoutInflater)getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.main_action_bar_layout_alt, null);

        view.findViewById(R.id.ivAddButton).setOnClickListener(this);
        view.findViewById(R.id.ivInfoButton).setOnClickListener(this);
        view.findViewById(R.id.ivSettingsButton).setOnClickListener(this);
        view.findViewById(R.id.ivAppLogo).setOnClickListener(this);

        actionBar.setCustomView(view);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);

        // appcompat's action bar has no android.R.id.home view to hide.
        final View homeIcon = getActivity().findViewById(android.R.id.home);
        // Hides the parent of the home icon, but only when the activity has a view with
        // android.R.id.home.
        if (homeIcon != null)
        ((View) homeIcon.getParent()).setVisibility(View.GONE);

        actionBar.show();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.ivAddButton) {
            TrackingHelper.trackCelebrityListView(getActivity());
            mHostActivity.onAddButtonPressed();
        } else if(v.getId() == R.id.ivAppLogo) {

            if(mLogoCount == 10) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.dev_credits), Toast.LENGTH_LONG).show();
                mLogoCount = 0;
            } else {
                mLogoCount++;
            }

        } else {
            super.onClick(v);
        }
    }

    @Override
    public void setFeedContentFilter() {
        if (mContentListAdapter == null) {
            mContentListAdapter = new ContentListAdapter(mImageCacheBinding, getActivity());
        }
        mContentListAdapter.setContentFilter(mContentFilter);

        // When no loader is registered under CONTENT_LOADER_ID yet, loadFilter is called; once one
        // exists, applyFilter is used instead.
        Loader loader = getLoaderManager().getLoader(CONTENT_LOADER_ID);
        if (loader == null) {
            super.loadFilter();
        } else {
            super.applyFilter();
        }
    }

}
