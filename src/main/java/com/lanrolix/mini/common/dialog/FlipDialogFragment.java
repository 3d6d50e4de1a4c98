/*
 * Builds a dialog anchored to the bottom of the screen and stretched to full width. It shows a
 * grid of menu items from a GridPanel, a title, cancel and confirm buttons and a banner ad.
 * onCreateDialog creates the Dialog and its views only once and caches them, so later calls reuse
 * the same window and only refresh the grid. The setters for title, confirm text and cancel
 * visibility store their values and apply them at once if the views exist. initViews replays the
 * stored values, so the setters work before or after the dialog is first created. Button clicks
 * only forward to the FlipDialogCallback, and nothing here dismisses the dialog.
 */
package com.lanrolix.mini.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrolix.BaseApplication;
import com.lanrolix.mini.bean.MenuItem;
import com.lanrolix.mini.util.AppInitializer;
import com.lanrolix.mini.util.GridPanel;
import com.lanrolix.minigallery.R;
import com.lanrolix.opengl.util.BitmapUtils;
import com.lanrolix.opengl.util.Logger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.List;

public class FlipDialogFragment extends DialogFragment {
    private Context context;
    /**
     * Package-private list handed to the grid; setItems replaces it and initViews populates the
     * grid from it again.
     */
    List<MenuItem> items;
    /**
     * Cached dialog. Once it is non-null, onCreateDialog skips all building and returns it as is.
     */
    private Dialog dialog;

    private View rootLayout;
    private TextView titleView;
    private View btnLayout;
    private TextView cancelView;
    private TextView confirmView;
    private View forceBtnLayout;
    private TextView forceConfirmView;
    /**
     * Pending values for the views: the setters store them and initViews replays them once the
     * views exist.
     */
    private boolean hideCancel = false;
    private String title;
    private String confirmText;
    private ViewGroup holder;
    /**
     * Created in the constructor, so it exists before any view and setItems can always reach it.
     */
    private GridPanel gridPanel;
    private FlipDialogCallback callback;
    private AdView adView;


    public FlipDialogFragment(){
        gridPanel = new GridPanel();
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Views are built only on the first call. The cached dialog is reused afterwards, keeping
        // its views, listeners and ad view.
        if(dialog == null) {

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.common_flip_dialog, null);

            dialog = new Dialog(getActivity(), R.style.WeslyDialog);
            dialog.setContentView(view);
            dialog.show();

            Window window = dialog.getWindow();
            // Anchors the window to the bottom and removes the decor view's padding. The layout
            // params then set full width and a height that fits the content.
            window.setGravity(Gravity.BOTTOM);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            window.setAttributes(lp);

            // The application context, not the activity, is used to read strings, build the grid
            // view, run AppInitializer and create the ad view.
            context = BaseApplication.getContext();

            initViews(view);
        }
        // Runs on every call, so a reused dialog redraws its grid.
        gridPanel.refresh();

        return dialog;
    }

    private void initViews(View view){
        rootLayout = view.findViewById(R.id.layout_root);
        btnLayout = view.findViewById(R.id.layout_btn);
        forceBtnLayout = view.findViewById(R.id.layout_btn_force);
        holder = (ViewGroup)view.findViewById(R.id.holder);
        cancelView = (TextView)view.findViewById(R.id.tv_cancel);
        cancelView.setText(context.getResources().getString(R.string.cancel));
        cancelView.setOnClickListener(new FlipDialogButtonListener());
        confirmView = (TextView)view.findViewById(R.id.tv_confirm);
        confirmView.setText(context.getResources().getString(R.string.confirm));
        confirmView.setOnClickListener(new FlipDialogButtonListener());
        forceConfirmView = (TextView)view.findViewById(R.id.tv_force_confirm);
        forceConfirmView.setText(context.getResources().getString(R.string.confirm));
        forceConfirmView.setOnClickListener(new FlipDialogButtonListener());
        titleView = (TextView)view.findViewById(R.id.tv_title);

        // Applies any setCancelHidden, setTitle or setConfirmText call made before the views
        // existed.
        updateCancelVisibility();
        if (title != null) {
            setTitle(title);
        }
        if (confirmText != null) {
            setConfirmText(confirmText);
        }

        holder.addView(gridPanel.createView(context));
        int size = BitmapUtils.dpToPx(120);

        // Fixes the holder height to dpToPx(120) plus dpToPx(45). The 120 is the same value
        // setItems passes to the grid as its size.
        holder.getLayoutParams().height = size + BitmapUtils.dpToPx(45);

        // Replays the list stored by any setItems call made before the views existed.
        setItems(items);

        Logger.logDebug("init");
        AppInitializer initializer = new AppInitializer();
        initializer.init(context);

        // Creates a banner ad view inside the ad_root LinearLayout and requests an ad. The
        // listener only logs a failed load, with its error code, and a successful load.
        adView = new AdView(context);
        LinearLayout adRoot = (LinearLayout) view.findViewById(R.id.ad_root);
        adRoot.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.setAdSize(AdSize.g);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener(){
            @Override
            public void onAdFailedToLoad(int i) {
                Logger.logError("errorCode"+i);
            }

            @Override
            public void b() {
            }

            @Override
            public void c() {
            }

            @Override
            public void d() {
            }

            @Override
            public void onAdLoaded() {
                Logger.logError("errorCode loaded");
            }
        });
    }

    /**
     * 根据是否隐藏取消按钮来显示隐藏
     */
    private void updateCancelVisibility(){

        // The null check lets setCancelHidden run before initViews; the stored flag is applied
        // later by initViews.
        if (cancelView != null){

            if (hideCancel) {
                cancelView.setVisibility(View.GONE);
            } else {
                cancelView.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Stores the list, populates the grid with the fixed arguments 3, 2, dpToPx(120), dpToPx(3)
     * and 0, then refreshes it.
     */
    public void setItems(List<MenuItem> items){
        this.items = items;
        if (gridPanel != null) {
            int size = BitmapUtils.dpToPx(120);
            gridPanel.populate(context, this.items, 3, 2, size, BitmapUtils.dpToPx(3), 0);
            gridPanel.refresh();
        }
    }

    /**
     * 设置标题内容
     * @param title 显示的标题
     */
    public void setTitle( String title){

        // Kept, so that initViews applies a title set before the views exist.
        this.title = title;
        // Before initViews, titleView is null and only the stored title changes.
        if (titleView != null){
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 自定义按钮内容
     * @param text 按钮上的文字
     */
    public void setConfirmText(String text){

        // Kept for initViews, as with setTitle.
        this.confirmText = text;
        if (confirmView != null){
            confirmView.setText(text);
        }
    }

    /**
     * 隐藏取消按钮
     * @param hide true为隐藏
     */
    public void setCancelHidden(boolean hide){

        hideCancel = hide;
        updateCancelVisibility();
    }

    /**
     * Routes clicks by view id. Cancel calls onCancel and both confirm buttons call onConfirm;
     * with no callback set, a click does nothing.
     */
    private class FlipDialogButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            switch (v.getId()){
                case R.id.tv_cancel:
                    if (callback != null) callback.onCancel();
                    break;
                case R.id.tv_confirm:
                    if (callback != null) callback.onConfirm();
                    break;
                case R.id.tv_force_confirm:
                    if (callback != null) callback.onConfirm();
                    break;
            }
        }
    }

    /**
     * The listeners read this field on each click, so the callback can be set or replaced at any
     * time.
     */
    public void setCallback(FlipDialogCallback callback){

        this.callback = callback;
    }

    public interface FlipDialogCallback {

        void onConfirm();

        void onCancel();
    }
}
