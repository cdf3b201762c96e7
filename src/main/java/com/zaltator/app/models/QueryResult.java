/*
 * Pairs the receipt of the originating query with the object that query produced.
 */
package com.zaltator.app.models;

public class QueryResult {
	private String receipt;
	private Object result;

	public QueryResult(String receipt, Object result) {
		this.receipt = receipt;
		this.result = result;
	}

	public String getReceipt() {
		return receipt;
	}

	public Object getResult() {
		return result;
	}
}
