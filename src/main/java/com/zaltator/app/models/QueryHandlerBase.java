/*
 * Runs one background query at a time and delivers its result to a QueryCallback. query wraps the
 * receipt and parameter in a QueryParam and executes a fresh task from onCreateTask, first
 * cancelling a still-running one. mTaskCallback forwards the task's result to mCallback, and
 * onStop cancels a running task and clears mCallback.
 */
package com.zaltator.app.models;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.zaltator.protocol.Logger;

public abstract class QueryHandlerBase<QParam> {

	protected Context mContext;
	protected QueryTaskBase mAsyncTask;
	/**
	 * Reads mCallback at delivery time, so a result arriving after onStop is dropped.
	 */
	protected final QueryTaskCallback mTaskCallback = new QueryTaskCallback() {
		@Override
		public void onPostExecute(QueryResult result) {
			if (mCallback != null) {
				Logger.d(" #### 进入4444");
				mCallback.onQueryResult(result);
			}
		}
	};
	protected QueryCallback mCallback;


	public QueryHandlerBase(Context context, QueryCallback callback) {
		mContext = context;
		this.mCallback = callback;
	}


	public void onStart() {

	}

	public void onStop() {
		if (needsCancel()) {
			/*取消 但不中断正在执行的任务 */
			mAsyncTask.cancel(false);
			mAsyncTask = null;
		}
		mCallback = null;
	}

	public synchronized void query(@NonNull String receipt, @NonNull QParam param) {
		if (needsCancel()) {
			// 中断任务
			mAsyncTask.cancel(true);
			mAsyncTask = null;
		}
		// 创建新任务
		mAsyncTask = onCreateTask();
		if (mAsyncTask != null) {
			QueryParam queryParam = new QueryParam(receipt, param);
			mAsyncTask.execute(queryParam);
		}
	}

	/**
	 * Subclasses build the task here; returning null makes query start nothing.
	 */
	protected abstract QueryTaskBase onCreateTask();

	private boolean needsCancel() {
		return mAsyncTask != null && mAsyncTask.getStatus() == AsyncTask.Status.RUNNING;
	}
}
