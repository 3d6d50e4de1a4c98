package com.lanrolix.mini.network.api;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import com.lanrolix.mini.update.OtaInfo;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

/**
 * 反馈相关接口
 */
public interface FeedbackService {

    /**
     * 获取反馈项列表
     *
     * @param params 请求参数
     * @return Observable<BaseModel<List<String>>>
     */
    @GET("feedback/items")
    Observable<BaseModel<List<String>>> getFeedbackItems(@QueryMap Map<String, Object> params);

    /**
     * 添加反馈
     *
     * @param params 请求参数
     * @return Observable<BaseModel<Object>>
     */
    @POST("feedback/add")
    Observable<BaseModel<Object>> addFeedback(@QueryMap Map<String, Object> params);

    /**
     * OTA升级
     *
     * @param params 请求参数
     * @return Observable<BaseModel<OtaInfo>>
     */
    @GET("update/getVersionInfo")
    Observable<BaseModel<OtaInfo>> getOtaInfo(@QueryMap Map<String, Object> params);
}
