// Stand-in for the NOS upload SDK's target object description (bucket, token, object name, type).
package com.netease.cloud.nos.android.core;

public class WanNOSObject {
	String bucket, token, objectName, contentType = "application/octet-stream";

	public void setNosBucketName(String bucket) { this.bucket = bucket; }
	/**
	 * Kept but never checked here.
	 */
	public void setUploadToken(String token) { this.token = token; }
	public void setNosObjectName(String name) { this.objectName = name; }
	public void setContentType(String type) { this.contentType = type; }
}
