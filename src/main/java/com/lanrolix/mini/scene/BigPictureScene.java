/*
 * Shows a full-screen picture pager with a bar of back, lock and more buttons, and a black overlay
 * that fades in and out around it. Each entry builds a fresh PictureState and StateMachine. The
 * state's onEnter pauses rendering, fades the overlay in and lets the current page animate in;
 * when that animation ends, stateChangeListener resumes rendering and disables the grid scene. The
 * back key calls onExit, which sets exiting, fades the overlay out and animates the page back;
 * when that ends, exitListener calls onStateExited, and 130 ms later quitToPictureList runs if
 * exiting is still set.
 */
package com.lanrolix.mini.scene;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.lanrolix.mini.activity.MainActivity;
import com.lanrolix.mini.gallery.BigPicPage;
import com.lanrolix.mini.gallery.LayoutConfig;
import com.lanrolix.mini.gallery.PhotoItem;
import com.lanrolix.mini.gallery.animation.AnimatedPage;
import com.lanrolix.mini.gallery.animation.PageAnimation;
import com.lanrolix.mini.gallery.animation.StateMachine;
import com.lanrolix.mini.util.AppUtils;
import com.lanrolix.mini.util.EventMessage;
import com.lanrolix.mini.util.MediaSelector;
import com.lanrolix.mini.util.MessageCenter;
import com.lanrolix.minigallery.R;
import com.lanrolix.opengl.bean.MediaSet;
import com.lanrolix.opengl.modifier.EntityModifier;
import com.lanrolix.opengl.modifier.ModifierFactory;
import com.lanrolix.opengl.entity.SceneNodeFactory;
import com.lanrolix.opengl.entity.GLSceneController;
import com.lanrolix.opengl.entity.GLSceneObject;
import com.lanrolix.opengl.entity.SceneNode;
import com.lanrolix.opengl.picture.BigPictureDrawer;
import com.lanrolix.opengl.util.Logger;
import com.lanrolix.opengl.util.UnitConverter;

import com.lanrolix.mini.scene.event.RxEventBus;

import io.reactivex.Observable;
import io.reactivex.Observer;

import java.util.concurrent.TimeUnit;

public class BigPictureScene extends GLSceneObject {
	private static final String TAG = BigPictureScene.class.getCanonicalName();

	private MediaSet mediaSet;
	/**
	 * Set true once the enter transition ends and cleared by reenter, so callers can tell whether
	 * the pager has settled.
	 */
	private boolean stateFinished;
	private BigPicPage listController;
	/**
	 * Full-screen black drawer whose alpha is animated on enter and exit; it stays hidden until
	 * the first onEnter.
	 */
	private BigPictureDrawer fadeOverlay;

	private SceneNode bottomBar,settingsButton,lockButton;
	private io.reactivex.disposables.Disposable subscription;
	/**
	 * Set by onExit and cleared by onChangeFinished and quitToPictureList; the delayed check in
	 * onStateExited only quits while it is still true.
	 */
	private boolean exiting;
	private StateMachine stateMachine;
	/**
	 * Runs when the transition completes. It resumes rendering, recycles pages, disables the
	 * picture scene and shows the current item again. Clearing exiting here stops the delayed quit
	 * in onStateExited from running.
	 */
	StateMachine.StateChangeListener stateChangeListener = new StateMachine.StateChangeListener() {
		@Override
		public void onChangeFinished() {
			BigPictureSceneManager.resumeAll();
			listController.recycleItems();
			BigPictureSceneManager.getInstance().disablePictureScene();

			PhotoItem currentItem = BigPictureSceneManager.getInstance().getCurrentView();
			if (currentItem != null) {
				currentItem.setVisible(true);
			}

			stateFinished = true;
			exiting = false;
			Logger.logDebug("setmIOnStateChangeFinished" + String.valueOf(this));
		}
	};

	/**
	 * Called when the exit animation started in PictureState.onExit ends.
	 */
	StateMachine.ExitListener exitListener = new StateMachine.ExitListener() {
		@Override
		public void onExitFinished() {
			onStateExited();
		}
	};
	/**
	 * Replaced on every reenter and resetState; onBackKey reads whichever state is current to
	 * start the exit.
	 */
	PictureState state;
	private Context context;

	public MediaSet getMediaSet() { return mediaSet; }

	public MediaSet getAlbum() { return getMediaSet(); }

	/**
	 * The views are built before the event bus subscription is made, and onDetached disposes that
	 * subscription.
	 */
	public BigPictureScene(Context context, MediaSet mediaSet, GLSceneController engine) {
		super(engine);
		setThisWithNoTexture(true);
		this.context = context;
		this.mediaSet = mediaSet;

		initViews(context);
		subscription = RxEventBus.getInstance().toObservable()
						.subscribe(new io.reactivex.functions.Consumer<Object>() {

							@Override
							public void accept(Object e) {
								if (e != null && e instanceof EventMessage) {
									EventMessage message = (EventMessage) e;
									if (message.getType() == 2) {

									}
								}
							}
				});
	}

