/*
 * Copies the bundled address database from assets into the app's database directory when that file
 * does not exist yet. It must run before AddressDBHelper first opens the database. Otherwise the
 * helper creates an empty file, exists() becomes true, and the copy never happens.
 */
package cn.rallenex.db.ormlite;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import cn.rallenex.util.AppLog;

/**
 * 首次运行时把assets中的地址库复制到应用的数据库目录
 */
public class AssetsDBFileMoveManager {

    public static void init(Context context) {
        File db = context.getDatabasePath(AddressDBHelper.DB_NAME);
        if (db.exists()) {
            return;
        }
        // The databases directory may not exist yet on a fresh install.
        db.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open(AddressDBHelper.DB_NAME);
             OutputStream out = new FileOutputStream(db)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                // Only the n bytes actually read are written. The last chunk is usually shorter
                // than the 8192-byte buffer.
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            AppLog.e("复制地址库失败", e);
            // Removes the partly written file so the next init() tries the copy again.
            db.delete();
        }
    }
}
