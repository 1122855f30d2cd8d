/*
 * Runs a set of child tasks in parallel and completes only after every child has reported back.
 * addTask attaches a counting callback to each child. When the group runs, validatePreRunState
 * sizes a latch to the current child count, and run starts each child on the shared pool and then
 * waits on the latch. Each child's success, failure or cancellation counts the latch down,
 * publishes progress and drops the child from the list, and failures are stored by child id. Once
 * the latch opens, run returns true if no child failed, otherwise null with a TaskGroupError
 * holding those failures.
 */
package com.alralor.sdk.concurrent;

import android.util.Log;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskGroup extends Task<Object> {
    private static final String TAG = TaskGroup.class.getSimpleName();

    private boolean mExecutionStarted;
    private CountDownLatch mCountDownLatch;
    private AtomicInteger mTaskCounter = new AtomicInteger(0);
    private List<Task> mTasks = new ArrayList<Task>();
    private Map<String, Error> mErrors = new HashMap<String, Error>();
    private int mTaskCount;

    /**
     * Adds a task to the executor list.
     * 
     * @param task
     */
    public boolean addTask(Task task) {
    	// Children can only be added before run has started one; a rejected task gets no callback
    	// and is not counted.
    	if(mExecutionStarted) {
    		return false;
    	}
        mTasks.add(task);

        task.registerOnCompleteCallback(new TaskCounterCallback(task.getIdentifier()));
        
        return true;
    }

    public int getTaskCount() {
        return mTaskCount;
    }
    
    @Override
    protected Error validatePreRunState() {
        mTaskCount = mTasks.size();
        // The latch is built when the group runs, not at creation, so it covers only the children
        // still listed then. A child that finished earlier was already removed and is not waited
        // for.
        mCountDownLatch = new CountDownLatch(mTaskCount);
        return null;
    }

    @Override
    protected Object run() throws Exception {
        for (Task task : new ArrayList<Task>(mTasks)) {
            task.start();
            mExecutionStarted = true;
        }

        // Child callbacks are delivered through handlers on the looper of the thread that called
        // addTask, so this wait must not run on that thread, or the count never reaches zero. Each
        // failure is stored in mErrors before its countdown, so the check below sees it.
        mCountDownLatch.await();

        Boolean result = null;
        if (mErrors.size() > 0) {
            //Assign errors to overall error object
            TaskGroupError overallError = new TaskGroupError(mErrors);
            setError(overallError);	
        } else
            result = true;

        return result;
    }
   
    
    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
    	//Cancel all tasks
    	cancelAllTasks(mayInterruptIfRunning);
    	
    	super.cancel(mayInterruptIfRunning);
    	
    	//Always return true
    	return true;
    }
    
    private void cancelAllTasks(boolean mayInterruptIfRunning) {
    	try {
	    	synchronized(mTasks) {
	    		//Cancel in reverse order
	    		ListIterator<Task> iter = mTasks.listIterator(mTasks.size());

		        while(iter.hasPrevious()) {
		        	Task t = iter.previous();
		        	t.cancel(mayInterruptIfRunning);
		        	iter.remove();
		        }
	    	}
    	}
    	catch(ConcurrentModificationException ex) {
    		Log.e(TAG, "ConcurrentModificationException: " + ex.getMessage());
    	}
    }
    
    private void removeTask(String identifier) {
    	if(identifier != null && !identifier.equals("")) {
		    try {
		    	//Remove in reverse order
		    	ListIterator<Task> iter = mTasks.listIterator(mTasks.size());
		    	
		    	while(iter.hasPrevious()) {
		    		Task task = iter.previous();
		    		if(identifier.equals(task.getIdentifier())) {
		    			iter.remove();
		    		}
		    	}
		    }
		    catch(ConcurrentModificationException ex) {
		    	Log.e(TAG, "ConcurrentModificationException: " + ex.getMessage());
		    }
    	}
    }

    private void onTaskComplete(String originalTaskId) {
        if(mCountDownLatch != null) {
	    	mCountDownLatch.countDown();
	
	        // With three children, the first completion leaves a count of 2 and publishes progress
	        // 1.
	        int progress = mTaskCount - (int)mCountDownLatch.getCount();
	
	        publishProgress(progress);
        }
        
        //Remove task from list
    	removeTask(originalTaskId);
    }


    protected class TaskCounterCallback extends Task.Callback<Object> {
        private String mOriginalTaskId;
        public String getOriginalTaskId() { return mOriginalTaskId; }
        public void setOriginalTaskId(String originalTaskId) { mOriginalTaskId = originalTaskId; }

        private TaskCounterCallback() {
            super();
        }

        public TaskCounterCallback(String originalTaskId) {
            super();
            mOriginalTaskId = originalTaskId;
        }

        @Override
        public void onTaskSuccess(Object response) {
            mTaskCounter.incrementAndGet();
            onTaskComplete(mOriginalTaskId);
        }

        @Override
        public void onTaskFailure(Error error, boolean cancelled) {
        	//Store the error under the original task's identifier
		    if (mOriginalTaskId != null) {
		        mErrors.put(mOriginalTaskId, error);
		    }
		
		    mTaskCounter.incrementAndGet();
        	
            onTaskComplete(mOriginalTaskId);
        }

        @Override
        public void onTaskProgress(Integer progress) {

        }

    }
}
