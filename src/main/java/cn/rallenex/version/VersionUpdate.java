/*
 * Runs an app update. A dialog offers the new version, and on acceptance a worker thread downloads
 * the package into the cache directory while a progress dialog shows the percentage. The worker
 * and the main thread share the cancelled flag. Cancelling the progress dialog sets it, which
 * stops the copy loop and keeps the finishing code from dismissing, installing or reporting. A
 * listener must be set before either dialog is answered, because the cancel, finished and failed
 * outcomes all go to it.
 */
package cn.rallenex.version;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.afollestad.materialdialogs.AlertDialogWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.rallenex.rmt.R;
import cn.rallenex.util.AppLog;
import cn.rallenex.util.AppShow;

/**
 * 版本更新：提示框，下载安装包（带进度），下载完成后打开安装界面
 */
public class VersionUpdate {

    private final Context context;
    private final String apkUrl;
    private final Handler main = new Handler(Looper.getMainLooper());
    private VersionUpdateListener listener;
    private ProgressDialog progress;
    /**
     * Volatile because the main thread writes it and the download thread reads it.
     */
    private volatile boolean cancelled = false;

    public VersionUpdate(Context context, String apkUrl) {
        this.context = context;
        this.apkUrl = apkUrl;
    }

    /**
     * 按点分隔的各段数字依次比较版本号，"1.10" 比 "1.9" 新，缺的段按 0 算；某段不是数字时抛 NumberFormatException
     */
    public static int compareVersion(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i].trim()) : 0, i < y.length ? Integer.parseInt(y[i].trim()) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    public void setVersionUpdateListener(VersionUpdateListener listener) {
        this.listener = listener;
    }

    public void showUpdataDialog(String version) {
        new AlertDialogWrapper.Builder(context)
                .setTitle(R.string.version_update_title)
                .setMessage(context.getString(R.string.version_update_msg, version))
                .setNegativeButton(R.string.cancel, (dialog, which) -> listener.cancelDownloadApk())
                .setPositiveButton(R.string.version_update_now, (dialog, which) -> downloadApk())
                .show();
    }

    private void downloadApk() {
        progress = new ProgressDialog(context);
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setMessage(context.getString(R.string.version_downloading));
        progress.setMax(100);
        progress.setCanceledOnTouchOutside(false);
        progress.setOnCancelListener(dialog -> {
            cancelled = true;
            listener.cancelDownloadApk();
        });
        progress.show();
        // Every update uses the same path, so a new download overwrites the previous package.
        File apk = new File(context.getCacheDir(), "apk/rmt.apk");
        new Thread(() -> {
            boolean ok = download(apk);
            // Checking cancelled here stops a cancelled download from dismissing the dialog again
            // or reporting a second outcome after cancelDownloadApk.
            main.post(() -> {
                if (cancelled) {
                    return;
                }
                progress.dismiss();
                if (ok) {
                    install(apk);
                    listener.downloadApkFinished();
                } else {
                    AppShow.toastShow(R.string.version_download_failed);
                    listener.downloadApkFaild();
                }
            });
        }).start();
    }

    private boolean download(File apk) {
        try {
            apk.getParentFile().mkdirs();
            HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
            try {
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return false;
                }
                // getContentLength is -1 when the server sends no length, and then the percent
                // stays 0 throughout.
                long total = conn.getContentLength();
                long done = 0;
                int shown = 0;
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        if (cancelled) {
                            break;
                        }
                        out.write(buf, 0, n);
                        done += n;
                        // done is a long so done*100 cannot overflow; 300000 of 2000000 bytes
                        // gives 15.
                        int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        // Posting only when the percent changes limits the main thread to about
                        // 101 progress updates, however small the reads are.
                        if (percent != shown) {
                            shown = percent;
                            main.post(() -> progress.setProgress(percent));
                        }
                    }
                }
            } finally {
                conn.disconnect();
            }
            // A loop left because of a cancel falls through, deletes the partial package and
            // reports failure.
            if (!cancelled) {
                return true;
            }
        } catch (Exception e) {
            AppLog.e("下载安装包失败:" + apkUrl, e);
        }
        apk.delete();
        return false;
    }

    private void install(File apk) {
        // The authority must match a FileProvider declared as the package name plus
        // ".fileprovider"; the content URI lets the installer read a file in private cache.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets a non-activity context start the installer, and the grant flag gives it
        // read access to the URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
