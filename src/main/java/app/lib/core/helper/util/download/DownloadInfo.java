/*
 * Immutable pair of a download's total size and bytes already written; Releasable returns (0, 0)
 * when the size cannot be fetched.
 */
package app.lib.core.helper.util.download;

/**
 * 一个下载任务的大小：总字节数与已下载的字节数
 */
public class DownloadInfo {
    private int totalSize;
    private int completeSize;

    public DownloadInfo(int totalSize, int completeSize) {
        this.totalSize = totalSize;
        this.completeSize = completeSize;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public int getCompleteSize() {
        return completeSize;
    }
}
