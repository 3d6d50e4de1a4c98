package com.lanrolix.mini.network.interceptor;

import a.ac;
import a.u;

import java.io.IOException;

/**
 * UserAgent拦截器
 */
public class UserAgentInterceptor implements u {
    @Override
    public ac a(u.a_2 chain) throws IOException {
        // Every request sent through the shared client carries this fixed User-Agent.
        ac response = chain.a(chain.a().e()
                .b("User-Agent", "SampleClient-AM").a());
        return response;
    }
}
