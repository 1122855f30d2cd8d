/*
 * Reads rating-prompt settings from the host app's string and integer resources, then times and
 * shows a dialog asking the user to rate the app in the store. One private SharedPreferences file
 * holds the run count, the impression count and an enabled flag, and every counter and check
 * method reads or writes it directly. startScheduledPrompts starts a one-shot CountDownTimer only
 * when prompts are enabled, the network check passes and the run count has reached the configured
 * threshold. When the timer finishes, the layout version picks one of two dialog builders, and
 * each showing raises the impression count. Rate and Ignore turn prompts off; Remind Me or
 * cancelling resets the run count and tries to schedule again.
 */
package com.alralor.sdk.appratings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alralor.sdk.util.NetworkUtils;

import java.util.List;

/*
 * Shows a 3-button dialog that prompts the user to rate the app on the
 * Play store.
 */
public class AppRatingsController {
	
	/**
	 * Log tag, used when no activity can open the store page.
	 */
	private static final String TAG = "AppRatingsController";
	
	    // Defaults
	    private static final String DEFAULT_ALERT_TITLE = "Rate Us!";
	
	    /**
	     * Each default replaces its field in configureWithConstants only when the host app defines
	     * no resource under the matching key.
	     */
	    private static final String DEFAULT_ALERT_MESSAGE = "If you enjoy using this app, please leave a rating on the Play store. Thanks!";
	
	    private static final String DEFAULT_BUTTON_TITLE_IGNORE = "Ignore";
	
	    private static final String DEFAULT_BUTTON_TITLE_RATE = "Rate";
	
	    private static final String DEFAULT_BUTTON_TITLE_REMIND_ME = "Remind Me";
	
	    // Resource keys
	
	    private static final String RESOURCE_KEY_TITLE = "appratings_alert_title";
	
	    /**
	     * Names looked up with getIdentifier in the host app's package: the title, message and
	     * button keys as "string" resources, and the runs, millis and layout-version keys as
	     * "integer" resources.
	     */
	    private static final String RESOURCE_KEY_MESSAGE = "appratings_alert_message";
	    
	    private static final String RESOURCE_KEY_MESSAGE_2 = "appratings_alert_message2";
	
	    private static final String RESOURCE_KEY_BUTTON_RATE = "appratings_rate_button_title";
	
	    private static final String RESOURCE_KEY_BUTTON_IGNORE = "appratings_ignore_button_title";
	
	    private static final String RESOURCE_KEY_BUTTON_REMIND_ME = "appratings_remind_me_button_title";
	
	    private static final String RESOURCE_KEY_RUNS_UNTIL_PROMPT = "appratings_runs_until_prompt";
	
	    private static final String RESOURCE_KEY_MILLIS_UNTIL_PROMPT = "appratings_millis_until_prompt";
	
	    private static final String RESOURCE_KEY_BACKGROUND_RESOURCE_ID = "appratings_background_resource_id";
	
	    private static final String RESOURCE_KEY_LAYOUT_VERSION_ID = "appratings_custom_layout_version";

	    // SharedPrefs Keys
	
	    private static final String APP_RATINGS_PREFS_KEY = "AppRatings_settings";
	
	    /**
	     * Keys inside the private preferences file named by APP_RATINGS_PREFS_KEY; both counts are
	     * stored as longs, and the enabled flag is a boolean that reads as true while it is
	     * absent.
	     */
	    private static final String RATE_US_IMPRESSIONS_COUNT_KEY = "AppRatings_rateUsImpressionsCount";
	
	    private static final String TOTAL_RUN_COUNT_KEY = "AppRatings_appRunCount";
	
	    private static final String RATE_US_PROMPTS_ENABLED = "AppRatings_rateUsEnabled";

