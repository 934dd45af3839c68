// Stand-in for xUtils 2's HttpException: the error handed to RequestCallBack.onFailure (a non-2xx reply or an I/O failure).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
