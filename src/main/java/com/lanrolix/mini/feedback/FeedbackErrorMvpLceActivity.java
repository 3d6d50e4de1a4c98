/*
 * Shows a pull-to-refresh feedback list, lets the user pick answers, and submits them through a
 * FeedbackPresenter. onCreate sets up the list and adapter, attaches the presenter with a
 * ViewStateHelper whose retry callback reloads the list, and then starts the first load. The
 * presenter reports back through setData, which redraws the list, and through requestReportSuccess
 * or requestReportError after a submit. The adapter sends user events to adapterListener under
 * codes 1 to 3. A line click can cache an EditText and post message 0 to the handler, which opens
 * the keyboard and scrolls to the end. A text change schedules a list refresh. A submit shows the
 * shared progress dialog and sends the joined answers.
 */
package com.lanrolix.mini.feedback;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lanrolix.mini.activity.BaseStatusBarActivity;
import com.lanrolix.mini.common.helper.PresenterHelper;
import com.lanrolix.mini.common.helper.ResultListener;
import com.lanrolix.mini.common.helper.ViewStateHelper;
import com.lanrolix.mini.feedback.list.FeedbackAdapter;
import com.lanrolix.mini.feedback.list.ItemBinder;
import com.lanrolix.mini.feedback.model.FeedbackData;
import com.lanrolix.mini.feedback.presenter.FeedbackPresenter;
import com.lanrolix.mini.feedback.report.ReportCallback;
import com.lanrolix.mini.util.AppUtils;
import com.lanrolix.minigallery.R;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class FeedbackErrorMvpLceActivity extends BaseStatusBarActivity implements SwipeRefreshLayout.OnRefreshListener, ReportCallback {

    public static final String ANSWER_ID_KEY = "answerid_key";
    /**
     * Event codes the adapter passes as the what argument of adapterListener.onResult; each one
     * selects a branch of its switch.
     */
    public static final int ITEM_LINE_CLICK = 1;
    public static final int ITEM_TEXT_CHANGE = 2;
    public static final int NOTIFY_MSG_SUBMIT = 3;



    /**
     * Created with the activity but usable only after attachView in onCreate, so every load or
     * submit call must come after that point.
     */
    private FeedbackPresenter presenter = new FeedbackPresenter();


    @BindView(R.id.toolbar_left)
    TextView mToolbarLeft;
    @BindView(R.id.toolbar_mid)
    TextView mToolbarMid;
    @BindView(R.id.toolbar_right)
    TextView mToolbarRight;
    @BindView(R.id.contentView)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;
    private Context context;//上下文执行环境
    private int layoutId=R.layout.activity_ui_answerdetail_feedback_feedback_error;

    private FeedbackAdapter adapter;

    private  LinearLayoutManager layoutManager;

    // 滑动加载相关
    private boolean loading;


    // 底部添加反馈需要由点击字体时获取位置 此处缓存
    // 点击字体时候返回
    private EditText inputText;

    /**
     * Created lazily on the first submit and reused on later submits. It is dismissed when a
     * report fails and when the activity is destroyed.
     */
    private ProgressDialog progressDialog;

    @OnClick(R.id.toolbar_left)
    public void leftClick() {

        finish();
    }

    @OnClick(R.id.toolbar_right)
    public void onViewClicked() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate, so the view tree already exists while the
        // base class's onCreate runs. The toolbar fields are read just below, ahead of their
        // explicit findViewById lookups.
        setContentView(layoutId);
        super.onCreate(savedInstanceState);
        initStatus();

        mToolbarLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back,0,0,0);
        mToolbarMid.setText(getString(R.string.feedback));

        // Looks up the same ids again and replaces the fields with the views found in the current
        // content view.
        mToolbarLeft = (TextView) findViewById(R.id.toolbar_left);
        mToolbarMid = (TextView) findViewById(R.id.toolbar_mid);

        // 关联下拉刷新的view 和 刷新listener
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.contentView);
        // A pull gesture now calls onRefresh, which calls loadData(true).
        swipeRefreshLayout.setOnRefreshListener(this);


        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);

        context = this;
        layoutManager = new LinearLayoutManager(context);

        mRecyclerView.setLayoutManager(layoutManager);
        adapter = new FeedbackAdapter(context, mRecyclerView, adapterListener);
        // Stable ids let RecyclerView match items across the full notifyDataSetChanged calls used
        // here, which requires the adapter to return a unique id per item.
        adapter.setHasStableIds(true);

        mRecyclerView.setAdapter(adapter);
        // With no item animator, the frequent full refreshes (for example the one after each text
        // change) redraw rows without change animations.
        mRecyclerView.setItemAnimator(null);


        // 与ui关联
        presenter.attachView(this, new ViewStateHelper(getWindow().getDecorView(), swipeRefreshLayout, new Callable<Void>() {

            // Retry action for ViewStateHelper: it reloads the list the same way as the first
            // load.
            @Override
            public Void call() throws Exception {
                loadData(false);
                return null;
            }
        }));


        // The first load runs only after attachView, so the presenter already has a view to report
        // to.
        initData();
    }


    public void initData() {
        loadData(false);

    }






    @Override
    public void setData(FeedbackData data) {
        // Replaces the adapter's data and then redraws every row, because no item-level change
        // information is available.
        adapter.setFeedbackData(data);
        adapter.notifyDataSetChanged();
    }

    /**
     * 加载反馈列表
     *
     * @param pullToRefresh
     */
    public void loadData(boolean pullToRefresh) {

        loading = true;

        PresenterHelper.RequestPolicy requestPolicy = new PresenterHelper.RequestPolicy();
        requestPolicy.setBlockWhenRunning(true); // 不重复加载


        Map<String, Object> params = new HashMap<>();
        // Sends the two-letter country of the current locale, e.g. "US", as the "country" request
        // parameter.
        params.put("country", getResources().getConfiguration().locale.getCountry());

        presenter.loadFeedbackList(params, requestPolicy);

    }



    @Override
    public void onRefresh() {

        loadData(true);
    }


    @Override
    public void requestReportSuccess() {
        // A successful submit closes the screen. finish leads to onDestroy, which dismisses the
        // progress dialog.
        AppUtils.showToast(getString(R.string.feedback_success));
        finish();

    }

    @Override
    public void requestReportError(String error) {
        // On failure the screen stays open and the dialog is hidden, so the user can submit again.
        AppUtils.showToast(getString(R.string.feedback_error));
        dismissProgressDialog();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides a still-showing dialog so it is not left attached to the window of a finished
        // activity.
        dismissProgressDialog();

    }

    /**
     * Single callback the adapter uses for all row events. The what argument picks the action and
     * obj carries the event's payload.
     */
    private ResultListener adapterListener = new ResultListener() {
        @Override
        public void onResult(int what, Object obj) {
            switch (what) {
                case ITEM_LINE_CLICK:
                    if (obj != null && obj instanceof ItemBinder.ItemPayload) {
                        ItemBinder.ItemPayload itemDesc = (ItemBinder.ItemPayload) obj;

                        boolean showInput = itemDesc.isShowInput();
                        EditText editText = itemDesc.getEditor();

                        // Only a payload that asks for input changes anything. Its editor is
                        // cached in inputText, and the keyboard work is posted as message 0
                        // instead of running inside the adapter callback.
                        if (showInput) {
                            inputText = editText;
                            handler.sendEmptyMessage(0);
                        }


                    }
                    break;

                case ITEM_TEXT_CHANGE:
                    //手动输入时,更新数据集

                    mRecyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The refresh is posted 200 ms later, so it does not run inside the
                            // text-change callback that triggered it.
                            adapter.notifyDataSetChanged();
                        }
                    }, 200);


                    break;
                case NOTIFY_MSG_SUBMIT:
                    // On the first submit, showProgressDialog both creates and shows the dialog.
                    // Later submits reuse that instance and only show it again.
                    if (progressDialog==null){
                        progressDialog = showProgressDialog(context, getString(R.string.loading));
                    }
                    progressDialog.show();
                    PresenterHelper.RequestPolicy requestPolicy = new PresenterHelper.RequestPolicy();
                    // Unlike list loading, a submit is not blocked when another request is
                    // running.
                    requestPolicy.setBlockWhenRunning(false);
                    Map<String, Object> params = new HashMap<>();
                    // The adapter joins the selected answers into the single "feedback" parameter.
                    params.put("feedback", adapter.joinSelectedAnswers());

                    presenter.submitFeedback(params, requestPolicy);

                    break;
                default:
                    break;
            }


        }
    };
    /**
     * Builds and shows a dialog that an outside touch cannot dismiss. A null or empty message
     * falls back to the loading string.
     */
    public ProgressDialog showProgressDialog(Context context, String msg) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        if (TextUtils.isEmpty(msg)) {
            progressDialog.setMessage(getString(R.string.loading));
        } else {
            progressDialog.setMessage(msg);
        }
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        return progressDialog;
    }

    /**
     * The null check covers a destroy or report error that happens before any submit created the
     * dialog.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Created without a Looper, so it posts to the thread that constructs the activity. Message 0
     * is its only handled case.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    try {
                        // inputText stays null until a line click requests input, in which case
                        // nothing happens.
                        if (inputText != null) {
                            // 显示键盘
                            inputText.setFocusable(true);
                            inputText.setFocusableInTouchMode(true);
                            inputText.requestFocus();
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            // toggleSoftInput flips the keyboard's current state. HIDE_NOT_ALWAYS
                            // is the flag used when it toggles off.
                            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

                            // 滚动到最后一项
                            mRecyclerView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // After 400 ms, scrolls to the last adapter position (item
                                    // count minus one), where the input row sits according to the
                                    // cached comment above.
                                    mRecyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);

                                }
                            }, 400);
                        }

                    } catch (Exception e) {
                        // Any exception is printed and dropped, so the keyboard or scroll step is
                        // simply skipped.
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }


        }
    };
}
