/*
 * Loads the emoji list from the asset file "emoji" into one process-wide map from code to name, in
 * the order of the file. The file is parsed in full first, and only then does it replace the map's
 * contents.
 */
package cn.rallenex.emoji;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;

import cn.rallenex.util.AppLog;

/**
 * 表情：从assets/emoji读取“编码,名称”
 */
public class FaceConversionUtil {

    private static final FaceConversionUtil instance = new FaceConversionUtil();

    /**
     * LinkedHashMap keeps the entries in the order of the file. A code that appears again keeps
     * its first position but takes the later name.
     */
    private final Map<String, String> emojis = new LinkedHashMap<>();

    public static FaceConversionUtil getInstace() {
        return instance;
    }

    public void getFileText(Context context) {
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.getAssets().open("emoji"), "UTF-8"))) {
            Map<String, String> read = new LinkedHashMap<>();
            String line;
            while ((line = reader.readLine()) != null) {
                // A limit of 2 splits only at the first comma, so "a,b,c" gives code "a" and name
                // "b,c". A line without any comma is skipped.
                String[] parts = line.split(",", 2);
                if (parts.length == 2) {
                    read.put(parts[0].trim(), parts[1].trim());
                }
            }
            // The swap happens under the map's lock, after a full read. If reading fails, the
            // previous contents stay as they were.
            synchronized (emojis) {
                emojis.clear();
                emojis.putAll(read);
            }
        } catch (IOException e) {
            AppLog.e("读取表情文件失败", e);
        }
    }
}
