/*
 * Shows an image on a SpriteRect and again on a TuoyuanTextureRect whose centre is moved every
 * update by a MoveLogic animation. The scene registers with the engine as a SensorListener: each
 * reading is diffed against the previous one and passed to MoveLogic.computeMoveAngle, while
 * onManagedUpdate steps the animation and moves the rect's centre. Bus messages of type 1 call
 * reloadWallpaper; for scenes not built from a saved wallpaper, type 5 replaces rectResult and
 * refreshes the scene. The sceneReady flag gates the sensor and update work while resetScene swaps
 * the rect and tracker. onDetached disposes the subscription and unregisters the listener.
 */
package com.lanrolix.mini.wallpaper.scene;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import com.lanrolix.mini.activity.MainActivity;
import com.lanrolix.mini.gallery.ToolbarBuilder;
import com.lanrolix.mini.util.AppUtils;
import com.lanrolix.mini.util.EventMessage;
import com.lanrolix.mini.util.PrefsUtil;
import com.lanrolix.mini.wallpaper.wabble.WallpaperSetter;
import com.lanrolix.mini.wallpaper.wabble.WallpaperState;
import com.lanrolix.mini.wallpaper.wabble.ripple.Position;
import com.lanrolix.mini.wallpaper.wabble.globject.TuoyuanTextureRect;
import com.lanrolix.mini.wallpaper.wabble.motion.MoveLogic;
import com.lanrolix.minigallery.R;
import com.lanrolix.opengl.bean.RectResult;
import com.lanrolix.opengl.bean.Vector3f;
import com.lanrolix.opengl.entity.SceneNodeFactory;
import com.lanrolix.opengl.entity.GLSceneController;
import com.lanrolix.opengl.entity.GLSceneObject;
import com.lanrolix.opengl.entity.RenderHandler;
import com.lanrolix.opengl.entity.SceneNode;
import com.lanrolix.opengl.glTexture.TextureManager;
import com.lanrolix.opengl.glTexture.TextureRequest;
import com.lanrolix.opengl.picture.SpriteRect;
import com.lanrolix.opengl.util.BitmapUtils;
import com.lanrolix.opengl.util.Logger;

import com.lanrolix.mini.scene.event.RxEventBus;
import events.SensorListener;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * 一个不规则的图片来呈现
 */
public class TuoyuanWobbleScene extends GLSceneObject implements RenderHandler.Callback, SensorListener {

    /**
     * Image layer created by each buildScene; its texture listener triggers a render once the load
     * ends.
     */
    private SceneNode spriteRect;

    /**
     * Replaced by every resetScene, which detaches the previous instance before making a new one.
     */
    private TuoyuanTextureRect textureRect;

    /**
     * When true, reloadWallpaper rebuilds the scene and type-5 messages are ignored.
     */
    private boolean fromSavedWallpaper;

    private Context context;

    private Disposable busSubscription;

    /**
     * Null means the bundled welcome drawable is shown instead of a loaded image.
     */
    public Uri sourceUri;

    private RectResult rectResult;

    private SceneNode areaTooltip;

    private int rotation;

    /**
     * Recreated by every resetScene with bounds from the current rectResult, so any animation in
     * progress is dropped.
     */
    private MoveLogic touchTracker;

    /**
     * Latest sensor reading; set to null on reset so that the first reading afterwards produces no
     * change.
     */
    Vector3f currentPoint;

    Vector3f lastPoint;

    private boolean showControls;

    /**
     * False while resetScene swaps textureRect and touchTracker; onSensorChanged and
     * onManagedUpdate do nothing while it is false.
     */
    private boolean sceneReady;

