/*
 * Shows a celebrity's profile header above a four-tab pager of feeds, and lets the user follow or
 * unfollow the celebrity. onCreate loads the celebrity by the celebrity_id extra and starts a
 * background bio load, whose callback hides the bio link when no bio items come back. It then
 * fills in the header, wires the follow button and builds the tabs. The position-to-channel
 * mapping in getChannel decides both the fragment each tab shows and the channel tracked when a
 * tab is selected. The class extends ActionBarActivity directly, so it takes no part in the
 * application activity count or the edge-swipe back gesture.
 */
package com.alralor.people.celebwatch.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.alralor.people.celebwatch.R;
import com.alralor.people.celebwatch.fragment.CelebrityFeedFragment;
import com.alralor.people.celebwatch.logic.utils.DateUtils;
import com.alralor.people.celebwatch.logic.utils.IUserPreferences;
import com.alralor.people.celebwatch.model.Celebrity;
import com.alralor.people.celebwatch.model.CelebrityBio;
import com.alralor.people.celebwatch.model.ContentFilter;
import com.alralor.people.celebwatch.service.CelebrityService;
import com.alralor.people.celebwatch.service.LoadCelebrityBioTask;
import com.alralor.people.celebwatch.service.ServiceFactory;
import com.alralor.people.celebwatch.utils.CommunityHelper;
import com.alralor.people.celebwatch.utils.NavigationUtils;
import com.alralor.people.celebwatch.utils.TrackingHelper;
import com.alralor.sdk.concurrent.Task;
import com.alralor.sdk.util.EventHandler;
import com.viewpagerindicator.TabPageIndicator;

import java.sql.SQLException;
import java.util.List;

public class CelebrityDetailActivity extends ActionBarActivity {

    private static final String TAG = CelebrityDetailActivity.class.getSimpleName();
	/**
	 * Null when the id is missing or the lookup fails; onCreate then calls finish and builds no
	 * UI.
	 */
	private Celebrity mCelebrity = null;
	private ImageView mAddRemoveButton;
	private TextView mCelebBioLink;
	private CelebrityService mCelebrityService;
	private EventHandler<ContentFilter>	mFilterChangeHandler;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		setContentView( R.layout.celebrity_detail_layout );

		Intent intent = getIntent();
		String celebId = intent.getStringExtra( "celebrity_id" );
        mCelebrityService = new CelebrityService();
        if (celebId != null && celebId.length() > 0) {
            try {
                mCelebrity = mCelebrityService.getCelebrity(celebId);

                // The task's callback uses mCelebBioLink, which is only assigned further down in
                // this method.
                LoadCelebrityBioTask loadCelebrityBioTask = new LoadCelebrityBioTask(mCelebrity);
                loadCelebrityBioTask.registerOnCompleteCallback(new LoadCelebrityBioTaskCallback());
                loadCelebrityBioTask.start();
            } catch (SQLException e) {
                Log.e(TAG, String.format("Failed to load celebrity: %s", celebId), e);
                finish();
            }
        }

