/*
 * Creates one comment as a POST on posts/create, either for a signed-in user with an access token
 * or, when marked anonymous, under a fixed guest name and email. configure names the thread by
 * numeric id when it has one and otherwise by identifier and forum, and validateParams checks key,
 * token, message and context in that order. configure reads the values set through setThreadIdent
 * and setAnonymous.
 */
package com.alralor.sdk.disqus;

import android.content.Context;

import com.alralor.sdk.concurrent.Task;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PostCommentTask extends DisqusApiTask<Comment> {
	private String mMessage;
	private long mThreadID;
	private Context mContext;
	/**
	 * When true, the guest author fields are sent and validateParams skips the token check.
	 */
	private boolean mAnonymous;
	private String mThreadIdent;
	private String mForumName;
	
	@Override
	protected void initialize() {
		super.initialize();
		// -1 means no thread id; configure then names the thread by identifier and forum.
		mThreadID = -1;
	}
	
	public PostCommentTask(String accessToken, String apiKey, String message,
			long threadID, Context context) {
		super(accessToken, apiKey);
		mMessage = message;
		mThreadID = threadID;
		mContext = context;
	}
	
	@Override
	public String getRoute() {
		return "posts/create"; 
	}

	@Override
	public void configure() {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		// Without an id the thread is named by identifier and forum; its first post creates it.
		if(getThreadID() >= 0) {
			// A thread id of 4521 is sent as thread=4521; 0 also counts as an id here. With
			// neither an id nor an identifier, only the message and any guest fields are sent.
			params.add(new BasicNameValuePair("thread", String
					.format("%d", getThreadID())));
		} else if(mThreadIdent != null) {
			params.add(new BasicNameValuePair("thread:ident", mThreadIdent));
			params.add(new BasicNameValuePair("forum", mForumName));
		}
		
		params.add(new BasicNameValuePair("message", getMessage()));
		
		//if we're anonymous append this stuff.
		if(mAnonymous) {
			params.add(new BasicNameValuePair("author_email", "anonymous@example.org"));
			params.add(new BasicNameValuePair("author_name", "Anonymous"));
		}
		appendQueryParams(params);
	}

	@Override
	public Task.Error validateParams() {
		if(getApiKey() == null) {
			return new Task.Error(100, "Api Key cannot be null");
		}
		
		//if the user is not anonymous we need an access token
		if(!mAnonymous && getAccessToken() == null) {
			// Checked only for signed-in posts, so a guest post needs just the API key.
			return new Task.Error(100, "Access token cannot be null");
		}
		
		if(getMessage() == null) {
			return new Task.Error(100, "Message cannot be null");
		}
		
		if(getContext() == null){
			return new Task.Error(100, "Context cannot be null");
		}
		
		return null;
	}

	@Override
	public Comment normalizeResult(Object result) {
		Comment comment = null;
	
		try {
			// A JSONException leaves the result null and records the error on the task.
			comment = new Comment(getContext(), (JSONObject) result); 
		} catch (JSONException e) {
			e.printStackTrace();
			setError(new Task.Error(e));
		}
		
		return comment;
	}
	
	@Override
	public int getHttpMethod() {
		// 1: POST
		return 1;
	}

	public String getMessage() {
		return mMessage;
	}

	public long getThreadID() {
		return mThreadID;
	}

	public Context getContext() {
		return mContext;
	}

	public void setThreadIdent(String threadIdent, String forumName) {
		mThreadIdent = threadIdent;
		mForumName = forumName;
	}

	public void setAnonymous(boolean anonymous) {
		this.mAnonymous = anonymous;
	}

}