    public TuoyuanWobbleScene(boolean fromSavedWallpper, Context context, GLSceneController controller,
                              RectResult rectResult, Uri uri, int rotation, boolean showControls) {
        super(controller);
        this.fromSavedWallpaper = fromSavedWallpper;
        setThisWithNoTexture(true);
        this.context = context;
        this.rectResult = rectResult;
        this.sourceUri = uri;
        this.rotation = rotation;
        this.showControls = showControls;
        // Registration happens before buildScene sets sceneReady, so any sensor callback that
        // arrives earlier is ignored.
        this.getEngine().register(this);
        busSubscription = RxEventBus.getInstance().toObservable().subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object result) {
                if (result != null && result instanceof EventMessage) {
                    EventMessage event = (EventMessage) result;
                    int type = event.getType();
                    if (1 == type) {
                        reloadWallpaper();
                    } else if (5 == type && !fromSavedWallpaper) {
                        // The payload is cast to RectResult, so a payload of another type throws
                        // ClassCastException.
                        TuoyuanWobbleScene.this.rectResult = (RectResult) event.getPayload();
                        // The refresh rebuilds the TuoyuanTextureRect, tracker and controls, but
                        // leaves spriteRect as it was built.
                        TuoyuanWobbleScene.this.refresh();
                    }
                }
            }
        });
        this.buildScene(context);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    /**
     * Here the saved-wallpaper scene rebuilds from WallpaperState. The other scene only writes
     * rotation and URI to prefs; with no sourceUri (the welcome image) the URI is written empty,
     * which reads back as none. Both paths require WallpaperState.getRectResult() to be non-null.
     */
    public void reloadWallpaper() {
        if (Logger.errorEnabled)
            Logger.logDebugTagged("wallpaper", "Settings.lastSourceUri" + WallpaperState.liveWallpaperUri);
        if (this.fromSavedWallpaper) {
            this.sourceUri = WallpaperState.liveWallpaperUri;
            this.rectResult = WallpaperState.getRectResult();
            // The int cast truncates toward zero; for example, 270.9 is stored as 270.
            this.rotation = (int) WallpaperState.getRectResult().bitmapRotation;
            // Only the children are detached before the rebuild; the bus subscription and the
            // sensor listener stay, so tilts and later reloads still reach this scene.
            detachChildren();
            buildScene(this.context);
        } else {
            // This branch only writes prefs; the displayed image is not rebuilt.
            PrefsUtil.putInt(BitmapUtils.getContext(), "SAVED_LIVE_WALLPAER_ROTATION",
                    (int) WallpaperState.getRectResult().bitmapRotation);
            PrefsUtil.putString(BitmapUtils.getContext(), "SavedLiveWallpaerRealUriKey",
                    this.sourceUri == null ? "" : this.sourceUri.toString());
        }
    }

    @Override
    public void onDetached() {
        super.onDetached();
        if (busSubscription != null)
            busSubscription.dispose();
        // After unregistering, no further onSensorChanged calls come from the engine.
        this.getEngine().unregister(this);
    }

    private void buildScene(Context context) {
        // A fresh SpriteRect on each build picks up the current rectResult.
        this.spriteRect = new SpriteRect(this.getEngine(), this.rectResult);
        if (this.sourceUri == null) {
            this.spriteRect.getTextureItem().setTextureId(R.drawable.welcome_one);
        } else {
            this.spriteRect.getTextureItem().setUri(this.sourceUri, 0, this.rotation);
        }
        final TextureRequest textureRequest = this.spriteRect.getTextureItem();
        textureRequest.addListener(new TextureManager.TextureListener() {
            @Override
            public void onResult(boolean result) {
                textureRequest.removeListener(this);
                TuoyuanWobbleScene.this.getSceneManager().requestRender();
                Logger.logDebug("WobbleScene onDownloadFinished" + TuoyuanWobbleScene.this);
            }
        });
        this.attachChild(this.spriteRect);
        // resetScene runs after spriteRect is attached, so textureRect is attached after it.
        this.resetScene();
        addControls();
        // The toolbar depends on showControls, not on fromSavedWallpaper.
        if (this.showControls) {
            ToolbarBuilder builder = new ToolbarBuilder(context);
            SceneNode toolBar = builder.createHeader(this.mZIndex, this.getEngine());
            this.attachChild(toolBar);
        }
    }

    private void addControls() {
        if (showControls) {
            if (this.areaTooltip != null) {
                this.detachChild(this.areaTooltip);
            }
            SceneNode showChooseAreaNode = SceneNodeFactory.from(this.context).createTooltip(-0.8F,
                    0.0F, 0.2F, 0.01F, 20, R.string.choose_area,
                    Color.parseColor("#ffffff"), R.drawable.com_facebook_tooltip_blue_background, 1.25F, this.getEngine());
            SceneNode setLiveWallpaerNode = SceneNodeFactory.from(this.context).createTooltip(0.8F, 0.0F,
                    0.2F, 0.01F, 20, R.string.set_live_wallpaer,
                    Color.parseColor("#ffffff"), R.drawable.com_facebook_tooltip_blue_background, 1.25F, this.getEngine());
            float hpRectHeight = showChooseAreaNode.getTextureHeight();
            // With a tooltip height of 0.2, the bar's y is -1 + 0.1 = -0.9.
            this.areaTooltip = SceneNodeFactory.from(this.context).createNode(0.0F, -1.0F + hpRectHeight / 2.0F, 2.0F,
                    hpRectHeight, this.getEngine());

            WallpaperState.setLiveWallpaperUri(this.sourceUri);
            showChooseAreaNode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) AppUtils.getCurrentActivity()).getWobbleWallpaperManager().showChooser();
                }
            });
            setLiveWallpaerNode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The saved flag is cleared here, whereas MultiTriangleScene sets it.
                    WallpaperState.setSavedFlag(false);
                    WallpaperState.setRectResult(rectResult);
                    WallpaperState.waitingForResult = true;
                    WallpaperSetter.requestLiveWallpaper(AppUtils.getCurrentActivity(),
                            context.getApplicationContext().getPackageName());
                }
            });
            this.areaTooltip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            this.areaTooltip.attachChild(showChooseAreaNode);
            this.areaTooltip.attachChild(setLiveWallpaerNode);
            this.attachChild(this.areaTooltip);
        }
    }


    private void resetScene() {
        // The flag is cleared first so that update and sensor work skip the swap until the end of
        // this method.
        this.sceneReady = false;
        if (this.textureRect != null) {
            this.detachChild(this.textureRect);
        }
        this.textureRect = new TuoyuanTextureRect(this.getEngine(), this.rectResult);
        if (this.sourceUri == null) {
            this.textureRect.getTextureItem().setTextureId(R.drawable.welcome_one);
        } else {
            this.textureRect.getTextureItem().setUri(this.sourceUri, 0, this.rotation);
        }
        this.attachChild(this.textureRect);

        this.touchTracker = new MoveLogic();
        this.touchTracker.setBounds(this.rectResult);
        // Clearing both points means the next reading is only stored, not compared.
        this.lastPoint = null;
        this.currentPoint = null;
        this.sceneReady = true;
    }

    /**
     * This reuses resetScene and addControls; addControls detaches the old tooltip bar before
     * adding a new one.
     */
    public void refresh() {
        resetScene();
        addControls();
    }

    /**
     * With true the ellipse wobbles once at once, as a shake past the threshold would make it, so
     * the preview shows the effect without a shake.
     */
    public void setAutoStart(boolean autoStart) {
        // Starts the animation at π/4 (about 0.785). A value of false does nothing; touchTracker
        // must already exist, which the constructor ensures.
        if (autoStart) {
            this.touchTracker.startAnimation((float) (Math.PI / 4), 0.0F);
        }
    }

    @Override
    public void onSensorChanged(float x, float y, float z, long timeStamp) {
        if (this.sceneReady) {
            // Each axis holds the absolute difference; for example, last (1,2,3) and current
            // (1.5,1,3) give (0.5,1,0).
            Vector3f change = new Vector3f();
            if (this.currentPoint == null)
                this.currentPoint = new Vector3f();
            this.currentPoint.x = x;
            this.currentPoint.y = y;
            this.currentPoint.z = z;
            if (this.lastPoint != null) {
                change.x = Math.abs(this.lastPoint.x - x);
                change.y = Math.abs(this.lastPoint.y - y);
                change.z = Math.abs(this.lastPoint.z - z);
                // computeMoveAngle is called for its effect on the tracker; comparing its result
                // with Float.MAX_VALUE selects no action.
                if (this.touchTracker.computeMoveAngle(change, this.currentPoint, this.lastPoint) != Float.MAX_VALUE) {
                }

            }
            // lastPoint is allocated once and then overwritten in place, so it never aliases
            // currentPoint.
            if (this.lastPoint == null) {
                this.lastPoint = new Vector3f();
            }
            this.lastPoint.x = x;
            this.lastPoint.y = y;
            this.lastPoint.z = z;
        }
    }

    @Override
    public void doInGLThreadDraw() {
        super.doInGLThreadDraw();

    }

    @Override
    protected void onManagedUpdate(float secondsElapsed) {
        super.onManagedUpdate(secondsElapsed);
        if (this.sceneReady) {
            // Once per update, the animation is stepped, the tracker's point is mapped through
            // createPoint, and the rect is recentred there; a render is requested on every update
            // while the scene is ready.
            this.touchTracker.stepAnimation();
            Position point = this.touchTracker.createPoint(touchTracker.currentPoint.x, touchTracker.currentPoint.y);
            this.textureRect.setNewCenter(point.x, point.y);
            this.getEngine().getSceneManager().requestRender();
        }
    }
}
