/*
 * Stores the signed-in account's details in one private preferences file and reads them back as
 * plain values. Every accessor opens the file through the application context held by AppData, so
 * that context must be set before any call. Strings come back as "" when missing and the user id
 * comes back as 0.
 */
package cn.rallenex.db;

import android.content.Context;
import android.content.SharedPreferences;

import cn.rallenex.rmt.AppData;

/**
 * 本地保存的账号与应用信息，字符串取不到时为""
 */
public class MySharedPrefs {

    /**
     * Looked up again on each call rather than cached, so every getter and setter reads the same
     * "rmt_prefs" file.
     */
    private static SharedPreferences sp() {
        return AppData.getContext().getSharedPreferences("rmt_prefs", Context.MODE_PRIVATE);
    }

    private static String get(String key) {
        return sp().getString(key, "");
    }

    private static void put(String key, String value) {
        // apply() writes in the background, but a get() right after it already sees the new value.
        sp().edit().putString(key, value).apply();
    }

    public static String getNickName() {
        return get("nickName");
    }

    public static void setNickName(String nickName) {
        put("nickName", nickName);
    }

    public static String getVersionName() {
        return get("versionName");
    }

    public static void setVersionName(String versionName) {
        put("versionName", versionName);
    }

    public static String getDeviceId() {
        return get("deviceId");
    }

    public static void setDeviceId(String deviceId) {
        put("deviceId", deviceId);
    }

    public static String getHeadImgPath() {
        return get("headImgPath");
    }

    public static void setHeadImgPath(String headImgPath) {
        put("headImgPath", headImgPath);
    }

    public static int getUserId() {
        // 0 means no user id has been saved yet.
        return sp().getInt("userId", 0);
    }

    public static void setUserId(int userId) {
        sp().edit().putInt("userId", userId).apply();
    }

    public static String getToken() {
        return get("token");
    }

    public static void setToken(String token) {
        put("token", token);
    }

    public static String getRmtId() {
        return get("rmtId");
    }

    public static void setRmtId(String rmtId) {
        put("rmtId", rmtId);
    }

    public static String getAccount() {
        return get("account");
    }

    public static String getPassword() {
        return get("password");
    }

    public static void putLoginInfo(String account, String password) {
        // Both values are written in one edit, so the account and the password are saved together.
        sp().edit().putString("account", account).putString("password", password).apply();
    }

    public static void clearPassword() {
        // The key stays with an empty value, which getPassword() reads the same as a missing one.
        put("password", "");
    }
}
