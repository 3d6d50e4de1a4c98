package com.lanrolix.mini.pathAnim.presenter;

import com.lanrolix.mini.common.helper.PresenterHelper;
import com.lanrolix.mini.pathAnim.model.PathAnimModel;
import com.lanrolix.mini.pathAnim.view.PathAnimView;

import java.util.Map;

/**
 * Hands the path screen its model. Nothing is fetched: the screen only needs its head row.
 */
public class PathAnimPresenter extends PresenterHelper<PathAnimView> {

    /**
     * Returns false when startRequest turns the "load" key down, or when no view is attached.
     */
    public boolean loadData(Map<String, Object> params, RequestPolicy requestPolicy) {
        if (!startRequest("load", requestPolicy) || !isViewAttached()) {
            return false;
        }
        if (viewState != null) {
            viewState.showContent();
        }
        PathAnimModel model = new PathAnimModel();
        model.setData(params);
        getView().setData(model);
        return true;
    }
}