        // This covers both a failed lookup and a missing id. finish does not return from onCreate,
        // so only the else branch keeps the view setup from running.
        if (mCelebrity == null) {
            Log.e(TAG, "Celebrity is null");
            finish();
        }
        else {
            // configure ui
            final Celebrity finalCelebrity = mCelebrity;

            TextView celebName = (TextView) findViewById(R.id.tvCelebName);
            celebName.setText(mCelebrity.getName());

            ImageView celebProfilePic = (ImageView) findViewById( R.id.ivCelebProfilePic );
            // The large image is preferred and the medium one is the fallback; with neither, the
            // view keeps whatever the layout gives it.
            if( mCelebrity.getImage_large() != null ) {
                Picasso.with( this ).load( mCelebrity.getImage_large().getUrl() ).into( celebProfilePic );
            }
            else if( mCelebrity.getImage_med() != null ) {
                Picasso.with( this ).load( mCelebrity.getImage_med().getUrl() ).into( celebProfilePic );
            }

            TextView celebBirthDate = (TextView) findViewById(R.id.tvBirthDate);
            // The birth date is shifted to local time before formatting; with no date, the text
            // view keeps its layout default.
            if (mCelebrity.getBirthDate() != null)
            celebBirthDate.setText(DateUtils.getLongDateString(DateUtils.getLocalDate(mCelebrity.getBirthDate()).getTime()));

            TextView celebBirthPlace = (TextView) findViewById(R.id.tvBirthPlace);

            String birthPlace = mCelebrity.getBirthPlace();

            // With a null or empty birth place, both the label and the value are made INVISIBLE,
            // so they still take up their space.
            if (birthPlace != null && !birthPlace.isEmpty())
            {
                celebBirthPlace.setText(birthPlace);
            }
            else {
                findViewById(R.id.tvBirthPlaceLabel).setVisibility(View.INVISIBLE);
                celebBirthPlace.setVisibility(View.INVISIBLE);
            }

            mCelebBioLink = (TextView) findViewById(R.id.tvCelebBioLink);
            mCelebBioLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NavigationUtils.startCelebrityBioActivity(CelebrityDetailActivity.this, finalCelebrity);
                }
            });

            mAddRemoveButton = (ImageView) findViewById(R.id.ivCelebAddRemove);
            // The background reflects the follow state when the screen is created; the click
            // handler below flips it.
            if (mCelebrity.isFollowed())
            {
                mAddRemoveButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.added_celeb_button));
            } else {
                mAddRemoveButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_celeb_button));
            }
            mAddRemoveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        IUserPreferences userPrefs = ServiceFactory.getUserPreferences();

                        // Signed-in users toggle through CommunityHelper and others through the
                        // local service. In both cases the image switches right away, chosen from
                        // the state read before the change.
                        if (mCelebrity.isFollowed()) {

                            if (userPrefs.isAuthenticated())
                                CommunityHelper.toggleCelebrityFollowed(CelebrityDetailActivity.this, mCelebrity);
                            else
                                mCelebrityService.unFollowCelebrity(mCelebrity);

                            mAddRemoveButton.setBackgroundResource(R.drawable.add_celeb_button);
                        } else {

                            if (userPrefs.isAuthenticated())
                                CommunityHelper.toggleCelebrityFollowed(CelebrityDetailActivity.this, mCelebrity);
                            else
                                mCelebrityService.followCelebrity(mCelebrity);

                            mAddRemoveButton.setBackgroundResource(R.drawable.added_celeb_button);
                        }

                        // Any follow change sets the shared refresh flag; it is only ever set to
                        // true here, never cleared.
                        if (!userPrefs.isRefreshNeeded()) {
                            userPrefs.setRefreshNeeded(true);
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            });

            FragmentPagerAdapter adapter = new ContentChannelAdapter(getSupportFragmentManager());

            ViewPager pager = (ViewPager)findViewById(R.id.viewPager);
            // Tracks the channel of each selected tab. The listener is given to the tab indicator,
            // which passes the pager's page changes on to it.
            ViewPager.OnPageChangeListener tabListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected( int position ) {
                    // The channel comes from getChannel, so selecting the fourth tab tracks a null
                    // channel.
                    TrackingHelper.trackCelebrityProfileContentWithChannelId( CelebrityDetailActivity.this, getChannel( position ), mCelebrity.getName() );
                }

                @Override
                public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels ) { }

                @Override
                public void onPageScrollStateChanged( int state ) { }
            };

            pager.setAdapter(adapter);

            TabPageIndicator indicator = (TabPageIndicator)findViewById(R.id.indicator);
            indicator.setViewPager( pager );
            indicator.setOnPageChangeListener( tabListener );
        }
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The name is read without a null check, so this relies on onCreate having loaded the
		// celebrity.
		TrackingHelper.trackCelebrityDetailView( this, mCelebrity.getName() );
		setupActionbar();
	}

	private void setupActionbar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled( true );
		int titleId = getResources().getIdentifier( "action_bar_title", "id", "android" );
		TextView txtTitle = (TextView) findViewById( titleId );
		// appcompat's action bar has no android:id/action_bar_title view to style.
		if (txtTitle != null) {
		txtTitle.setTextColor( getResources().getColor( android.R.color.white ) );
		txtTitle.setTypeface( Typeface.createFromAsset( getAssets(), "fonts/Verlag-Book.otf" ) );
		txtTitle.setTextSize( getResources().getInteger( R.integer.actionbar_title_font_size ) );
		txtTitle.setGravity( Gravity.CENTER_VERTICAL );
		txtTitle.setPadding( 0, 0, 0, 7 );
		}

		// Unlike the bio screen, the title is set from mCelebrity with no null check.
		actionBar.setTitle( mCelebrity.getName() );
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.app_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		// The up arrow behaves like back, the info item opens the terms of service, and any other
		// item goes to the framework, whose result is returned.
		boolean handled = true;

		switch( item.getItemId() ) {
			case android.R.id.home: {
				onBackPressed();
				break;
			}
			case R.id.menu_info: {
				NavigationUtils.startTermsOfServiceActivity( this );
				break;
			}

			default: {
				handled = super.onOptionsItemSelected( item );
				break;
			}
		}

		return handled;
	}

    /**
     * Maps a tab position to a feed channel id: 0 gives NEWS, 1 PHOTOS, 2 VIDEOS and 3 null; any
     * other position gives the empty string.
     */
    private String getChannel(int position) {
        String value = "";
        switch( position ) {
            case 0: {
                value = "NEWS";
                break;
            }

            case 1: {
                value = "PHOTOS";
                break;
            }

            case 2: {
                value = "VIDEOS";
                break;
            }

            case 3: {
                value = null;
                break;
            }
        }
        return value;
    }

    /**
     * Four fixed pages; each page's fragment is built from the celebrity id and getChannel's value
     * for that position, so the Twitter page gets a null channel.
     */
    private class ContentChannelAdapter extends FragmentPagerAdapter {

        public ContentChannelAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            String channelId = getChannel(pos);
            return CelebrityFeedFragment.newInstance(mCelebrity.getId(), channelId);
        }

        @Override
        public int getCount() {
            // This count must stay in step with the cases in getChannel and getPageTitle;
            // getPageTitle returns null for any position it does not list.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String value = null;
            switch (position) {
                case 0: {
                    value = "News";
                    break;
                }

                case 1: {
                    value = "Photos";
                    break;
                }

                case 2: {
                    value = "Videos";
                    break;
                }
                case 3: {
                    value = "Twitter";
                    break;
                }
            }
            return value;
        }
    }

    /**
     * Only the success path does anything: a null or empty bio list makes the bio link INVISIBLE
     * while keeping its space. Progress and failure are ignored, so after a failure the link stays
     * visible.
     */
    private class LoadCelebrityBioTaskCallback extends Task.Callback<List<CelebrityBio>> {
        @Override
        public void onTaskSuccess(List<CelebrityBio> successObj) {
            if (successObj == null || successObj.isEmpty()) {
                mCelebBioLink.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onTaskProgress(Integer integer) {

        }

        @Override
        public void onTaskFailure(Task.Error failureError, boolean userCanceled) {

        }
    }
}
