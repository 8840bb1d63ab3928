package app.download.model;

import android.content.Context;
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
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static DownloadDao dao;

    public static String getSaveDir() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "wallpaper")
                .getAbsolutePath() + File.separator;
    }

    public static String getFileName(String name) {
        String segment = Uri.parse(name).getLastPathSegment();
        return segment == null || segment.isEmpty() ? Integer.toHexString(name.hashCode()) : segment;
    }

    public static String getPath(String name) {
        return getSaveDir() + getFileName(name);
    }

    public static boolean exists(String name) {
        File file = new File(getPath(name));
        return file.exists() && file.length() > 0;
    }

    public static synchronized DownloadDao getDao() {
        if (dao == null) {
            Context context = CameraApplication.Companion.getCONTEXT();
            dao = new DownloadDao(context);
        }
        return dao;
    }

    public static DownloadTask download(String name, DownloadListener listener) {
        DownloadTask task = new DownloadTask();
        task.setDownloadId(name);
        task.setUrl(name);
        task.setSaveDir(getSaveDir());
        task.setFileName(getFileName(name));
        task.setDao(getDao());
        task.addListener(listener);
        EXECUTOR.execute(task);
        return task;
    }
}
