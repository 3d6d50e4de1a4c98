/*
 * Builds the app's main OpenGL entrance screen from scene nodes: a welcome background, a sparkle
 * overlay, a ripple mesh attached once it is ready, an album grid filled from the media store, and
 * a bottom bar with settings, camera and lock buttons. The constructor creates the drop manager,
 * subscribes to the event bus, builds the views, starts the album load and registers with
 * BigPictureSceneManager, in that order. Bus messages of type 3 rebuild the album grid, and type 4
 * opens the secret album or its setup screen. Touches add drops to the drop manager, which
 * advances on every GL draw. The animationReady flag switches the buttons and the post-load step
 * to path-animation behaviour, and onDetached disposes both Rx subscriptions.
 */
package com.lanrolix.mini.scene;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.lanrolix.BaseApplication;
import com.lanrolix.mini.activity.MainActivity;
import com.lanrolix.mini.activity.SettingsActivity;
import com.lanrolix.mini.gallery.PhotoGridLayout;
import com.lanrolix.mini.gallery.SparkleEffect;
import com.lanrolix.mini.pathAnim.PathAnimActivity;
import com.lanrolix.mini.pathAnim.PathAnimPresets;
import com.lanrolix.mini.pathAnim.util.PathPointCalculator;
import com.lanrolix.mini.scene.event.RxEventBus;
import com.lanrolix.mini.secret.SecretSettingActivity;
import com.lanrolix.mini.secret.TPLGestureActivity;
import com.lanrolix.mini.secret.TPLSettingLockFragment;
import com.lanrolix.mini.util.AppUtils;
import com.lanrolix.mini.util.EventMessage;
import com.lanrolix.mini.util.MediaSelector;
import com.lanrolix.mini.util.MessageCenter;
import com.lanrolix.mini.util.PrefsUtil;
import com.lanrolix.mini.wallpaper.wabble.globject.MultiTriangleRect;
import com.lanrolix.mini.wallpaper.wabble.motion.DropManager;
import com.lanrolix.mini.wallpaper.wabble.ripple.Position;
import com.lanrolix.minigallery.R;
import com.lanrolix.opengl.bean.MediaSet;
import com.lanrolix.opengl.bean.Point2f;
import com.lanrolix.opengl.bitmap.MediaStoreManager;
import com.lanrolix.opengl.entity.GLSceneController;
import com.lanrolix.opengl.entity.GLSceneObject;
import com.lanrolix.opengl.entity.RenderHandler;
import com.lanrolix.opengl.entity.SceneNode;
import com.lanrolix.opengl.entity.SceneNodeFactory;
import com.lanrolix.opengl.glTexture.TextureManager;
import com.lanrolix.opengl.glTexture.TextureRequest;
import com.lanrolix.opengl.modifier.ModifierFactory;
import com.lanrolix.opengl.pool.PooledMotionEvent;
import com.lanrolix.opengl.util.Logger;
import com.lanrolix.opengl.util.UnitConverter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 主界面场景：欢迎背景、相册网格与底部按钮栏
 */
public class MainEntranceScene extends GLSceneObject implements RenderHandler.RenderListener {

    /**
     * Star sprite, created invisible at (-2,-2); loadSavedPath attaches a path modifier to it and
     * makes it visible.
     */
    SceneNode starSprite;

    /**
     * When true: the settings button replays the saved path, the camera button opens
     * PathAnimActivity, the album grid is not attached, the overlay loop is not started by the
     * timer, and the saved path plays once albums finish loading.
     */
    private boolean animationReady = false;
    /**
     * Built off the UI thread by MainActivity at start. The timer in initViews waits for it to be
     * non-null and inited before attaching it.
     */
    public static MultiTriangleRect triangleRect;
    private SceneNode welcomeSprite;
    /**
     * Disposed in onDetached so bus events stop reaching a detached scene.
     */
    Disposable busSubscription;

    /**
     * Replaced with a new instance on each refreshAlbumGrid call; stays null until media sets
     * exist.
     */
    private PhotoGridLayout albumGrid;
    /**
     * Shared with triangleRect once it is attached; touches add drops to it and doInGLThreadDraw
     * updates it every frame.
     */
    private DropManager dropManager;

    private Context context;

