package app.download.model;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads one URL into saveDir + fileName through a ".temp" file, resuming from the stored or
 * on-disk progress. Status codes as run() uses them: 0 started, 1 connecting, 2 transferring, 3
 * stopped (record and temp file removed), 4 error, 5 finished, 6 cancelled.
 */
public class DownloadTask implements Runnable {
    public static final String TAG = DownloadTask.class.getSimpleName();

    public String downloadId;
    public String url;
    public String fileName;
    public String tempFileName;
    public String saveDir;
    public DownloadEntity entity;
    public long downloadedSize;
    public long totalSize;
    public int progressStep = 50 * 1024;
    public volatile int status = -1;

    public List<DownloadListener> listeners = new ArrayList<>();
    public DownloadDao dao;
    public RandomAccessFile tempFile;

    public DownloadTask() {}

    /**
     * The status is copied too, so a task built from a record in state 6 does nothing when run.
     */
    public static DownloadTask fromEntity(DownloadEntity entity) {
        DownloadTask downloadTaskFromDownloadDBEntity = new DownloadTask();
        downloadTaskFromDownloadDBEntity.setStatus(entity.getDownloadStatus());
        downloadTaskFromDownloadDBEntity.setDownloadId(entity.getDownloadId());
        downloadTaskFromDownloadDBEntity.setUrl(entity.getUrl());
        downloadTaskFromDownloadDBEntity.setFileName(entity.getFileName());
        downloadTaskFromDownloadDBEntity.setSaveDir(entity.getSaveDirPath());
        downloadTaskFromDownloadDBEntity.setDownloadedSize(entity.getCompletedSize());
        downloadTaskFromDownloadDBEntity.setEntity(entity);
        downloadTaskFromDownloadDBEntity.setTotalSize(entity.getTotalSize());
        return downloadTaskFromDownloadDBEntity;
    }

