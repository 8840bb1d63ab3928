/*
 * Each task uses its url as download id, writes under the wallpaper folder with a name from the
 * url, and shares one DownloadDao. exists reports whether that target file is already present and
 * non-empty.
 */
package app.download.model;

import android.net.Uri;
import android.os.Environment;

import com.core.base.application.CameraApplication;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads by url into the public Pictures/wallpaper folder, one DownloadTask at a time on a
 * worker thread, with its record in DownloadDao. The file is named after the url's last segment.
 */
public class FileUtils {
    /**
     * One worker thread, so queued tasks run strictly in submission order.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static DownloadDao dao;

    public static String getSaveDir() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "wallpaper")
                .getAbsolutePath() + File.separator;
    }

    public static String getFileName(String url) {
        String segment = Uri.parse(url).getLastPathSegment();
        // A url with no last path segment, such as a bare host, is named by the hex form of its
        // hash code.
        return segment == null || segment.isEmpty() ? Integer.toHexString(url.hashCode()) : segment;
    }

    public static String getPath(String url) {
        return getSaveDir() + getFileName(url);
    }

    public static boolean exists(String url) {
        File file = new File(getPath(url));
        // A zero-length file counts as absent, so an empty leftover is not taken as downloaded.
        return file.exists() && file.length() > 0;
    }

    /**
     * Synchronized so concurrent first calls create only one DownloadDao.
     */
    public static synchronized DownloadDao getDao() {
        if (dao == null) {
            dao = new DownloadDao(CameraApplication.Companion.getCONTEXT());
        }
        return dao;
    }

    public static DownloadTask download(String url, DownloadListener listener) {
        DownloadTask task = new DownloadTask();
        task.setDownloadId(url);
        task.setUrl(url);
        task.setSaveDir(getSaveDir());
        task.setFileName(getFileName(url));
        task.setDao(getDao());
        task.addListener(listener);
        // Returns at once; the task runs later on the worker and reports through the listener.
        EXECUTOR.execute(task);
        return task;
    }
}
