package com.alralor.sdk.concurrent;

import android.os.CountDownTimer;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.alralor.sdk.lucie.service.LucieException;

import java.util.HashMap;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 *  Base class for work run on a shared thread pool; results are delivered to registered callbacks.
 */
public abstract class Task<D> {
    private static String TAG = "Task";

    /** How many core threads make up the pool. */
    private final static int CORE_POOL_SIZE = 5;

    /**  Maximum number of threads to allow in the pool. */
    private final static int MAX_POOL_SIZE = 8;

    /** the number of seconds before ending a dormant thread */
    private final static int KEEP_ALIVE = 1;

    /** A queue of WorkerRunnables waiting to be executed. */
    private final static LinkedBlockingQueue<Runnable> TASK_QUEUE =
            new LinkedBlockingQueue<Runnable>();

    /** Factory to create TASK Threads. */
    private final static ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            // Threads are numbered in creation order from 1, e.g.
            // "com.alralor.sdk.concurrent.Task.1", then ".2".
            return new Thread(r, "com.alralor.sdk.concurrent.Task."
                    + mCount.getAndIncrement());
        }
    };

    /** An executor that can be used to execute tasks in parallel. */
    private final static ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(
            CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE,
            TimeUnit.SECONDS, TASK_QUEUE, THREAD_FACTORY);

    /**
     * Keyed by task identifier; markActive changes it under ACTIVE_TASKS_LOCK_OBJ.
     */
    protected static HashMap<String, Task> ACTIVE_TASKS = new HashMap<String, Task>();

    private static CountDownTimer LOG_TIMER;
    
    protected final static Object ACTIVE_TASKS_LOCK_OBJ = new Object();

    /**
     * Marks or unmarks a task as active for logging purposes
     * @param task The Task
     * @param active True to mark as active, else false to remove from active list
     */
    protected static void markActive(Task task, boolean active) {
    	// Null tasks and tasks with a null identifier are ignored. If an identifier is already
    	// present, the first task stays registered.
    	if(task != null) {
    		String identifier = task.getIdentifier();
    		if(identifier != null) {
    			
    			synchronized(ACTIVE_TASKS_LOCK_OBJ) {
		    		if(active) {
		    			//Add to list
		    			if(!ACTIVE_TASKS.containsKey(identifier)) {
		    				ACTIVE_TASKS.put(identifier, task);
		    			}
		    		}
		    		else {
		    			//Remove from list
		    			if(ACTIVE_TASKS.containsKey(identifier)) {
		    				ACTIVE_TASKS.remove(identifier);
		    			}
		    		}
    			}
    		}
    	}
    }
    
    /**
     * Retrieves a given active task
     * @param identifier The identifier of the Task
     * @return The Task, or null if none found
     */
    protected static Task getActiveTask(String identifier) {
    	// Returns null for unknown identifiers, including tasks that have completed or were only
    	// run with runSynchronous.
    	synchronized(ACTIVE_TASKS_LOCK_OBJ) {
    		return ACTIVE_TASKS.get(identifier);
    	}
    }
    
    /**
     * Retrieves the active task count
     * @return The number of active tasks
     */
    public static int getActiveCount() {
    	synchronized(ACTIVE_TASKS_LOCK_OBJ) {
    		return ACTIVE_TASKS.size();
    	}
    }
   
    /**
     * Cancels the task with the specified identifier
     * @param identifier The task identifier
     */
    public static void cancel(String identifier) {
    	// Only tasks started with start() can be found here, because runSynchronous never marks a
    	// task active.
    	Task t = getActiveTask(identifier);
    	if(t != null) {
    		Log.v(TAG, String.format("Cancelling task %s", identifier));
    		t.cancel(true);
    	}
    	else {
    		Log.d(TAG, String.format("can't find task %s to cancel (total tasks = %d)", identifier, getActiveCount()));
    	}
    }
    
    public static void logState() {
    	Log.d(TAG, String.format("----------TASK QUEUE STATE (%d active) -----------", getActiveCount()));
    	synchronized(ACTIVE_TASKS_LOCK_OBJ) {
    		for(Task t : ACTIVE_TASKS.values()) {
    			Log.d(TAG, t.toString());
    		}
    	}
    	Log.d(TAG, String.format("-------------------------------------------"));
    }
    
    /**
     * Any running timer is replaced. Each 100-second countdown restarts itself in onFinish, so
     * logging continues until stopLoggingState. For example, a 5000 ms interval gives about 20
     * ticks per cycle.
     */
    public static void startLoggingState(final long loggingInterval) {
    	if(LOG_TIMER != null) {
    		stopLoggingState();
    	}
    	
    	//Loop forever
    	LOG_TIMER = new CountDownTimer(100000, loggingInterval) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				logState();				
			}
			
			@Override
			public void onFinish() {
				startLoggingState(loggingInterval);
			}
		};
		
		LOG_TIMER.start();
    }

    public static void stopLoggingState() {
        // Call only after startLoggingState, because LOG_TIMER is null otherwise.
        LOG_TIMER.cancel();
        LOG_TIMER = null;
    }

    @Override
    public String toString() {
    	String strError = mError == null ? "[no error]" : mError.toString();
    	return String.format("%s: id=%s, invoked=%b, observer count=%d, error=%s", 
    				super.toString(), mIdentifier, mTaskInvoked.get(), mHandlers.size(), 
    				strError);
    }
    
    /**
     * Set once the run logic is entered, either on a pool thread or through runSynchronous; only
     * toString reads it.
     */
    private final AtomicBoolean mTaskInvoked = new AtomicBoolean();

    private Task.Error mError;

    public Task.Error getError() {
        return mError;
    }

    public void setError(Task.Error error) {
        this.mError = error;
    }

    /**
     * The identifier of the task instance.
     */
    private String mIdentifier = UUID.randomUUID().toString();
    
    public String getIdentifier() {
    	return mIdentifier;
    }
    
    /**
     * Performs the background computation.
     * 
     * @return D result of computation or null if none
     * @throws Exception
     */
    protected abstract D run() throws Exception;

    /**
     * Mark as cancelled
     */
    public boolean cancel(boolean mayInterruptIfRunning) {
    	// Cancelling a future that has not yet completed triggers done(), so handlers still get a
    	// cancelled message. If the future has already completed, this returns false and nothing
    	// is sent.
    	return mFuture.cancel(mayInterruptIfRunning);
    }
    
    /**
     * Indicates if the Task has been cancelled.
     * @return True if cancelled, else false
     */
    public boolean isCancelled() {
    	return mFuture.isCancelled();
    }

    /**
     * Starts the task synchronously.
     * 
     * @return The result of the computation
     */
    public D runSynchronous() {
    	// Runs on the caller's thread and bypasses mFuture, so onComplete never fires and
    	// registered callbacks are not notified.
    	mTaskInvoked.set(true);
        return performRun();
    }
    
    /**
     * Starts the task on the shared thread pool executor.
     */
    public void start() {
    	// Marked active before submission so cancel(String) can find the task while it waits in
    	// the queue. A second start() does not run the work again, because FutureTask runs only
    	// once.
    	markActive(this, true);
        EXECUTOR.execute(mFuture);
    }

    /**
     * Broadcasts progress on the current Task execution.
     * @param progress
     */
    protected void publishProgress(int progress) {
        // Delivery goes through each handler, so callbacks receive progress on the registering
        // thread's looper, not the worker thread.
        this.onProgress(progress);
    }

    /**
     * Subclasses may override this method to perform a validation of whatever is
     * necessary pre-execution.  If this method returns an error, run() is skipped
     * and the error is set on the task.
     *
     * @return null or an Error value with validation messages
     */
    protected Task.Error validatePreRunState(){
        return null;
    }

    protected D performRun() {
        D response = null;

        try {
            // A validation error skips run(), and the response stays null.
            Task.Error error = validatePreRunState();
            if(error == null) {
                response = run();
            }
            else {
                setError(error);
            }
        }
        catch(LucieException lucieError) {
            // A LucieException keeps its own code; any other exception gets EXCEPTION_CODE.
            // Exceptions never escape, so the future completes normally unless it is cancelled.
            setError(new Task.Error(lucieError.getCode(),lucieError.getMessage(), lucieError.getLocalizedMessage(), lucieError));
        }
        catch (Exception e) {
            setError(new Task.Error(e));
        }
      
        return response;
    }

    /**
     * Invoked after {@link #run()} has finished or the task was cancelled,
     * and notifies every registered handler.
     * 
     * @param response the result as specified by {@link #run()}
     */
    protected void onComplete(D response) {
    	// arg1 carries MSG_SUCCESS_CODE only on success. On success obj is the response; otherwise
    	// it is the error.
    	Task.Error error = getError();
    	boolean success = error == null ? true : false;

        Message message = Message.obtain();

        if(success) {
            message.arg1 = Handler.MSG_SUCCESS_CODE;
        }

        if(success) {
            message.obj = response;
        }
        else {
            message.obj = error;
        }

        if(this.isCancelled()) {
            // Cancellation clears obj, so onTaskFailure receives a null error when cancelled is
            // true.
            message.arg2 = Handler.MSG_CANCELLED_CODE;
            message.obj = null;
        }
        
        //Detach from active task list
        markActive(this, false);

        //Send a deep copy of the original message
        //to each handler object that was registered
        //with the task.
        for(Task.Handler h : mHandlers) {
            // A Message can be queued only once, so each handler gets its own copy.
            Message tmpMsg = Message.obtain();
            tmpMsg.copyFrom(message);
            h.sendMessage(tmpMsg);
        }
    }

    protected void onProgress(Integer progress) {
        Message message = new Message();
        message.arg1 = Handler.MSG_PROGRESS_CODE;
        // The progress value goes in what because arg1 carries the progress marker.
        message.what = progress;
        //Send a deep copy of the original message
        //to each handler object that was registered
        //with the task.
        for(Task.Handler h : mHandlers) {
            Message tmpMsg = Message.obtain();
            tmpMsg.copyFrom(message);
            h.sendMessage(tmpMsg);
        }
    }

    /**
     * Provides the ability to register a callback that will execute after the Task
     * has completed or been cancelled.
     * @param callback
     */
    public void registerOnCompleteCallback(Task.Callback<D> callback) {
        // Callbacks are matched by their random identifier, not by object identity, so registering
        // the same callback again is ignored. The Handler binds to the current thread's Looper, so
        // registration must happen on a Looper thread.
        if(findHandlerById(callback.getIdentifier()) == null) {
            Task.Handler h = new Task.Handler<D>(callback);
            mHandlers.add(h);
        }
    }

    /**
     * Removes the callback object previously registered via a call to registerOnCompleteCallback()
     * @param callback
     */
    public void unregisterOnCompleteCallback(Task.Callback<D> callback) {
        Task.Handler h = findHandlerById(callback.getIdentifier());
        if(h != null) {
            mHandlers.remove(h);
        }
    }

    /**
     * Locate a handler by its callback ID
     * @param id
     * @return The handler, or null if none found
     */
    private Task.Handler findHandlerById(long id) {
        // Linear scan; the handler set is expected to be small.
        for(Task.Handler h : mHandlers) {
            if(h.getIdentifier() == id) {
                return h;
            }
        }

        return null;
    }

    /**
     * Hosts all the callbacks
     */
    private Set<Task.Handler> mHandlers = new CopyOnWriteArraySet<Task.Handler>();

    /**
     * A worker class responsible for invoking worker thread logic.
     */
    private final Callable<D> mWorker = new Callable<D>() {
        @Override
        public D call() throws Exception {
            // Runs on a pool thread when the task is started with start().
            mTaskInvoked.set(true);
            return performRun();
        }
    };

    /**
     * A FutureTask wraps the worker thread responsible for handing task functionality
     * It has overrides methods to execute in other callbacks, all handled in the background
     */
    private final FutureTask<D> mFuture = new FutureTask<D>(mWorker) {
        @Override
        protected void done() {
            // Runs once the future completes, or on the cancelling thread. get() throws
            // CancellationException when cancelled, and this becomes a null-result notification.
            // performRun catches every Exception, so ExecutionException arises only from Errors
            // thrown by run().
            try {
                D response = get();
                onComplete(response);
            } catch (InterruptedException e) {
                Log.w(TAG, e);
            } catch (ExecutionException e) {
                throw new RuntimeException(
                        "An error occurred while executing run()",
                        e.getCause());
            }catch (CancellationException e) {
                onComplete(null); //cancel was called
            }catch (Throwable t) {
                throw new RuntimeException(
                        "An error occurred while executing run()", t);
            }
        }
    };

    /**
     * A class which represents a callback for completion or progress
     * callbacks during the lifecycle of a Task.
     */
    public abstract static class Callback<T> {
        /**
         * The callback identifier.
         */
        private long mIdentifier;
        public long getIdentifier() { return mIdentifier; }

        /**
         * This random value is the callback's identity for registration and removal.
         */
        protected Callback() {
        	//Assign a random callback identifier
        	mIdentifier = new Random().nextLong();
        }

        /**
         * When the Task completes successfully, this method will fire,
         * providing a typed response that matches the return on run().
         *
         * @param response
         */
        public abstract void onTaskSuccess(T response);

        /**
         * When the Task fails, the error will be returned via this callback.
         *
         * @param error
         */
        public abstract void onTaskFailure(Task.Error error, boolean cancelled);

        public abstract void onTaskProgress(Integer progress);
    }
    
    /**
     * A customizable generic Error class that returns relevant information
     * about a given task and its failure states.
     */
    public static class Error {
    	/**
    	 * Code given to errors built from a plain exception.
    	 */
    	public static final int EXCEPTION_CODE = -500;

        /**
         * The error code related to the error reason
         */
        private int mCode;

        /**
         * The error message
         */
        private String mMessage;

        /**
         * A user-friendly error message which can be shown on the
         * client to a user of the app. Defaults to message if none is provided
         */
        private String mUserMessage;

        /**
         * A custom object field that can be used to attach custom information
         * related to the error.
         */
        private Object mObject;

        public Error(int code, String message, String userMessage, Object object) {
            mCode = code;
            mMessage = message;
            mUserMessage = userMessage;
            mObject = object;
        }

        public Error(int code, String message, String userMessage) {
            mCode = code;
            mMessage = message;
            mUserMessage = userMessage;
        }

        public Error(int code, String message) {
            mCode = code;
            mMessage = message;
        }

        public Error(Exception ex) {
            mCode = EXCEPTION_CODE;
            mMessage = ex.getMessage();
            mUserMessage = ex.getLocalizedMessage();
            mObject = ex;
        }

        public int getCode() {
            return mCode;
        }

        public void setCode(int code) {
            mCode = code;
        }

        public String getMessage() {
            return mMessage;
        }

        public void setMessage(String message) {
            mMessage = message;
        }

        public String getUserMessage() {
            // Falls back to the message when no user message was set.
            return mUserMessage == null ? mMessage : mUserMessage;
        }

        public void setUserMessage(String userMessage) {
            mUserMessage = userMessage;
        }

        public Object getObject() {
            return mObject;
        }

        public void setObject(Object object) {
            mObject = object;
        }

        @Override
        public String toString() {
        	return super.toString() + ": code=" + getCode() + ", message=" + getMessage() + ", object=" + getObject();
        }
    }

    /**
     * This is a special handler that also holds a pointer to
     * a Callback object.
     * @param <T>
     */
    private static class Handler<T> extends android.os.Handler {
        /**
         * Success and progress use arg1, and cancellation uses arg2; a 0 in arg1 without progress
         * means failure.
         */
        private static final int MSG_SUCCESS_CODE = 1;
        private static final int MSG_CANCELLED_CODE = 2;
        private static final int MSG_PROGRESS_CODE = 3;

        /**
         * The identifier of the handler object. This is equivalent to the
         * identifier of the Callback object that is hosted by this instance.
         */
        private long mIdentifier;
        public long getIdentifier() { return mIdentifier; }
        public void setIdentifier(long identifier) { mIdentifier = identifier; }

        public Handler(Task.Callback taskCallback) {
            this.mTaskCallback = taskCallback;
            // Copies the callback's identifier so findHandlerById can match this handler.
            mIdentifier = taskCallback.getIdentifier();
        }

        private Handler() {
            super();
        }

        private Handler(android.os.Handler.Callback callback) {
            super(callback);
        }

        private Handler(Looper looper) {
            super(looper);
        }

        private Handler(Looper looper, android.os.Handler.Callback callback) {
            super(looper, callback);
        }

        private Task.Callback<T> mTaskCallback;

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            //Retrieve the data packet that was piggybacked
            Object response = msg.obj;

            //Determine if the Task was cancelled
            boolean cancelled = msg.arg2 == MSG_CANCELLED_CODE ? true : false;

            //Determine the status
            boolean success = msg.arg1 == MSG_SUCCESS_CODE ? true : false;

            // Progress is checked first; after that, cancellation takes precedence over the
            // success flag.
            if(msg.arg1 == MSG_PROGRESS_CODE) {
                mTaskCallback.onTaskProgress(msg.what);
            }
            else if(cancelled || !success) {
                //Task has failed, so relay the error back to the callback
                mTaskCallback.onTaskFailure((Task.Error) response, cancelled);
            }
            else {
                //Relay success
                mTaskCallback.onTaskSuccess((T) response);
            }
        }
    }

    private static class StatusUpdate<D> {
        private Task mTask;
        private D mResult;
        private int mProgress;

        private StatusUpdate(Task task, D result) {
            this.mTask = task;
            this.mResult = result;
        }

        private StatusUpdate(int progress) {
            this.mProgress = progress;
        }

        public Task getTask() {
            return mTask;
        }

        public void setTask(Task task) {
            this.mTask = task;
        }

        public D getResult() {
            return mResult;
        }

        public void setResult(D result) {
            this.mResult = result;
        }

        public int getProgress() {
            return mProgress;
        }

        public void setProgress(int progress) {
            this.mProgress = progress;
        }
    }
}
