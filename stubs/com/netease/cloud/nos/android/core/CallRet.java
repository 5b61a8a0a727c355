// Stand-in for the NOS upload SDK's upload result. The response is JSON holding the stored
// object's address ({"bucket","object","url"}); the callback message is that address.
package com.netease.cloud.nos.android.core;

public class CallRet {
	private final Object fileParam;
	private final String uploadContext, response, callbackRetMsg;
	private final int httpCode;

	public CallRet(Object fileParam, String uploadContext, int httpCode, String response, String callbackRetMsg) {
		this.fileParam = fileParam;
		this.uploadContext = uploadContext;
		this.httpCode = httpCode;
		this.response = response;
		this.callbackRetMsg = callbackRetMsg;
	}

	public int getHttpCode() { return httpCode; }
	public String getResponse() { return response; }
	public String getUploadContext() { return uploadContext; }
	public Object getFileParam() { return fileParam; }
	public String getCallbackRetMsg() { return callbackRetMsg; }
}
