/*
 * Holds the API base URL, the APK download URL and the log level as mutable statics that the
 * setters replace at runtime. URL builders read baseUrl on every call, so setBaseUrl must run
 * before any request that should use the new base.
 */
package cn.rallenex.rmt;

public class AppConfig {



    public static String baseUrl = "http://dev.shop-app.example/mobile/api";

    //下载地址
    public static String downloadUrl = "http://www.shop-app.example/app/rmt.apk";

    /** 地址表数据版本号 */
    public static final String ADDRESS_BASE_INFO_VERSION = "0";

    //LOG级别
    public static int LOG_LEVEL = 0;

    public static void setBaseUrl(String baseUrl) {
        AppConfig.baseUrl = baseUrl;
    }

    public static void setDownloadUrl(String downloadUrl) {
        AppConfig.downloadUrl = downloadUrl;
    }

    public static void setLogLevel(int loglevel){
        LOG_LEVEL=loglevel;
    }

    //调试开关
    public static final boolean DEBUG = false;
}
