/*
 * Chains two background steps. When the task it is registered on delivers a list of community
 * resources, it starts a CelebritiesMergeFollowedTask on that list and hands the merge result to
 * the callback given at construction. On failure it shows the error through ErrorHelper using the
 * stored context, and progress updates are ignored.
 */
package com.alralor.people.celebwatch.activity.reg;

import android.content.Context;

import com.alralor.people.celebwatch.model.Celebrity;
import com.alralor.people.celebwatch.service.CelebritiesMergeFollowedTask;
import com.alralor.people.celebwatch.utils.ErrorHelper;
import com.alralor.sdk.community.model.CommunityResource;
import com.alralor.sdk.concurrent.Task;

import java.util.List;

public class GetFollowedCelebsCallback extends Task.Callback<List<CommunityResource>> {
  private Task.Callback<List<Celebrity>> mMergeCallback;
  private Context                        mContext;

  public GetFollowedCelebsCallback(Task.Callback<List<Celebrity>> mergeCallback, Context context) {
    this.mMergeCallback = mergeCallback;
    this.mContext = context;
  }

  @Override
  public void onTaskSuccess(List<CommunityResource> successObj) {
    CelebritiesMergeFollowedTask mergeCelebTask = new CelebritiesMergeFollowedTask(
        successObj);
    mergeCelebTask.registerOnCompleteCallback(mMergeCallback);
    mergeCelebTask.start();
  }

  @Override
  public void onTaskFailure(Task.Error failureError,
      boolean cancelled) {
    ErrorHelper.show(mContext, failureError);
  }

  @Override
  public void onTaskProgress(Integer progress) {

  }

}
