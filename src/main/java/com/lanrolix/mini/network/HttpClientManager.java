package com.lanrolix.mini.network;

import a.x;

import android.os.Handler;
import android.os.Looper;

import com.lanrolix.mini.network.interceptor.UserAgentInterceptor;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class HttpClientManager {

    private static volatile HttpClientManager instance;

    private x client;

    private Handler mainHandler;

    /**
     * Builds the one shared client with the User-Agent interceptor and the hostname check below.
     */
    private HttpClientManager() {
        x.a_2 builder = new x.a_2();

        mainHandler = new Handler(Looper.getMainLooper());

        builder.a(new UserAgentInterceptor());

        // Every hostname check goes to the platform default verifier from HttpsURLConnection.
        builder.a(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                // 使用系统默认的主机名校验
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        });
        client = builder.a();
    }

    /**
     * @return 返回 HttpClientManager 单例
     */
    public static HttpClientManager getInstance() {
        // The instance field is volatile, so another thread never sees it before the constructor
        // has finished.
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
    public x getClient() {
        return client;
    }

    /**
     * 设置连接超时时间
     *
     * @param timeout 超时时间
     * @param unit    时间单位
     */
    public void setConnectTimeout(int timeout, TimeUnit unit) {
        // Replaces client with a new object; references taken earlier from getClient() still point
        // to the old one.
        client = getClient().y().a(timeout, unit).a();
    }

    /**
     * 设置请求读取超时时间
     *
     * @param timeout 超时时间
     * @param unit    时间单位
     */
    public void setReadTimeout(int timeout, TimeUnit unit) {
        // Replaces client the same way as setConnectTimeout.
        client = getClient().y().b(timeout, unit).a();
    }

    /**
     * 设置写入超时时间
     */
    public void setWriteTimeout(int timeout, TimeUnit unit) {
        // Replaces client the same way as setConnectTimeout.
        client = getClient().y().c(timeout, unit).a();
    }
}
