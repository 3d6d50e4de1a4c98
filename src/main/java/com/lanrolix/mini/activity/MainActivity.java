/*
 * Runs the app's home screen, an OpenGL scene controller that draws the entrance and picture
 * scenes over a pager of fragments that starts hidden. onCreate calls checkStorageThenInit, which
 * leads to initApp. initApp starts a main-thread storage poll, builds the welcome ripple mesh on a
 * background thread, creates the GL controller and the pager, and runs an update check. The
 * controller exists only after initGlView, so onResume, onPause, onStop and onDestroy check it for
 * null. A storage permission grant rebuilds the scenes through the controller's onInit, and
 * onDestroy releases the controller, the event subscription and static media state.
 */
package com.lanrolix.mini.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lanrolix.BaseApplication;
import com.lanrolix.mini.adapter.GalleryListAdapter;
import com.lanrolix.mini.adapter.MainPagerAdapter;
import com.lanrolix.mini.common.dialog.ListDialog;
import com.lanrolix.mini.common.widget.LoadingDialog;
import com.lanrolix.mini.common.widget.TabScrollView;
import com.lanrolix.mini.galleryFragment.GalleryFragmentFragment;
import com.lanrolix.mini.gallery.LayoutConfig;
import com.lanrolix.mini.scene.BigPictureSceneManager;
import com.lanrolix.mini.scene.MainEntranceScene;
import com.lanrolix.mini.scene.PictureScene;
import com.lanrolix.mini.ui.WallpaperMenu;
import com.lanrolix.mini.update.UpdateChecker;
import com.lanrolix.mini.util.AppUtils;
import com.lanrolix.mini.util.BootReceiver;
import com.lanrolix.mini.util.DeviceUtils;
import com.lanrolix.mini.util.EventMessage;
import com.lanrolix.mini.util.MediaSelector;
import com.lanrolix.mini.util.MediaShareHelper;
import com.lanrolix.mini.util.PrefsUtil;
import com.lanrolix.mini.util.SystemBarHelper;
import com.lanrolix.mini.wallpaper.wabble.WallpaperSetter;
import com.lanrolix.mini.wallpaper.wabble.WallpaperState;
import com.lanrolix.mini.wallpaper.wabble.globject.MultiTriangleRect;
import com.lanrolix.minigallery.R;
import com.lanrolix.opengl.bitmap.MediaStoreManager;
import com.lanrolix.opengl.bean.MediaSet;
import com.lanrolix.opengl.bean.RectResult;
import com.lanrolix.opengl.entity.GLSceneController;
import com.lanrolix.opengl.entity.GLSceneObject;
import com.lanrolix.opengl.util.Logger;
import com.lanrolix.opengl.picture.GLResourceHelper;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import com.lanrolix.mini.scene.event.RxEventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class MainActivity extends BaseStatusBarActivity implements
		View.OnDragListener, Serializable, Observer {

	private String[] tabTitles = new String[] { "美图", "天气", "文字", "我的" };
	private int[] tabIcons = new int[] {
			R.mipmap.home_icon_community,
			R.mipmap.local_city_service,
			R.mipmap.home_icon_children,
			R.mipmap.home_icon_me
	};
	private int[] tabIconsSelected = new int[] {
			R.mipmap.home_icon_community_sel,
			R.mipmap.local_city_service_sel,
			R.mipmap.home_icon_children_sel,
			R.mipmap.home_icon_me_sel
	};

	private MainPagerAdapter pagerAdapter;
	private TabScrollView tabScrollView;
	private RelativeLayout rootView;
	private long lastBackPressTime;
	/**
	 * Event-bus subscription made in initView. onDestroy disposes it so the bus stops delivering
	 * to a destroyed activity.
	 */
	Disposable subscription;
	private RelativeLayout bottomViewholder;
	private BootReceiver bootReceiver;
	/**
	 * Result of the latest storage check, written by checkReadyAndRetry.
	 */
	private boolean storageReady = false;
	LoadingDialog progressDialog;
	/**
	 * Number of storage checks made by the current poll. startPolling resets it to 0.
	 */
	private int retryCount;
	private SystemBarHelper systemBarHelper;
	private GLSceneController scene;
	private WallpaperMenu rightBtnManager;

	/**
	 * Static flag read by the next onPause, passed to the controller's pause and then cleared
	 * there, so a value set before a jump affects one pause only.
	 */
	public static boolean inAppJump = false;

	/**
	 * Main-looper handler that drives the storage poll: what 0 runs one check and what 1 ends the
	 * poll. onNewIntent removes both kinds before it restarts.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				checkReadyAndRetry();
				break;
			case 1:
				onPollFinished();
			}
		}
	};

	private WallpaperSetter wobbleWallpaperManager;

	public WallpaperSetter getWobbleWallpaperManager() {
		return wobbleWallpaperManager;
	}

	/**
	 * The setter is created at construction, before onCreate, so getWobbleWallpaperManager and
	 * onActivityResult see a non-null setter for this instance.
	 */
	public MainActivity() {
		wobbleWallpaperManager = new WallpaperSetter(this);
	}

	public RelativeLayout getBottomViewholder() {
		return bottomViewholder;
	}

	/**
	 * Checks storage once per call and posts itself again 200 ms later until DeviceUtils reports
	 * ready or 25 checks have run, then posts what 1. Trace: retryCount counts 1, 2 and so on, and
	 * at 25 the test 25 < 25 fails. That gives at most 25 checks over about 24 × 200 ms = 4.8 s.
	 */
	private void checkReadyAndRetry() {
		retryCount++;
		storageReady = DeviceUtils.isDeviceReady();
		if (!storageReady && retryCount < 25) {
			if (retryCount == 1) {
				String state = Environment.getExternalStorageState();
				if (state.equals(Environment.MEDIA_UNMOUNTED)) {

				}
			}
			handler.sendEmptyMessageDelayed(0, 200);
		} else {
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * Returns whether external storage is mounted. When it is not, a dialog appears, and both its
	 * OK button and cancelling it finish the activity.
	 */
	private boolean checkSdCard() {
		boolean isAvailable = true;
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			Log.e("MainActivity", "SD卡可用");
			isAvailable = true;
		} else {
			isAvailable = false;
		}

		if (!isAvailable) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					MainActivity.this);
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
			String message = "no sdcard.";
			builder.setMessage(message).setPositiveButton("ok",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
							dialog.dismiss();
						}
					}).create().show();
		}

		return isAvailable;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// AppUtils holds this activity as the current one until onDestroy sets it back to null.
		AppUtils.setCurrentActivity(this);

		// Only on API 19 and above is the helper created here and LayoutConfig.statusBarHeight set
		// to 20f. Older versions keep whatever value LayoutConfig.statusBarHeight already had.
		if (Build.VERSION.SDK_INT >= 19) {
			if (systemBarHelper == null) {
				systemBarHelper = new SystemBarHelper(this);
			}
			LayoutConfig.statusBarHeight = 20f;
		}
		checkStorageThenInit();
	}

	/**
	 * Major OpenGL ES version the device supports. reqGlEsVersion keeps the major number in its
	 * upper 16 bits, so 0x00020000 >>> 16 gives 2 and 0x00030000 gives 3.
	 */
	public int getGLVersion() {
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		return  info.reqGlEsVersion >>> 16;
	}

	/**
	 * When DeviceUtils reports the device not ready, initApp does not run, so no poll, GL view or
	 * pager is set up. checkSdCard then shows its closing dialog only if external storage is not
	 * mounted.
	 */
	private void checkStorageThenInit() {
		boolean hasStorage = DeviceUtils.isDeviceReady();
		if (!hasStorage) {
			checkSdCard();
		} else {
			initApp();
		}
	}

	private void initApp() {
		startPolling();
		buildWelcomeRipple();
		initGlView();
		// The first-open preference defaults to true, so the first launch flips it to false and
		// stores the launch time. BaseApplication's flag is set on every launch, so it describes
		// only the current run.
		if (PrefsUtil.getBoolean(AppUtils.getAppContext(), "IS_APP_FIRST_OPEN", true)) {
			PrefsUtil.put(AppUtils.getAppContext(), "IS_APP_FIRST_OPEN", false);
			long now = System.currentTimeMillis();
			PrefsUtil.put(AppUtils.getAppContext(), "APP_FIRST_OPEN", now);
			BaseApplication.setIsAppFirstOpen(true);
		} else {
			BaseApplication.setIsAppFirstOpen(false);
		}
		UpdateChecker checker = new UpdateChecker(this,false);
		checker.check();
	}

	/**
	 * The welcome ripple mesh is large, so it is built off the UI thread before the GL side needs
	 * it; the entrance scene attaches it once it is ready.
	 */
	private void buildWelcomeRipple() {
		// The mesh is held in a static field, so a recreated activity reuses the one already
		// built.
		if (MainEntranceScene.triangleRect != null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				RectResult fullScreen = new RectResult();
				fullScreen.initIfNotSet();
				MainEntranceScene.triangleRect = new MultiTriangleRect(fullScreen, null, null);
			}
		}).start();
	}

	private void initGlView() {
		rightBtnManager = new WallpaperMenu();
		bottomViewholder = (RelativeLayout) findViewById(R.id.bottom_viewholder);
		GLSurfaceView mGLView = (GLSurfaceView) findViewById(R.id.glsurfaceview);
		// The mask view covers the GL surface until 1450 ms after this point. A type 6 event from
		// the bus, handled in initView, hides it sooner.
		mGLView.postDelayed(new Runnable() {

			@Override
			public void run() {
				findViewById(R.id.mask_for_glsurfaceview).setVisibility(View.GONE);
				Logger.logDebug("aw11 cover gone!");
			}
		}, 1450);

		// onInit may run more than once, because onRequestPermissionsResult posts it again. For
		// that reason it releases GL resources and clears existing scenes before it adds a new
		// entrance scene.
		scene = new GLSceneController(this, mGLView) {
			@Override
			public void onInit() {
				BigPictureSceneManager.getInstance().setup(this,
						this.getSceneManager());
				this.getRenderer().init();
				// MainActivity.this.scene is the controller field, because inside onInit the local
				// variable named scene shadows it.
				GLResourceHelper.onDestroy(MainActivity.this.scene.getGLView());
				getSceneManager().clearScenes();
				List<GLSceneObject> scenes = this.getSceneManager().getScenes();
				// The entrance scene is added only when the manager holds no scenes after
				// clearing.
				if (scenes == null || scenes.size() <= 0) {
					MainEntranceScene scene = new MainEntranceScene(
							MainActivity.this, this);
					scene.onSceneShown();
					this.getSceneManager().addScene(scene);
					Logger.logDebug("MainEntranceScene created" + scene);
				}
			}
		};
		initView();
	}

	public void initView() {
		rootView = (RelativeLayout) findViewById(R.id.root_view);

		setupRootView(rootView);

		tabScrollView = (TabScrollView) findViewById(R.id.tab_viewpager);



		// fragments is set at field declaration, so it already exists when this runs during
		// onCreate. The gallery tab (美图) is the first page.
		fragments.add(new GalleryFragmentFragment());
		pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(),fragments);

		// Pages up to three positions away from the current one stay attached instead of being
		// destroyed during a swipe.
		tabScrollView.getViewPager().setOffscreenPageLimit(3);

		tabScrollView.getViewPager().setAdapter(pagerAdapter);

		// The pager starts hidden, so the GL scene is what the user sees first. showTab reveals
		// the pager.
		hideTab();

		tabScrollView.getViewPager().clearAnimation();

		tabScrollView.setTabChangeListener(new TabScrollView.OnTabSelectedListener() {
			@Override
			public void onTabSelected(int position) {
			}

		});

		// Bus events arrive on the main thread, and anything that is not an EventMessage is
		// dropped. Type 6 hides the GL mask right away without waiting for the 1450 ms timer.
		subscription = RxEventBus.getInstance()
				.toObservable()
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<Object>() {
					@Override
					public void accept(Object object) {
						if (object == null || !(object instanceof EventMessage)) {
							return;
						}
						EventMessage eventMessage = (EventMessage) object;
						if (eventMessage.getType() == 6) {
							GLSurfaceView mGLView = (GLSurfaceView) findViewById(R.id.glsurfaceview);
							mGLView.postDelayed(new Runnable() {

								@Override
								public void run() {
									findViewById(R.id.mask_for_glsurfaceview).setVisibility(View.GONE);
									Logger.logDebug("force cover gone!");
								}
							}, 0);
						}
					}
				});
	}



	private ArrayList<Fragment> fragments = new ArrayList<>();
	private ArrayList<Fragment> extraFragments = new ArrayList<>();

	/**
	 * Starts a new storage poll by setting retryCount back to 0. The first check runs as soon as
	 * the handler reaches it, with no delay.
	 */
	private void startPolling() {
		retryCount = 0;
		Message msg = new Message();
		msg.what = 0;
		handler.sendMessage(msg);
	}

	private void onPollFinished() {
	}

	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		// Pending messages of the running poll are removed first. Otherwise its delayed check
		// would keep firing beside the new poll and advance retryCount a second time.
		handler.removeMessages(0);
		handler.removeMessages(1);
		startPolling();
	}

	public void onResume() {
		super.onResume();
		// Asks for storage permission on every resume. The platform delivers the result of a
		// request made from this activity to onRequestPermissionsResult.
		MediaShareHelper.requestStoragePermission(MainActivity.this);
		// scene is still null when initApp never ran, for example when storage was unavailable.
		if (scene != null) {
			scene.resume();
		}
		MobclickAgent.onResume(this); //统计时长
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (scene != null) {
			scene.stop();
		}
	}

	public void onPause() {
		super.onPause();
		Logger.logError("" + inAppJump);
		if (scene != null) {
			scene.pause(inAppJump);
		}
		if (inAppJump) {
			inAppJump = false;
		}
		MobclickAgent.onPause(this);
	}

	/**
	 * onDestroy clears MediaStoreManager.mediaSets so the next instance reads the albums again.
	 * The progress dialog is dismissed before super.onDestroy.
	 */
	public void onDestroy() {
		AppUtils.setCurrentActivity(null);
		BigPictureSceneManager.getInstance().release();
		if (subscription != null) {
			subscription.dispose();
		}
		if (scene != null) {
			scene.release();
		}
		WallpaperState.reset();
		if (bootReceiver != null) {
			unregisterReceiver(bootReceiver);
			bootReceiver = null;
		}
		MediaStoreManager.mediaSets = null;
		dismissProgressDialog();
		super.onDestroy();
	}

	/**
	 * Back is consumed (true) with no action in landscape, and also when the scene manager handles
	 * it. Only otherwise does exit run, and then false is returned.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (getResources().getConfiguration().orientation ==
					Configuration.ORIENTATION_LANDSCAPE) {
				return result;
			}
			if (scene.getSceneManager().onBackKey()) {
				return result;
			}
			exit();
			result = false;
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}

	public void exit() {
		// Exit takes two back presses: the first shows a hint and records the time, and a second
		// within 2000 ms finishes. lastBackPressTime starts at 0, so the first press always shows
		// the hint. Example: presses 1500 ms apart finish, while presses 2500 ms apart show the
		// hint twice.
		if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
			AppUtils.showToast(getString(R.string.exit_hint));
			lastBackPressTime = System.currentTimeMillis();
		} else {
			finish();
		}

	}

	@Override
	public void finish() {
		super.finish();
	}
	
	/**
	 * On API 19 and above this makes the status bar translucent. It also creates the helper if
	 * onCreate did not, hides its tint, and sets dark or light status-bar mode from setDarkMode.
	 */
	public void initSystemBar(Activity activity,boolean setDarkMode) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentFlag(activity, true);
		}
		if (systemBarHelper == null) {
			systemBarHelper = new SystemBarHelper(activity);
		}
		systemBarHelper.setTintVisible(false);
		if(setDarkMode){
			systemBarHelper.setStatusBarDarkMode(true,activity);
		}else{
			systemBarHelper.setStatusBarDarkMode(false,activity);
		}
	}

	/**
	 * Sets or clears FLAG_TRANSLUCENT_STATUS in the window attributes, and setAttributes applies
	 * the change. Callers must be on API 19 or above, which initSystemBar checks.
	 */
	@TargetApi(19)
	private static void setTranslucentFlag(Activity activity, boolean on) {
		Window win = activity.getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	public void hideTab() {
		tabScrollView.hideTabs();
		// The pages stay laid out but neither show nor take touches, so the GL home does.
		tabScrollView.setVisibility(View.INVISIBLE);
	}

	public void showTab() {
		tabScrollView.showTabs();
		tabScrollView.setVisibility(View.VISIBLE);
	}

	@Override
	public void update(Observable o, Object arg) {
	}

	@Override
	public boolean onDrag(View v, DragEvent event) {
		return false;
	}


	/**
	 * Only request code 1 is handled, and an interrupted request (no results) is ignored. On grant
	 * the scenes are built again over freshly read albums (or the GL view is set up if it was not
	 * yet).
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if(requestCode == 1 && grantResults.length > 0){
			if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
				Logger.logDebug("agree");
				// The GL view takes its renderer once: with the controller already made, its
				// scenes are built again on the GL thread, reading the albums afresh.
				if (scene == null) {
					initGlView();
				} else {
					MediaStoreManager.mediaSets = null;
					scene.getSceneManager().post(new Runnable() {
						@Override
						public void run() {
							scene.onInit();
						}
					});
				}
			}else{
				Logger.logDebug("not agree");
				MediaShareHelper.showPermissionDialog(this);
			}

		}
	}

	/**
	 * Only one progress dialog is tracked, so an earlier one is dismissed and replaced. A null or
	 * empty message falls back to the default loading text, and touches outside the dialog do not
	 * close it.
	 */
	public LoadingDialog showProgressDialog(Context context, String message) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		LoadingDialog dialog = new LoadingDialog(context, R.style.sceneLoadDialog);
		if (TextUtils.isEmpty(message)) {
			dialog.setMessage("加载数据中，请稍后...");
		} else {
			dialog.setMessage(message);
		}
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		progressDialog = dialog;
		return dialog;
	}

	public void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every activity result logs the wallpaper-setting analytics event and goes to the
		// wallpaper setter, whatever the request code.
		MobclickAgent.onEvent(this,"壁纸设置");
		if (wobbleWallpaperManager != null) {
			wobbleWallpaperManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	public WallpaperMenu getRightBtnManager() {
		return rightBtnManager;
	}

	public void setRightBtnManager(WallpaperMenu rightBtnManager) {
		this.rightBtnManager = rightBtnManager;
	}

	public void showAlbumList() {
		AppUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final ListDialog dialog =
						new ListDialog(MainActivity.this, R.style.WeslyDialog);
				ListView listView = dialog.getListView();
				GalleryListAdapter adapter = new GalleryListAdapter(MainActivity.this, listView);
				listView.setAdapter(adapter);
				// The manager is obtained first so that copyMediaSets can read from it. The
				// adapter receives a copy of the albums taken at this moment.
				MediaStoreManager.getInstance(AppUtils.getAppContext());
				adapter.setData(MediaStoreManager.copyMediaSets());
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// In select mode a tap exports the selected media into the tapped album's
						// folder, skipping a null or empty path. Otherwise the tap opens that
						// album as a picture scene.
						if (MediaSelector.getInstance().isSelectMode()) {
							MediaStoreManager.getInstance(AppUtils.getAppContext());
							// The albums are copied again at click time and the position is
							// bounds-checked, because the list may have changed since the dialog
							// was filled.
							ArrayList<MediaSet> mediaSetList = MediaStoreManager.copyMediaSets();
							if (mediaSetList != null && position >= 0 && position < mediaSetList.size()) {
								MediaSet mediaSet = mediaSetList.get(position);
								if (mediaSet != null) {
									String folderName = mediaSet.getAbsolutePath();
									if(folderName != null && !folderName.equals("")) {
										Logger.logDebug("onListItemClick" + folderName);
										MediaSelector.getInstance().exportSelected(folderName, false);
									}
								}

							}
						} else {
							MediaStoreManager.getInstance(AppUtils.getAppContext());
							ArrayList<MediaSet> mediaSetList = MediaStoreManager.copyMediaSets();
							if (mediaSetList != null && position >= 0 && position < mediaSetList.size()) {
								final MediaSet mediaSet = mediaSetList.get(position);
								if (mediaSet != null) {
									// The swap runs inside a runnable posted to the big-picture
									// manager. There the new PictureScene loads its items,
									// replaces whatever was on the stack and hides the other
									// scenes, and select mode ends.
									BigPictureSceneManager.getInstance().postRunnable(new Runnable() {
										@Override
										public void run() {
											PictureScene mPictureScene = new PictureScene(AppUtils.getAppContext(), mediaSet, BigPictureSceneManager.getInstance().getEngine());
											mPictureScene.refreshItems();
											BigPictureSceneManager.getInstance().clearScene();
											BigPictureSceneManager.getInstance().pushScene(mPictureScene);
											BigPictureSceneManager.getInstance().hideOtherScenes(mPictureScene);
											MediaSelector.getInstance().exitSelectMode();
										}
									});
								}
							}
						}
						// The dialog closes after every tap, even when the position was out of
						// range.
						dialog.dismiss();
					}
				});

				dialog.setTitle(AppUtils.getString(R.string.my_gallery));
				// Only the confirm button shows, labelled with the cancel text, and both callbacks
				// just dismiss.
				dialog.setCancelHidden(true);
				dialog.setConfirmText(AppUtils.getString(R.string.cancel));
				dialog.setCallback(new ListDialog.ListDialogCallback() {
					@Override
					public void onConfirm() {
						dialog.dismiss();
					}

					@Override
					public void onCancel() {
						dialog.dismiss();
					}
				});
				dialog.show();
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
					}
				});
			}
		});
	}

}
