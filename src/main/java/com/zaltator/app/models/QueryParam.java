/*
 * Pairs a receipt string with an untyped query parameter for handing to a QueryTaskBase.
 */
package com.zaltator.app.models;

public class QueryParam {
	private String mReceipt;
	private Object mParam;

	public QueryParam(String receipt, Object queryParam) {
		mReceipt = receipt;
		mParam = queryParam;
	}

	public String getReceipt() {
		return mReceipt;
	}

	public Object getParam() {
		return mParam;
	}
}
