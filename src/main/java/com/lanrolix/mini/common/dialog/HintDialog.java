/*
 * A themed dialog with a title, a content message, cancel and confirm buttons, and a second
 * confirm button in its own layout. The constructor inflates and wires all views, so every setter
 * can be used straight after construction. Clicks are forwarded to a HintDialogCallback; the
 * dialog does not dismiss itself.
 */
package com.lanrolix.mini.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanrolix.minigallery.R;

/**
 * 提示对话框
 */
public class HintDialog extends Dialog {

    private Context context;

    private View rootLayout;
    private TextView titleView;
    private TextView contentView;
    private View btnLayout;
    private TextView cancelView;
    private TextView confirmView;
    private View forceBtnLayout;
    private TextView forceConfirmView;
    /**
     * False by default, so the cancel button shows until setCancelHidden(true) is called.
     */
    private boolean hideCancel = false;
    private HintDialogCallback callback;

    public HintDialog(Context context, int theme) {
        super(context, theme);

        this.context = context;
        // Views are built here in the constructor, not in onCreate, so the fields are set as soon
        // as the object exists.
        initViews();
    }


    private void initViews(){

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.common_hint_dialog, null);
        // setContentView must come before the findViewById calls, which search the dialog's
        // content and would find nothing without it.
        setContentView(view);
        rootLayout = findViewById(R.id.layout_root);
        btnLayout = findViewById(R.id.layout_btn);
        forceBtnLayout = findViewById(R.id.layout_btn_force);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        cancelView.setText(context.getResources().getString(R.string.cancel));
        cancelView.setOnClickListener(new HintDialogButtonListener());
        confirmView = (TextView) findViewById(R.id.tv_confirm);
        confirmView.setText(context.getResources().getString(R.string.confirm));
        confirmView.setOnClickListener(new HintDialogButtonListener());
        forceConfirmView = (TextView) findViewById(R.id.tv_force_confirm);
        forceConfirmView.setText(context.getResources().getString(R.string.confirm));
        forceConfirmView.setOnClickListener(new HintDialogButtonListener());
        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.tv_content);

       updateCancelVisibility();
    }

    /**
     * 根据是否隐藏取消按钮来显示隐藏
     */
    private void updateCancelVisibility(){
        if (hideCancel) {
            cancelView.setVisibility(View.GONE);
        } else {
            cancelView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置内容
     * @param content 提示信息
     */
    public void setContent(String content){

        contentView.setText(content);
    }

    /**
     * 设置标题内容
     * @param title 显示的标题
     */
    public void setTitle( String title){
        // This overloads Dialog.setTitle(CharSequence). A call with a String argument picks this
        // version, which writes tv_title instead of the window title and makes the view visible.
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    /**
     * 自定义取消按钮内容
     * @param text 取消按钮上的文字
     */
    public void setCancelText(String text){

        cancelView.setText(text);
    }

    /**
     * 自定义确定按钮内容
     * @param text 确认按钮上的文字
     */
    public void setConfirmText(String text){
        confirmView.setText(text);
    }

    /**
     * 隐藏取消按钮
     * @param hide true为隐藏
     */
    public void setCancelHidden(boolean hide){

        hideCancel = hide;
        updateCancelVisibility();
    }

    public TextView getContent() {
        // Returns the content TextView itself, so callers can style it or set text that is not a
        // String.
        return contentView;
    }

    /**
     * 按钮监听器
     */
    private class HintDialogButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // tv_confirm and tv_force_confirm both lead to onConfirm. With no callback set, any
            // click does nothing.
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
     * 自定义两类点击事件，需调用者编写真正执行的代码
     * @param callback 回调接口
     */
    public void setCallback(HintDialogCallback callback){

        // Replaces any earlier callback; passing null makes every button do nothing.
        this.callback = callback;
    }

    public interface HintDialogCallback {

        void onConfirm();

        void onCancel();
    }
}
