/*
 * Fetches an OtaInfo through FeedbackService.getOtaInfo on an IO thread and delivers it on the
 * main thread to the gallery view. Each request is tracked under the key "load": startRequest
 * gates it, onSubscribe registers its Disposable, and completion or error releases it through
 * finishRequest.
 */
package com.lanrolix.mini.galleryFragment.presenter;

import com.lanrolix.mini.common.helper.PresenterHelper;
import com.lanrolix.mini.galleryFragment.model.GalleryFragmentModel;
import com.lanrolix.mini.galleryFragment.view.GalleryFragmentView;
import com.lanrolix.mini.network.RetrofitManager;
import com.lanrolix.mini.network.api.BaseObserver;
import com.lanrolix.mini.network.api.FeedbackService;
import com.lanrolix.mini.update.OtaInfo;

import java.util.Map;

public class GalleryFragmentPresenter extends PresenterHelper<GalleryFragmentView> {

	/**
	 * Returns false without subscribing when startRequest refuses "load" under this policy;
	 * otherwise returns true at once, before any response arrives.
	 */
	public boolean loadData(Map<String, Object> params, RequestPolicy requestPolicy) {
		if (!startRequest("load", requestPolicy)) {
			return false;
		}
		// The loading state is shown only for a blocking policy; a null policy or a null viewState
		// skips it.
		if (requestPolicy != null && requestPolicy.isBlocking() && viewState != null) {
			viewState.showLoading();
		}
		RetrofitManager.getInstance().createService(FeedbackService.class)
				.getOtaInfo(params)
				.subscribeOn(io.reactivex.schedulers.Schedulers.io())
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(new BaseObserver() {
					@Override
					protected void onData(Object o) {
						handleInfo((OtaInfo) o);
					}

					// Wraps the result in a fresh GalleryFragmentModel, hands it to the view, then
					// asks the view whether it now has data; if not, the no-data state follows the
					// content state shown just before.
					protected void handleInfo(OtaInfo info) {
						// Responses that arrive after the view detaches are dropped.
						if (!isViewAttached()) {
							return;
						}
						if (viewState != null) {
							viewState.showContent();
						}
						GalleryFragmentModel model = new GalleryFragmentModel();
                        model.setData(info);

						getView().setData(model);

						if (!getView().hasData()) {
							if (viewState != null) {
								viewState.showNoData();
							}
						}
					}

					@Override
					protected void handleError(Throwable e, boolean isServerError) {
						if (!isViewAttached()) {
							return;
						}
						// Releases the "load" slot so a later loadData can start; an error state
						// is shown only for blocking requests.
						finishRequest("load");
						if (requestPolicy != null && requestPolicy.isBlocking() && viewState != null) {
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
						// Registering the Disposable under "load" ties this subscription to the
						// same key that startRequest and finishRequest use.
						addDisposable("load", d);
					}
				});
		return true;
	}


}
