/*
 * Butter Knife binding for TPLSettingLockFragment: the constructor finds the two toolbar TextViews
 * in the given root view and sends clicks on the left one to onLeftClick, and unbind undoes both
 * steps.
 */
package com.lanrolix.mini.secret;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanrolix.minigallery.R;

public class TPLSettingLockFragment_ViewBinding implements Unbinder {
    private TPLSettingLockFragment target;

    private View toolbarLeftView;

    public TPLSettingLockFragment_ViewBinding(final TPLSettingLockFragment target, View source) {
        this.target = target;

        View view;
        target.mToolbarMid = Utils.findRequiredViewAsType(source, R.id.toolbar_mid, "field 'mToolbarMid'", TextView.class);
        // findRequiredView throws if the id is missing, and the quoted text names the field and
        // method in that error.
        view = Utils.findRequiredView(source, R.id.toolbar_left, "field 'mToolbarLeft' and method 'onLeftClick'");
        target.mToolbarLeft = Utils.castView(view, R.id.toolbar_left, "field 'mToolbarLeft'", TextView.class);
        // Kept so unbind can detach the listener.
        toolbarLeftView = view;
        // The debouncing listener drops clicks that come in quick succession, so one tap cannot
        // call finish twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLeftClick();
            }
        });
    }

    @Override
    public void unbind() {
        TPLSettingLockFragment target = this.target;
        // A second unbind throws, because the first one sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbarMid = null;
        target.mToolbarLeft = null;

        toolbarLeftView.setOnClickListener(null);
        toolbarLeftView = null;
    }
}
