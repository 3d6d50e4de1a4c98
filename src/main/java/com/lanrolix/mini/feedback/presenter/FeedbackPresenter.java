/*
 * Runs the two network calls of the feedback screen through FeedbackService: fetching the option
 * list and posting a filled-in answer. Each call first asks startRequest under the key "load" and
 * returns false if refused. It shows blocking loading when the policy asks, runs the request on
 * the io scheduler and delivers results on the Android main thread. The Disposable is registered
 * under "load" on subscribe, and finishRequest("load") runs on error or completion. Results reach
 * the ReportCallback view only while it is attached.
 */
package com.lanrolix.mini.feedback.presenter;

import com.lanrolix.mini.common.helper.PresenterHelper;
import com.lanrolix.mini.feedback.model.FeedbackData;
import com.lanrolix.mini.feedback.report.ReportCallback;
import com.lanrolix.mini.network.RetrofitManager;
import com.lanrolix.mini.network.api.BaseObserver;
import com.lanrolix.mini.network.api.FeedbackService;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;
import java.util.Map;

public class FeedbackPresenter extends PresenterHelper<ReportCallback> {
    public boolean loadFeedbackList(Map<String, Object> requestMap, RequestPolicy policy) {
        if (!startRequest("load", policy)) {
            return false;
        }

        // Loading is shown only for a blocking policy; a null policy counts as non-blocking.
        if (policy != null && policy.isBlocking() && viewState != null) {
            viewState.showLoading();
        }

        FeedbackService service = RetrofitManager.getInstance().createService(FeedbackService.class);
        service.getFeedbackItems(requestMap).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver() {
            @Override
            protected void onData(Object any) {
                // The observer is raw, so the payload is cast unchecked to a list of strings.
                handleList((List<String>) any);
            }

            protected void handleList(List<String> list) {
                if (!isViewAttached()) {
                    return;
                }
                if (viewState != null) {
                    viewState.showContent();
                }
                // The list is wrapped in FeedbackData, the model that
                // FeedbackAdapter.setFeedbackData takes.
                FeedbackData data = new FeedbackData();
                data.setData(list);
                getView().setData(data);
            }

            @Override
            protected void handleError(Throwable e, boolean isNetworkErrorView) {
                if (!isViewAttached()) {
                    return;
                }
                finishRequest("load");
                if (policy != null && policy.isBlocking() && viewState != null) {
                    // The error view gets an empty message, and only blocking requests show it.
                    viewState.showError("");
                }
            }

            @Override
            public void onComplete() {
                if (!isViewAttached()) {
                    return;
                }
                finishRequest("load");
            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                super.onSubscribe(d);
                // The Disposable is stored under "load", the same key this method passes to
                // startRequest and finishRequest.
                addDisposable("load", d);
            }
        });
        return true;
    }

    public boolean submitFeedback(Map<String, Object> requestMap, RequestPolicy policy) {
        // Uses the same "load" key as loadFeedbackList.
        if (!startRequest("load", policy)) {
            return false;
        }

        if (policy != null && policy.isBlocking() && viewState != null) {
            viewState.showLoading();
        }

        FeedbackService service = RetrofitManager.getInstance().createService(FeedbackService.class);
        service.addFeedback(requestMap).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<Object>() {
            @Override
            protected void onData(Object data) {
                if (!isViewAttached()) {
                    return;
                }
                if (viewState != null) {
                    viewState.showContent();
                }
                // Success is reported from onData, before onComplete finishes the request.
                getView().requestReportSuccess();
            }

            @Override
            protected void handleError(Throwable e, boolean isNetworkErrorView) {
                if (!isViewAttached()) {
                    return;
                }
                finishRequest("load");

                if (policy != null && policy.isBlocking() && viewState != null) {
                    viewState.showError("");
                }
                // The view receives the throwable's message, which may be null.
                getView().requestReportError(e.getMessage());
            }

            @Override
            public void onComplete() {
                if (!isViewAttached()) {
                    return;
                }
                finishRequest("load");
            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                super.onSubscribe(d);
                addDisposable("load", d);
            }
        });
        return true;
    }
}
