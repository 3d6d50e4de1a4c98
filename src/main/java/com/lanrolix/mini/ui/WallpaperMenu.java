/*
 * Builds and shows the options menu for the item currently displayed on a full-size picture page,
 * plus a chooser that sends a share intent to a picked app. showMenu fills a reused
 * FlipDialogFragment with several entries: water-wave and wobble effects for still images, a
 * move-to-secret entry outside the secret album, and share, copy and delete entries for every
 * page. Each entry logs an analytics event, looks up the page's current child again when clicked,
 * and acts through the MediaSelector singleton or by installing a new scene on the GL renderer. It
 * then closes the dialog. saveRectForWabble loads or creates the per-image placement rectangle
 * that the wobble scene reads from WallpaperState.
 */
package com.lanrolix.mini.ui;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanrolix.mini.bean.MenuItem;
import com.lanrolix.mini.common.dialog.FlipDialogFragment;
import com.lanrolix.mini.common.dialog.ListDialog;
import com.lanrolix.mini.gallery.BigPicPage;
import com.lanrolix.mini.gallery.PhotoItem;
import com.lanrolix.mini.gallery.view.PhotoItemView;
import com.lanrolix.mini.scene.BigPictureScene;
import com.lanrolix.mini.util.AppUtils;
import com.lanrolix.mini.util.MediaSelector;
import com.lanrolix.mini.util.PrefsUtil;
import com.lanrolix.mini.wallpaper.scene.MultiTriangleScene;
import com.lanrolix.mini.wallpaper.scene.TuoyuanWobbleScene;
import com.lanrolix.mini.wallpaper.wabble.WallpaperState;
import com.lanrolix.minigallery.R;
import com.lanrolix.opengl.bitmap.CacheDirectories;
import com.lanrolix.opengl.bean.MediaItem;
import com.lanrolix.opengl.bean.RectResult;
import com.lanrolix.opengl.entity.GLSceneController;
import com.lanrolix.opengl.glTexture.MediaTexture;
import com.lanrolix.opengl.util.UnitConverter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class WallpaperMenu {

    /**
     * Created on the first showMenu call and reused afterwards; each call replaces its items,
     * title and callback.
     */
    private FlipDialogFragment dialog;

    public void showMenu(final BigPicPage page) {
        if (page == null) {
            return;
        }
        if (dialog == null) {
            dialog = new FlipDialogFragment();
        }

        // mediaItem stays null unless the current child is a PhotoItemView, and a null mediaItem
        // leaves out the wave and wobble entries.
        MediaItem mediaItem = null;
        final Object currentChild = page.getCurrentChild();
        if (currentChild instanceof PhotoItemView) {
            PhotoItem item = ((PhotoItemView) currentChild).getPhotoItem();
            mediaItem = item.getImageTexture().getMediaItem();
        }

        // Any selection in progress is ended first; the secret, share, copy and delete actions
        // each re-enter select mode and mark the current photo before acting.
        MediaSelector.getInstance().exitSelectMode();
        /**
         * 只有非GIF、非视频的图片才显示水波、摇一摇
         */
        List<MenuItem> menuItems = new ArrayList<MenuItem>();
        if (mediaItem != null && !mediaItem.isGif() && !mediaItem.isVideo()) {
            menuItems.add(createMenuItem(AppUtils.getString(R.string.wave), R.drawable.wave, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(AppUtils.getCurrentActivity(), "水波纹");
                    // The child is read again at click time, so the effect applies to whatever
                    // photo the page shows then, which may differ from the one that decided the
                    // menu contents; if it is no longer a PhotoItemView the click only closes the
                    // dialog.
                    Object child = page.getCurrentChild();
                    if (child instanceof PhotoItemView) {
                        final PhotoItem photoItem = ((PhotoItemView) child).getPhotoItem();
                        final MediaTexture texture = photoItem.getImageTexture();
                        final MediaItem mediaItem = texture.getMediaItem();

                        // This call also stores a rectangle in WallpaperState, but the wave scene
                        // does not read it; it uses the full-width rectangle from computeRect
                        // instead.
                        saveRectForWabble(texture);

                        final Uri data = Uri.parse(mediaItem.mContentUri);
                        // A value that does not start with the content scheme is read as a path
                        // under CacheDirectories.secretDir.
                        final Uri mediaUri = !mediaItem.mContentUri.startsWith("content:") ? Uri.parse("file://" + CacheDirectories.secretDir + "/" + data.getPath()) : data;

                        final RectResult rectResult = computeRect(texture, photoItem.getEngine());
                        // The rotation is narrowed to int with a cast, which drops any fractional
                        // part.
                        final int rotation = (int) photoItem.getImageTexture().getMediaItem().mRotation;
                        // Building, initialising and installing the scene are passed to the
                        // renderer's runOnGLThread, and every value the Runnable needs is captured
                        // in a final local first.
                        photoItem.getEngine().getRenderer().runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                MultiTriangleScene waveScene = new MultiTriangleScene(photoItem.getEngine().getGLView().getContext(), photoItem.getEngine(), rectResult, mediaUri, rotation, true);
                                waveScene.init();
                                photoItem.getEngine().getRenderer().setScene(waveScene);
                            }
                        });
                    }
                    dialog.dismiss();
                }
            }));
        }
        if (mediaItem != null && !mediaItem.isGif() && !mediaItem.isVideo()) {
            menuItems.add(createMenuItem(AppUtils.getString(R.string.wobble), R.drawable.ic_wabble, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(AppUtils.getCurrentActivity(), "摇一摇");
                    Object child = page.getCurrentChild();
                    if (child instanceof PhotoItemView) {
                        final PhotoItem photoItem = ((PhotoItemView) child).getPhotoItem();
                        final MediaTexture texture = photoItem.getImageTexture();
                        final MediaItem mediaItem = texture.getMediaItem();

                        // Must run before getRectResult below: it publishes either the rectangle
                        // saved for this image or a newly created default to WallpaperState, and
                        // the wobble scene is built with that rectangle.
                        saveRectForWabble(texture);

                        final Uri data = Uri.parse(mediaItem.mContentUri);
                        final Uri mediaUri = !mediaItem.mContentUri.startsWith("content:") ? Uri.parse("file://" + CacheDirectories.secretDir + "/" + data.getPath()) : data;


                        final RectResult rectResult = WallpaperState.getRectResult();
                        final int rotation = (int) photoItem.getImageTexture().getMediaItem().mRotation;
                        photoItem.getEngine().getRenderer().runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                TuoyuanWobbleScene wobbleScene = new TuoyuanWobbleScene(false, photoItem.getEngine().getGLView().getContext(), photoItem.getEngine(), rectResult, mediaUri, rotation, true);
                                wobbleScene.init();
                                // Unlike the wave scene, the wobble scene is set to start
                                // automatically, after init and before it becomes the renderer's
                                // scene.
                                wobbleScene.setAutoStart(true);
                                photoItem.getEngine().getRenderer().setScene(wobbleScene);
                            }
                        });
                    }
                    dialog.dismiss();
                }
            }));
        }
        // Offered only for photos outside the secret album, whose id is Integer.MAX_VALUE.
        // getParent() must be a BigPictureScene, or the cast throws.
        if (currentChild instanceof PhotoItemView && ((BigPictureScene) page.getParent()).getAlbum().mId != Integer.MAX_VALUE) {
            menuItems.add(createMenuItem(AppUtils.getString(R.string.secret), R.drawable.ic_lock_lock, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(AppUtils.getCurrentActivity(), "私密");
                    Object child = page.getCurrentChild();
                    if (child instanceof PhotoItemView) {
                        PhotoItem photoItem = ((PhotoItemView) child).getPhotoItem();
                        // enterSelectMode and setItemSelected for the current photo come before
                        // the MediaSelector action, and the share, copy and delete entries below
                        // follow the same three-step order.
                        MediaSelector.getInstance().enterSelectMode();
                        MediaSelector.getInstance().setItemSelected(true, photoItem);
                        MediaSelector.getInstance().startMoveToSecret();
                    }
                    dialog.dismiss();
                }
            }));
        }

        // Share, copy and delete are added for every page, including pages whose current child is
        // not a PhotoItemView; on such a page, clicking them only closes the dialog.
        menuItems.add(createMenuItem(AppUtils.getString(R.string.share), R.drawable.share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(AppUtils.getCurrentActivity(), "分享");
                Object child = page.getCurrentChild();
                if (child instanceof PhotoItemView) {
                    PhotoItem photoItem = ((PhotoItemView) child).getPhotoItem();
                    MediaSelector.getInstance().enterSelectMode();
                    MediaSelector.getInstance().setItemSelected(true, photoItem);
                    MediaSelector.getInstance().shareSelected();
                }
                dialog.dismiss();
            }
        }));
        menuItems.add(createMenuItem(AppUtils.getString(R.string.copy), R.drawable.copy, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(AppUtils.getCurrentActivity(), "复制");
                Object child = page.getCurrentChild();
                if (child instanceof PhotoItemView) {
                    PhotoItem photoItem = ((PhotoItemView) child).getPhotoItem();
                    MediaSelector.getInstance().enterSelectMode();
                    MediaSelector.getInstance().setItemSelected(true, photoItem);
                    MediaSelector.getInstance().toggleMoveMode();
                }
                dialog.dismiss();
            }
        }));
        menuItems.add(createMenuItem(AppUtils.getString(R.string.delete), R.drawable.ic_launcher_trashcan_normal_holo, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(AppUtils.getCurrentActivity(), "删除");
                Object child = page.getCurrentChild();
                if (child instanceof PhotoItemView) {
                    PhotoItem photoItem = ((PhotoItemView) child).getPhotoItem();
                    MediaSelector.getInstance().enterSelectMode();
                    MediaSelector.getInstance().setItemSelected(true, photoItem);
                    MediaSelector.getInstance().deleteSelected();
                }
                dialog.dismiss();
            }
        }));
        // The cancel button is hidden and the confirm button carries the cancel text, so the one
        // visible button closes the dialog; both callbacks only dismiss it.
        dialog.setTitle(AppUtils.getString(R.string.hint));
        dialog.setCancelHidden(true);
        dialog.setConfirmText(AppUtils.getString(R.string.cancel));
        dialog.setCallback(new FlipDialogFragment.FlipDialogCallback() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.setItems(menuItems);
        // Skipping show while the fragment is already added keeps a second showMenu call from
        // adding the same fragment twice, which FragmentManager rejects with an
        // IllegalStateException. The current activity must be a FragmentActivity, or the cast
        // throws.
        if (!dialog.isAdded()) {
            dialog.show(((FragmentActivity) AppUtils.getCurrentActivity()).getSupportFragmentManager(), "dialog_fragment");
        }
    }

    /**
     * Places the image across the full normalized width from -1 to 1 and centres it vertically.
     * The height comes from UnitConverter for a width of 2 and the bitmap's width-to-height ratio.
     * glBitmapY is the top edge, 1 - (2 - h) / 2, which equals h / 2. For h = 1.2 that is 1 - 0.4
     * = 0.6, leaving a margin of 0.4 above and below.
     */
    private RectResult computeRect(MediaTexture texture, GLSceneController mEngine) {
        RectResult rectResult = new RectResult();
        rectResult.glBitmapWidth = 2;
        // Multiplying by 1.0f makes the ratio a float division, so a 300 by 200 bitmap gives 1.5
        // rather than the integer 1.
        rectResult.glBitmapHeight = UnitConverter.normalizedWidthToHeight(rectResult.glBitmapWidth, texture.getBitmapWidth() * 1.0f / texture.getBitmapHeight(), mEngine);

        rectResult.glBitmapX = -1;
        rectResult.glBitmapY = 1 - (2 - rectResult.glBitmapHeight) / 2;

        return rectResult;
    }

    /**
     * 读取已保存的摇一摇矩形参数, 没有则生成默认值并保存
     *
     * @param texture 图片纹理
     */
    public void saveRectForWabble(MediaTexture texture) {
        // When a rectangle is saved, it wins over the current image size. A default is computed
        // and stored only when no string is saved under this image's key, or when the saved string
        // fails to parse, in which case the old value is overwritten.
        MediaItem mediaItem = texture.getMediaItem();
        float imageWidth = texture.getBitmapWidth();
        float imageHeight = texture.getBitmapHeight();
        RectResult result = null;
        /**
         * 读取已保存的参数
         */
        String fileName = mediaItem.generateFileSaveNameForWabble();
        if (fileName != null) {
            String rectStr = PrefsUtil.getString(AppUtils.getAppContext(), fileName, "");
            if (rectStr != null && !rectStr.equals("")) {
                result = RectResult.getRectResultFromStr(rectStr);
                if (result != null) {
                    WallpaperState.setRectResult(result);
                }
            }
        }

        if (result == null) {
            //设置默认值
            result = new RectResult();
            // initIfNotSet runs first and the placement fields are overwritten right after it, so
            // only the fields these lines leave alone keep what it set.
            result.initIfNotSet();
            result.glBitmapWidth = 2;
            result.glBitmapHeight = UnitConverter.normalizedWidthToHeight(result.glBitmapWidth, imageWidth / imageHeight, texture.getRenderContext().getEngine());
            result.glBitmapX = -1f;

            // h / 2 is the same top edge that computeRect derives as 1 - (2 - h) / 2, so the image
            // is centred vertically. finalBitmapY becomes 0.11 unless the top edge is exactly 1,
            // which happens only when the computed height is the full 2. For h = 1.2, Y = 0.6 and
            // finalBitmapY = 0.11.
            result.glBitmapY = result.glBitmapHeight / 2f;
            if (result.glBitmapY != 1f) {
                result.finalBitmapY = .11f;
            } else {
                result.finalBitmapY = 0f;
            }
            if (mediaItem != null) {
                result.bitmapRotation = mediaItem.getRotation();
            }
            if (result != null) {
                WallpaperState.setRectResult(result);
            }

            // The default is written back under the same key, so later calls for this image take
            // the saved branch.
            String rectStr = result.saveRectResult();
            PrefsUtil.putString(AppUtils.getAppContext(), fileName, rectStr);

        }
    }

    /**
     * Asks the package manager for every activity that can handle the intent and lists each one,
     * with its label and icon, in a ListDialog; picking one launches the intent at that activity
     * and closes the dialog. With no matching activity, the dialog opens with an empty list.
     */
    public static void showShareChooser(final Intent intent) {
        final PackageManager packageManager = AppUtils.getAppContext().getPackageManager();
        // Flag 0 means the results are not limited to activities in the default category.
        List<ResolveInfo> infos = packageManager.queryIntentActivities(intent, 0);
        int size = infos.size();
        List<ShareTarget> shareTargets = new ArrayList<ShareTarget>();
        for (int i = 0; i < size; i++) {
            ResolveInfo resolveInfo = infos.get(i);
            String name = resolveInfo.loadLabel(packageManager).toString();
            Drawable icon = resolveInfo.loadIcon(packageManager);
            ShareTarget shareTarget = new ShareTarget();
            shareTarget.resolveInfo = resolveInfo;
            shareTarget.label = name;
            shareTarget.icon = icon;
            shareTargets.add(shareTarget);
        }
        final ListDialog listDialog = new ListDialog(AppUtils.getCurrentActivity(), R.style.WeslyDialog);
        ListView listView = listDialog.getListView();
        listView.setAdapter(new KeywordAdapter(AppUtils.getCurrentActivity(), shareTargets, listView));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The adapter's getItem returns the ShareTarget at that position, so the cast
                // holds for this adapter.
                final ShareTarget shareTarget = (ShareTarget)parent.getItemAtPosition(position);
                launchShare(intent,shareTarget.resolveInfo);
                listDialog.dismiss();
            }
        });

        listDialog.setTitle(AppUtils.getString(R.string.share));
        listDialog.setCancelHidden(true);
        listDialog.setConfirmText(AppUtils.getString(R.string.cancel));
        // As in showMenu, cancel is hidden and the confirm button carries the cancel text; both
        // callbacks just dismiss.
        listDialog.setCallback(new ListDialog.ListDialogCallback(){
            @Override
            public void onCancel() {
                listDialog.dismiss();
            }

            @Override
            public void onConfirm() {
                listDialog.dismiss();
            }
        });
        listDialog.show();
        listDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    /**
     * Pairs a label and an icon resource with the listener that runs when the entry is clicked.
     */
    public static MenuItem createMenuItem(String text, int iconResId,
                                          View.OnClickListener clickListener) {
        MenuItem item = new MenuItem(text, iconResId);
        item.setClickListener(clickListener);
        return item;
    }

    /**
     * One activity that can receive the share intent, with the label and icon shown for it in the
     * chooser.
     */
    public static class ShareTarget {
        public ResolveInfo resolveInfo;
        public String label;
        public Drawable icon;
    }

    private static void launchShare(Intent intent, ResolveInfo info) {
        // The intent is copied and given an explicit component made of the chosen activity's
        // package and class name. It is therefore delivered straight to that activity without a
        // system chooser, and the caller's intent is left unchanged.
        final Intent share = new Intent(intent);
        ActivityInfo activityInfo = info.activityInfo;
        share.setComponent(new ComponentName(activityInfo.applicationInfo.packageName,
                activityInfo.name));
        // startActivity is posted to the UI thread and uses whatever activity is current when it
        // runs.
        AppUtils.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AppUtils.getCurrentActivity().startActivity(share);
            }
        });
    }
}
