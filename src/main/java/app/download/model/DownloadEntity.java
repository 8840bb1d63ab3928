/*
 * Holds the stored state of one download: its id, URL, save directory, file name, byte counts and
 * an integer status. DownloadTask reads these values when it is built from a stored record, fills
 * in sizes and status as the transfer moves on, and passes the record back through its dao after
 * each step so that a later run can resume from the saved completed size.
 */
package app.download.model;

public class DownloadEntity {

    /**
     * The status argument is stored in downloadStatus, so this constructor replaces the -1
     * default.
     */
    public DownloadEntity(String downloadId,
                          long totalSize,
                          long completedSize,
                          String url,
                          String saveDirPath,
                          String fileName,
                          int status) {
        this.downloadId = downloadId;
        this.totalSize = totalSize;
        this.completedSize = completedSize;
        this.url = url;
        this.saveDirPath = saveDirPath;
        this.fileName = fileName;
        this.downloadStatus = status;
    }

    public String downloadId;
    public String fileName;
    public String url;
    public String saveDirPath;
    public long completedSize;
    public long totalSize;
    /**
     * The -1 default only survives when the object is built with the no-argument constructor and
     * setDownloadStatus is never called.
     */
    public int downloadStatus = -1;

    @Override
    public String toString() {
        // DownloadTask writes this text to the debug log after progress steps and when run ends.
        return "DownloadDBEntity{" +
                "downloadId=" + downloadId +
                ", completedSize='" + completedSize + '\'' +
                ", totalSize=" + totalSize +
                ", url='" + url + '\'' +
                ", saveDirPath='" + saveDirPath + '\'' +
                ", fileName='" + fileName + '\'' +
                ", downloadStatus=" + downloadStatus +
                '}';
    }

    /**
     * Leaves the strings null, both sizes 0 and the status -1 until the setters fill them.
     */
    public DownloadEntity() {

    }

    public void setDownloadId(String id) {
        this.downloadId = id;
    }

    /**
     * The boxed parameter is unboxed on assignment, so passing null throws NullPointerException;
     * the same holds for the other Long and Integer setters.
     */
    public void setTotalSize(Long totalSize) {
        this.totalSize = totalSize;
    }

    public void setDownloadStatus(Integer downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public void setCompletedSize(Long completedSize) {
        this.completedSize = completedSize;
    }

    public long getCompletedSize() {
        return completedSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSaveDirPath(String path) {
        this.saveDirPath = path;
    }

    public String getDownloadId() {
        return downloadId;
    }

    public String getUrl() {
        return url;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public String getSaveDirPath() {
        return saveDirPath;
    }
}
