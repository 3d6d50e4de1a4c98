/*
 * Renders one media set as a photo grid under a top action bar, inside the GL scene tree. The
 * constructor builds a GalleryScene grid, a white background, and an action bar. The action bar
 * holds back, title, lock, share, copy and delete nodes; the last four start hidden and
 * setActionsVisible toggles them. loadMediaItems shows a progress dialog on the main thread and
 * fills the set on an io thread from one of three sources. It then hands the textures to the grid,
 * schedules refreshItems on the GL thread, and dismisses the dialog in doFinally. The load's
 * Disposable is kept so onBackKey can cancel it.
 */
package com.lanrolix.mini.scene;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.lanrolix.BaseApplication;
import com.lanrolix.mini.activity.MainActivity;
import com.lanrolix.mini.gallery.GalleryScene;
import com.lanrolix.mini.gallery.LayoutConfig;
import com.lanrolix.mini.gallery.PhotoItem;
import com.lanrolix.mini.gallery.animation.AnimatedItem;
import com.lanrolix.mini.secret.EntitySecret;
import com.lanrolix.mini.util.AppUtils;
import com.lanrolix.mini.util.MediaSelector;
import com.lanrolix.mini.util.MessageCenter;
import com.lanrolix.minigallery.R;
import com.lanrolix.opengl.bean.MediaItem;
import com.lanrolix.opengl.bean.MediaSet;
import com.lanrolix.opengl.bean.Vector3f;
import com.lanrolix.opengl.bitmap.MediaStoreManager;
import com.lanrolix.opengl.entity.GLSceneController;
import com.lanrolix.opengl.entity.GLSceneObject;
import com.lanrolix.opengl.entity.SceneNode;
import com.lanrolix.opengl.entity.SceneNodeFactory;
import com.lanrolix.opengl.glTexture.MediaTexture;
import com.lanrolix.opengl.glTexture.TextTexture;
import com.lanrolix.opengl.util.BitmapUtils;
import com.lanrolix.opengl.util.Logger;
import com.lanrolix.opengl.util.UnitConverter;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class PictureScene extends GLSceneObject {

    private static final String TAG = PictureScene.class.getCanonicalName();

    /**
     * Grid child that holds the photo nodes. getItems, removeItems, refreshItems and
     * getItemPosition all delegate to it.
     */
    private GalleryScene itemGroup;

    private MediaSet mediaSet;//展示的图片列表


    //上端按键
    private SceneNode deleteButton;//删除按钮
    private SceneNode copyButton;//拷贝按钮
    private SceneNode shareButton;//分享按钮
    private SceneNode lockButton;//私密按钮

    private Context context;

    public PictureScene(Context context, MediaSet mediaSet, GLSceneController sceneManager) {
        super(sceneManager);
        setThisWithNoTexture(true);//隐藏自身
        this.context = context;
        this.mediaSet = mediaSet;
        initViews(context);
    }

    private void initViews(Context context) {

        // Pixel sizes from LayoutConfig are converted to the engine's normalized height units. The
        // action bar region is the status bar height plus the title bar height.
        float contentTop = UnitConverter.pixelsToNormalizedHeight(LayoutConfig.statusBarHeight, this.getEngine());//内容顶部
        float actionBarHeight = UnitConverter.pixelsToNormalizedHeight(LayoutConfig.titleBarHeight, this.getEngine());
        float actionButtonContainerTop = contentTop + actionBarHeight;//不是边距，是按键和标题居中区域
        float actionButtonSize = UnitConverter.pixelsToNormalizedHeight(LayoutConfig.titleTextSize, this.getEngine());//标题大小

        itemGroup = new GalleryScene(context, this, mediaSet);
        // Pads the grid down by that same height so its first row starts below the action bar.
        itemGroup.setPaddingTop(actionButtonContainerTop);

        //加载图片
        loadMediaItems();

        //背景
        SceneNode background = SceneNodeFactory.getInstance(this.context).createNode(0, 0, textureWidth, textureHeight, getEngine());
        background.getTextureItem().setColor(Color.WHITE);//背景白色
        background.setUserData("bg");
        this.attachChild(background);

        //右上按钮
        SceneNode actionBar = SceneNodeFactory.getInstance(this.context).createNode(0, 1 - actionButtonContainerTop / 2, 2, actionButtonContainerTop, getEngine());//右上按键及标题容器
        // The action bar node is centered at y = 1 - top/2 with height top, so it spans from 1 -
        // top up to 1. With top = 0.2 its center is 0.9.
        actionBar.getTextureItem().setColor(Color.WHITE);

        SceneNode backButton = SceneNodeFactory.getInstance(this.context).createImageNode(-0.8f, 0 - contentTop / 2, 0.2f, 1f, 0, getEngine());//返回按钮正方形容器
        backButton.getTextureItem().setImageResource(R.drawable.back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PictureScene.this.getSceneManager().goBack();
            }
        });


        // With no media set, the title node shows an empty string.
        String title = "";
        if (mediaSet != null) {
            mediaSet.generateTitle(true);
            title = mediaSet.mTruncTitleString;
        }

        // The text's width-to-height ratio times the button size is in height units. Dividing by
        // the engine's width/height ratio converts it to width units, e.g. ratio 4, size 0.05,
        // aspect 0.5 gives 0.4. The title node below is centered at half that width past
        // titleTextLeft, so its left edge sits at titleTextLeft.
        float textWidth = TextTexture.getTextWidthHeightRatio(title, BitmapUtils.getTextSize(LayoutConfig.titleTextSize)) * actionButtonSize / (getEngine().getWidth() / (getEngine().getHeight()));
        //相册标题
        SceneNode titleView = SceneNodeFactory.getInstance(this.context).createTextNode(textWidth / 2 + LayoutConfig.titleTextLeft, 0 - contentTop / 2, actionButtonSize,
                title, Color.parseColor("#6d6d6d"), BitmapUtils.getTextSize(LayoutConfig.titleTextSize), getEngine());
        //私密按钮
        lockButton = SceneNodeFactory.getInstance(this.context).createImageNode(-0.1f, 0 - contentTop / 2, 0.17f, 1f, 0, getEngine());//私密按钮容器
        lockButton.getTextureItem().setImageResource(R.drawable.ic_lock_lock);
        lockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaSelector.getInstance().startMoveToSecret();
            }
        });
        // Hidden until setActionsVisible(true) is called for selection mode.
        lockButton.setVisible(false);
        //分享按钮
        shareButton = SceneNodeFactory.getInstance(this.context).createImageNode(0.2f, 0 - contentTop / 2, 0.13f, 1f, 0, getEngine());
        shareButton.getTextureItem().setImageResource(R.drawable.share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaSelector.getInstance().shareSelected();//发送分享消息
            }
        });
        shareButton.setVisible(false);//隐藏分享按钮，由选中事件启动
        //拷贝按钮
        copyButton = SceneNodeFactory.getInstance(this.context).createImageNode(0.5f, 0 - contentTop / 2, 0.17f, 1f, 0, getEngine());
        copyButton.getTextureItem().setImageResource(R.drawable.copy);
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaSelector.getInstance().toggleMoveMode();
            }
        });
        copyButton.setVisible(false);
        //删除按钮
        deleteButton = SceneNodeFactory.getInstance(this.context).createImageNode(0.8f, 0 - contentTop / 2, 0.13f, 1f, 0, getEngine());
        deleteButton.getTextureItem().setImageResource(R.drawable.delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaSelector.getInstance().deleteSelected();
            }
        });
        deleteButton.setVisible(false);
        actionBar.attachChild(titleView);
        actionBar.attachChild(backButton);
        actionBar.attachChild(shareButton);
        actionBar.attachChild(lockButton);
        actionBar.attachChild(copyButton);
        actionBar.attachChild(deleteButton);

        this.attachChild(itemGroup);
        this.attachChild(actionBar);

        BigPictureSceneManager.getInstance().refresh();

    }

    /**
     * Runs the load as one Rx chain. The first map shows a dialog on the main thread, and the
     * second map reads media on an io thread. Each source path ends by giving textures to the grid
     * and scheduling a GL-thread refresh.
     */
    private void loadMediaItems() {
        Observable.just(0)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) {
                        // The engine's activity is cast to MainActivity, whose progress dialog
                        // covers the whole load.
                        MainActivity activity = (MainActivity) getEngine().getActivity();
                        activity.showProgressDialog(activity, AppUtils.getString(R.string.loading));
                        return 0;
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Function<Integer, List<MediaTexture>>() {
                    @Override
                    public List<MediaTexture> apply(Integer o) {
                        //如果图片是已验证文件夹,说明图片已经加载过
                        if (mediaSet != null && mediaSet.isLoadItemComplete()) {
                            // A set already loaded once reuses its textures without reading
                            // storage again, and returns before the completion mark below.
                            List<MediaTexture> items = MediaStoreManager.getInstance(context).getTextures(mediaSet);
                            itemGroup.setTextures(items);
                            getSceneManager().runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    PictureScene.this.refreshItems();
                                }
                            });
                            return MediaStoreManager.getInstance(context).getTextures(mediaSet);
                        } else if (mediaSet.mId == Integer.MAX_VALUE) {//加载私有的文件夹
                            // A set id of Integer.MAX_VALUE selects the private folder. Each
                            // stored EntitySecret row becomes a MediaItem marked isSecret and is
                            // appended to the set.
                            List<EntitySecret> list = BaseApplication.getDaoSession().loadAll(EntitySecret.class);
                            if (list != null) {
                                for (int i = 0; i < list.size(); i++) {
                                    MediaItem item = new MediaItem();
                                    EntitySecret entitySecret = list.get(i);
                                    item.mContentUri = entitySecret.getFileName();
                                    item.mMimeType = entitySecret.getMimeType();
                                    item.isSecret = true;
                                    item.mThumbnailUri = entitySecret.getThumbnailPath();
                                    item.mScreennailUri = entitySecret.getFilePath();
                                    item.mRotation = entitySecret.getRotation();
                                    item.mDBID = entitySecret.getEntityId();
                                    item.mSourceBack = entitySecret.getExtension();
                                    mediaSet.addItem(item);
                                }
                            }
                        } else {//系统文件夹
                            // The entrance scene left the cover in the set; the full list replaces it.
                            mediaSet.clearOldItems();
                            MediaStoreManager.getInstance(context).loadMediaSet(context, mediaSet);//读取文件夹中的图片列表
                        }
                        // Marks the set loaded, so opening it again takes the first branch.
                        mediaSet.setLoadItemComplete(true);
                        // Textures are handed to the grid on the io thread. The refresh is posted
                        // to the GL thread, where the scene nodes are drawn.
                        List<MediaTexture> items = MediaStoreManager.getInstance(context).getTextures(mediaSet);
                        itemGroup.setTextures(items);
                        getSceneManager().runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                PictureScene.this.refreshItems();
                            }
                        });
                        return items;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .doFinally(new Action() {
                    // Dismisses the dialog after both completion and error.
                    @Override
                    public void run() {
                        ((MainActivity) getEngine().getActivity()).dismissProgressDialog();
                    }
                })
                .subscribe(new Observer<List<MediaTexture>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Stored so onBackKey can dispose a load still in progress.
                        disposable=d;
                    }

                    // The emitted list is not used, because the grid already received the textures
                    // inside the map.
                    @Override
                    public void onNext(List<MediaTexture> value) {

                    }

                    @Override
                    public void onError(Throwable e) {

                        // A failed load only shows a toast. The grid keeps whatever it held
                        // before.
                        AppUtils.showToast("加载相册失败");
                    }

                    @Override
                    public void onComplete() {

                    }

                });


    }


    public void removeItems(List<PhotoItem> items) {
        itemGroup.removeItems(items);
    }

    /**
     * Set in onSubscribe and disposed in onBackKey. It is null until the load subscribes.
     */
    Disposable disposable;

    /**
     * Returns a new list of the grid's children that are PhotoItem nodes, skipping any other node
     * type. The list is empty when the grid has no children.
     */
    public List<PhotoItem> getItems() {
        List<SceneNode> children = itemGroup.getChildren();
        List<PhotoItem> photoItems = new ArrayList<>();
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                if (children.get(i) instanceof PhotoItem) {
                    photoItems.add(((PhotoItem) children.get(i)));
                }
            }
        }
        return photoItems;
    }

    @Override
    public void refreshItems() {
        // itemGroup stays null until initViews assigns it in the constructor.
        if (itemGroup != null) {
            itemGroup.refresh();
        }
    }

    /**
     * Returns null when the item or its texture is null. Otherwise it asks the grid for the
     * position of that texture.
     */
    public Vector3f getItemPosition(AnimatedItem item) {
        if (item != null) {
            MediaTexture texture = item.getTexture();
            if (texture != null) {
                return itemGroup.getItemPosition(texture);
            }
        }
        return null;
    }

    //设置编辑状态的按钮显示
    public void setActionsVisible(boolean visible) {

        if (lockButton != null) {
            // Lock and share stay hidden in the private folder (id Integer.MAX_VALUE) or when
            // there is no set. Copy and delete always follow the requested visibility.
            if (mediaSet != null && mediaSet.mId != Integer.MAX_VALUE) {
                lockButton.setVisible(visible);
            }
        }
        if (shareButton != null) {
            if (mediaSet != null && mediaSet.mId != Integer.MAX_VALUE) {
                shareButton.setVisible(visible);
            }
        }
        if (copyButton != null) {
            copyButton.setVisible(visible);
        }
        if (deleteButton != null) {
            deleteButton.setVisible(visible);
        }
    }

    @Override
    public boolean onBackKey() {
        Logger.logDebug("pictureScene onBackKey InDeleteMode" + MediaSelector.getInstance().isSelectMode());
        // In selection mode, back only leaves that mode and returns true to consume the key.
        if (MediaSelector.getInstance().isSelectMode()) {//当前在选择模式
            MediaSelector.getInstance().exitSelectMode();
            return true;
        }

        // Otherwise the pending load is cancelled and MessageCenter receives code 3. Returning
        // false lets the back action continue.
        if (disposable!=null){
            disposable.dispose();
        }
        MessageCenter.getInstance().sendMessage(3);
        return false;
    }
}