	/**
	 * Dialog texts, filled from resources or defaults; mAlertMessage2 has no default, so it stays
	 * null unless the resource exists.
	 */
	private String mAlertTitle;
	private String mAlertMessage;
	private String mAlertMessage2;
	private String mIgnoreButtonTitle;
	private String mRateUsButtonTitle;
	private String mRemindMeButtonTitle;
	/**
	 * Threshold compared with the stored run count; 0 lets a prompt be scheduled on any run.
	 */
	private int mRunsUntilPrompt = 0;
	/**
	 * Countdown length in milliseconds; configureWithConstants throws unless it ends up at least
	 * 1.
	 */
	private long mMillisUntilPrompt = -1;
	private String mMarketUrl;
	/**
	 * Only the value 1 selects showRateDialog1; any other value uses the standard AlertDialog.
	 */
	private int mCustomLayoutVersion = 0;
	
	private Context mContext;
	/**
	 * Non-null only while a countdown is pending, so a second startScheduledPrompts call cannot
	 * start a parallel timer.
	 */
	private CountDownTimer mTimer;

	/**
	 * Constructor
	 * @param ctx
	 */
	public AppRatingsController(Context ctx) {
		mContext = ctx;	
		
		// Configuration runs at once, so a missing required integer resource makes the constructor
		// itself throw.
		configureWithConstants();
	}

	/**
	 * Configures receiver according to configuration values in 'strings.xml' and 'integers.xml'
	 * 
	 * @throws IllegalArgumentException
	 *             If values 'millis_until_prompt' do not have valid values
	 */
	public void configureWithConstants() throws IllegalArgumentException {
	    // getIdentifier returns 0 when no resource of that name and type exists, which is why each
	    // lookup is tested before reading.
	    Resources res = mContext.getResources();
	    int resId;
	    
	    // Alert title
	    resId = res.getIdentifier(RESOURCE_KEY_TITLE, "string", mContext.getPackageName());
	    
	    if (resId > 0) {
	    	mAlertTitle = res.getString(resId);
	    }
    		
    	    // Alert message
    	    resId = res.getIdentifier(RESOURCE_KEY_MESSAGE, "string", mContext.getPackageName());
    	    
    	    if (resId > 0) {
    	    	mAlertMessage = res.getString(resId);
    	    }

    	    // Second alert message
    	    resId = res.getIdentifier(RESOURCE_KEY_MESSAGE_2, "string", mContext.getPackageName());
    	    
    	    if (resId > 0) {
    	    	mAlertMessage2 = res.getString(resId);
    	    }
    	    
	    // Ignore Button
    	    resId = res.getIdentifier(RESOURCE_KEY_BUTTON_IGNORE, "string", mContext.getPackageName());
    	    
    	    if (resId > 0) {
    	    	mIgnoreButtonTitle = res.getString(resId);
    	    }
	
	    // Rate us Button
    	    resId = res.getIdentifier(RESOURCE_KEY_BUTTON_RATE, "string", mContext.getPackageName());
    	    
	    if (resId > 0) {
	    	mRateUsButtonTitle = res.getString(resId);
	    }
	
	    // Remind me button
    	    resId = res.getIdentifier(RESOURCE_KEY_BUTTON_REMIND_ME, "string", mContext.getPackageName());
    	    
    	    if (resId > 0) {
    	    	mRemindMeButtonTitle = res.getString(resId);
    	    }
	
	    // Market URL for this package
	    mMarketUrl = "market://details?id=" + mContext.getPackageName();
	
	    // Runs until prompt
	    resId = res.getIdentifier(RESOURCE_KEY_RUNS_UNTIL_PROMPT, "integer", mContext.getPackageName());
	    
	    // Unlike the texts, this integer has no default; its absence throws a RuntimeException
	    // rather than the declared IllegalArgumentException.
	    if (resId == 0) {
	    	throw new RuntimeException ("appratings_runs_until_prompt must be set in integers.xml!");
	    }
	    mRunsUntilPrompt = res.getInteger(resId);
	
	    // Millis until prompt
	    resId = res.getIdentifier(RESOURCE_KEY_MILLIS_UNTIL_PROMPT, "integer", mContext.getPackageName());
	    if (resId == 0) {
	    	throw new RuntimeException ("appratings_millis_until_prompt must be set in integers.xml!");
	    }
	    
	    mMillisUntilPrompt = res.getInteger(resId);	    
	    
	    // Do some final practical checks here
	
	    if (mAlertTitle == null) {
	    	mAlertTitle = DEFAULT_ALERT_TITLE;
	    }
	
	    if (mAlertMessage == null) {
	    	mAlertMessage = DEFAULT_ALERT_MESSAGE;
	    }
	
	    if (mIgnoreButtonTitle == null) {
	    	mIgnoreButtonTitle = DEFAULT_BUTTON_TITLE_IGNORE;
	    }
	
	    if (mRateUsButtonTitle == null) {
	    	mRateUsButtonTitle = DEFAULT_BUTTON_TITLE_RATE;
	    }
	
	    if (mRemindMeButtonTitle == null) {
	    	mRemindMeButtonTitle = DEFAULT_BUTTON_TITLE_REMIND_ME;
	    }
	
	    // A value of 0 or below is rejected here; for example, 60000 gives a one-minute delay,
	    // while 0 throws.
	    if (mMillisUntilPrompt < 1 || mMarketUrl == null) {
	        throw new IllegalArgumentException(
	                "Required fields 'appratings_millis_until_prompt' (integers.xml), 'appratings_market_url' (strings.xml) must be set");
	    }
	    
	    // Alert message, read again
	    resId = res.getIdentifier(RESOURCE_KEY_MESSAGE, "string", mContext.getPackageName());
    	    
    	    if (resId > 0) {
    	    	mAlertMessage = res.getString(resId);
    	    }
	    
	    // Custom layout version (1 selects the custom dialog layout)
	    resId = res.getIdentifier(RESOURCE_KEY_LAYOUT_VERSION_ID, "integer", mContext.getPackageName());
	    
	    // Optional; when absent, the field keeps 0 and the standard dialog is used.
	    if (resId > 0) {
	    	mCustomLayoutVersion = res.getInteger(resId);
	    }
	
	}
	
