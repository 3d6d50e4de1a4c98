/*
 * Shows an image as a full-scene MultiTriangleRect over a solid-colour 2×2 background node, and
 * deforms it with a DropManager that is fed by touches. Each touch adds drops to the DropManager
 * and updates a MoveLogic tracker bounded by the current rectResult, and doInGLThreadDraw steps
 * the DropManager once per frame. A bus subscription made in the constructor calls reloadWallpaper
 * on type-1 messages. When the scene comes from a saved wallpaper, buildScene also adds a bottom
 * bar with two tooltips and a header toolbar. onDetached disposes the subscription and releases
 * the DropManager.
 */
package com.lanrolix.mini.wallpaper.scene;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.lanrolix.mini.activity.MainActivity;
import com.lanrolix.mini.gallery.ToolbarBuilder;
import com.lanrolix.mini.util.AppUtils;
import com.lanrolix.mini.util.EventMessage;
import com.lanrolix.mini.util.PrefsUtil;
import com.lanrolix.mini.wallpaper.wabble.WallpaperSetter;
import com.lanrolix.mini.wallpaper.wabble.WallpaperState;
import com.lanrolix.mini.wallpaper.wabble.ripple.Position;
import com.lanrolix.mini.wallpaper.wabble.globject.MultiTriangleRect;
import com.lanrolix.mini.wallpaper.wabble.motion.DropManager;
import com.lanrolix.mini.wallpaper.wabble.motion.MoveLogic;
import com.lanrolix.minigallery.R;
import com.lanrolix.opengl.bean.RectResult;
import com.lanrolix.opengl.entity.SceneNodeFactory;
import com.lanrolix.opengl.entity.GLSceneController;
import com.lanrolix.opengl.entity.GLSceneObject;
import com.lanrolix.opengl.entity.RenderHandler;
import com.lanrolix.opengl.entity.SceneNode;
import com.lanrolix.opengl.glTexture.TextureManager;
import com.lanrolix.opengl.glTexture.TextureRequest;
import com.lanrolix.opengl.pool.PooledMotionEvent;
import com.lanrolix.opengl.util.BitmapUtils;
import com.lanrolix.opengl.util.Logger;

import com.lanrolix.mini.scene.event.RxEventBus;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * 多三角形的实现
 */
public class MultiTriangleScene extends GLSceneObject implements RenderHandler.Callback {

    /**
     * Solid-colour node spanning 2×2 units at the origin; buildScene creates a new one each time
     * it runs.
     */
    private SceneNode backgroundRect;

    /**
     * Recreated by every buildScene and given wobbleMesh, so the drops added in onTouch deform it.
     */
    private MultiTriangleRect triangleRect;

    /**
     * Created once in the constructor and kept across rebuilds, because buildScene hands the same
     * instance to each new MultiTriangleRect; onDetached releases it.
     */
    private DropManager wobbleMesh;

    /**
     * Chooses the branch in reloadWallpaper and whether buildScene adds the tooltips and toolbar.
     */
    private boolean fromSavedWallpaper;

    private MoveLogic touchTracker;
    private long touchDownTime;

    private Context context;
    /**
     * Created in the constructor and disposed in onDetached; until then every bus message reaches
     * onBusEvent.
     */
    Disposable busSubscription;
    private RectResult rectResult;
    private Uri sourceUri;
    private int rotation;
    /**
     * Bottom bar holding both tooltips; it is kept so that a later addControls can detach the old
     * bar before building a new one.
     */
    private SceneNode areaTooltip;

    /**
     * Acts only on an EventMessage of type 1; null, other classes and other types are ignored.
     */
    private void onBusEvent(Object message) {
        if (message != null && message instanceof EventMessage) {
            EventMessage event = (EventMessage) message;
            int type = event.getType();
            if (1 == type) {
                reloadWallpaper();
            }
        }
    }

