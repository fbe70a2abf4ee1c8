/*
 * Callbacks for the three ways the update flow ends: cancelled, downloaded, or failed.
 */
package cn.rallenex.version;

public interface VersionUpdateListener {

    void cancelDownloadApk();

    void downloadApkFinished();

    void downloadApkFaild();
}
