/*
 * AsyncTask that runs doQuery on a background thread and reports through a QueryTaskCallback.
 * Context and callback are held weakly, and the callback is notified only while both are still
 * reachable and the task is not cancelled.
 */
package com.zaltator.app.models;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.zaltator.app.utils.AppUtils;
import com.zaltator.protocol.Logger;

import java.lang.ref.WeakReference;

public abstract class QueryTaskBase extends AsyncTask<QueryParam, Integer, QueryResult> {
	private WeakReference<Context> mContextWeakReference;
	private WeakReference<QueryTaskCallback> mTaskCallBackWeakReference;
	private QueryParam mQueryParam;

	public QueryTaskBase(Context context, QueryTaskCallback taskCallback) {
		mContextWeakReference = new WeakReference<>(context);
		mTaskCallBackWeakReference = new WeakReference<>(taskCallback);
	}

	private boolean isValid() {
		return AppUtils.isWeakPreferenceValid(mContextWeakReference)
				&& AppUtils.isWeakPreferenceValid(mTaskCallBackWeakReference)
				&& !isCancelled();
	}

	protected Context getContext() {
		return mContextWeakReference.get();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (isValid()) {
			mTaskCallBackWeakReference.get().onPreExecute();
		}
	}

	@Override
	protected QueryResult doInBackground(QueryParam... param) {
		// Only the first parameter is used; a missing or null parameter, or a null doQuery result,
		// yields a null result.
		if (param.length > 0) {
			mQueryParam = param[0];
			if (mQueryParam != null) {
				Object res = doQuery(mQueryParam);
				if (res != null) {
					Logger.d(" #### 进入3333");
					return new QueryResult(mQueryParam.getReceipt(), res);
				}
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(QueryResult result) {
		// mQueryParam stays null unless doInBackground received a parameter, so a task started
		// without one reports nothing.
		if (!isValid() || mQueryParam == null) {
			return;
		}
		mTaskCallBackWeakReference.get().onPostExecute(result);
	}

	protected abstract Object doQuery(@NonNull QueryParam param);
}
