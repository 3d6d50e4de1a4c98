/*
 * Base observer for Retrofit Observables that emit BaseModel envelopes. onNext unwraps each item
 * and routes it by its code. A code of 0 sends the data to onData and then the message to
 * showMessage; any other code goes to onServerError, which by default wraps the message in an
 * Exception for handleError. Transport failures reach handleError through onError, with a flag
 * that separates network errors from other errors. Subclasses supply onData, handleError and
 * Observer.onComplete, which is not implemented here.
 */
package com.lanrolix.mini.network.api;

import android.accounts.NetworkErrorException;

import retrofit2.HttpException;

import com.lanrolix.BaseApplication;
import com.lanrolix.mini.util.DeviceUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

/**
 * 网络请求的观察者
 */
public abstract class BaseObserver<T> implements Observer {
    /**
     * 为true且没有网络时, 订阅会被取消, 不会回调onError()
     */
    private boolean ignoreNetworkError = false;

    @Override
    public void onNext(Object t) {
        // An item that is not a BaseModel throws ClassCastException here, outside the try blocks
        // of handleResponse.
        BaseModel model = (BaseModel) t;
        handleResponse(model);
    }


    @Override
    public void onSubscribe(Disposable d) {
        // The subscription is cancelled only when the device has no network and ignoreNetworkError
        // is true; with the default false, requests proceed and their failures arrive in onError.
        if (!DeviceUtils.isNetworkAvailable(BaseApplication.getContext()) && ignoreNetworkError) {
            if (!d.isDisposed()) {
                d.dispose();
            }
            if (!interceptNoNetwork()) {
            }
        }
    }

    /**
     * 根据返回的code进行处理, 子类也可重写此方法,自行处理
     *
     * @param response 基础基类
     */
    public void handleResponse(BaseModel<T> response) {
        if (response.getCode() == 0) {
            // An exception from onData is printed and swallowed, and showMessage is then skipped
            // for that response.
            try {
                onData(response.getData());
                //子类可以重写showMessage()实现自己的消息显示逻辑
                showMessage(response.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                onServerError(response);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onError(Throwable t) {
        try {
            // HttpException, which Retrofit throws for a non-2xx HTTP status, is grouped with
            // connection, DNS and timeout failures as a network error.
            if (t instanceof ConnectException
                    || t instanceof TimeoutException
                    || t instanceof NetworkErrorException
                    || t instanceof UnknownHostException
                    || t instanceof HttpException
                    || t instanceof SocketTimeoutException) {
                //网络错误
                handleError(t, true);
            } else {
                //其他错误
                handleError(t, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /*---------------------------------*/

    //成功时数据处理
    protected abstract void onData(T data);


    /**
     * 处理错误
     *
     * @param t            异常
     * @param isNetWorkErr 是否是网络错误
     */
    protected abstract void handleError(Throwable t, boolean isNetWorkErr);

    /**
     * 后台返回的错误
     *
     * @param response 基础基类
     */
    protected void onServerError(BaseModel response) {
        handleError(new Exception(response.getMessage()), false);
    }

    /**
     * 展示消息
     *
     * @return 是否展示
     */
    protected boolean showMessage(String msg) {
        return false;
    }

    /**
     * @return 是否拦截网络错误消息
     */
    protected boolean interceptNoNetwork() {
        return false;
    }

}
