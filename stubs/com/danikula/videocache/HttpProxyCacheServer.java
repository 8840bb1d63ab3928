// Stand-in for AndroidVideoCache's HttpProxyCacheServer (not served): the Builder and getProxyUrl the
// app calls. A URL whose file is already in the cache folder plays from that file; any other URL
// plays straight from its source.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

public class HttpProxyCacheServer {
    private final File cacheRoot;
    public final long maxCacheSize;
    public final int maxCacheFilesCount;

    private HttpProxyCacheServer(Builder builder) {
        this.cacheRoot = builder.cacheRoot;
        this.maxCacheSize = builder.maxCacheSize;
        this.maxCacheFilesCount = builder.maxCacheFilesCount;
    }

    public String getProxyUrl(String url) {
        File cached = new File(cacheRoot, cacheName(url));
        return cached.exists() && cached.length() > 0 ? Uri.fromFile(cached).toString() : url;
    }

    /** md5 of the url, keeping its extension. */
    static String cacheName(String url) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            String path = Uri.parse(url).getLastPathSegment();
            int dot = path == null ? -1 : path.lastIndexOf('.');
            return String.format("%032x", new BigInteger(1, d)) + (dot >= 0 ? path.substring(dot) : "");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class Builder {
        private final File cacheRoot;
        private long maxCacheSize = 512 * 1024 * 1024;
        private int maxCacheFilesCount = Integer.MAX_VALUE;

        public Builder(Context context) {
            this.cacheRoot = new File(context.getCacheDir(), "video-cache");
        }

        public Builder maxCacheSize(long maxSize) {
            this.maxCacheSize = maxSize;
            return this;
        }

        public Builder maxCacheFilesCount(int count) {
            this.maxCacheFilesCount = count;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}
