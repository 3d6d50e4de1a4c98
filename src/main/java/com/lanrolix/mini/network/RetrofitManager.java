/*
 * Builds a single Retrofit instance for the app and hands out API service proxies from it. The
 * Retrofit is wired to the server base URL, the shared OkHttpClient with its timeouts set here, a
 * Gson converter for JSON bodies, and an RxJava 2 call adapter so service methods can return
 * Observables. Getting the manager instance is what triggers the build, so createService works
 * only on an instance obtained from getInstance.
 */
package com.lanrolix.mini.network;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import com.lanrolix.opengl.util.Logger;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * RetrofitManager.
 */
public class RetrofitManager {

    private static volatile RetrofitManager instance = null;

    /**
     * Retrofit
     */
    private static volatile Retrofit retrofit;

    private HashMap<String, String> params;

    private RetrofitManager() {
        params = new HashMap<>();
        initRetrofit();
    }


    public static RetrofitManager getInstance() {
        if (instance == null) {
            synchronized (RetrofitManager.class) {
                if (instance == null) {
                    instance = new RetrofitManager();
                }
            }
        }
        return instance;
    }

    private void initRetrofit() {
        // retrofit is static and has its own double check, so it is built at most once per process
        // even though initRetrofit runs from the constructor.
        if (retrofit == null) {
            synchronized (RetrofitManager.class) {
                if (retrofit == null) {
                    retrofit = new Retrofit.Builder()
                            .baseUrl(ServerConfig.getBaseUrl())
                            .client(createOkHttpClient())
                            .addConverterFactory(GsonConverterFactory.create(buildGson()))
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build();
                }
            }
        }
    }


    /**
     * 构建retrofit service
     *
     * @param serviceClass service类
     * @return service对象
     */
    public <T> T createService(Class<T> serviceClass) {
        Logger.logDebug("Response from: " + "createMobileApiService=");

        return retrofit.create(serviceClass);
    }

    /**
     * 构建OkHttpClient
     *
     * @return OkHttpClient
     */
    private OkHttpClient createOkHttpClient() {
        Logger.logDebug("Response from: " + "initOkHttpClient=");

        // These calls replace the client held by HttpClientManager, so the 15 s connect and 30 s
        // read and write timeouts also apply to any later caller of HttpClientManager.getClient,
        // not only to this Retrofit.
        HttpClientManager.getInstance().setConnectTimeout(15, TimeUnit.SECONDS); //链接超时时间
        HttpClientManager.getInstance().setReadTimeout(30, TimeUnit.SECONDS);    //设置读取超时时间
        HttpClientManager.getInstance().setWriteTimeout(30, TimeUnit.SECONDS);   //设置写入超时时间
        return HttpClientManager.getInstance().getClient();
    }

    /**
     * 构建GSON
     *
     * @return Gson 对象
     */
    private Gson buildGson() {
        return new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .create();
    }
}
