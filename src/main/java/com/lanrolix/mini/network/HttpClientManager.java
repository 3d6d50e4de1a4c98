/*
 * Holds one process-wide OkHttpClient behind a lazily created singleton. The constructor builds
 * the client with a User-Agent interceptor and a hostname verifier that defers to the platform
 * default. Each timeout setter replaces the stored client with a copy that differs only in that
 * timeout. getClient therefore returns whatever the last setter produced, and clients fetched
 * earlier keep their old settings.
 */
package com.lanrolix.mini.network;

import okhttp3.OkHttpClient;

import android.os.Handler;
import android.os.Looper;

import com.lanrolix.mini.network.interceptor.UserAgentInterceptor;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class HttpClientManager {

    private static volatile HttpClientManager instance;

    private OkHttpClient client;

    private Handler mainHandler;

    private HttpClientManager() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        mainHandler = new Handler(Looper.getMainLooper());

        builder.addInterceptor(new UserAgentInterceptor());

        builder.hostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                // 使用系统默认的主机名校验
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        });
        client = builder.build();
    }

    /**
     * @return 返回 HttpClientManager 单例
     */
    public static HttpClientManager getInstance() {
        // Double-checked locking: the unsynchronized check skips the lock once the instance
        // exists, and the second check inside the lock stops two threads that both saw null from
        // each building a client; the volatile field makes the fully built object visible to other
        // threads.
        if (instance == null) {
            synchronized (HttpClientManager.class) {
                if (instance == null) {
                    instance = new HttpClientManager();
                }
            }
        }
        return instance;
    }

    /**
     * @return 返回 OkHttpClient 对象
     */
    public OkHttpClient getClient() {
        return client;
    }

    /**
     * 设置连接超时时间
     *
     * @param timeout 超时时间
     * @param unit    时间单位
     */
    public void setConnectTimeout(int timeout, TimeUnit unit) {
        client = getClient().newBuilder().connectTimeout(timeout, unit).build();
    }

    /**
     * 设置请求读取超时时间
     *
     * @param timeout 超时时间
     * @param unit    时间单位
     */
    public void setReadTimeout(int timeout, TimeUnit unit) {
        client = getClient().newBuilder().readTimeout(timeout, unit).build();
    }

    /**
     * 设置写入超时时间
     */
    public void setWriteTimeout(int timeout, TimeUnit unit) {
        client = getClient().newBuilder().writeTimeout(timeout, unit).build();
    }
}
