// Stand-in for xUtils 2's HttpHandler: the running request that HttpUtils.send and download return; cancel() stops it,
// and no callback is made after that.
package com.lidroid.xutils.http;

public class HttpHandler<T> {

	private volatile boolean cancelled;

	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