	/**
	 * Show the "Rate This App" dialog
	 */
	public void showRateDialog1(Context mContext) {
		// The parameter hides the field, so the views are built with the caller's context, while
		// preferences and the store launch still use the field.
		final Dialog dialog = new Dialog(mContext);

		// The impression is recorded before the dialog is built or shown.
		incrementRateUsImpressionCount();
		
        dialog.setTitle(mAlertTitle);
        
        // The density is kept as a float, so the dialog height is 290 pixels scaled by it,
        // rounded down.
        final float density = mContext.getResources().getDisplayMetrics().density;

        LinearLayout ll = new LinearLayout(mContext);
        ll.setOrientation(LinearLayout.VERTICAL);
        
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // These margins and the padding below are raw pixels; only the window height is scaled by
        // density.
        layoutParams.setMargins(30, 30, 30, 30);

        ll.setLayoutParams(layoutParams);
        
        TextView tv = new TextView(mContext);
        tv.setText(mAlertMessage);
        tv.setMinWidth(200); 
        tv.setPadding(30, 10, 30, 10);
        tv.setTextSize(18.0f);
        tv.setGravity( Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        
        ll.addView(tv);

		// The second text line appears only when its resource exists, and it keeps the default
		// text size.
		if (mAlertMessage2 != null) {
			 tv = new TextView(mContext);
	        tv.setText(mAlertMessage2);
	        tv.setMinWidth(200); 
	        tv.setPadding(30, 10, 30, 10);
	        tv.setGravity( Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
	        
	        ll.addView(tv);
        }
        
        Button b1 = new Button(mContext);
        b1.setText(mRateUsButtonTitle);
        // Each button runs its action and then dismisses; dismiss does not fire the cancel
        // listener, so Remind Me is not run a second time.
        b1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	onRateUs();
                dialog.dismiss();
            }	
        });
                
        ll.addView(b1);

    Button b2 = new Button(mContext);
    b2.setText(mRemindMeButtonTitle);
    
