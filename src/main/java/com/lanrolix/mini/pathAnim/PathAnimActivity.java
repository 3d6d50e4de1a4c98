/*
 * Screen that records a finger path and saves it. dispatchTouchEvent appends each touch position
 * to points while recording is true, and clears recording on a gesture's ACTION_UP or
 * ACTION_CANCEL. The list's head row calls itemListener: start-drawing clears points and re-arms
 * recording, while generate-result passes points through PathPointCalculator.calculate, stores the
 * result as JSON and closes the screen. A presenter loads the list's data, which comes back
 * through setData.
 */
package com.lanrolix.mini.pathAnim;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lanrolix.mini.activity.BaseStatusBarActivity;
import com.lanrolix.mini.common.helper.PresenterHelper;
import com.lanrolix.mini.common.helper.ResultListener;
import com.lanrolix.mini.common.helper.ViewStateHelper;
import com.lanrolix.mini.pathAnim.adapter.PathAnimAdapter;
import com.lanrolix.mini.pathAnim.presenter.PathAnimPresenter;
import com.lanrolix.mini.pathAnim.util.PathPointCalculator;
import com.lanrolix.mini.pathAnim.view.PathAnimView;
import com.lanrolix.mini.pathAnim.model.PathAnimModel;
import com.lanrolix.mini.util.AppUtils;
import com.lanrolix.mini.util.DeviceUtils;
import com.lanrolix.mini.util.MessageCenter;
import com.lanrolix.mini.util.PrefsUtil;
import com.lanrolix.minigallery.R;
import com.lanrolix.opengl.bean.Point2f;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class PathAnimActivity extends BaseStatusBarActivity implements SwipeRefreshLayout.OnRefreshListener, PathAnimView {


	/**
	 * Result ids sent by the head row's buttons and handled in itemListener's switch; any other id
	 * is ignored.
	 */
	public static final int ITEM_START_DRAWING_CLICK = 1;
	public static final int ITEM_GENERATE_RESULT_CLICK = 2;

	@BindView(R.id.toolbar_mid)
	TextView mToolbarMid;
	@BindView(R.id.toolbar_left)
	TextView mToolbarLeft;
	@BindView(R.id.toolbar_right)
	TextView mToolbarRight;
	@BindView(R.id.loadedNoData)
	View mLoadedNoData;
	@BindView(R.id.contentView)
	SwipeRefreshLayout swipeRefreshLayout;
	@BindView(R.id.recyclerview)
	RecyclerView mRecyclerView;


	private Context context;
	private PathAnimAdapter adapter;

	private PathAnimPresenter presenter = new PathAnimPresenter();

	/**
	 * Touch positions of the current stroke in arrival order, shared by dispatchTouchEvent and
	 * itemListener, which both run on the UI thread.
	 */
	List<Point2f> points = new ArrayList<Point2f>();
	/**
	 * Starts true, so the first gesture after opening is recorded even before start-drawing is
	 * tapped.
	 */
	private boolean recording = true;

	private ResultListener itemListener = new ResultListener() {
		@Override
		public void onResult(int id, Object result) {

			switch (id) {
				case ITEM_START_DRAWING_CLICK:

					// The tap behind this click arrives as ACTION_UP, and dispatchTouchEvent
					// switches recording off before passing that event on; clearing and re-arming
					// here means the next whole gesture, from ACTION_DOWN to ACTION_UP, is the
					// only stroke captured.
					points.clear();
					recording = true;

					break;
				case ITEM_GENERATE_RESULT_CLICK:
					// With no recorded points nothing is saved and the screen stays open.
					if (points.size() > 0) {
						// The device width and height from DeviceUtils are passed along with the
						// raw points; the calculated list, not the raw one, is what gets saved.
						List<Point2f> storedPoints = PathPointCalculator.calculate(
							false,
							points,
							2,
							DeviceUtils.getScreenWidth(PathAnimActivity.this),
							DeviceUtils.getScreenHeight(PathAnimActivity.this));
						Gson gson = new Gson();
						//通过token 获取相应的类型
						Type type = new com.google.gson.reflect.TypeToken<List<Point2f>>() {
						}.getType();
						//通过类型转成string
						String json = gson.toJson(storedPoints, type);
						// The JSON is saved to preferences and also kept in
						// PathAnimPresets.drawnPath.
						PrefsUtil.putString(AppUtils.getAppContext(), "animData", json);
						PathAnimPresets.drawnPath = json;
						// Closing through onLeftClick also posts the MessageCenter event, which a
						// plain finish() would not.
						onLeftClick();
					}


					break;
			}
		}
	};


	@OnClick({R.id.toolbar_left})
	public void onLeftClick() {
		MessageCenter.getInstance().post(3);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// requestWindowFeature must run before setContentView, or Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_path_anim_path_anim);

		super.onCreate(savedInstanceState);

		// initViews uses the @BindView fields, so they must be bound by the time super.onCreate
		// returns.
		initViews();

		initStatus();

		mRecyclerView.setEnabled(false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (presenter != null) {
			presenter.detachView();
		}
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 获取当前为x，y坐标值
		float x = ev.getX();
		float y = ev.getY();

		// Points are added before the action check, so the ACTION_UP that ends a stroke is the
		// last point stored.
		if (recording) {
			Point2f point2f = new Point2f();
			point2f.x = x;
			point2f.y = y;
			points.add(point2f);
		}

		//设置recording状态
		switch (ev.getAction()) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				recording = false;
				break;
		}

		// Every event is still passed on, so buttons and the list keep responding while a path is
		// being recorded.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void setData(PathAnimModel data) {
		adapter.updateData(data);
		adapter.notifyDataSetChanged();

		// Once items exist, pull-to-refresh is turned off, and nothing here turns it back on.
		if (adapter.hasItems()) {
			swipeRefreshLayout.setEnabled(false);
			mLoadedNoData.setVisibility(View.GONE);
		} else {
			mLoadedNoData.setVisibility(View.VISIBLE);
		}
	}


	@Override
	public void onRefresh() {
		loadData(true);
	}


	private void initViews() {
		mToolbarLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back, 0, 0, 0);
		mToolbarMid.setText(getString(R.string.loading));
		mToolbarRight.setText(getString(R.string.loading));

		View rootView = getWindow().getDecorView();

		swipeRefreshLayout.setOnRefreshListener(this);

		// The Callable is the view-state helper's reload hook and runs a non-reload load.
		presenter.attachView(this, new ViewStateHelper(rootView, swipeRefreshLayout, new Callable() {
			@Override
			public Object call() throws Exception {
				loadData(false);
				return null;
			}
		}));

		// context must be set before the layout manager and adapter below, which both receive it.
		context = this;

		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		mRecyclerView.setLayoutManager(layoutManager);

		adapter = new PathAnimAdapter(context,
			mRecyclerView,
			new Callable() {
				@Override
				public Object call() throws Exception {
					loadData(false);
					return null;
				}
			},
			itemListener);
		// Stable ids come from the adapter's getItemId, which returns the position.
		adapter.setHasStableIds(true);
		mRecyclerView.setItemAnimator(null);

		mRecyclerView.setAdapter(adapter);

		loadData(false);
	}

	private void loadData(boolean isReload) {
		// The request blocks only while the list is still empty: the first call from initViews
		// sees no items and blocks, while a later retry through either Callable, after setData has
		// added the head row, does not.
		boolean blockingMode = !adapter.hasItems();
		PresenterHelper.RequestPolicy policy = new PresenterHelper.RequestPolicy();
		policy.setBlockWhenRunning(blockingMode);
		// The request is sent with an empty parameter map.
		Map<String, Object> params = new HashMap<>();
		presenter.loadData(params, policy);
	}
}