    public MultiTriangleScene(Context context, GLSceneController controller, RectResult rectResult, Uri uri, int rotation, boolean fromSavedWallpaper) {
        super(controller);
        setThisWithNoTexture(true);
        // The subscription is made before the fields below are set, so reloadWallpaper depends on
        // the bus not emitting during construction.
        busSubscription = RxEventBus.getInstance().toObservable().subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object result) {
                onBusEvent(result);
            }
        });
        this.context = context;
        this.rectResult = rectResult;
        this.sourceUri = uri;
        this.rotation = rotation;
        this.fromSavedWallpaper = fromSavedWallpaper;
        this.touchTracker = new MoveLogic();
        // Touch movement is limited to the bounds of the current rectResult; reloadWallpaper gives
        // the tracker the bounds of the rectResult it loads.
        this.touchTracker.setBounds(this.rectResult);
        // Must exist before buildScene, which passes it into the MultiTriangleRect.
        this.wobbleMesh = new DropManager(controller);
        this.buildScene(context);
    }

    /**
     * A scene not built from a saved wallpaper reloads its source, bounds and rotation from
     * WallpaperState and rebuilds. Otherwise it only saves rotation and URI to prefs; with no
     * sourceUri (the welcome image) the URI is saved empty, which reads back as none. Both paths
     * require WallpaperState.getRectResult() to be non-null.
     */
    public void reloadWallpaper() {
        if (Logger.errorEnabled)
            Logger.logDebugTagged("wallpaper", "Settings.lastSourceUri" + WallpaperState.liveWallpaperUri);
        if (!this.fromSavedWallpaper) {
            this.sourceUri = WallpaperState.liveWallpaperUri;
            this.rectResult = WallpaperState.getRectResult();
            // The int cast truncates toward zero, so a bitmapRotation of 90.6 becomes 90.
            this.rotation = (int) WallpaperState.getRectResult().bitmapRotation;
            this.touchTracker.setBounds(this.rectResult);
            // Only the children are detached before the rebuild; the bus subscription stays, so
            // later reloads still reach this scene.
            detachChildren();
            buildScene(this.context);
        } else {
            // This branch only stores values; the scene is not rebuilt, so the displayed image
            // stays as it is.
            PrefsUtil.putInt(BitmapUtils.getContext(), "SAVED_LIVE_WALLPAER_ROTATION",
                    (int) WallpaperState.getRectResult().bitmapRotation);
            PrefsUtil.putString(BitmapUtils.getContext(), "SavedLiveWallpaerRealUriKey",
                    this.sourceUri == null ? "" : this.sourceUri.toString());
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    float downX, downY;

    @Override
    public boolean onTouch(PooledMotionEvent event) {
        int pointerIndex;
        MotionEvent motionEvent = event.getEvent();
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        if (Logger.errorEnabled) Logger.logDebugTagged("wallpaper", "this" + this);
        Position touchPoint = new Position();
        touchPoint.x = x;
        touchPoint.y = y;
        // A render is requested for every event, whatever the action, so each newly added drop
        // appears on the next frame.
        this.getEngine().getSceneManager().requestRender();
        // getAction() keeps the pointer index bits, so secondary pointer down/up events match no
        // case and go straight to super.onTouch.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (this.touchTracker != null) {
                    this.touchTracker.setStartPoint(touchPoint);
                }
                if (this.wobbleMesh != null) {
                    // The first pointer's drop uses id 0, the same id that ACTION_MOVE uses for
                    // that pointer.
                    this.wobbleMesh.addDrop(x, y, 0);
                }
                this.touchDownTime = System.currentTimeMillis();
                downX = x;
                downY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.wobbleMesh != null) {
                    // One drop is added for each active pointer, keyed by its pointer id, so a
                    // move with two fingers down adds two drops.
                    for (pointerIndex = 0; pointerIndex < motionEvent.getPointerCount(); ++pointerIndex) {
                        int pointerId = motionEvent.getPointerId(pointerIndex);
                        float pointerX = motionEvent.getX(pointerIndex);
                        float pointerY = motionEvent.getY(pointerIndex);
                        this.wobbleMesh.addDropSafely(pointerX, pointerY, pointerId);
                    }
                }
                if (this.touchTracker != null) {
                    // The tracker uses only the first pointer's coordinates, taken from
                    // getX()/getY().
                    this.touchTracker.requestMove(touchPoint);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Either result of tryAngleMove leaves the switch, so control reaches
                // super.onTouch in both cases.
                if (this.touchTracker != null && this.touchTracker.tryAngleMove(touchPoint))
                    break;
        }
        // Every event is passed on, and the superclass decides the returned value.
        return super.onTouch(event);
    }

    @Override
    public void onDetached() {
        super.onDetached();
        // Disposal stops further reloadWallpaper calls from the bus after detachment.
        if (busSubscription != null)
            busSubscription.dispose();
        this.wobbleMesh.release();
    }

    private void buildScene(Context context) {
        // Children are attached in this order: background, triangle rect, tooltip bar, header.
        this.triangleRect = new MultiTriangleRect(this.rectResult, this.wobbleMesh, this.getEngine());
        // With no URI the bundled welcome drawable is used; otherwise the URI is loaded at page 0
        // with the stored rotation.
        if (this.sourceUri == null) {
            this.triangleRect.getTextureItem().setTextureId(R.drawable.welcome_one);
        } else {
            this.triangleRect.getTextureItem().setUri(this.sourceUri, 0, this.rotation);
        }
        // The current and initial positions are both zeroed, so the rect starts centred.
        this.triangleRect.setX(0);
        this.triangleRect.setY(0);
        this.triangleRect.setInitialX(0);
        this.triangleRect.setInitialY(0);
        this.backgroundRect = SceneNodeFactory.from(this.context).createNode(0, 0, 2.0F, 2.0F, this.getEngine());
        this.backgroundRect.getTextureItem().setColor(Color.parseColor("#405f74"));
        final TextureRequest textureRequest = this.backgroundRect.getTextureItem();
        // This is a one-shot listener: it removes itself on the first result, success or failure,
        // then requests a render so the loaded texture shows.
        textureRequest.addListener(new TextureManager.TextureListener() {
            @Override
            public void onResult(boolean result) {
                textureRequest.removeListener(this);
                MultiTriangleScene.this.getSceneManager().requestRender();
                Logger.logDebug("WobbleScene onDownloadFinished" + MultiTriangleScene.this);
            }
        });
        this.attachChild(this.backgroundRect);
        this.attachChild(this.triangleRect);
        addControls();
        if (this.fromSavedWallpaper) {
            SceneNode headerContainerNode = (new ToolbarBuilder(context)).createHeader(this.mZIndex, this.getEngine());
            this.attachChild(headerContainerNode);
        }
    }

    private void addControls() {
        if (this.fromSavedWallpaper) {
            // A bar left from an earlier call is detached first, so rebuilding the controls does
            // not stack two bars.
            if (this.areaTooltip != null) {
                this.detachChild(this.areaTooltip);
            }
            SceneNode showChooseAreaNode = SceneNodeFactory.from(this.context).createTooltip(-0.8F,
                    0.0F, 0.2F, 0.01F, 20, R.string.choose_area,
                    Color.parseColor("#ffffff"), R.drawable.com_facebook_tooltip_blue_background, 1.25F, this.getEngine());
            SceneNode setLiveWallpaerNode = SceneNodeFactory.from(this.context).createTooltip(0.8F, 0.0F,
                    0.2F, 0.01F, 20, R.string.set_live_wallpaer,
                    Color.parseColor("#ffffff"), R.drawable.com_facebook_tooltip_blue_background, 1.25F, this.getEngine());
            // The bar's height comes from the tooltip texture; with a height of 0.2 its y is -1 +
            // 0.1 = -0.9.
            float hpRectHeight = showChooseAreaNode.getTextureHeight();
            this.areaTooltip = SceneNodeFactory.from(this.context).createNode(0.0F, -1.0F + hpRectHeight / 2.0F, 2.0F,
                    hpRectHeight, this.getEngine());
            // Records this scene's URI in WallpaperState each time the controls are built.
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
                    // The saved flag is set to true here; TuoyuanWobbleScene sets it to false.
                    // rectResult and waitingForResult are stored before the live-wallpaper request
                    // is launched.
                    WallpaperState.setSavedFlag(true);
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


    @Override
    public void doInGLThreadDraw() {
        // After the superclass draw, the drop simulation advances by one step for each GL frame.
        super.doInGLThreadDraw();
        this.wobbleMesh.update();
    }
}
