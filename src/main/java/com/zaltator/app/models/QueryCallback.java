/*
 * Hands a finished query result, possibly null, back to the caller.
 */
package com.zaltator.app.models;

import androidx.annotation.Nullable;

public interface QueryCallback {
	/**
	 * 请求结果
	 *
	 * @param result
	 */
	void onQueryResult(@Nullable QueryResult result);
}
