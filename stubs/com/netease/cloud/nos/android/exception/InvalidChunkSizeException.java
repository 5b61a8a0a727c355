// Stand-in for the NOS upload SDK's checked exception for a chunk size out of range.
package com.netease.cloud.nos.android.exception;

public class InvalidChunkSizeException extends Exception {
	public InvalidChunkSizeException(String msg) { super(msg); }
}