    @Override
    public void run() {
        // A task cancelled before it starts returns without notifying any listener.
        if (status == 6) return;
        status = 0;
        notifyStarted();

        HttpURLConnection conn = null;
        InputStream inputStream = null;
        BufferedInputStream bufferedInputStream = null;

        try {
            // Paths are built by plain concatenation, so saveDir must end with a separator.
            File parentDir = new File(saveDir);
            if (!parentDir.exists()) {
                parentDir.mkdirs();
            }

            // the final file is already there: report it as completed
            File file = new File(saveDir + fileName);
            if (file.exists() && (file.length() > 0)) {
                downloadedSize = file.length();
                totalSize = file.length();
                status = 5;
                DownloadEntity dbEntity = new DownloadEntity(downloadId, totalSize, downloadedSize, url, saveDir, fileName, status);
                dao.update(dbEntity);
                notifyFinished();
                return;
            }

            entity = dao.findByDownloadId(downloadId);
            tempFileName = fileName + ".temp";
            // Opening in "rwd" mode creates the temp file if it is absent, and every write goes
            // synchronously to storage.
            tempFile = new RandomAccessFile(saveDir + tempFileName, "rwd");

            if (entity != null) {
                downloadedSize = entity.getCompletedSize();
                totalSize = entity.getTotalSize();
            }

            // Trust the bytes actually on disk over the recorded progress. For example, a record
            // of 8000 with a 5000-byte temp file resumes from 5000.
            if (tempFile.length() < downloadedSize) {
                downloadedSize = tempFile.length();
            }
            // The temp file already holds at least the known total, so the task is marked finished
            // and the temp file renamed to the final name without connecting.
            if ((tempFile.length() != 0) && (entity != null && totalSize != 0) && (totalSize <= tempFile.length())) {
                status = 5;
                downloadedSize = tempFile.length();
                totalSize = tempFile.length();
                entity.setDownloadStatus(status);
                entity.setCompletedSize(downloadedSize);
                dao.update(entity);
                new File(saveDir + tempFileName).renameTo(file);
                notifyFinished();
                return;
            }

            status = 1;

            if (entity == null) {
                entity = new DownloadEntity(downloadId, totalSize, downloadedSize, url, saveDir, fileName, 1);
            }
            entity.setCompletedSize(downloadedSize);
            entity.setDownloadStatus(status);
            dao.update(entity);
            notifyConnecting();

            URL connUrl = new URL(url);
            conn = (HttpURLConnection) connUrl.openConnection();
            conn.setRequestMethod("GET");
            conn.setReadTimeout(50000);
            conn.setConnectTimeout(50000);
            // Resume from what is on disk. With 1000 bytes stored, the header is "bytes=1000-".
            conn.setRequestProperty("RANGE", "bytes=" + downloadedSize + "-");

            int responseCode = conn.getResponseCode();
            // Only 200 and 206 are accepted. Anything else ends the run with status 4 and error
            // code -2.
            if (responseCode != HttpURLConnection.HTTP_PARTIAL && responseCode != HttpURLConnection.HTTP_OK) {
                status = 4;
                entity.setCompletedSize(downloadedSize);
                entity.setDownloadStatus(status);
                dao.update(entity);
                notifyStatus(-2);
                return;
            }

            // On a 206 response this is the remaining length, so the total is what is already on
            // disk plus it. When it is -1 or 0, nothing is read.
            int contentSize = conn.getContentLength();
            if (contentSize > 0) {
                if (totalSize <= 0) {
                    totalSize = responseCode == HttpURLConnection.HTTP_PARTIAL ? downloadedSize + contentSize : contentSize;
                }

                status = 2;
                entity.setTotalSize(totalSize);
                entity.setDownloadStatus(status);
                dao.update(entity);

                // no Content-Range: the server ignored the range, so start over
                String range = conn.getHeaderField("Content-Range");
                if (TextUtils.isEmpty(range)) {
                    tempFile.close();
                    File tf = new File(saveDir + tempFileName);
                    if (tf.exists()) {
                        tf.delete();
                    }
                    // A fresh, empty handle. downloadedSize is reset so the seek below starts at
                    // 0.
                    tempFile = new RandomAccessFile(saveDir + tempFileName, "rwd");
                    downloadedSize = 0;
                }
                // Writes continue right after the bytes already stored.
                tempFile.seek(downloadedSize);
                inputStream = conn.getInputStream();
                bufferedInputStream = new BufferedInputStream(inputStream);
                final byte data[] = new byte[2048];

                long startTime = System.currentTimeMillis();
                long bytesSinceProgress = 0;
                entity.setCompletedSize(downloadedSize);
                entity.setDownloadStatus(status);
                dao.update(entity);
                for (; ; ) {
                    int length = bufferedInputStream.read(data);
                    // Status 3 or 6 can be set by another thread through setStatus. It is checked
                    // once per 2048-byte read.
                    if (length <= 0 || status == 3 || status == 6) {
                        break;
                    }
                    tempFile.write(data, 0, length);
                    downloadedSize += length;
                    bytesSinceProgress += length;
                    // Progress is saved and reported every progressStep bytes. With 51200 and full
                    // 2048-byte reads, that is every 25 reads.
                    if (bytesSinceProgress >= progressStep) {
                        entity.setCompletedSize(downloadedSize);
                        status = 2;
                        entity.setDownloadStatus(2);
                        dao.update(entity);
                        long elapsedMillis = System.currentTimeMillis() - startTime;
                        startTime = System.currentTimeMillis();

                        // KB/s with integer division. For example, 51200 bytes in 500 ms gives
                        // 51200*1000/1024/500 = 100.
                        double speed = elapsedMillis > 0 ? (bytesSinceProgress * 1000) / (1024) / elapsedMillis : 0;
                        bytesSinceProgress = 0;
                        Log.d(TAG, entity.toString());
                        notifyProgress();
                    }
                }
                entity.setCompletedSize(downloadedSize);
                entity.setDownloadStatus(status);
                dao.update(entity);
                notifyProgress();
            }

        } catch (FileNotFoundException e) {
            status = 4;
            if (entity == null) entity = new DownloadEntity(downloadId, totalSize, downloadedSize, url, saveDir, fileName, status);
            entity.setCompletedSize(downloadedSize);
            entity.setDownloadStatus(status);
            dao.update(entity);
            notifyStatus(-1);
            return;
        } catch (IOException e) {
            status = 4;
            if (entity == null) entity = new DownloadEntity(downloadId, totalSize, downloadedSize, url, saveDir, fileName, status);
            entity.setCompletedSize(downloadedSize);
            entity.setDownloadStatus(status);
            dao.update(entity);
            notifyStatus(-2);
            return;
        } finally {
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (tempFile != null) {
                try {
                    tempFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        // Finished only when the byte counts match exactly. A stopped or cancelled run keeps
        // status 3 or 6.
        if (totalSize > 0 && totalSize == downloadedSize) {
            status = 5;
        }
        entity.setDownloadStatus(status);
        dao.update(entity);
        Log.d(TAG, entity.toString());
        switch (status) {
            case 3:
                // A stop discards the record and the partial file, so the next run starts from
                // zero.
                dao.delete(entity);
                File f = new File(saveDir + tempFileName);
                if(f.exists()) {
                    f.delete();
                }
                notifyStopped();
                break;
            case 5:
                File oldFile = new File(saveDir + tempFileName);
                File newFile = new File(saveDir + fileName);
                // An existing final file is never overwritten. The temp file is then left in
                // place.
                if (!newFile.exists()) {
                    oldFile.renameTo(newFile);
                }
                notifyFinished();
                break;

            case 6:
                notifyCancelled();
                break;
            default:
                break;
        }

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class match. Tasks are equal when downloadId and url are both equal, with null
        // matching null.
        if (o == null || DownloadTask.class != o.getClass()) return false;

        DownloadTask that = (DownloadTask) o;

        if (downloadId != null ? !downloadId.equals(that.downloadId) : that.downloadId != null)
            return false;
        return url != null ? url.equals(that.url) : that.url == null;

    }

    @Override
    public String toString() {
        return "DownloadDBEntity{" +
                "downloadId=" + downloadId +
                ", completedSize='" + downloadedSize + '\'' +
                ", totalSize=" + totalSize +
                ", url='" + url + '\'' +
                ", saveDirPath='" + saveDir + '\'' +
                ", fileName='" + fileName + '\'' +
                ", downloadStatus=" + status +
                '}';
    }

    public String getUrl() {
        return url;
    }

    /**
     * errorCode is -1 when a file could not be opened, and -2 for an HTTP or other I/O failure.
     */
    public final void notifyStatus(int errorCode) {
        for (DownloadListener listener : listeners) {
            if (listener != null) {
                listener.onStatus(this, errorCode);
            }
        }
    }

    public final void notifyStopped() {
        for (DownloadListener listener : listeners) {
            if (listener != null) {
                listener.onStopped(this);
            }
        }
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Null is ignored. The notify methods still skip nulls, because the list is public.
     */
    public void addListener(DownloadListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public float getProgress() {
        if (totalSize == 0) {
            return 0f;
        }
        // Whole percent, truncated. For example, 999 of 1000 bytes gives 99.
        return (downloadedSize * 100) / totalSize;
    }

    public final void notifyStarted() {
        for (DownloadListener listener : listeners) {
            if (listener != null) {
                listener.onStarted(this);
            }
        }
    }

    public int getStatus() {
        return status;
    }

    public final void notifyCancelled() {
        for (DownloadListener listener : listeners) {
            if (listener != null) {
                listener.onCancelled(this);
            }
        }
    }

    public final void notifyProgress() {
        Log.d("onDownloading", downloadId + "listener size:" + listeners.size());
        for (DownloadListener listener : listeners) {
            if (listener != null) {
                listener.onProgress(this);
            }
        }
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadId(String downloadId) {
        this.downloadId = downloadId;
    }

    public void setDao(DownloadDao dao) {
        this.dao = dao;
    }

    public final void notifyConnecting() {
        for (DownloadListener listener : listeners) {
            if (listener != null) {
                listener.onConnecting(this);
            }
        }
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public String getSaveDir() {
        return saveDir;
    }

    public final void notifyFinished() {
        for (DownloadListener listener : listeners) {
            if (listener != null) {
                listener.onFinished(this);
            }
        }
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public String getDownloadId() {
        return downloadId;
    }

    public void setSaveDir(String saveDir) {
        this.saveDir = saveDir;
    }

    public void setEntity(DownloadEntity entity) {
        this.entity = entity;
    }
}
