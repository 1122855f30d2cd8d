/*
 * Shows a comment thread for one piece of content, with like buttons for that content.
 * onAttachFragment configures the attached DisqusFragment with the forum, thread and query type
 * from the launch intent, and with the API key and secret from resources. onStart loads the
 * Content named by the "content_id" extra into the like buttons and reloads comments when the
 * network is reachable. A receiver registered between onResume and onPause reports posted comments
 * to tracking.
 */
package com.alralor.people.celebwatch.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.alralor.people.celebwatch.R;
import com.alralor.people.celebwatch.model.Content;
import com.alralor.people.celebwatch.service.ContentService;
import com.alralor.people.celebwatch.utils.ErrorHelper;
import com.alralor.people.celebwatch.utils.NavigationUtils;
import com.alralor.people.celebwatch.utils.TrackingHelper;
import com.alralor.people.celebwatch.view.SocialLikeButtonsView;
import com.alralor.sdk.disqus.DisqusFragment;
import com.alralor.sdk.util.NetworkUtils;

import java.sql.SQLException;

public class CommentsActivity extends BaseFragmentActivity {

	public static final String EXTRA_FORUM_NAME = "forumName";
	public static final String EXTRA_THREAD_ID = "threadId";
	public static final String EXTRA_QUERY_TYPE = "queryType";

	private DisqusFragment mDisqusFragment;
	private SocialLikeButtonsView m_socialLikeButtons;
	private BroadcastReceiver mCommentPostingCompletionReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The filter registered in onResume admits only this action. The check also guards
			// against reuse of the receiver under other filters.
			if (action.equals("com.alralor.sdk.disqus.commentPosted")) {
				// Tracking uses the content set on the like buttons in onStart.
				TrackingHelper.trackCommentPosting(CommentsActivity.this, m_socialLikeButtons.getContent());
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comments);
		NavigationUtils.connectInfoButtonInActivity(this);
		m_socialLikeButtons = new SocialLikeButtonsView(this);
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// Every attached fragment is cast to DisqusFragment, so this screen's layout must hold no
		// other fragment type.
		mDisqusFragment = (DisqusFragment) fragment;
		mDisqusFragment.setNoThreadErrorMessage(getString(R.string.commenting_available_shortly));
		Intent intent = getIntent();
		if (intent != null) {
			// CommentsActivity opened through intent
			mDisqusFragment.setForumName(intent.getStringExtra(EXTRA_FORUM_NAME));
			mDisqusFragment.setThreadUrlPath(intent.getStringExtra(EXTRA_THREAD_ID));
			// When the extra is absent, query type 1 is used.
			mDisqusFragment.setQueryType(intent.getIntExtra(EXTRA_QUERY_TYPE, 1));
		}
		mDisqusFragment.setApiKey(getResources().getString(R.string.disqus_api_key));
		mDisqusFragment.setApiSecret(getResources().getString(R.string.disqus_api_secret));
	}

	@Override
	public void onResume() {
		super.onResume();
		// RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. Registration here is
		// paired with unregisterReceiver in onPause.
		registerReceiver(mCommentPostingCompletionReceiver, new IntentFilter("com.alralor.sdk.disqus.commentPosted"), RECEIVER_NOT_EXPORTED);
	}

	@Override
	protected void onStart() {
		super.onStart();

		m_socialLikeButtons.init(findViewById(R.id.layout_like_buttons));

		Intent intent = getIntent();
		if (intent != null) {
			String contentId = getIntent().getStringExtra("content_id");
			// A missing or empty id leaves the like buttons without content.
			if (contentId != null && contentId.length() > 0) {
				Content content;
				ContentService contentService = new ContentService();
				try {
					content = contentService.getContent(contentId);
					m_socialLikeButtons.setContent(content);
				} catch (SQLException e) {
					Log.e("CommentsActivity.onCreateView", String.format("Failed to load Content for ID %s", contentId), e);
					// If the content cannot be loaded from storage, the screen closes instead of
					// showing buttons with no content.
					finish();
				}
			}
		}

		// Null until the fragment has attached. Reloading only when the network is reachable
		// avoids a request that would fail offline.
		if (mDisqusFragment != null) {
			if (NetworkUtils.isNetworkReachable(this)) {
				mDisqusFragment.reloadData();
			} else {
				ErrorHelper.showOfflineError(this);
			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver(mCommentPostingCompletionReceiver);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The single "Refresh" item has no id, so onOptionsItemSelected treats every selection as
		// a refresh.
		menu.add("Refresh");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (NetworkUtils.isNetworkReachable(this)) {
			// mDisqusFragment must already be attached here, because this reload has no null
			// check.
			mDisqusFragment.reloadData();
		} else {
			ErrorHelper.showOfflineError(this);
		}
		return true;
	}
	
	
}
