/*
 * Shows a thread's comments in a list above a comment field and Post button, all built in code,
 * and posts new comments to the comments API. reloadData runs a ListPostsTask whose callback
 * refills the adapter and records the thread id. postComment runs a PostCommentTask with the saved
 * access token, posts as a guest, or first asks the user to sign in. A sign-in goes through an
 * Authenticator whose callbacks save the token in shared preferences and resend the comment held
 * in mPendingComment. The progress dialog and list view exist only after onCreateView, so load and
 * post calls must come after it.
 */
package com.alralor.sdk.disqus;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alralor.sdk.concurrent.Task;
import com.alralor.sdk.util.ErrorHelper;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Listens to its own Post button and to the Authenticator created in authenticate, so sign-in
 * results arrive in the on* callbacks below.
 */
public class DisqusFragment extends Fragment implements View.OnClickListener,
		Authenticator.AuthEventListener {
	/**
	 * One dialog shared by loading, posting and sign-in; each step dismisses it if it is showing
	 * before setting its own message, and the task callbacks dismiss it.
	 */
	private ProgressDialog mProgressDialog;
	
	/**
	 * Action of the broadcast sent through the activity after each successful post.
	 */
	public static final String COMMENT_POSTED = "com.alralor.sdk.disqus.commentPosted";
	/**
	 * Key under which the access token is stored; a missing key reads back as null, which
	 * postComment treats as not signed in.
	 */
	public static final String DISQUS_ACCESS_TOKEN_PREFS_KEY = "com_alralor_sdk_disqus_DisqusAccessToken";
	/**
	 * True once the user has chosen Guest or a token has been saved; while true, a post without a
	 * token goes out as a guest without asking.
	 */
	public static final String DISQUS_SIGN_IN_PROMPT_SHOWN = "com_alralor_sdk_disqus_DisqusSignInPromptShown";
	
	//default messages
	public static final String DEFAULT_SUCCESS_TITLE = "Comment Posted!";
	public static final String DEFAULT_SUCCESS_MESSAGE = "Your comment may take a few minutes to appear in the thread";
	public static final String DEFAULT_FAILURE_TITLE = "Error";
	/**
	 * Filled by String.format with the failed task's error code, so code 5 ends the message with
	 * "(5)".
	 */
	public static final String DEFAULT_FAILURE_MESSAGE = "An error occurred while posting. Please try again later. (%d)";
	
	private EditText mCommentField;
	private Button mPostButton;
	private AbsListView mListView;
	/**
	 * Counts sign-in retries after error 18 on posting; only a successful post sets it back to 0.
	 */
	private int mAuthRetries = 0;
	
	//controls
	public static final int CONTROLS_VIEW_ID = 99999;
	
	private String mApiKey;
	private String mApiSecret;
	private String mForumName;
	private String mThreadUrlPath;
	/**
	 * Values of zero or less are sent to PostCommentTask as -1.
	 */
	private long mThreadId;
	/**
	 * Text of the comment in flight, kept across the sign-in detour so onAccessTokenSuccess can
	 * post it; set to null when a post ends or sign-in fails or is cancelled.
	 */
	private String mPendingComment;
	private boolean mPromptForSignInIfNotAuthenticated;
	private String mNoThreadErrorMessage;
	/**
	 * Passed to ListPostsTask: 0 looks the thread up by link, any other value by identifier.
	 */
	private int mQueryType; 

	private CommentsAdapter mCommentsAdapter;

	// controller and event methods below
	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		// Built once per fragment instance, before onCreateView, because setupListView attaches
		// this field to each list it creates.
		mCommentsAdapter = new CommentsAdapter();
	}

	@Override
	public View onCreateView(LayoutInflater inflate, ViewGroup parent,
			Bundle savedState) {
		FragmentActivity context = getActivity();
		// reloadData, postComment and every callback use this dialog, so none of them can run
		// before this view has been built.
		mProgressDialog = new ProgressDialog(context);

		RelativeLayout mainLayout = new RelativeLayout(context);
		mainLayout.setBackgroundColor(Color.WHITE);
		// A focusable root that requests focus takes it when the view is built, so the comment
		// field does not start focused.
		mainLayout.setFocusable(true);
		mainLayout.setFocusableInTouchMode(true);
		mainLayout.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mainLayout.requestFocus();

		RelativeLayout controlsLayout = new RelativeLayout(context);
		controlsLayout.setId(CONTROLS_VIEW_ID);

		RelativeLayout.LayoutParams controlsLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		controlsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		controlsLayout.setBackgroundColor(Color.WHITE);
		controlsLayout.setLayoutParams(controlsLayoutParams);

		mPostButton = new Button(context);
		mPostButton.setText("Post");
		// A fixed id lets the comment field's LEFT_OF rule name the button, so the field fills the
		// width left of it.
		mPostButton.setId(2);
		RelativeLayout.LayoutParams postButtonLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		postButtonLayoutParams
				.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mPostButton.setLayoutParams(postButtonLayoutParams);
		mPostButton.setOnClickListener(this);

		mCommentField = new EditText(context);
		mCommentField.setId(1);
		RelativeLayout.LayoutParams commentFieldParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		commentFieldParams.addRule(RelativeLayout.LEFT_OF,
				mPostButton.getId());
		mCommentField.setLayoutParams(commentFieldParams);
		mCommentField.setHint("New Comment");

		controlsLayout.addView(mCommentField);
		controlsLayout.addView(mPostButton);

		mainLayout.addView(controlsLayout);
		
		// Subclasses can supply another AbsListView by overriding setupListView; whatever it
		// returns is what getListView gives back.
		mListView = setupListView(context, mainLayout);

		return mainLayout;
	}
	
	public AbsListView getListView() {
		return mListView;
	}

	public void reloadData() {
		// Each missing setting throws before the dialog is shown or any request starts.
		if(mApiKey == null) {
			throw new InvalidStateException("API key cannot be null");
		}
		
		if(mThreadUrlPath == null) {
			throw new InvalidStateException("Thread URL cannot be null");
		}
		
		if(mForumName == null) {
			throw new RuntimeException("Forum name cannot be null");
		}
		
		mProgressDialog.setMessage("Loading Comments");
		mProgressDialog.show();
		
		// The query type decides whether mThreadUrlPath is sent as the thread's link or
		// identifier; ListPostsCallback handles the result.
		ListPostsTask task = new ListPostsTask(mApiKey, mThreadUrlPath,
				mForumName, getQueryType(), getActivity());
		
		task.registerOnCompleteCallback(new ListPostsCallback());
		task.start();
	}

	public void promptForSignIn() {
		AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
		dlg.setTitle("Commenting");
		dlg.setMessage("Login and connect your Disqus account or comment as a guest");
		
		// Log In starts authenticate; if a token comes back, onAccessTokenSuccess posts
		// mPendingComment.
		dlg.setPositiveButton("Log In", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				authenticate();
				
			}
		});
		
		dlg.setNeutralButton("Guest", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//set shown to true so we aren't prompted in the future
				setSignInPromptShown(true, getActivity());
				
				// With no saved token and false passed, postComment marks the task anonymous
				// instead of prompting again.
				postComment(mPendingComment, false);
				
			}
		});
		
		dlg.show();
	}
	
	/**
	 * Posting needs a thread id, which comes from setThreadId or from the last comment of a
	 * successful load; a loaded thread with no comments leaves it unchanged, and the post then
	 * names the thread by its identifier and forum, which creates it.
	 */
	public void postComment(String comment, boolean showPromptIfNotSignedIn) {
		// Posting is refused only when neither a thread id nor a URL path is known; the error
		// dialog appears only if a message was set.
		if (mThreadId <= 0 && mThreadUrlPath == null) {
			Log.e("DisqusFragment",
					String.format("error, can't post if thread hasn't been loaded yet"));

			// if there's a no thread error message defined, show it.
			if (mNoThreadErrorMessage != null) {
				ErrorHelper.show(getActivity(), "Comments",
						mNoThreadErrorMessage);
			}

		} else {
			// Saved before any prompt so the Log In or Guest path can post the same text later.
			mPendingComment = comment;

			String accessToken = getSavedAccessToken(getActivity());
			PostCommentTask task = new PostCommentTask(accessToken, getApiKey(),
					comment, mThreadId > 0 ? getThreadId() : -1, getActivity());
			// Always set, so the task can fall back to identifier and forum when it has no id.
			task.setThreadIdent(mThreadUrlPath, mForumName);
			
			//if the user isn't authenticated we'll need to prompt for the api stuff
			if(accessToken == null) {
				//ask the user whether to sign in or comment as a guest, but only
				//if the caller asked for it and the prompt hasn't been shown before;
				//otherwise post as a guest
				boolean promptShown = getSignInPromptShown(getActivity());
				
				// Returns before the task starts; the task built above is dropped, and the
				// dialog's buttons call postComment again.
				if(showPromptIfNotSignedIn && !promptShown) {
					promptForSignIn();
					return;
				} else {
					//set the task to anonymous
					task.setAnonymous(true);
				}
			}
			
			task.registerOnCompleteCallback(new PostCommentCallback());
			
			task.start();
			
			// Any earlier message is replaced by the submitting message; PostCommentCallback
			// dismisses it when the post ends.
			if(mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			
			mProgressDialog.setMessage("Submitting Comment...");
			mProgressDialog.show();
			
			// Moving focus from the field to the list takes the cursor out of the field after
			// submitting.
			mCommentField.clearFocus();
			mListView.requestFocus();
			
			
		}
	}

	/**
	 * Needs both key and secret and throws before creating the Authenticator if either is null;
	 * PostCommentCallback also calls it to sign in again after error 18.
	 */
	public void authenticate() {
		if(mApiKey == null) {
			throw new InvalidStateException("API key cannot be null");
		}
		
		if(mApiSecret == null) {
			throw new InvalidStateException("API Secret cannot be null");
		}
		
		Authenticator authenticator = new Authenticator(getActivity(),
				mApiKey, mApiSecret);
		authenticator.setListener(this);
		authenticator.beginAuthorization();
	}

	private void showAlertMessage(String title, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton("Ok", null);

		AlertDialog dlg = builder.create();
		dlg.show();
	}

	// properties below
	public String getNoThreadErrorMessage() {
		return mNoThreadErrorMessage;
	}

	public void setNoThreadErrorMessage(String noThreadErrorMessage) {
		this.mNoThreadErrorMessage = noThreadErrorMessage;
	}

	public String getApiKey() {
		return mApiKey;
	}

	public void setApiKey(String apiKey) {
		mApiKey = apiKey;
	}

	public String getForumName() {
		return mForumName;
	}

	public void setForumName(String forumName) {
		mForumName = forumName;
	}

	public String getThreadUrlPath() {
		return mThreadUrlPath;
	}

	public void setThreadUrlPath(String threadUrlPath) {
		this.mThreadUrlPath = threadUrlPath;
	}

	public String getApiSecret() {
		return mApiSecret;
	}

	public void setApiSecret(String apiSecret) {
		mApiSecret = apiSecret;
	}

	/**
	 * Stores the token in the package-named private file and keeps the prompt flag in step: true
	 * when a token is saved, false when a null clears it, so a signed-out user is asked again.
	 */
	public static void setSavedAccessToken(String accessToken, Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				"com.alralor.sdk.disqus", Context.MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(DISQUS_ACCESS_TOKEN_PREFS_KEY, accessToken);
			
			//if we're setting a non null token, set the prompt shown flag
			//otherwise, clear it
			if(accessToken != null) {
				editor.putBoolean(DISQUS_SIGN_IN_PROMPT_SHOWN, true);
			} else {
				editor.putBoolean(DISQUS_SIGN_IN_PROMPT_SHOWN, false);
			}
			
			editor.commit();
		}
	}

	/**
	 * Returns null when no token was ever saved or it was cleared.
	 */
	public static String getSavedAccessToken(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				"com.alralor.sdk.disqus", Context.MODE_PRIVATE);
		return prefs.getString(DISQUS_ACCESS_TOKEN_PREFS_KEY, null);
	}
	
	/**
	 * Changes only the prompt flag, leaving any saved token in place.
	 */
	public static void setSignInPromptShown(boolean shown, Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				"com.alralor.sdk.disqus", Context.MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(DISQUS_SIGN_IN_PROMPT_SHOWN, shown);
			editor.commit();
		}		
	}
	
	/**
	 * False until Guest is chosen or a token is saved.
	 */
	public static boolean getSignInPromptShown(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				"com.alralor.sdk.disqus", Context.MODE_PRIVATE);
		return prefs.getBoolean(DISQUS_SIGN_IN_PROMPT_SHOWN, false);
	}

	public long getThreadId() {
		return mThreadId;
	}

	public void setThreadId(long threadId) {
		mThreadId = threadId;
	}
	
	public int getQueryType(){
		return mQueryType;
	}
	
	public void setQueryType(int queryType){
		mQueryType = queryType;
	}

	public boolean isPromptForSignInIfNotAuthenticated() {
		return mPromptForSignInIfNotAuthenticated;
	}

	public void setPromptForSignInIfNotAuthenticated(
			boolean promptForSignInIfNotAuthenticated) {
		this.mPromptForSignInIfNotAuthenticated = promptForSignInIfNotAuthenticated;
	}

	// events below
	@Override
	public void onClick(View view) {
		// Only the Post button is handled; its click offers the sign-in prompt when no token is
		// saved.
		if (view.equals(mPostButton)) {
			postComment(mCommentField.getText().toString(), true);
		}
	}

	@Override
	public void onAccessTokenSuccess(AccessTokenResponse response) {
		if(mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		
		Log.d("DisqusFragment", "Got access token");

		// The token is stored first because postComment reads it back from preferences; passing
		// false prevents a second prompt. On a null response the pending comment is kept but not
		// posted.
		if (response != null) {
			setSavedAccessToken(response.getAccessToken(), getActivity());
			postComment(mPendingComment, false);
		} else {
			Log.e("DisqusFragment",
					String.format("Error: Access token response was null"));
		}
	}

	@Override
	public void onAccessTokenFailure(Task.Error error) {
		if(mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		
		// Dropping the pending comment means a later successful sign-in has nothing to repost.
		mPendingComment = null;

		Log.d("DisqusFragment", String.format(
				"access token request failed, error=%s", error));
	}

	@Override
	public void onAuthorizationSuccess(String code) {
		if(mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		
		// Covers the wait between receiving the authorization code and the access-token callbacks,
		// each of which dismisses it.
		mProgressDialog.setMessage("Signing In...");
		mProgressDialog.show();
		
		Log.d("DisqusFragment", "authorization succeded");
	}

	@Override
	public void onAuthorizationFailure(Task.Error error) {
		if(mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		
		mPendingComment = null;
		
		Log.d("DisqusFragment", String.format(
				"authorization failed, error=%s", error));
	}

	@Override
	public void onAuthorizationCancelled() {
		if(mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		
		mPendingComment = null;
		
		Log.d("DisqusFragment",
				String.format("authorization cancelled"));

	}

	public CommentsAdapter getCommentsAdapter() {
		return mCommentsAdapter;
	}

	/**
	 * Fills the space above the controls row, attaches the shared adapter and adds itself to
	 * mainLayout; ListPostsCallback adds the empty view to the returned view's parent, so that
	 * parent has to be a ViewGroup.
	 */
	protected AbsListView setupListView(Context context, RelativeLayout mainLayout) {
		ListView listView = new ListView(context);
		RelativeLayout.LayoutParams listLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		listLayoutParams.addRule(RelativeLayout.ABOVE, CONTROLS_VIEW_ID);
		listView.setLayoutParams(listLayoutParams);

		listView.setAdapter(mCommentsAdapter);

		listView.setFocusable(true);
		listView.setFocusableInTouchMode(true);
		
		mainLayout.addView(listView);
		return listView;
	}
	
	/**
	 * Builds a new centred message view on each call; ListPostsCallback calls it on every empty
	 * load after removing the previous one.
	 */
	protected View getEmptyView() {
		TextView emptyView = new TextView(getActivity());
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		emptyView.setLayoutParams(layoutParams);
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setText("No comments found");
		return emptyView;
	}
	
	//adapter methods
	private class CommentsAdapter extends ArrayAdapter<Comment> {
		
		public CommentsAdapter() {
			// getView below builds every row itself, so the row layout resource passed here is 0.
			super(getActivity(), 0);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Recycled rows are reused and new ones are CommentsListItem, so the cast below holds
			// for rows this adapter made.
			if(convertView == null) {
				convertView = new CommentsListItem(getContext());
			}
			
			CommentsListItem listItem = (CommentsListItem)convertView;
			
			Comment item = getItem(position);
			listItem.getCommentField().setText(item.getMessage());
			
			// The pattern gives the month unpadded, the day as two digits, the literal " at ",
			// then a 12-hour hour and minutes with no AM/PM marker; a new formatter is made for
			// each row.
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"M/dd/yyyy' at 'h':'mm");
			
			// Sets the grey line above the message to "On <date>, <author> wrote:".
			listItem.getMetaDataField().setText(
					String.format("On %s, %s wrote:",
							dateFormat.format(item.getCreatedAt()),
							item.getAuthorName()));
			
			return convertView;
		}
		
	}

	//subclasses below
	private class CommentsListItem extends LinearLayout {

		private TextView mCommentField;
		private TextView mMetaDataField;
		
		public CommentsListItem(Context context) {
			super(context);
			
			this.setBackgroundColor(Color.WHITE);
			this.setOrientation(LinearLayout.VERTICAL);
			
			// Grey metadata at 13 sp sits above black message text at 15 sp, both with small
			// padding.
			mMetaDataField = new TextView(context);
			mMetaDataField.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			mMetaDataField.setTextSize(13);
			mMetaDataField.setPadding(4, 4, 4, 0);
			mMetaDataField.setTextColor(Color.rgb(153, 153, 153));
			mMetaDataField.setBackgroundColor(Color.WHITE);

			this.addView(mMetaDataField);
			
			
			mCommentField = new TextView(context);
			mCommentField.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			mCommentField.setTextSize(15);
			mCommentField.setPadding(4, 4, 4, 8);
			mCommentField.setTextColor(Color.BLACK);
			mCommentField.setBackgroundColor(Color.WHITE);		

			this.addView(mCommentField);
		}

		public TextView getCommentField() {
			return mCommentField;
		}

		public TextView getMetaDataField() {
			return mMetaDataField;
		}
	}
	
	private class ListPostsCallback extends Task.Callback<List<Comment>> {
		
		@Override
		public void onTaskSuccess(List<Comment> result) {
			// The adapter is cleared on every successful load, so a reload replaces the list
			// rather than appending to it.
			mCommentsAdapter.clear();
			
			// Any empty view from an earlier load is taken out of its parent so repeated empty
			// loads do not stack message views.
			View oldEmptyView = mListView.getEmptyView();
			if (oldEmptyView != null && oldEmptyView.getParent() instanceof ViewGroup) {
				((ViewGroup) oldEmptyView.getParent()).removeView(oldEmptyView);
			}
			
			//set the empty view if there aren't any comments
			if(result == null || result.size() == 0) {
				// A fresh empty view is added to the list's parent, then registered so the list
				// shows it while the adapter is empty.
				View emptyView = getEmptyView();
				if (emptyView.getParent() == null) {
					((ViewGroup) mListView.getParent()).addView(emptyView);
				}
				mListView.setEmptyView(emptyView);
			} else {
				//make sure the empty view is cleared out
				mListView.setEmptyView(null);
				
				for (Comment comment : result) {
					mThreadId = comment.getThreadID();

					mCommentsAdapter.add(comment);
				}
			}
			
			mProgressDialog.dismiss();

			mCommentsAdapter.notifyDataSetChanged();
			
			// Runs last, once the adapter holds the new comments and the dialog is gone.
			onCommentsLoaded();
		}

		@Override
		public void onTaskProgress(Integer update) {

		}

		@Override
		public void onTaskFailure(Task.Error error, boolean cancelled) {
			// Failure and cancellation alike close the dialog and go to onCommentsLoadError; the
			// adapter keeps its earlier comments.
			mProgressDialog.dismiss();

			onCommentsLoadError(error);
		}

	};

	private class PostCommentCallback extends Task.Callback<Comment> {

		@Override
		public void onTaskSuccess(Comment result) {
			//reset the auth retry count
			mAuthRetries = 0;
			
			if(mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			// Clearing the pending text and the field marks the comment as done, so a later
			// sign-in cannot resend it.
			mPendingComment = null;
			mCommentField.setText("");

			showAlertMessage(DEFAULT_SUCCESS_TITLE, DEFAULT_SUCCESS_MESSAGE);
			Intent intent = new Intent(COMMENT_POSTED);
			// Sent with no extras, so receivers get only the action.
			getActivity().sendBroadcast(intent);
		}

		@Override
		public void onTaskFailure(Task.Error error, boolean cancelled) {
			// error code 18: the token is no longer valid, so sign in again once
			if (error.getCode() == 18 && mAuthRetries < 1) {
				// One retry is allowed: the first error 18 raises the count to 1 and signs in
				// again, leaving the dialog up, and the resent post reports here again; a second
				// error 18 finds 1, not below 1, and shows the alert ending in "(18)".
				mAuthRetries++;
				
				authenticate();
			} else {
				if(mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				
				// The text stays in the field so the user can try again, but no sign-in will
				// repost it.
				mPendingComment = null;

				showAlertMessage(DEFAULT_FAILURE_TITLE, String.format(
						DEFAULT_FAILURE_MESSAGE, error.getCode()));
			}

		}
		
		@Override
		public void onTaskProgress(Integer update) {

		}
	}

	/**
	 * Empty hooks for subclasses: this runs after a successful load, onCommentsLoadError after a
	 * failed or cancelled one with the dialog already dismissed.
	 */
	protected void onCommentsLoaded() {

	}

	protected void onCommentsLoadError(Task.Error e) {

	}
	
	/**
	 * Thrown by reloadData and authenticate when the API key, thread URL or secret is missing.
	 */
	public class InvalidStateException extends RuntimeException {

		public InvalidStateException(String detailMessage) {
			super(detailMessage);
		}

	}
}
