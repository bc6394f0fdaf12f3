// Stand-in for xUtils 2 (com.lidroid.xutils), written for this project from its callers: a reply's result.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
