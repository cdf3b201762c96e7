/*
 * Task hooks; only onPostExecute is required, the rest do nothing.
 */
package com.zaltator.app.models;

public abstract class QueryTaskCallback {
	public void onPreExecute() {
	}

	public abstract void onPostExecute(QueryResult result);

	public void onCanceled() {
	}
}
