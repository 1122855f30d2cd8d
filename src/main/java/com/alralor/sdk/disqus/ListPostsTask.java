/*
 * Fetches the comments of one thread as a GET on threads/listPosts and turns the JSON array reply
 * into Comment objects. configure names the thread by link or by identifier, depending on the
 * query type, together with the forum, and validateParams rejects a missing thread, forum or
 * context.
 */
package com.alralor.sdk.disqus;

import android.content.Context;

import com.alralor.sdk.concurrent.Task;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListPostsTask extends DisqusApiTask<List<Comment>> {
	private static String TAG = "ListPostsTask";
	
	private String mThread;
	private String mForumName;
	private Context mContext;
	private int mQueryType;

	public ListPostsTask(String apiKey, String thread, String forumName, int queryType, Context context){
		// Passes a null access token, so listing relies on the API key alone.
		super(null, apiKey);
		mThread = thread;
		mForumName = forumName;
		mContext = context;
		mQueryType = queryType;
	}
	
	@Override
	public String getRoute() {
		return "threads/listPosts";
	}

	@Override
	public void configure() {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		
		// Query type 0 gives the key "thread:link"; 1 or any other value gives "thread:ident".
		String threadKey = String.format("thread:%s", mQueryType == 0 ? "link" : "ident");
		params.add(new BasicNameValuePair(threadKey, getThread()));
		params.add(new BasicNameValuePair("forum", getForumName()));
		appendQueryParams(params);
	}

	@Override
	public Task.Error validateParams() {
		if(getThread() == null) {
			return new Task.Error(100, "Thread URL cannot be null");
		}
		
		if(getForumName() == null) {
			return new Task.Error(100, "Forum name cannot be null");
		}
		
		if(getContext() == null) {
			return new Task.Error(100, "Context cannot be null");
		}
		
		return null;
	}

	@Override
	public List<Comment> normalizeResult(Object result) {
		JSONArray commentObjects = (JSONArray) result;
		ArrayList<Comment> comments = new ArrayList<Comment>();
		// An element that fails to parse records an error on the task and is left out; parsing
		// goes on with the next one.
		for(int i = 0; i< commentObjects.length(); i++) {
			try {
				JSONObject commentObj = (JSONObject) commentObjects.get(i);
				comments.add(new Comment(getContext(), commentObj));
			} catch (JSONException e) {
				setError(new Task.Error(e));
			}
		}
		
		return comments;
	
	}
	
	@Override
	public int getHttpMethod() {
		// 0: GET
		return 0;
	}

	public String getThread() {
		return mThread;
	}

	public String getForumName() {
		return mForumName;
	}

	public Context getContext() {
		return mContext;
	}
}
