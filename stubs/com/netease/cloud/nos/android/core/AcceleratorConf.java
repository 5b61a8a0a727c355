// Stand-in for the NOS (NetEase object storage) upload SDK's accelerator settings; see WanAccelerator.
package com.netease.cloud.nos.android.core;

import com.netease.cloud.nos.android.exception.InvalidChunkSizeException;

public class AcceleratorConf {
	/**
	 * Only chunkSize is read by this stub; the timeouts, intervals and retry counts set here
	 * change nothing.
	 */
	int monitorInterval = 120000, connectionTimeout = 10000, refreshInterval = 7200000, soTimeout = 30000;
	int chunkSize = 32 * 1024, chunkRetryCount = 2, queryRetryCount = 2;

	public void setMonitorInterval(int ms) { monitorInterval = ms; }
	public void setConnectionTimeout(int ms) { connectionTimeout = ms; }
	public void setRefreshInterval(int ms) { refreshInterval = ms; }
	public void setSoTimeout(int ms) { soTimeout = ms; }
	public void setChunkRetryCount(int n) { chunkRetryCount = n; }
	public void setQueryRetryCount(int n) { queryRetryCount = n; }

	public void setChunkSize(int bytes) throws InvalidChunkSizeException {
		if (bytes < 4 * 1024 || bytes > 4 * 1024 * 1024) {
			throw new InvalidChunkSizeException("chunk size must be 4KB..4MB: " + bytes);
		}
		chunkSize = bytes;
	}
}