	@Override
	public void onDetached() {
		super.onDetached();
		if (subscription != null) {
			subscription.dispose();
		}
	}

	PhotoItem.ItemListener visibilityListener = new PhotoItem.ItemListener() {

	};

	public boolean isStateFinished() {
		return stateFinished;
	}

	private void initViews(Context context) {
		// Converts the status bar height to normalized units; the bar height is that value plus
		// the converted title bar height.
		final float normalizedHeight = UnitConverter.pixelsToNormalizedHeight(LayoutConfig.statusBarHeight, getEngine());
		final float barHeightNormalize = normalizedHeight + UnitConverter.pixelsToNormalizedHeight(LayoutConfig.titleBarHeight, getEngine());
		UnitConverter.pixelsToNormalizedHeight(LayoutConfig.twentySix, getEngine());

		state = new PictureState();
		stateMachine = new StateMachine(state);

		listController = new BigPicPage(context, this,mediaSet);
		resetController();

		// 底部栏
		float y = 1.0f - barHeightNormalize/2;
		// A width of 2 matches the width of the 2 by 2 fade overlay created below.
		bottomBar = SceneNodeFactory.from(this.context).createNode(0, y, 2, barHeightNormalize, getEngine());
		bottomBar.getTextureItem().setColor(Color.parseColor("#11111111"));
		//返回按钮
		float backY = 0.0f - normalizedHeight/2;
		SceneNode backButton = SceneNodeFactory.from(this.context).createImageNode(-0.8f, backY, 0.2f , 1f, 0, getEngine());
		backButton.getTextureItem().setTexture(R.drawable.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getSceneManager().goBack();
			}
		});

		if (mediaSet != null) {
			mediaSet.generateTitle(true);
			String title = mediaSet.mName;
		}

		//锁定按钮
		 y = 0.0f - normalizedHeight/2;
		float x = 0.5f ;
		float width =  0.17f;
		 lockButton = SceneNodeFactory.from(this.context).createImageNode(x, y,width , 1f, 0, getEngine());
		lockButton.getTextureItem().setTexture(R.drawable.ic_lock_lock);
		lockButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Acts only when the current child is an AnimatedPage: it enters select mode,
				// selects just that page's item and starts the move.
				Object node = listController.getCurrentChild();
				if (node instanceof AnimatedPage) {
					AnimatedPage page = (AnimatedPage) node;
					PhotoItem item = page.getItem();
					MediaSelector.getInstance().enterSelectMode();
					MediaSelector.getInstance().setItemSelected(true, item);

					MediaSelector.getInstance().startMoveToSecret();
				}

			}
		});
		lockButton.setVisible(false);

		//更多按钮
        y = 0.0f - normalizedHeight/2;
        x = 0.83f ;
        width = 0.23f;
        settingsButton =   SceneNodeFactory.from(this.context).createImageNode(x, y,width , 1f, 0, getEngine());
		settingsButton.getTextureItem().setTexture(R.drawable.ic_settings_more);
		settingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The menu is opened through runOnUiThread, and the current activity is cast to
				// MainActivity, so that activity must be current when the button is clicked.
				AppUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((MainActivity)AppUtils.getCurrentActivity()).getRightBtnManager().showMenu(listController);
					}
				});
			}
		});

		bottomBar.attachChild(backButton);
		// The lock button is attached only when the set's id is not Integer.MAX_VALUE, and it
		// starts hidden in either case.
		if(mediaSet.mId!=Integer.MAX_VALUE) {
			bottomBar.attachChild(lockButton);
		}
		bottomBar.attachChild(settingsButton);

		fadeOverlay = SceneNodeFactory.from(this.context).createDrawer(0, 0, 2, 2, getEngine());
		fadeOverlay.getTextureItem().setColor(Color.BLACK);
		fadeOverlay.updateVertexBuffer();
		fadeOverlay.setVisible(false);


		listController.setVisible(true);

		// Attached in this order: overlay first, then the pager, then the bar.
		attachChild(fadeOverlay);
		attachChild(listController);
		attachChild(bottomBar);
	}

	private void resetController() {
		listController.loadChildren();
	}

	/**
	 * Lays out the pages before the machine starts, so onEnter finds the current page in place;
	 * nothing happens when there is no pager.
	 */
	@Override public void enter() {
		if (listController != null) {
			listController.layoutPages();
			stateMachine.start();
		}
	}

	/**
	 * Used when the scene already exists. It resets the pages and builds a new state and machine,
	 * so the listeners are registered afresh on the new state.
	 */
	public void reenter() {
		Logger.logDebug("reEnterBigPictureScene");
		stateFinished = false;
		listController.resetPages();
		state = new PictureState();
		stateMachine = new StateMachine(state);
		stateMachine.start();
	}


	/**
	 * When the scene is disabled, after quitToPictureList, a back press leaves select mode or pops
	 * scenes and clears the manager's reference. When it is enabled, the press re-enables the grid
	 * behind it and starts the exit animation. The key is consumed either way.
	 */
	@Override
	public boolean onBackKey() {
		if (!isEnabled()) {
			if (MediaSelector.getInstance().isSelectMode()) {
				MediaSelector.getInstance().exitSelectMode();
			} else {
				Logger.logDebug("BigPictureScene onBackKey1");
				BigPictureSceneManager.getInstance().popScene();
				BigPictureSceneManager.getInstance().popScene();
				BigPictureSceneManager.getInstance().setBigPictureScene(null);

				MessageCenter.getInstance().sendMessage(3);
			}
		} else {
			Logger.logDebug("BigPictureScene onBackKey2");
			// The grid is enabled before the exit animation starts, so it can be drawn while the
			// page flies back to it.
			BigPictureSceneManager.getInstance().enablePictureScene();
			StateMachine.State state = this.state;
			if (state != null) {
				state.onExit(2);
			}

			MediaSelector.getInstance().exitSelectMode();
		}
		return true;
	}

	/**
	 * Shows the grid item again and refreshes, then waits 130 ms before quitting. If
	 * onChangeFinished has cleared exiting by then, the quit is skipped.
	 */
	private void onStateExited() {
		final PhotoItem currentItem = BigPictureSceneManager.getInstance().getCurrentView();
		if (currentItem != null) {
			currentItem.setVisible(true);
			currentItem.setListener(visibilityListener);
		}

		Logger.logDebug("onStateUnExpectChangeFinished" + String.valueOf(this));
		BigPictureSceneManager.getInstance().refresh();
		//延迟后再退出到图片列表
		Observable.timer(130, TimeUnit.MILLISECONDS).subscribe(new Observer<Long>() {
			@Override
			public void onError(Throwable e) {

			}

			@Override
			public void onSubscribe(io.reactivex.disposables.Disposable d) {

			}

			@Override
			public void onComplete() {
				if (exiting) {
					quitToPictureList();
					BigPictureSceneManager.getInstance().refresh();
				}
			}

			@Override
			public void onNext(Long o) {

			}
		});
	}

	/**
	 * Disabling the scene sends later back presses into the first branch of onBackKey.
	 */
	public void quitToPictureList() {
		BigPictureSceneManager.resumeAll();
		setEnabled(false);
		exiting = false;
		Logger.logDebug("quitToPictureListScene" + String.valueOf(this));
	}

	public void resetState() {
		// Detaches pages and lays out those left, as in enter, then restarts with a fresh state
		// and machine, whose onEnter hands the current page the listener that ends the pause.
		listController.detachChildren();
		resetController();
		listController.layoutPages();
		state = new PictureState();
		stateMachine = new StateMachine(state);
		stateMachine.start();
	}

	public boolean isExiting() {
		return exiting;
	}

	public class PictureState extends StateMachine.State {
		public PictureState() {
			addStateChangeListener(stateChangeListener);
			addExitListener(exitListener);
		}

		@Override
		public void onEnter() {
			// Rendering stays paused until onChangeFinished calls resumeAll.
			BigPictureSceneManager.pauseAll();
			if (listController != null) {
				listController.setMediaSet(getMediaSet());
				// The current page flies in from its grid cell; its end finishes the state change.
				listController.setChildListener(new PageAnimation.AnimatorUpdateListener() {
					@Override
					public void onAnimationEnd() {
						notifyChangeFinished();
					}
				});
				// Fades the overlay from 0 to 1 over 0.3.
				EntityModifier modifier = ModifierFactory.fadeAlpha(0.3f, fadeOverlay, 0.0f, 1.0f);
				fadeOverlay.registerEntityModifier(modifier);
				// fadeOverlay is declared as BigPictureDrawer, so this test only checks that it is
				// non-null. Setting the alpha to 0 makes the fade start from transparent.
				if (fadeOverlay instanceof BigPictureDrawer) {
					fadeOverlay.setAlphaRate(0.0f);
					fadeOverlay.setVisible(true);
				}
			}
		}

		@Override
		public void onExit(int nextState) {
			Logger.logDebug("doUnExpectStateChange");
			BigPictureSceneManager.pauseAll();
			// Read by the delayed check in onStateExited.
			exiting = true;
			if (listController != null) {
				// The current page flies back to its grid cell; its end leaves the state.
				listController.animateToPage(nextState, new PageAnimation.Callback() {
					@Override
					public void onComplete() {
						notifyExitFinished();
					}
				});
				// Removes any fade-in still running, so it does not compete with the fade-out.
				fadeOverlay.clearEntityModifiers();
				if(fadeOverlay instanceof BigPictureDrawer){
					// The fade-out starts from the current alpha. For example, if the fade-in had
					// reached 0.6, the overlay goes from 0.6 to 0 over 0.3 instead of jumping.
					float alphaRate = fadeOverlay.getAlphaRate();
					fadeOverlay.setVisible(true);
					EntityModifier modifier = ModifierFactory.fadeAlpha(0.3f, fadeOverlay, alphaRate, 0.0f);
					fadeOverlay.registerEntityModifier(modifier);
				}
			}
		}
	}
}
