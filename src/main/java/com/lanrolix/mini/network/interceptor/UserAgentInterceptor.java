/*
 * Rewrites each outgoing request to carry a fixed User-Agent header, replacing any existing value,
 * before passing it down the OkHttp chain.
 */
package com.lanrolix.mini.network.interceptor;

import okhttp3.Interceptor;
import okhttp3.Response;

import java.io.IOException;

/**
 * UserAgent拦截器
 */
public class UserAgentInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        return chain.proceed(chain.request().newBuilder()
                .header("User-Agent", "SampleClient-AM").build());
    }
}
