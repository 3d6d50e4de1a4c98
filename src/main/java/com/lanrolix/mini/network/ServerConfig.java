package com.lanrolix.mini.network;

/**
 * 服务器配置统一入口
 */
class ServerConfig {

    /**
     * Read once, when RetrofitManager first builds its shared instance.
     */
    private static String baseUrl = "http://localhost:8080";

    /**
     * 获取base url
     *
     * @return 配置的base url
     */
    public static String getBaseUrl() {
        return baseUrl;
    }
}
