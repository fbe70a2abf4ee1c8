/*
 * Resolves an image URL to a local file path. A file already in the image cache directory is
 * reused; otherwise the image is downloaded on a pool of three threads. The cache file name is the
 * URL's MD5 hex, prefixed with the user id for avatars, so the same URL always maps to the same
 * file. A cache hit or an empty URL answers synchronously on the caller's thread, while a download
 * answers later on the main thread.
 */
package cn.rallenex.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.rallenex.network.HttpFinishedCallBack;
import cn.rallenex.rmt.MainApplication;

/**
 * 图片缓存：每张图片只下载一次到MainApplication.getImageCacheDir()，在主线程回调本地路径。
 * 地址为空时原样回调，下载失败时回调原地址。
 */
public class ImageCacheUtils {

    private static final ImageCacheUtils instance = new ImageCacheUtils();

    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static ImageCacheUtils getInstance() {
        return instance;
    }

    public void getImageFilePathByUrl(String url, HttpFinishedCallBack<String> cb) {
        get(url, md5(url), cb);
    }

    /**
     * For user 7 the name is "user_7_" followed by the 32 hex digits of the URL's MD5, so one URL
     * cached for two users makes two files.
     */
    public void getImageFilePathByUserId(String url, int userId, String nickName, HttpFinishedCallBack<String> cb) {
        get(url, "user_" + userId + "_" + md5(url), cb);
    }

    private void get(String url, String fileName, HttpFinishedCallBack<String> cb) {
        if (TextUtils.isEmpty(url)) {
            cb.finished(url);
            return;
        }
        File file = new File(MainApplication.getImageCacheDir(), fileName);
        if (file.exists()) {
            cb.finished(file.getAbsolutePath());
            return;
        }
        // The callback goes through the main-thread handler, so callers may touch views in it.
        executor.execute(() -> {
            String result = download(url, file) ? file.getAbsolutePath() : url;
            handler.post(() -> cb.finished(result));
        });
    }

    private boolean download(String url, File file) {
        File tmp = null;
        try {
            file.getParentFile().mkdirs();
            // Writing into a temporary file in the same directory means the cache file only
            // appears once complete, so a later exists check does not find a partial image.
            tmp = File.createTempFile(file.getName(), ".tmp", file.getParentFile());
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                tmp.delete();
                return false;
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                conn.disconnect();
            }
            // If the rename fails, the temporary copy is deleted and the result depends only on
            // whether the cache file exists.
            if (!tmp.renameTo(file)) {
                tmp.delete();
            }
            return file.exists();
        } catch (Exception e) {
            AppLog.e("图片下载失败:" + url, e);
            if (tmp != null) {
                tmp.delete();
            }
            return false;
        }
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(s).getBytes("UTF-8"));
            // BigInteger with signum 1 reads the digest as positive, and %032x pads it back to 32
            // digits when leading bytes are zero.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