    /**
     * Order matters: context must be assigned before initViews, which reads this.context, and
     * initViews sets buttonRowHeight, which refreshAlbumGrid needs during loadAlbums.
     */
    public MainEntranceScene(Context context, GLSceneController engine) {
        super(engine);
        setThisWithNoTexture(true);//自身要隐藏，只展示内部子对象
        dropManager = new DropManager(engine);
        busSubscription = RxEventBus.getInstance().toObservable().subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) {
                onBusEvent(o);
            }
        });
        this.context = context;
        initViews(context);
        loadAlbums();
        BigPictureSceneManager.getInstance().addSceneListener(this);
    }

    /**
     * Anything that is not an EventMessage is ignored; only types 3 and 4 are handled.
     */
    private void onBusEvent(Object o) {
        if(o == null || (!(o instanceof EventMessage))) return;
        EventMessage msg = (EventMessage) o;
        int type = msg.getType();
        if(type == 3){
            rebuildScene();
        }else if(type == 4){
            // Type 4 is acted on only by the instance present in the scene manager's object list;
            // if that list is null or empty, the check is skipped and handling continues.
            List<GLSceneObject> sceneObjects = getSceneManager().getSceneObjects();
            if(sceneObjects != null && sceneObjects.size() > 0){//如果不是当前场景的对象，则过滤掉
                boolean has = false;
                for(int i = 0; i < sceneObjects.size();i++){
                    GLSceneObject sceneObject = sceneObjects.get(i);
                    if(sceneObject == this){
                        has = true;
                    }
                }
                if(!has){
                    return;
                }
            }

            Logger.logDebug("MainEntranceScene "+this);
            // With no secret entities in the database, the user is sent to SecretSettingActivity;
            // otherwise the secret album scene is opened.
            if(BaseApplication.getDaoSession().getEntitySecretDao().count() <= 0){
                AppUtils.getCurrentActivity().startActivity(new Intent(context, SecretSettingActivity.class));
            }else{
                // The list is read again to see whether a PictureScene is already present, so a
                // second secret album is not stacked on top.
                sceneObjects = getSceneManager().getSceneObjects();
                boolean secretAlreadyOpen = false;
                if(sceneObjects != null){
                    for(int i = 0; i < sceneObjects.size();i++){
                        GLSceneObject sceneObject = sceneObjects.get(i);
                        if(sceneObject != null && sceneObject instanceof  PictureScene){
                            secretAlreadyOpen = true;
                            break;
                        }
                    }
                }
                // secretAlbumPending blocks a second runnable from being queued while one is
                // waiting; the runnable clears it first thing.
                if(!secretAlreadyOpen && !secretAlbumPending){
                    secretAlbumPending = true;
                    BigPictureSceneManager.getInstance().postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            secretAlbumPending = false;
                            MediaSet mediaSet = new MediaSet();
                            // The MediaSet is built by hand instead of being loaded from the media
                            // store, with Integer.MAX_VALUE as its id and the localized secret
                            // string as its name.
                            mediaSet.mId = Integer.MAX_VALUE;
                            mediaSet.mName = AppUtils.getString(R.string.secret);
                            PictureScene pictureAlbumScene = new PictureScene(context, mediaSet,getEngine());
                            // The stack is cleared, the new scene is pushed, and the others are
                            // hidden, so the secret album ends up as the only visible scene.
                            BigPictureSceneManager.getInstance().clearScene();
                            BigPictureSceneManager.getInstance().pushScene(pictureAlbumScene);
                            BigPictureSceneManager.getInstance().hideOtherScenes(pictureAlbumScene);
                            MediaSelector.getInstance().exitSelectMode();
                        }
                    });
                }
            }

        }
    }

    @Override
    public void onDetached() {
        // Both subscriptions are disposed here; the timer may still be running if triangleRect
        // never became ready.
        super.onDetached();
        if(busSubscription != null){
            busSubscription.dispose();
        }
        if(timerSubscription != null){
            timerSubscription.dispose();
        }
    }

    /**
     * Set when a secret-album runnable is queued and cleared when it runs.
     */
    private boolean secretAlbumPending;

    private SparkleEffect overlay;

    private SceneNode buttonBar;
    /**
     * Bottom bar height in normalized units, set in initViews and used by refreshAlbumGrid for the
     * grid's padding.
     */
    float buttonRowHeight;

    private void initViews(Context context) {
        welcomeSprite = SceneNodeFactory.getInstance(this.context).
                createNode(0, 0, -39.9f, 2, 2f, getEngine());
        welcomeSprite.getTextureItem().setResource(R.drawable.welcome_two);
        Logger.logDebug(welcomeSprite.getTextureItem().getKey());
        final TextureRequest texture = welcomeSprite.getTextureItem();
        // The load callback removes itself on its first result and requests a render, so the
        // background is drawn once its texture arrives.
        texture.setNotifyOnLoad(true);
        texture.addLoadCallback(new TextureManager.LoadCallback() {
            @Override
            public void onResult(boolean result) {
                texture.removeLoadCallback(this);
                getSceneManager().requestRender();
            }
        });
        attachChild(welcomeSprite);
        //创建特效
        overlay = new SparkleEffect(MainEntranceScene.this);
        attachChild(overlay);
        // Polls every 20 ms, starting at once, for the static triangleRect that MainActivity
        // builds. Observable.interval emits on RxJava's computation scheduler, so the attach
        // happens off the UI thread. Once the mesh is inited it gets this scene's drop manager and
        // engine, the welcome texture and a zero origin, and it is attached at the bottom of the
        // children so it draws beneath them. The timer then disposes itself, so the attach happens
        // only once.
        timerSubscription = Observable
                .interval(0, 20, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long fra) {
                        //等待加载完毕
                        if(triangleRect != null && triangleRect.inited){
                            triangleRect.setDropMananger(dropManager);
                            triangleRect.setEngine(getEngine());
                            triangleRect.initForDelayEngine(getEngine());
                            triangleRect.getTextureItem().setResource(R.drawable.welcome_two);
                            triangleRect.setX(0);
                            triangleRect.setY(0);
                            triangleRect.setInitialX(0);
                            triangleRect.setInitialY(0);
                            attachChildToBottom(triangleRect);
                            // The sparkle loop starts only in normal mode, not when animationReady
                            // is set.
                            if(overlay != null && !animationReady){
                                overlay.startLoop();
                            }
                            if(timerSubscription != null){
                                timerSubscription.dispose();
                            }
                        }
                    }
                });

        float buttonSide = 0.4f;
        UnitConverter.normalizedWidthToHeight(buttonSide, 1f, getEngine());
        // buttonWidth equals buttonSide, 0.4, so the settings button centre is -0.9 + 0.2 = -0.7.
        float buttonWidth = buttonSide;

        SceneNode settingsButton = SceneNodeFactory.getInstance(this.context).createNode(-0.9f + buttonWidth / 2,0, 0.2f,1f,0,getEngine());
        settingsButton.getTextureItem().setResource(R.drawable.ic_settings);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In animation mode the saved path replays; otherwise SettingsActivity opens.
                if (animationReady) {
                        loadSavedPath();
                } else {
                    AppUtils.getCurrentActivity().startActivity(new Intent(context, SettingsActivity.class));
                }
            }
        });

        // Bar height is the height equal to a 0.3 width, plus 0.15. For example, if the conversion
        // returns 0.2, the bar is 0.35 tall.
        float navigationHeight = UnitConverter.normalizedWidthToHeight(0.3f, 1f, getEngine()) + 0.15f;
        buttonRowHeight = navigationHeight;

        SceneNode takePhotoButton = SceneNodeFactory.getInstance(this.context).createNode(0,0,0.3f,1f,0,getEngine());
        takePhotoButton.getTextureItem().setResource(R.drawable.pic_box_no_pic);
        takePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In animation mode PathAnimActivity opens instead of the camera. Otherwise an
                // image-capture intent is started for result with request code 1, which requires
                // context to be a MainActivity, or the cast throws ClassCastException.
                if (animationReady) {
                    AppUtils.getCurrentActivity().startActivity(new Intent(context, PathAnimActivity.class));
                    return;
                }
                Intent intentCamera;
                intentCamera = new Intent();
                intentCamera.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                intentCamera.addCategory(Intent.CATEGORY_DEFAULT);
                ((MainActivity) context).startActivityForResult(intentCamera, 1);
                MainActivity.inAppJump = false;
            }
        });
        starSprite = SceneNodeFactory.getInstance(this.context).createNode(-2,-2,0.12f,1f,0,getEngine());
        starSprite.getTextureItem().setResource(R.drawable.icon_star_pink);
        starSprite.setVisible(false);
        attachChild(starSprite);

        // The lock button mirrors the settings button at x = 0.9 - 0.2 = 0.7, raised by one
        // twentieth of the height equal to the button width.
        SceneNode lockButton = SceneNodeFactory.getInstance(this.context).createNode(
                +0.9f-buttonSide/2,UnitConverter.normalizedWidthToHeight(buttonSide, 1f, getEngine())/20,0.2f,1f,0,getEngine());
        lockButton.getTextureItem().setResource(R.drawable.ic_lock_lock);
        lockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing or empty "secret" preference means no lock has been set, so the lock
                // setup screen opens; otherwise the gesture screen opens.
                String secret = PrefsUtil.getString(context, "secret", (String) null);
                if(TextUtils.isEmpty(secret)){
                    AppUtils.getCurrentActivity().startActivity(new Intent(context,TPLSettingLockFragment.class));
                }else{
                    AppUtils.getCurrentActivity().startActivity(new Intent(context,TPLGestureActivity.class));
                }
            }
        });

        // Centred at -1 + h/2, so the bar's lower edge sits at -1; with h = 0.35 its centre is at
        // -0.825. The three buttons are attached to it below.
        buttonBar = SceneNodeFactory.getInstance(this.context).createNode(
                0, -1f + navigationHeight/2,2,navigationHeight,getEngine());
        buttonBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        buttonBar.attachChild(settingsButton);
        buttonBar.attachChild(takePhotoButton);
        buttonBar.attachChild(lockButton);
        attachChild(buttonBar);

    }

    /**
     * Does nothing until MediaStoreManager.mediaSets is set. Each call makes a new grid without
     * detaching the previous one; rebuildScene detaches it before reloading.
     */
    private void refreshAlbumGrid() {
        if(MediaStoreManager.mediaSets != null){
            albumGrid = new PhotoGridLayout(context, this, getEngine());
            float itemHeight = albumGrid.getItemHeight();
            float itemMargin = albumGrid.getRowGap();
            // Rows round up for groups of three: 7 sets give 7/3 = 2, plus 1 for the remainder, so
            // 3 rows.
            int row = MediaStoreManager.mediaSets.size() / 3;
            if(MediaStoreManager.mediaSets.size() % 3 != 0){
                row += 1;
            }
            float statusHeight = UnitConverter.pixelsToNormalizedHeight(20f,getEngine());
            // Zero or one row reserves one item height; two or more rows reserve two items plus
            // two gaps.
            switch (row){
                case 0:
                case 1:
                    break;
                default:
                    itemHeight = itemHeight*2 + itemMargin*2;
                    break;
            }
            // Top padding is what remains of the 2-unit height after the items, the button bar and
            // a 20 px status strip, capped at 1.1. With 3 rows of 0.5 items and 0.05 gaps (1.1), a
            // 0.35 bar and a 0.02 strip, 2 - 1.1 - 0.35 - 0.02 = 0.53. With one row the result is
            // 1.13, which is capped to 1.1.
            float occupy = 2 - itemHeight-buttonRowHeight-statusHeight;
            if(occupy > 1.1f){
                occupy = 1.1f;
            }
            albumGrid.setPaddingTop(occupy);
            albumGrid.setPaddingBottom(buttonRowHeight+statusHeight);
            // The grid is built and padded in either mode, but it is attached only in normal mode.
            if(!animationReady){
                attachChild(albumGrid);
            }
        }
    }

    private Disposable timerSubscription;

    /**
     * The progress dialog is shown on the main thread, and the album work then runs on the io
     * scheduler. If sets are already cached in MediaStoreManager.mediaSets, the grid is rebuilt
     * from them. Otherwise sets are queried, counted and given one item each, then cached.
     * doFinally dismisses the dialog whether loading succeeds or fails, and errors are only
     * logged.
     */
    private void loadAlbums() {
        final Context albumContext = this.context;
        Observable.just(0).observeOn(AndroidSchedulers.mainThread())
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer or) {
                        MainActivity primaryActivity = (MainActivity) getEngine().getActivity();
                        primaryActivity.showProgressDialog(primaryActivity,AppUtils.getString(R.string.loading));
                        return 0;
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Function<Integer, List<MediaSet>>() {
                    @Override
                    public List<MediaSet> apply(Integer item) {
                        // Cached path, used by rebuildScene after the first load: the grid is laid
                        // out directly on the io thread, whereas the fresh-load path below posts
                        // the layout to the scene manager.
                        if (MediaStoreManager.mediaSets != null) {
                            refreshAlbumGrid();
                            albumGrid.setMediaSets(MediaStoreManager.mediaSets);
                            if(albumGrid != null){
                                albumGrid.layoutAlbums();
                            }
                            return MediaStoreManager.mediaSets;
                        }

                        List<MediaSet> mediaSets = MediaStoreManager.getInstance(albumContext).loadMediaSets(
                                albumContext);
                        if (mediaSets != null) {
                            for (MediaSet mediaSet : mediaSets) {
                                if(mediaSet != null){
                                    MediaStoreManager.getInstance(albumContext).countItems(
                                            albumContext, mediaSet);
                                    // Each set's items are reset to an empty list before at most
                                    // one item is loaded into it.
                                    mediaSet.setItems(new ArrayList<>());
                                    MediaStoreManager.getInstance(albumContext)
                                            .loadItemsLimited(mediaSet, albumContext, 1);
                                }

                            }
                            // Cached in the static field so later calls take the quicker branch
                            // above.
                            MediaStoreManager.mediaSets = mediaSets;
                        }
                        if (MediaStoreManager.mediaSets != null) {
                            refreshAlbumGrid();
                            albumGrid.setMediaSets(MediaStoreManager.mediaSets);
                            getSceneManager().postRunnable(new Runnable() {

                                @Override
                                public void run() {
                                    if(albumGrid != null){
                                        albumGrid.layoutAlbums();
                                    }
                                }
                            });
                            // Code 0 is posted to MessageCenter only when sets were obtained.
                            MessageCenter.getInstance().post(0);

                        }else{
                            Logger.logDebug("initData sets null");
                        }

                        return mediaSets;
                    }
                }).subscribeOn(Schedulers.io())
                .doFinally(new Action() {
                    @Override
                    public void run() {
                        // The dialog is dismissed only while some activity is current; the cast
                        // assumes the engine's activity is a MainActivity.
                        if(AppUtils.getCurrentActivity() != null){
                            MainActivity primaryActivity = (MainActivity) getEngine().getActivity();
                            primaryActivity.dismissProgressDialog();
                        }
                        Logger.logDebug("aw11 finishedLoading");
                        if(animationReady){
                            loadSavedPath();
                        }
                    }
                })
                .subscribe(new Observer<List<MediaSet>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<MediaSet> item) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.logError("loadAlbums failed " + e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });

    }

    /**
     * The "animData" preference holds a JSON list of Point2f. An empty or missing value leaves the
     * star hidden. Otherwise the points pass through PathPointCalculator at level 3, scaled by the
     * engine's width and height, and the result drives a path modifier on the star before a render
     * is requested.
     */
    private void loadSavedPath() {
        // The raw string is also kept in PathAnimPresets.drawnPath, even when it is empty.
        PathAnimPresets.drawnPath = PrefsUtil.getString(AppUtils.getAppContext(),"animData","");
        if(!TextUtils.isEmpty(PathAnimPresets.drawnPath)){
            Gson gson = new Gson();
            Type type = new TypeToken<List<Point2f>>(){}.getType();
            List<Point2f> points = gson.fromJson(PathAnimPresets.drawnPath, type);
            int level = 3;
            List<Point2f> pathPoints = PathPointCalculator.calculate(true,points,level,getEngine().getWidth(),getEngine().getHeight());
            starSprite.registerEntityModifier(ModifierFactory.createPathModifier(pathPoints,level,starSprite));
            starSprite.setVisible(true);
            getSceneManager().requestRender();
        }
    }

    @Override
    public void onSceneShown() {

    }

    @Override
    public void doInGLThreadDraw() {
        super.doInGLThreadDraw();
        dropManager.update();
    }

    @Override
    public boolean onSceneTouch(PooledMotionEvent event) {
        MotionEvent motionEvent = event.getEvent();
        final float touchX = motionEvent.getX();
        final float touchY = motionEvent.getY();
        if (Logger.errorEnabled) {
            Logger.logDebugTagged("wallpaper","this"+this);
        }
        final Position position = new Position();
        position.x = touchX;
        position.y = touchY;
        getEngine().getSceneManager().requestRender();

        //具体事件分发
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (dropManager != null) {
                    dropManager.addDrop(touchX, touchY, 0);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dropManager != null) {
                    //多手指按下情况
                    for (int i = 0; i < motionEvent.getPointerCount(); i++) {
                        final int id = motionEvent.getPointerId(i);
                        float x = motionEvent.getX(i);
                        float y = motionEvent.getY(i);
                        dropManager.addDropSafely(x, y, id);
                    }
                }
                break;
        }
        return super.onSceneTouch(event);
    }


    @Override
    public void onFrameUpdate() {
        if (albumGrid != null) {

        }
    }

    /**
     * Acts only after a grid exists: it detaches the old grid, reloads from the cached sets and
     * resumes the sparkle loop. Before the first grid, the whole call does nothing.
     */
    private void rebuildScene() {
        if (albumGrid != null) {
            detachChild(albumGrid);
            loadAlbums();
            if(overlay != null){
                overlay.resumeLoop();
            }
        }
    }

    @Override
    public void onScenePause() {
        super.onScenePause();
        if(overlay != null){
            overlay.stopAndHide();
        }
    }

    @Override
    public void onSceneResume() {
        super.onSceneResume();
        if(overlay != null){
            overlay.resumeLoop();
        }
    }
}