    b2.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
        	onRemindMe();
            dialog.dismiss();
        }
    });
    
    ll.addView(b2);
	
    Button b3 = new Button(mContext);
    b3.setText(mIgnoreButtonTitle);
    b3.setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {
        	   onIgnore();
                dialog.dismiss();
            }
    });
    
    ll.addView(b3);
    
    dialog.setContentView(ll);
        
    // Back press or a touch outside cancels the dialog, which counts as Remind Me.
    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
    	
		@Override
		public void onCancel(DialogInterface dialog) {
			onRemindMe();
		}
	});
       
	    // Set after the content view and before show; at density 2.0 the height is 580 pixels, and
	    // at 1.5 it is 435.
	    dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, (int) (290 * density));

        dialog.show();
	}
	
	/**
	 * AlertDialog buttons dismiss the dialog on their own, so each handler only runs the matching
	 * action.
	 */
	public void showRateDialog(Context mContext) {
		
		AlertDialog.Builder dlg = new AlertDialog.Builder(mContext);
		
		incrementRateUsImpressionCount();
		
		dlg.setTitle(mAlertTitle);
		dlg.setMessage(mAlertMessage);

		dlg.setPositiveButton(mRateUsButtonTitle, new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialogInterface, int i) {
        	   onRateUs();
           }
       });
		
		dlg.setNeutralButton(mRemindMeButtonTitle, new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialogInterface, int i) {
        	   onRemindMe();
           }
       });
		
		dlg.setNegativeButton(mIgnoreButtonTitle, new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialogInterface, int i) {
        	    onIgnore();
           }
       });
		
		// As in the custom layout, cancelling counts as Remind Me.
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
        	
    		@Override
    		public void onCancel(DialogInterface dialog) {
    			onRemindMe();
    		}
    	});		
		
		dlg.show();
	}
	
	/**
	 * Start timed prompts for rating the app on the market
	 */
	public void startScheduledPrompts() {
    	
		if (mTimer != null) {
			return;
		}
		
		// The conditions are checked only here; the timer shows the dialog when it finishes
		// without checking them again.
		if (!shouldPromptForUserRating()) {
			return;
		}
		
		final long timeout = mMillisUntilPrompt;
		
		// Ticks every second do nothing; only onFinish matters.
		mTimer = new CountDownTimer( timeout, 1000) {

            public void onTick(long millisUntilFinished) {
                
            }

            public void onFinish() {
                // Ensure we dont' start another one....
                stopScheduledPrompts();
                
                // ...then display the alert
                
                if (mCustomLayoutVersion == 1) {
                	// Both dialog builders receive the field context that was captured at
                	// construction.
                	showRateDialog1 (mContext);
                }
                else {
                	showRateDialog (mContext);
                }
            }
     };
        
     mTimer.start();


	}

	/**
	 * Clearing the field after cancel is what allows a later startScheduledPrompts call to create
	 * a new timer.
	 */
	public void stopScheduledPrompts() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	// UTILITY
	
    public long getTotalRunCount() {
        // Returns 0 when no run has been recorded yet.
        SharedPreferences settings = mContext.getSharedPreferences(APP_RATINGS_PREFS_KEY, Context.MODE_PRIVATE);

         return settings.getLong(TOTAL_RUN_COUNT_KEY, 0);
    }

    public void incrementRunCount() {
    	
		SharedPreferences prefs = mContext.getSharedPreferences(APP_RATINGS_PREFS_KEY, Context.MODE_PRIVATE);
		// Read, add one, then write; commit saves synchronously before returning, so a later read
		// sees the new value.
		long runCount = prefs.getLong(TOTAL_RUN_COUNT_KEY, 0);
		
		SharedPreferences.Editor prefEdit = prefs.edit();
		prefEdit.putLong(TOTAL_RUN_COUNT_KEY, ++runCount);
		prefEdit.commit();
    }

    /**
     * Only onRemindMe calls this, so the threshold must be reached again from zero.
     */
    private void resetRunCount() { 
    	SharedPreferences prefs = mContext.getSharedPreferences(APP_RATINGS_PREFS_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEdit = prefs.edit();
		prefEdit.putLong(TOTAL_RUN_COUNT_KEY, 0);
		prefEdit.commit();
    }

    public long getRateUsImpressionCount() {
    	
		SharedPreferences prefs = mContext.getSharedPreferences(APP_RATINGS_PREFS_KEY, Context.MODE_PRIVATE);
		return prefs.getLong(RATE_US_IMPRESSIONS_COUNT_KEY, 0);
    }

    /**
     * Same read-add-write pattern as the run count; within this class, only
     * getRateUsImpressionCount reads the result.
     */
    public void incrementRateUsImpressionCount() {
		SharedPreferences prefs = mContext.getSharedPreferences(APP_RATINGS_PREFS_KEY, Context.MODE_PRIVATE);
		long count = prefs.getLong(RATE_US_IMPRESSIONS_COUNT_KEY, 0);
		
		SharedPreferences.Editor prefEdit = prefs.edit();
		prefEdit.putLong(RATE_US_IMPRESSIONS_COUNT_KEY, ++count);
		prefEdit.commit();
    }

    /**
     * For example, with mRunsUntilPrompt 3 and a stored count of 2, this returns false; at 3 it
     * returns true if prompts are still enabled and the network check passes.
     */
    public boolean shouldPromptForUserRating() {
    	
		SharedPreferences prefs = mContext.getSharedPreferences(APP_RATINGS_PREFS_KEY, Context.MODE_PRIVATE);
		
		int promptInterval = mRunsUntilPrompt ;
        // True when the key was never written, so prompts stay allowed until Rate or Ignore is
        // chosen.
        boolean promptEnabled = prefs.getBoolean(RATE_US_PROMPTS_ENABLED, true);
		long runCount = prefs.getLong(TOTAL_RUN_COUNT_KEY, 0);
		
		boolean connectivityAvailable = NetworkUtils.isNetworkReachable(mContext);

		
        return connectivityAvailable && promptEnabled && (runCount >= promptInterval);
    }

    /**
     * Persists across runs; nothing in this class writes true back.
     */
    public void disallowUserRatingPrompts() {
    	SharedPreferences prefs = mContext.getSharedPreferences(APP_RATINGS_PREFS_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEdit = prefs.edit();
		prefEdit.putBoolean(RATE_US_PROMPTS_ENABLED, false);
		prefEdit.commit();
    }

	
	// STATE CALLBACK ON USER INTERACTION
	
	/**
	 * Check to see if market is installed on this device.
	 * 
	 * @return true if an activity can handle market URLs
	 */
	private boolean isMarketInstalled() 
	{
	    // Asks the package manager for any activity that can view a market URI; an empty or null
	    // result returns false.
	    Intent intent = new Intent();
	
	    intent.setAction (Intent.ACTION_VIEW);
	    intent.setData(Uri.parse("market://search?q=foo"));
	
	    PackageManager pm = mContext.getPackageManager();
		List<ResolveInfo> list = pm.queryIntentActivities (intent, 0);
	
	    if (list == null || list.size() == 0)
	    {
	        return false;
	    }
	
	    return true;
	    
	}
	
	/**
	 * Open the Play store page for this app
	 */
	private void onRateUs() {
		// Prompts are disabled and the timer is stopped before the launch, so they stay off even
		// if no activity handles the URL.
		disallowUserRatingPrompts();
		stopScheduledPrompts();
		
		try {
			mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mMarketUrl))); 
		} catch (ActivityNotFoundException e) {
			// The failure is only logged; the dialog is already closing and prompts remain
			// disabled.
			Log.e(TAG, "No app opens the store page", e);
		}
	}
	
	 /**
     * User may choose to be reminded later.
     */
	private void onRemindMe() {
		// Example: with mRunsUntilPrompt 3, the count drops to 0, so the start call schedules
		// nothing; a new timer needs three more increments and another start call. With a
		// threshold of 0, the timer restarts at once.
		stopScheduledPrompts();		
		resetRunCount();
		startScheduledPrompts();
	}
	
	/**
	 * Same as Rate without opening the store: prompts are turned off and any pending timer is
	 * cancelled.
	 */
	private void onIgnore() {
		disallowUserRatingPrompts();
		stopScheduledPrompts();
	}
	
}
