/*
 * Shows the user's celebrity list as a grouped, always-expanded list that can be filtered through
 * an action-bar search view, with a footer that invites account creation. The footer hides and
 * returns as the list scrolls. Signing in with Facebook runs through the UiLifecycleHelper and
 * onSessionStateChange. When the session opens and the user is not yet authenticated, the /me
 * Graph request supplies the email and name, and these are sent to RegistrationService to create a
 * social customer. A missing email leads to revoking the Facebook login and signing out. Lifecycle
 * callbacks are forwarded to the helper so that the session follows the activity.
 */
package com.alralor.people.celebwatch.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.alralor.people.celebwatch.CelebrityTrackerApplication;
import com.alralor.people.celebwatch.R;
import com.alralor.people.celebwatch.adapter.CelebrityListAdapter;
import com.alralor.people.celebwatch.callback.AuthCallback;
import com.alralor.people.celebwatch.model.RegisterLogInDialog;
import com.alralor.people.celebwatch.model.dto.CelebWatchConfiguration;
import com.alralor.people.celebwatch.service.RegistrationService;
import com.alralor.people.celebwatch.service.ServiceFactory;
import com.alralor.people.celebwatch.utils.NavigationUtils;
import com.alralor.people.celebwatch.view.CelebrityExpandableListView;
import com.alralor.sdk.lucie.constants.SocialPlatform;
import com.alralor.sdk.lucie.model.SocialLucieCustomer;
import com.alralor.sdk.util.CustomLog;

/**
 * Presents a searchable, grouped list of Celebrities.
 */
