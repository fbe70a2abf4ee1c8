/*
 * Hands out one shared pair of OkHttp clients built when the class loads: a default with 15 s
 * connect and 20 s read timeouts, and a longer-waiting one for slow calls.
 */
package cn.rallenex.net;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkHttpClientFactory {
    private static final OkHttpClientFactory instance = new OkHttpClientFactory();

    private final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();

    /**
     * newBuilder keeps the first client's connection pool and dispatcher; only the three timeouts
     * change.
     */
    private final OkHttpClient longTimeHttpClient = httpClient.newBuilder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();

    public static OkHttpClientFactory getInstance() {
        return instance;
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    public OkHttpClient getLongTimeHttpClient() {
        return longTimeHttpClient;
    }
}
