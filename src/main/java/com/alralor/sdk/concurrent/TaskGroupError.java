package com.alralor.sdk.concurrent;

import java.util.HashMap;
import java.util.Map;

/**
 * Wrapper class for more detailed parent error bound to TaskGroup. This is useful so a user
 * can have access to the individual errors for each child task. Otherwise, in the callbacks
 * provided from TaskGroup, there would be no way to detect which child tasks were failed
 * or succeeded.
 *
 */
public class TaskGroupError extends Task.Error {
	Map<String, Task.Error> mErrors;

	public TaskGroupError(Map<String, Task.Error> errors) {
		// Code 0, with a message giving the count, e.g. "Task group errors: 2". The given map is
		// kept as-is, not copied.
		super(0, String.format("Task group errors: %d", errors.size()));
		this.mErrors = errors;
	}

	public TaskGroupError(Exception ex) {
		super(ex);
		configure();
	}

	public TaskGroupError(int code, String message) {
		super(code, message);
		configure();
	}

	public TaskGroupError(int code, String message, String userMessage, Object object) {
		super(code, message, userMessage, object);
		configure();
	}

	public TaskGroupError(int code, String message, String userMessage) {
		super(code, message, userMessage);
		configure();
	}

	/**
	 * The other constructors start with an empty map, so getErrors is non-null unless setErrors
	 * passes null.
	 */
	private void configure() {
		mErrors = new HashMap<String, Task.Error>();
	}

	public Map<String, Task.Error> getErrors() {
		return mErrors;
	}

	public void setErrors(Map<String, Task.Error> errors) {
		this.mErrors = errors;
	}
}
