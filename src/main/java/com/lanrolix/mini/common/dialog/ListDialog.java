/*
 * A themed dialog that holds a ListView under a title, with cancel and confirm buttons. It fills
 * no list itself: the caller gets the ListView from getListView and sets its adapter and item
 * listeners. Views are inflated in the constructor, and button clicks go to a ListDialogCallback
 * without dismissing the dialog.
 */
package com.lanrolix.mini.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrolix.minigallery.R;

/**
 *  列表选择对话框
 */
public class ListDialog extends Dialog {

    private Context context;

    private View rootLayout;
    private TextView titleView;

    private ListView listView;
    private View btnLayout;
    private TextView cancelView;
    private TextView confirmView;
    private View forceBtnLayout;
    private TextView forceConfirmView;
    private boolean hideCancel = false;
    private ListDialogCallback callback;

    public ListDialog(Context context, int theme) {
        super(context, theme);

        this.context = context;
        // Building the views here lets getListView and the setters work right after construction,
        // before show is called.
        initViews();
    }

    private void initViews(){

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.common_list_dialog, null);
        // The layout is set as content first; the findViewById lookups below search it.
        setContentView(view);
        rootLayout = findViewById(R.id.layout_root);
        btnLayout = findViewById(R.id.layout_btn);
        forceBtnLayout = findViewById(R.id.layout_btn_force);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        cancelView.setText(context.getResources().getString(R.string.cancel));
        cancelView.setOnClickListener(new ListDialogButtonListener());
        confirmView = (TextView) findViewById(R.id.tv_confirm);
        confirmView.setText(context.getResources().getString(R.string.confirm));
        confirmView.setOnClickListener(new ListDialogButtonListener());
        forceConfirmView = (TextView) findViewById(R.id.tv_force_confirm);
        forceConfirmView.setText(context.getResources().getString(R.string.confirm));
        forceConfirmView.setOnClickListener(new ListDialogButtonListener());
        titleView = (TextView) findViewById(R.id.tv_title);
        listView = (ListView)findViewById(R.id.keyword_dia_list);

        // Applies the default flag, so the cancel button starts visible.
        updateCancelVisibility();
    }

    /**
     * 获取操作列表对象，设置填充
     * @return 可填充的ListView对象
     */
    public ListView getListView(){

        // Returns the same ListView instance on every call.
        return listView;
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
     * 设置标题内容
     * @param title 显示的标题
     */
    public void setTitle( String title){
        // A String argument selects this overload over Dialog.setTitle(CharSequence), so the text
        // goes to tv_title and the view is made visible.
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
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
     * @param hide 如果为true则隐藏，false为不隐藏
     */
    public void setCancelHidden(boolean hide){

        // Takes effect at once, because the cancel view already exists from the constructor.
        hideCancel = hide;
        updateCancelVisibility();
    }

    /**
     * 按钮监听器
     */
    private class ListDialogButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // The cancel button calls onCancel, and either confirm button calls onConfirm. With no
            // callback set, a click is ignored.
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
     */
    public void setCallback(ListDialogCallback callback){
        // Replaces any earlier callback; null makes the buttons do nothing.
        this.callback = callback;
    }

    public interface ListDialogCallback {

        void onConfirm();

        void onCancel();
    }

}
