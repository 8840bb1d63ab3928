package app.download.model;

/**
 * Callbacks of one DownloadTask, called on the thread that runs it. onError reports an error:
 * -1 the file could not be opened, -2 an HTTP or other I/O failure.
 */
public interface DownloadListener {
    void onStarted(DownloadTask task);

    void onConnecting(DownloadTask task);

    void onProgress(DownloadTask task);

    void onError(DownloadTask task, int errorCode);

    void onStopped(DownloadTask task);

    void onFinished(DownloadTask task);

    void onCancelled(DownloadTask task);
}
