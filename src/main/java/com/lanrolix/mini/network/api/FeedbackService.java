package com.lanrolix.mini.network.api;

import c.c.f;
import c.c.o;
import c.c.u;

import com.lanrolix.mini.update.OtaInfo;

import io.reactivex.e_2;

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
    @f(a = "feedback/items")
    e_2<BaseModel<List<String>>> getFeedbackItems(@u Map<String, Object> params);

    /**
     * 添加反馈
     *
     * @param params 请求参数
     * @return Observable<BaseModel<Object>>
     */
    @o(a = "feedback/add")
    e_2<BaseModel<Object>> addFeedback(@u Map<String, Object> params);

    /**
     * OTA升级
     *
     * @param params 请求参数
     * @return Observable<BaseModel<OtaInfo>>
     */
    @f(a = "update/getVersionInfo")
    e_2<BaseModel<OtaInfo>> getOtaInfo(@u Map<String, Object> params);
}
