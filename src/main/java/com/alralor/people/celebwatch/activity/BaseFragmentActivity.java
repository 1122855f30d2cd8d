/*
 * Base activity that counts itself in the application-wide activity count, restyles and titles the
 * action bar on every resume, and turns a left-edge swipe into a back press. onCreate builds the
 * gesture filter and arms the first-resume flag. onResume increments the count only while that
 * flag is set. onPause decrements it only when the activity is finishing, so an instance that was
 * created and resumed adds one and takes it away when it finishes. Every touch goes through the
 * normal dispatch first and then to the gesture filter.
 */
package com.alralor.people.celebwatch.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import com.alralor.people.celebwatch.CelebrityTrackerApplication;
import com.alralor.people.celebwatch.R;

public class BaseFragmentActivity extends ActionBarActivity implements SimpleGestureFilter.SimpleGestureListener {

	/**
	 * True only between onCreate and the first onResume, so later resumes, for example after
	 * returning from another screen, do not count the activity again.
	 */
	private boolean mIsFirstResume = false;
	private SimpleGestureFilter detector;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		detector = new SimpleGestureFilter( this, this );
		// Set per created instance, so each instance is counted once on its first resume.
		mIsFirstResume = true;

	}

	@Override
	protected void onResume() {
		super.onResume();
		setupActionbar();

		// Count this activity once, on the first resume after creation
		if( mIsFirstResume ) {
			CelebrityTrackerApplication.getInstance().incrementActivityCount();
			mIsFirstResume = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if( isFinishing() ) {
			CelebrityTrackerApplication.getInstance().decrementActivityCount();
		}

	}

	private void setupActionbar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled( true );
		// The title view belongs to the platform package, so its id is looked up by name at
		// runtime; getIdentifier returns 0 when no such resource exists.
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

		// Subclasses see this fixed title first. CelebrityBioActivity's own setupActionbar runs
		// after super.onResume and replaces it only when a celebrity is loaded.
		actionBar.setTitle( "People CelebWatch" );
	}

	@Override
	public void onLeftEdgeSwipe() {
		onBackPressed();
	}

	@Override
	public boolean dispatchTouchEvent( MotionEvent ev ) {
		super.dispatchTouchEvent( ev );
		// The result of the normal dispatch is dropped; only the gesture filter's return value
		// reaches the caller.
		return detector.onTouchEvent( ev );
	}

}
