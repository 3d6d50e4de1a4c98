/*
 * A themed dialog with a title, a RoundCornerProgressBar and cancel and confirm buttons, all built
 * in the constructor. It records when its window is first attached, so code on another thread can
 * poll isReady before driving it. setProgress moves the bar. Clicks go to a
 * ProgressDialogCallback, and the dialog does not dismiss itself.
 */
package com.lanrolix.mini.common.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.lanrolix.minigallery.R;

/**
 * 带进度条的提示对话框
 */
@SuppressLint("InflateParams")
public class ProgressHintDialog extends Dialog {

    private Context context;

    private View rootLayout;
    private TextView titleView;
    private RoundCornerProgressBar progressBar;
    private TextView cancelView;
    private TextView confirmView;

    private ProgressDialogCallback callback;

    /**
     * Set to true on the first window attach and never reset, so it stays true after the dialog is
     * dismissed. Volatile, as the delete worker spins on it from its own thread.
     */
    private volatile boolean attached;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Set after the super call, once the window is attached.
        attached = true;
    }

    public boolean isAttached() {
        // A volatile read, so another thread sees the write made on the UI thread.
        return attached;
    }

    /**
     * The name the delete worker waits on: ready once the dialog's window has been attached.
     */
    public boolean isReady() {
        return isAttached();
    }

    public ProgressHintDialog(Context context, int theme) {
        super(context, theme);

        this.context = context;
        // Views are inflated here, so setTitle, setProgress and the text setters work straight
        // after construction, even before show.
        initViews();
    }

    /**
     * 初始化视图
     */
    private void initViews(){

        LayoutInflater inflater = LayoutInflater.from(context);
        // Lint's InflateParams warning for this null parent is suppressed by the annotation on the
        // class.
        View view = inflater.inflate(R.layout.with_progress_common_hint_dialog, null);
        setContentView(view);
        rootLayout = findViewById(R.id.layout_root);
        progressBar = (RoundCornerProgressBar)findViewById(R.id.progress_bar);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        cancelView.setText(context.getResources().getString(R.string.cancel));
        cancelView.setOnClickListener(new ProgressDialogButtonListener());
        confirmView = (TextView) findViewById(R.id.tv_confirm);
        confirmView.setText(context.getResources().getString(R.string.confirm));
        confirmView.setOnClickListener(new ProgressDialogButtonListener());
        titleView = (TextView) findViewById(R.id.tv_title);
    }

    public void setTitle(String title){
        // A String argument selects this overload over Dialog.setTitle(CharSequence); it writes
        // tv_title and makes the view visible.
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    /**
     * 自定义按钮事件
     */
    private class ProgressDialogButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // The cancel button calls onCancel and the confirm button calls onConfirm. With no
            // callback set, a click does nothing.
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
     * 自定义事件
     * @param callback 事件回调
     */
    public void setCallback(ProgressDialogCallback callback){

        this.callback = callback;
    }

    public interface ProgressDialogCallback {

        void onConfirm();

        void onCancel();
    }

    public void setProgress(int progress) {
        // Passes the value straight to the progress bar with no clamping here, so the bar's own
        // maximum sets the range.
        progressBar.setProgress(progress);
    }

    /**
     * 自定义取消按钮内容
     * @param text 取消按钮上的文字
     */
    public void setCancelText(String text){

        // Replaces the default cancel string that initViews set.
        cancelView.setText(text);
    }

    /**
     * 自定义确定按钮内容
     * @param text 确认按钮上的文字
     */
    public void setConfirmText(String text){
        // Replaces the default confirm string that initViews set.
        confirmView.setText(text);
    }
}