public class CelebritySelectionActivity extends ActionBarActivity implements View.OnClickListener,
                                                                             ExpandableListView.OnChildClickListener,
                                                                             ExpandableListView.OnGroupClickListener,
                                                                             RegisterLogInDialog.RegisterLogInDialogCallbacks {

    public static final String TAG = CelebritySelectionActivity.class.getSimpleName(); 
    /**
     * The three states of the quick-return footer. ONSCREEN (0) is the starting value held in
     * mState, and onScroll moves between the three states.
     */
    private static final int STATE_OFFSCREEN = 1;
    private static final int STATE_ONSCREEN = 0;
    private static final int STATE_RETURNING = 2;

    private CelebrityListAdapter mCelebrityListAdapter;
    private CelebrityExpandableListView mCelebrityListView;
    private TextView mFirstRunTip;
    private Menu mOptionsMenu;
    private View mInitialSearchActionView;
    private TextView mCreateAccountFooter;

    private RegisterLogInDialog mRegisterLogInDialog;

    /**
     * The view height for the quick return footer, measured on the first layout pass.
     */
    private int mQuickReturnHeight;

    /**
     * The variables needed by the quick return algorithm
     */
    private int mState = STATE_ONSCREEN;

    /**
     * The list's computed vertical scroll offset, reset to 0 on every scroll callback before it is
     * read.
     */
    private int mScrollY;
    /**
     * The scroll offset at which the footer last began hiding or was last pinned. In RETURNING,
     * the footer's offset is measured from this value.
     */
    private int mMinRawY = 0;

    private RegistrationService mRegistrationService;

    private UiLifecycleHelper uiHelper;

    /**
     * Forwards every Facebook session state change, including those the helper reports after a
     * login activity result, to onSessionStateChange.
     */
    private Session.StatusCallback statusCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper must be created and given onCreate before any other lifecycle forwarding,
        // because the later uiHelper calls assume it exists.
        uiHelper = new UiLifecycleHelper(this, statusCallback);
        uiHelper.onCreate(savedInstanceState);
        setContentView(R.layout.celebrity_selection_activity);

        mCelebrityListView = (CelebrityExpandableListView) findViewById(R.id.elvCelebrityList);

        // Paired with onGroupClick returning true, this keeps groups from collapsing when their
        // headers are tapped.
        mCelebrityListView.setOnGroupClickListener(this);

        mFirstRunTip = (TextView) findViewById(R.id.tvTip);
        // The tip appears only while the stored preference allows it. hideFirstRunTip clears that
        // preference.
        if (ServiceFactory.getUserPreferences().showAddCelebTip()) {
            showFirstRunTip();
        }

        mCelebrityListAdapter = new CelebrityListAdapter(this);
        mCelebrityListView.setAdapter(mCelebrityListAdapter);

        // The group header view is pinned to the top of the list
        View headerView = LayoutInflater.from(this).inflate(R.layout.celeb_group_header,
                (ViewGroup) findViewById(R.id.root),
                false);
        mCelebrityListView.setPinnedHeaderView(headerView);

        // A zero divider height removes the spacing between rows so the group layout draws its own
        // separation.
        mCelebrityListView.setDividerHeight(0);

        mCelebrityListView.setOnChildClickListener(this);

	        mCreateAccountFooter = (TextView) findViewById(R.id.tvCreateAccountFooter);
	        mCreateAccountFooter.setText(Html.fromHtml(getString(R.string.create_account_footer)));
	        mCreateAccountFooter.setOnClickListener(this);
	        // The footer is wired for quick return even if it is hidden just below. A hidden
	        // footer is moved but never seen.
	        setupQuickReturnFooter();
        if (ServiceFactory.getUserPreferences().isAuthenticated()) {
        	mCreateAccountFooter.setVisibility(View.GONE);
        }
        mRegisterLogInDialog = new RegisterLogInDialog(this);
    }

    private void setupQuickReturnFooter() {
        // The footer height and the list's scroll computation need a finished layout. The haveRan
        // flag limits the work to the first layout pass, although the listener stays registered.
        mCelebrityListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            boolean haveRan = false;

            @Override
            public void onGlobalLayout() {
                if (!haveRan) {
                    mQuickReturnHeight = mCreateAccountFooter.getHeight();
                    mCelebrityListView.computeScrollY();
                    haveRan = true;
                }
            }
        });

        mCelebrityListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @SuppressLint("NewApi")
            
			@Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            	((CelebrityExpandableListView) view).configureHeaderView(firstVisibleItem);
                mScrollY = 0;
                int translationY = 0;

                // Until the list has computed its scroll, rawY stays 0. In that case ONSCREEN
                // keeps the footer at offset 0, and RETURNING switches back to ONSCREEN.
                if (mCelebrityListView.scrollYIsComputed()) {
                    mScrollY = mCelebrityListView.getComputedScrollY();
                }

                int rawY = mScrollY;

                // Positive translationY pushes the footer down, out of view. Example with a footer
                // 50 px tall: in ONSCREEN at rawY 30 the offset is 30. At rawY 60 the state moves
                // to OFFSCREEN with mMinRawY 60. In OFFSCREEN, scrolling on to 70 raises mMinRawY
                // to 70, and scrolling back to 65 switches to RETURNING. In RETURNING at rawY 60
                // the offset is 60-70+50=40. At rawY 15 the offset is -5, so it is clamped to 0
                // and mMinRawY becomes 65.
                switch (mState) {
                    case STATE_OFFSCREEN:
                        // While scrolling down, mMinRawY follows the deepest offset reached. Any
                        // upward scroll switches to RETURNING, and the footer starts coming back
                        // from that depth on the next callback.
                        if (rawY >= mMinRawY) {
                            mMinRawY = rawY;
                        } else {
                            mState = STATE_RETURNING;
                        }
                        translationY = rawY;
                        break;

                    case STATE_ONSCREEN:
                        // The footer scrolls away with the content until the offset passes its own
                        // height. Past that point it counts as fully hidden.
                        if (rawY > mQuickReturnHeight) {
                            mState = STATE_OFFSCREEN;
                            mMinRawY = rawY;
                        }
                        translationY = rawY;
                        break;

                    case STATE_RETURNING:
                        // Each pixel scrolled up above mMinRawY brings the footer one pixel back
                        // into view, starting from fully hidden (the footer's height).
                        translationY = (rawY - mMinRawY) + mQuickReturnHeight;
                        if (translationY < 0) {
                            translationY = 0;
                            // Once the footer is fully shown, mMinRawY moves so that scrolling
                            // down again hides it at once, pixel for pixel.
                            mMinRawY = rawY + mQuickReturnHeight;
                        }

                        // At the very top of the list the footer goes back to the plain ONSCREEN
                        // behaviour.
                        if (rawY == 0) {
                            mState = STATE_ONSCREEN;
                            translationY = 0;
                        }

                        // Scrolling down far enough to hide the footer again resets to OFFSCREEN
                        // at the current depth. Example: with mMinRawY 65 and rawY 80, the offset
                        // is 80-65+50=65, which is more than 50.
                        if (translationY > mQuickReturnHeight) {
                            mState = STATE_OFFSCREEN;
                            mMinRawY = rawY;
                        }
                        break;
                }

                /** up to honeycomb the footer is moved with a zero-length animation **/
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
                    // From and to values are equal and the duration is 0, so the animation only
                    // places the footer. setFillAfter(true) keeps it at that offset after the
                    // animation ends.
                    anim = new TranslateAnimation(0, 0, translationY, translationY);
                    anim.setFillAfter(true);
                    anim.setDuration(0);
                    mCreateAccountFooter.startAnimation(anim);
                } else {
                    // On the remaining API levels the view property sets the offset directly, so
                    // no animation object is needed.
                    mCreateAccountFooter.setTranslationY(translationY);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
        });
    }

    /**
     * Holds the latest zero-length footer animation. A new one is created on each scroll callback
     * in the animation branch.
     */
    private TranslateAnimation anim;

    /**
     * Expands every group the adapter reports at call time, so it must run after the data is
     * refreshed for new groups to open.
     */
    private void expandAllGroups() {
        int count = mCelebrityListAdapter.getGroupCount();
        for (int position = 0; position < count; position++)
            mCelebrityListView.expandGroup(position);
    }

    @Override
    public void onResume() {
        super.onResume();
        uiHelper.onResume();
        // Runs on each resume, so the title styling and text are applied again after returning
        // from other screens.
        setupActionbar();
        // The data is reloaded before community sync and group expansion. expandAllGroups reads
        // the group count from this refreshed data.
        mCelebrityListAdapter.refreshDataSet();
        if (ServiceFactory.getUserPreferences().isAuthenticated()) {
            mCelebrityListAdapter.syncCommunityResources();
        }
        expandAllGroups();
    }

    private void setupActionbar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);

        // Looks up the framework's title view id by name. It gives 0 when that id is not defined,
        // and findViewById then returns null.
        int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
        TextView txtTitle = (TextView) findViewById(titleId);
        // appcompat's action bar has no android:id/action_bar_title view to style.
        if (txtTitle != null) {
        txtTitle.setTextColor(getResources().getColor(android.R.color.white));
        txtTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Verlag-Book.otf"));
        txtTitle.setTextSize(getResources().getInteger(R.integer.actionbar_title_font_size));
        txtTitle.setGravity(Gravity.CENTER_VERTICAL);
        // Adds 7 px of bottom padding on top of the vertical centring of the styled title.
        txtTitle.setPadding(0, 0, 0, 7);
        }
        actionBar.setTitle("Edit My Feed");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_celeb_selection, menu);
        mOptionsMenu = menu;
        // The original search action view is captured before the item is set up, so it can be put
        // back if the item's action view is null later.
        saveSearchActionView();
        setupSearchMenuItem();
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        uiHelper.onPause();
        // Timers held by the adapter are cancelled when the screen leaves the foreground. onResume
        // refreshes the data again.
        mCelebrityListAdapter.cancelAllTimers();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets the Facebook helper finish a login started from this screen.
        // It then reports through statusCallback.
        uiHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    /**
     * Returning true consumes the header tap, which stops the list's default expand and collapse.
     */
    @Override
    public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long l)
    {
        // groups always stay expanded
        return true;
    }


    protected void saveSearchActionView() {
        if (mOptionsMenu != null) {
            MenuItem searchItem = mOptionsMenu.findItem(R.id.menu_search);
            if (searchItem != null) {
                // The view is kept so setupSearchMenuItem can restore it on an item that has lost
                // its action view.
                mInitialSearchActionView = MenuItemCompat.getActionView(searchItem);
            }
        }
    }

    protected void setupSearchMenuItem() {
        if (mOptionsMenu != null) {
            MenuItem searchItem = mOptionsMenu.findItem(R.id.menu_search);

            if (searchItem != null) {
                searchItem.setVisible(true);

                if (mInitialSearchActionView != null) {
                    View currentSearchActionView = MenuItemCompat.getActionView(searchItem);
                    if (currentSearchActionView == null) {
                        MenuItemCompat.setActionView(searchItem, mInitialSearchActionView);
                    }

                    // Runs only when a saved action view exists, so a menu whose search item never
                    // had one gets no query listener.
                    setupSearchMenuAction();
                }
            }
        }
    }

    /**
     * mOptionsMenu must be non-null here. The only caller in this class calls this after checking
     * it.
     */
    protected void setupSearchMenuAction() {

        MenuItem searchItem = mOptionsMenu.findItem(R.id.menu_search);
        // On API levels below Honeycomb the action view is not cast or configured, so no live
        // filtering is attached.
        if (searchItem != null && hasHoneycomb()) {
            SearchView searchView = (SearchView) searchItem.getActionView();
            if (searchView != null) {
                SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
                searchView.setQueryRefinementEnabled(true);

                // filter the list as the query changes
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String searchToken) {
                        // Only a null query shows the toast. An empty query falls through.
                        // Returning true consumes the submit so no separate search launch is
                        // handled here.
                        if (searchToken == null)
                            Toast.makeText(CelebritySelectionActivity.this, "Celebrity name can not be empty",
                                    Toast.LENGTH_LONG).show();

                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Each keystroke refilters the adapter with the full current text, so
                        // clearing the field passes an empty query.
                        mCelebrityListAdapter.showSearchResults(newText);
                        return true;
                    }
                });
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item handled in the switch reports true. Only unknown items defer to the
        // superclass for their result.
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.menu_info:
                NavigationUtils.startTermsOfServiceActivity(this);
                break;

            case R.id.menu_search:
                // Starts the platform search request for the search item.
                onSearchRequested();
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The info button opens the terms screen and also closes the register or log-in dialog
            // that may be showing.
            case R.id.ivInfoButton:
                NavigationUtils.startTermsOfServiceActivity(this);
                mRegisterLogInDialog.dismiss();
                break;

            case R.id.tvTip:
                hideFirstRunTip();
                break;

            case R.id.tvCreateAccountFooter:
                // The footer opens the register dialog. Its outcome comes back through
                // onLogInSuccess or onLogInFailure.
                mRegisterLogInDialog.showRegisterDialog();
                break;
        }
    }

    public void showFirstRunTip() {
        mFirstRunTip.setVisibility(View.VISIBLE);
        mFirstRunTip.setText(Html.fromHtml(getString(R.string.my_feed_tip)));
        mFirstRunTip.setOnClickListener(this);

        // New layout params replace the list's current ones, so only full width, wrap-content
        // height and the BELOW rule stay in effect.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, R.id.tvTip);
        mCelebrityListView.setLayoutParams(params);
    }

    public void hideFirstRunTip() {
        // The stored preference is cleared first so the tip does not return on a later onCreate.
        ServiceFactory.getUserPreferences().setShowAddCelebTip(false);
        mFirstRunTip.setVisibility(View.GONE);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Replaces the BELOW rule set by showFirstRunTip, so the list fills the space the tip
        // left.
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mCelebrityListView.setLayoutParams(params);
    }

    public static final String FACEBOOK_USER_STR = "facebookUser";

    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        // Login work runs only on an opened session for a user who is not yet authenticated. A
        // session that reopens after sign-in does not register again.
        if (state.isOpened()) {
            if (!ServiceFactory.getUserPreferences().isAuthenticated()) {
                Log.i(TAG, "Logged in...");

                mRegisterLogInDialog.setProgressMessage(getResources().getString(R.string.sign_in_progress));
                mRegisterLogInDialog.setLoading(true);

                // make request to the /me API
                Request.newMeRequest(session, new Request.GraphUserCallback() {

                    // Held per request callback. It stays null if the email lookup throws, for
                    // example when the map has no "email" entry and toString is called on null.
                    String userName = null;

                    @Override
                    public void onCompleted(GraphUser user, Response response) {
                        // When the Graph user is null, the callback does nothing further.
                        if (user != null) {
                            try {
                                userName = user.asMap().get("email").toString();
                            } catch (Exception ignore) {
                                CustomLog.e(TAG, "facebook login error: " + ignore.getMessage());
                            }

                            // Without an email the Facebook login is not used. Confirming the
                            // alert runs revokeFacebookSingleSignOn, which also signs out of the
                            // app.
                            if (TextUtils.isEmpty(userName)) {
                                try {
                                    // an e-mail address is required, so the Facebook login is revoked
                                    AlertDialog.Builder builder = new AlertDialog.Builder(
                                            CelebritySelectionActivity.this);
                                    builder.setMessage(R.string.facebook_email_required).setPositiveButton(
                                            R.string.ok,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    revokeFacebookSingleSignOn(CelebritySelectionActivity.this);
                                                }
                                            });
                                    AlertDialog alertDialog = builder.create();
                                    alertDialog.show();
                                } catch (Exception ignore) {
                                    CustomLog.e(TAG, "facebook login clear error: " + ignore.getMessage());
                                }
                            } else {
                                Log.i(TAG, "username: " + userName);
                                mRegistrationService = new RegistrationService();
                                // Built from the open session's access token together with the
                                // origin, app type and subscription settings.
                                SocialLucieCustomer newCustomer = newFacebookLucieCustomer(session);
                                try {
                                    userName = user.asMap().get("email").toString();
                                } catch (Exception ignore) {
                                    CustomLog.e(TAG, "facebook login error: " + ignore.getMessage());
                                }

                                // A failure to read the names is only logged. Registration still
                                // goes ahead with whatever names were set.
                                try {
                                    newCustomer.setFirstName(user.getFirstName());
                                    newCustomer.setLastName(user.getLastName());
                                } catch (Exception ignore) {
                                    Log.w(TAG, "facebook firstname/lastname retrieval error: " + ignore.getMessage());
                                }

                                CustomLog.d("facebook login", " firstName " + newCustomer.getFirstName()
                                        + " lastName:" + newCustomer.getLastName() + " email: " + userName);

                                // AuthCallback receives the email and the dialog's profile
                                // callback to handle the registration outcome.
                                mRegistrationService.createNewSocialPlatformCustomer(newCustomer,
                                        new AuthCallback(CelebritySelectionActivity.this, userName,
                                                mRegisterLogInDialog.getFindProfileCallback()));
                            }
                        }
                    }

                }).executeAsync();
            }
        } else if (state.isClosed()) {
            Log.i(TAG, "Logged out...");
        }
    }

    private SocialLucieCustomer newFacebookLucieCustomer(Session session) {
        SocialLucieCustomer newCustomer = new SocialLucieCustomer(SocialPlatform.FACEBOOK);
        newCustomer.setPlatformAuthToken(session.getAccessToken());
        newCustomer.setOrigin(getString(R.string.lucie_origin));
        newCustomer.setAppType(getString(R.string.lucie_app_type));
        newCustomer.setSubscriptionType(getString(R.string.lucie_subscription_type));
        // Set to "Y" on every Facebook customer built here.
        newCustomer.setSendWelcomeEmailFlag("Y");
        return newCustomer;
    }

    /**
     * True on Honeycomb and later. This gates the SearchView configuration in
     * setupSearchMenuAction.
     */
    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    @Override
    public void onLogInSuccess() {
        // After login the footer is hidden and the tip is cleared for good, matching what onCreate
        // and onResume do for an authenticated user.
        mCreateAccountFooter.setVisibility(View.GONE);
        hideFirstRunTip();
        mCelebrityListAdapter.syncCommunityResources();
    }

    @Override
    public void onLogInFailure() {

    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        NavigationUtils.startCelebrityDetailActivity(CelebritySelectionActivity.this, mCelebrityListAdapter.getChild(groupPosition, childPosition));
        return true;
    }

    /**
     * Order: stop the dialog's loading state and hide the dialog, then close the Facebook session,
     * then sign out of the app.
     */
    protected void removeLoginStatus() {
        if (mRegisterLogInDialog != null) {
            mRegisterLogInDialog.setLoading(false);
            mRegisterLogInDialog.hide();
        }
        callFacebookLogout(CelebritySelectionActivity.this);
        NavigationUtils.signOut(CelebritySelectionActivity.this);
    }

    /**
     * Closes the active Facebook session and clears its token information;
     * if no session is active, a new one is created, made active and cleared.
     */
    public static void callFacebookLogout(Context context) {
        // A closed active session is left as it is.
        Session session = Session.getActiveSession();
        if (session != null) {
            if (!session.isClosed()) {
                session.closeAndClearTokenInformation();
            }
        } else {
            session = new Session(context);
            Session.setActiveSession(session);
            session.closeAndClearTokenInformation();
        }
    }

    /**
     * Builds a request deleting the app's Facebook permission object and removes the login status.
     */
    public void revokeFacebookSingleSignOn(Context context) {
        Session session = Session.getActiveSession();
        if (null != session) {
            CelebWatchConfiguration celebWatchConfiguration = CelebrityTrackerApplication.getInstance().getCelebWatchConfig();
            String facebookAppId = celebWatchConfiguration.getFacebookAppId();
            Request.newDeleteObjectRequest(session, facebookAppId, new Request.Callback() {

                @Override
                public void onCompleted(Response response) {
                    Log.d(TAG, "revokeFacebookSingleSingOn complete: " + response);
                }
            });

            // Login status is removed only when an active session exists, and without waiting for
            // the delete request's callback.
            removeLoginStatus();
        }
    }

}
