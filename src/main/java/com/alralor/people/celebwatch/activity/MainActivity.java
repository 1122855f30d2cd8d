/*
 * Shows two feed screens in a ViewPager, each mirrored by an action-bar tab. Swiping selects the
 * matching tab through onPageSelected, and selecting a tab moves the pager in onTabSelected, so
 * the two stay in step. The fragment list filled in onCreate is the shared state the adapter
 * reads, so it is built before the adapter is attached. An app-ratings controller follows the
 * lifecycle: its run count goes up in onCreate, and scheduled prompts start in onResume and stop
 * in onPause. The selected tab index is kept across recreation through the saved-state bundle.
 */
package com.alralor.people.celebwatch.activity;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.alralor.people.celebwatch.R;
import com.alralor.people.celebwatch.fragment.AllFeedContainerFragment;
import com.alralor.people.celebwatch.fragment.UserFeedContainerFragment;
import com.alralor.people.celebwatch.fragment.UserFeedFragment;
import com.alralor.people.celebwatch.service.ServiceFactory;
import com.alralor.people.celebwatch.utils.NavigationUtils;
import com.alralor.people.celebwatch.utils.TrackingHelper;
import com.alralor.sdk.appratings.AppRatingsController;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements ActionBar.TabListener, AllFeedContainerFragment.HostActivityCallbacks, UserFeedContainerFragment.HostActivityCallbacks, UserFeedFragment.HostActivityCallbacks {
    /**
     * Key under which onSaveInstanceState writes the tab index and onRestoreInstanceState reads it
     * back.
     */
    private static final String STATE_SELECTED_TAB = "selected_tab";

    /**
     * Each index is shared by the fragment list, the pager pages and the tabs, since the tabs are
     * added in the same order, so tab 1 is "My Feed".
     */
    private static final int ALL_FEED_CONTAINER_FRAGMENT_POSITION = 0;
    private static final int USER_FEED_CONTAINER_FRAGMENT_POSITION = 1;

    /**
     * The adapter serves pages straight from this list, so the list order is the page order.
     */
    private List<Fragment> mMainActivityFragments = new ArrayList<Fragment>();
    private ViewPager mViewPager;
    private ViewPagerAdapter mViewPagerAdapter;
    /**
     * Holds the fragment the adapter last handed out in getItem, which is not necessarily the page
     * on screen.
     */
    private Fragment mCurrentFragment;

    private AppRatingsController mAppRatingsController;

    protected ActionBar mActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity_layout);

        if (ServiceFactory.getUserPreferences().isFirstRun()) {
             ServiceFactory.getUserPreferences().setFirstRun(false);
        }

        mActionBar = getSupportActionBar();

        // Must run before the adapter is attached so that getCount already reports both fragments.
        loadMainActivityFragments(savedInstanceState);

        mViewPager = (ViewPager) findViewById(R.id.viewPager);

        mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        // Adding the first tab can fire onTabSelected, which moves the pager, so the pager is set
        // up before the tabs.
        setupViewPager();
        setupActionBarTabs();

        mAppRatingsController = new AppRatingsController(this);
        // onCreate also runs after a configuration change, so each recreation counts as a run as
        // well.
        incrementAppRatingsRunCount();

        // A push notification opens this screen with content://<id>: open that content.
        if (getIntent().getData() != null) {
            NavigationUtils.startDetailActivity(this, getIntent().getData().getHost());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        TrackingHelper.clearVars(this);

        // Prompts are scheduled only while the activity is in the foreground, and onPause stops
        // them.
        scheduleRatingPrompts(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        scheduleRatingPrompts(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Once this is cleared, the null checks in incrementAppRatingsRunCount and
        // scheduleRatingPrompts turn later calls into no-ops.
        mAppRatingsController = null;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restore the previously serialized selected tab position.
        if (savedInstanceState.containsKey(STATE_SELECTED_TAB)) {
            // This fires onTabSelected, which moves the pager to the same page and may show the
            // overlay for My Feed.
            mActionBar.setSelectedNavigationItem(savedInstanceState.getInt(STATE_SELECTED_TAB));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Serialize selected tab position.
        outState.putInt(STATE_SELECTED_TAB, mActionBar.getSelectedNavigationIndex());
    }

    /**
     * New fragment instances are created on each call and inserted at their position constants.
     */
    private void loadMainActivityFragments(Bundle savedInstanceState) {
        mMainActivityFragments.add(
                ALL_FEED_CONTAINER_FRAGMENT_POSITION,
                new AllFeedContainerFragment()
        );

        mMainActivityFragments.add(
                USER_FEED_CONTAINER_FRAGMENT_POSITION,
                new UserFeedContainerFragment()
        );
    }

    private void setupViewPager() {
        if (mViewPager != null) {
            mViewPager.setAdapter(mViewPagerAdapter);
            mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // The onTabSelected that follows sets the pager to the page it is already
                    // showing.
                    mActionBar.setSelectedNavigationItem(position);
                }
            });
        }
    }

    private void setupActionBarTabs() {
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // The font is loaded once and shared by both tab labels.
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Verlag-Book.otf");

        TextView allFeedTitle = new TextView(this);
        // A value of -1 is MATCH_PARENT for both width and height, so the label fills its tab.
        allFeedTitle.setLayoutParams(new WindowManager.LayoutParams(-1, -1));
        allFeedTitle.setText("All");
        allFeedTitle.setTypeface(font);
        allFeedTitle.setTextColor(getResources().getColor(R.color.aqua_blue));
        allFeedTitle.setTextSize(18);
        allFeedTitle.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        allFeedTitle.setGravity(Gravity.CENTER);
        mActionBar.addTab(mActionBar.newTab().setCustomView(allFeedTitle).setTabListener(this));

        // Styled the same as the "All" tab, with only the text differing.
        TextView celebFeedTitle = new TextView(this);
        celebFeedTitle.setLayoutParams(new WindowManager.LayoutParams(-1, -1));
        celebFeedTitle.setText("My Feed");
        celebFeedTitle.setTypeface(font);
        celebFeedTitle.setTextColor(getResources().getColor(R.color.aqua_blue));
        celebFeedTitle.setTextSize(18);
        celebFeedTitle.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        celebFeedTitle.setGravity(Gravity.CENTER);
        mActionBar.addTab(mActionBar.newTab().setCustomView(celebFeedTitle).setTabListener(this));

        mActionBar.setStackedBackgroundDrawable(getResources().getDrawable(R.drawable.tabs_bg_selector));
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        mViewPager.setCurrentItem(tab.getPosition());

        // The overlay appears on every switch to My Feed until its OK button clears the
        // preference. Cancelling it with back leaves the preference set, so it shows again.
        if (tab.getPosition() == USER_FEED_CONTAINER_FRAGMENT_POSITION && ServiceFactory.getUserPreferences().showInstructionalOverlay()) {
            showOverlayDialog();
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }

    private void showOverlayDialog() {
        // The translucent theme lets the feed stay visible behind the instructions.
        final Dialog overlayInfo = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        overlayInfo.setCancelable(true);
        overlayInfo.setContentView(R.layout.instructional_overlay_layout);
        overlayInfo.getWindow().getAttributes().gravity = Gravity.TOP|Gravity.LEFT;

        View btnOK = overlayInfo.findViewById(R.id.btnOK);

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceFactory.getUserPreferences().setShowInstructionalOverlay(false);
                overlayInfo.dismiss();
            }
        });

        overlayInfo.show();
    }

    @Override
    public void onAddButtonPressed() {
        NavigationUtils.displayCelebritySelectionActivity(this);
    }

    /**
     * FragmentPagerAdapter calls getItem only for positions it holds no fragment for, so each
     * prebuilt list entry is normally requested once.
     */
    protected class ViewPagerAdapter extends FragmentPagerAdapter {
        public ViewPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // A position beyond the list yields null, but since getCount equals the list size the
            // pager does not ask for one.
            if (position < mMainActivityFragments.size()) {
                mCurrentFragment = mMainActivityFragments.get(position);
                fragment = mCurrentFragment;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return mMainActivityFragments.size();
        }
    }

    /**
     * The null guard makes this harmless after onDestroy has cleared the controller.
     */
    public void incrementAppRatingsRunCount() {
        if (mAppRatingsController != null)
            mAppRatingsController.incrementRunCount();
    }

    /**
     * A value of true starts the scheduled rating prompts and false stops them. Nothing happens
     * once the controller is null.
     */
    public void scheduleRatingPrompts(boolean start) {
        if (mAppRatingsController != null) {
            if (start)
                mAppRatingsController.startScheduledPrompts();
            else
                mAppRatingsController.stopScheduledPrompts();
        }
    }
}
