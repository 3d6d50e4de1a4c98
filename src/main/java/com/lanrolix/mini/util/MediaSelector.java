/*
 * A single shared object holds the gallery's multi-selection and runs delete, export and
 * move-to-secret over it. Items enter the selection through enterSelectMode and setItemSelected.
 * deleteSelected asks for confirmation and then deletes on a new thread, while exportSelected
 * copies files on an RxJava io thread and, for secret moves, deletes the originals afterwards.
 * Both paths open the progress dialog from showProgressDialog, and that dialog's dismiss listener
 * finishes the run, choosing the cleanup by the operation field and ending in exitSelectMode.
 * selectedItems, cancelled, operation, progressTracker and progressDialog are read and written
 * from both the UI thread and these worker threads.
 */
package com.lanrolix.mini.util;

import android.content.DialogInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.lanrolix.BaseApplication;
import com.lanrolix.mini.activity.MainActivity;
import com.lanrolix.mini.common.dialog.HintDialog;
import com.lanrolix.mini.common.dialog.ProgressHintDialog;
import com.lanrolix.mini.gallery.PhotoItem;
import com.lanrolix.mini.scene.BigPictureScene;
import com.lanrolix.mini.scene.BigPictureSceneManager;
import com.lanrolix.mini.scene.PictureScene;
import com.lanrolix.mini.secret.EntitySecret;
import com.lanrolix.minigallery.R;
import com.lanrolix.opengl.bean.MediaItem;
import com.lanrolix.opengl.bitmap.BitmapUtil;
import com.lanrolix.opengl.bitmap.CacheDirectories;
import com.lanrolix.opengl.bitmap.MediaStoreManager;
import com.lanrolix.opengl.glTexture.MediaTexture;
import com.lanrolix.opengl.util.BitmapUtils;
import com.lanrolix.opengl.util.Logger;

import io.reactivex.Observable;
import io.reactivex.Observer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class MediaSelector {

    /**
     * Set true by the progress dialog's dismiss listener. Reset to false in showProgressDialog and
     * performDelete. The delete and export loops check it before each item, so a dismissal stops
     * them part-way with the earlier items already processed.
     */
    private boolean cancelled;

    /**
     * Replaced with a new tracker at the start of every delete or export run; it feeds percentages
     * to progressDialog and closes it when the run ends.
     */
    private ProgressTracker progressTracker;

    /**
     * True from enterSelectMode until exitSelectMode.
     */
    private boolean selectMode;

    /**
     * Items in the order they were selected. Both delete and export iterate over a copy of this
     * list from last to first.
     */
    private List<PhotoItem> selectedItems = new ArrayList<PhotoItem>();

    /**
     * Items handed to the media store in the latest performDelete; cleared at its start.
     * onDeleteFinished compares its size with the scene's item count.
     */
    private List<PhotoItem> deletedItems = new ArrayList<PhotoItem>();

    /**
     * Cleared at the start of each export. removeUri takes entries out of it only while
     * removeUriOnDelete is true.
     */
    private List<Uri> selectedUris = new ArrayList<Uri>();

    /**
     * Rebuilt on every deleteSelected call that has a non-empty selection.
     */
    private HintDialog deleteDialog;

    private static MediaSelector instance;

    /**
     * Rebuilt by every showProgressDialog call. Its dismiss listener is where delete and export
     * runs are finished.
     */
    private ProgressHintDialog progressDialog;

    private MediaSelector() {
    }

    /**
     * The first check skips the lock once the instance exists. The second check, inside the lock,
     * stops two threads that both saw null from each creating an instance.
     */
    public static MediaSelector getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (MediaSelector.class) {
            if (instance != null) {
                return instance;
            }
            instance = new MediaSelector();
            return instance;
        }
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * Reset to false by finishOperation.
     */
    private boolean removeUriOnDelete;

    /**
     * Called from the media scanner callback once for each exported public file.
     */
    public void removeUri(Uri uri) {
        if (selectedUris != null) {
            if (removeUriOnDelete) {
                selectedUris.remove(uri);
            } else {
                if (isSelectMode() && selectedUris.size() == 0) {
                }
            }
        }
    }


    /**
     * With an empty selection this only shows a toast. Otherwise the confirmation dialog is built
     * and shown through AppUtils.runOnUiThread, and confirming it starts the delete on a new
     * thread.
     */
    public void deleteSelected() {
        if (selectedItems.size() == 0) {
            AppUtils.showToast(AppUtils.getString(R.string.no_select));
            return;
        } else {
            AppUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    deleteDialog = new HintDialog(AppUtils.getCurrentActivity(), R.style.WeslyDialog);
                    deleteDialog.setTitle(AppUtils.getString(R.string.delete));
                    int count = 0;
                    // When the big picture view is on top, the hint counts the one picture being
                    // viewed, whatever the size of selectedItems.
                    if (BigPictureSceneManager.getInstance().isBigPictureOnTop()) {
                        count = 1;
                    } else {
                        count = selectedItems.size();
                    }
                    DeleteHintHelper.setDeleteHint(deleteDialog.getContent(), count);
                    deleteDialog.setCancelText(AppUtils.getString(R.string.cancel));
                    deleteDialog.setConfirmText(AppUtils.getString(R.string.delete));
                    deleteDialog.setCallback(new HintDialog.HintDialogCallback() {
                        @Override
                        public void onConfirm() {
                            // This comes first because it resets cancelled and posts the creation
                            // of the progress dialog; the worker started below waits until that
                            // dialog exists.
                            showProgressDialog();
                            Runnable r = new Runnable() {
                                @Override
                                public void run() {
                                    // Spins on the worker thread, not the UI thread, until the UI
                                    // thread has created the progress dialog and it reports ready.
                                    while (true) {
                                        if (MediaSelector.getInstance().isProgressDialogReady()) {
                                            break;
                                        }
                                    }
                                    // Must be set before the dialog can close, so that the dismiss
                                    // listener routes to onDeleteFinished.
                                    operation = OP_DELETE;
                                    progressTracker = new ProgressTracker();
                                    performDelete();
                                    if (progressTracker != null) {
                                        // The dialog closes about 100 ms later, and its dismiss
                                        // listener then runs onDeleteFinished, which updates the
                                        // scenes and leaves select mode.
                                        progressTracker.dismissProgressLater();
                                    }
                                    // A cancel in the progress dialog stops the delete part-way.
                                    if (!cancelled) {
                                        // This check runs before the 100 ms dismissal posted above
                                        // fires, so an uninterrupted run still sees cancelled as
                                        // false here, even though that dismissal will set it.
                                        AppUtils.showToast(AppUtils.getString(R.string.delete_success));
                                    }
                                }
                            };
                            new Thread(r).start();
                            deleteDialog.dismiss();
                        }

                        @Override
                        public void onCancel() {
                            deleteDialog.dismiss();
                        }
                    });
                    deleteDialog.show();
                    deleteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {

                        }
                    });
                }
            });
        }
    }

    /**
     * With an empty selection no dialog is created and cancelled keeps its old value. Both dialog
     * buttons only dismiss it, so every ending, whether the user cancels, presses back or a
     * ProgressTracker closes it, goes through the dismiss listener below.
     */
    public void showProgressDialog() {
        if (selectedItems.size() == 0) {
            AppUtils.showToast(AppUtils.getString(R.string.no_select));
            return;
        } else {
            // reset current operation
            cancelled = false;
            AppUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog = new ProgressHintDialog(AppUtils.getCurrentActivity(), R.style.WeslyDialog);
                    progressDialog.setTitle(AppUtils.getString(R.string.dealing));
                    progressDialog.setCancelText(AppUtils.getString(R.string.cancel));
                    progressDialog.setConfirmText(AppUtils.getString(R.string.back));
                    progressDialog.setCallback(new ProgressHintDialog.ProgressDialogCallback() {

                        @Override
                        public void onCancel() {
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onConfirm() {
                            progressDialog.dismiss();
                        }
                    });
                    progressDialog.show();
                    progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Every dismissal sets this, including the normal one at the end of a
                            // run, so any loop still running stops at its next item.
                            cancelled = true;
                            // For OP_NONE nothing happens. exitSelectMode sets that value, so a
                            // dismissal after a path has already finished does no second cleanup.
                            switch (operation) {
                                case OP_EXPORT:
                                    finishOperation(true);
                                    break;
                                case OP_DELETE:
                                    onDeleteFinished();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Calling this again while already in select mode does nothing.
     */
    public void enterSelectMode() {
        if (!selectMode) {
            selectMode = true;
            PictureScene scene = BigPictureSceneManager.getInstance().findPictureScene();
            if (scene != null) {
                scene.setActionsVisible(true);
            }

            Logger.logDebug("enterSelectMode");
        }

    }

    /**
     * Selecting appends without checking, so an item selected twice appears twice. Deselecting
     * removes only its first occurrence.
     */
    public void setItemSelected(boolean selected, PhotoItem selectedItem) {
        if (!selected) {
            selectedItems.remove(selectedItem);
        } else {
            selectedItems.add(selectedItem);
        }
    }

    /**
     * Runs on a worker thread, either the delete thread or the export io thread. If no picture
     * scene is found, or the selection is empty, deletedItems stays empty and onDeleteFinished
     * leaves the scene as it is.
     */
    private void performDelete() {
        cancelled = false;
        deletedItems.clear();
        PictureScene photoScene = BigPictureSceneManager.getInstance().findPictureScene();
        if (photoScene != null) {
            if (selectedItems.size() == 0) {
                AppUtils.showToast(AppUtils.getString(R.string.no_select));
                return;
            } else {
                // A copy: closing the progress dialog clears the selection on the UI thread while
                // this loop runs.
                List<PhotoItem> selected = new ArrayList<PhotoItem>(selectedItems);
                // Goes from last to first. For each item it asks the media store to delete it; a
                // secret item also has its thumbnail and screennail files deleted and its
                // EntitySecret row deleted by mDBID.
                for (int i = selected.size() - 1; i >= 0; i--) {
                    if (cancelled) {
                        break;
                    }
                    PhotoItem item = selected.get(i);
                    MediaTexture image = item.getImageTexture();
                    MediaItem mi = image.getMediaItem();
                    MediaStoreManager.getInstance(AppUtils.getAppContext()).deleteItem(mi, AppUtils.getAppContext());
                    // Recorded right after the media store call. onDeleteFinished uses the count
                    // of these items to decide how many scenes to pop.
                    deletedItems.add(item);
                    if (mi.isSecret) {
                        BitmapUtil.deleteFile(mi.mThumbnailUri);
                        BitmapUtil.deleteFile(mi.mScreennailUri);
                        BaseApplication.getDaoSession().getEntitySecretDao().deleteByKey(mi.mDBID);
                    }
                }
                Logger.logDebug("deleteThumbItem");
            }
        }
    }

    /**
     * Sets operation to OP_NONE first, so a later dismissal of the progress dialog finds nothing
     * to finish. Each item is deselected before the list is cleared, so its selected state is
     * reset along with the list.
     */
    public void exitSelectMode() {
        operation = OP_NONE;
        if (selectedItems != null) {
            for (int i = selectedItems.size() - 1; i >= 0; i--) {
                selectedItems.get(i).deselect();
            }
            selectedItems.clear();
        }
        PictureScene scene = BigPictureSceneManager.getInstance().findPictureScene();
        if (scene != null) {
            scene.setActionsVisible(false);
        }
        selectMode = false;
        Logger.logDebug("quitSelectMode");
    }

    /**
     * Reached from the progress dialog's dismiss listener after a delete, and directly on the io
     * thread after a secret export. It drops the cached media sets and sends message 3, then
     * adjusts the scene. For example, with 5 items in the scene, 5 deleted pops the scene, 2
     * deleted removes the selection from it, and 0 deleted, a cancel before the first item, only
     * refreshes it.
     */
    private void onDeleteFinished() {
        Logger.logDebug("onDeleteOperationFinished");
        PictureScene photoScene = BigPictureSceneManager.getInstance().findPictureScene();
        // clear cached media sets
        MediaStoreManager.mediaSets = null;
        MessageCenter.getInstance().sendMessage(3);
        List<PhotoItem> items = photoScene.getItems();
        if (BigPictureSceneManager.getInstance().isBigPictureOnTop()) {
            if (deletedItems != null) {
                if (items != null) {
                    if (deletedItems.size() == items.size()) {
                        // Pops twice here, against once in the else branch, because the big
                        // picture view is on top.
                        BigPictureSceneManager.getInstance().popScene();
                        BigPictureSceneManager.getInstance().popScene();
                    } else if (deletedItems.size() > 0) {
                        photoScene.removeItems(selectedItems);
                        // Resets the big picture scene's state after items were removed from under
                        // it.
                        BigPictureSceneManager.getInstance().getBigPictureScene().resetState();
                    }
                }
            }
        } else {
            if (deletedItems != null) {
                if (items != null) {
                    if (deletedItems.size() == items.size()) {
                        BigPictureSceneManager.getInstance().popScene();
                    } else if (deletedItems.size() > 0) {
                        photoScene.removeItems(selectedItems);
                    }
                }
            }
            // Outside the big picture view, the stored big picture scene is cleared.
            BigPictureSceneManager.getInstance().setBigPictureScene((BigPictureScene) null);
        }
        photoScene.refresh();
        // Last, because exitSelectMode clears selectedItems, which removeItems above still reads.
        exitSelectMode();
    }

    /**
     * Counts finished items against a total and pushes the percentage to progressDialog on the UI
     * thread. Its two dismiss methods close the dialog, which triggers the dismiss listener's
     * cleanup.
     */
    private class ProgressTracker {
        private int total, done;

        public void setTotal(int total) {
            this.total = total;
        }

        public void advance() {
            done++;
            final int percent = computePercent();
            AppUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.setProgress(percent);
                    }
                }
            });
            Logger.logDebug("onProgressChange" + percent);
        }

        /**
         * Integer division truncates: 2 of 3 done gives 66, and 3 of 3 gives 100. setTotal must
         * run first with a non-zero total; the export path sets it to a count it has already
         * checked is at least 1.
         */
        private int computePercent() {
            return done * 100 / total;
        }

        /**
         * Posts the dismissal with no delay rather than running it inline. The guard skips a
         * dialog that is absent or already closed.
         */
        public void dismissProgress() {
            AppUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }, 0);
        }

        /**
         * Same as dismissProgress, but the dismissal waits 100 ms.
         */
        public void dismissProgressLater() {
            AppUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }, 100);
        }
    }

    private static final int OP_NONE = 0;

    private static final int OP_EXPORT = 1;

    private static final int OP_DELETE = 2;

    /**
     * Tells the progress dialog's dismiss listener which cleanup to run: finishOperation(true) for
     * OP_EXPORT and onDeleteFinished for OP_DELETE.
     */
    private int operation = OP_NONE;

    /**
     * Copies the selection into target. With isSecret true it also records each copy as an
     * EntitySecret and then deletes the originals. Without mounted external storage it shows a
     * toast and leaves select mode with no dialog. Note that operation is set before that check.
     */
    public void exportSelected(final String target, final boolean isSecret) {
        operation = OP_EXPORT;
        selectedUris.clear();
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            AppUtils.showToast(AppUtils.getString(R.string.no_sdcard));
            finishOperation(false);
            return;
        }
        progressTracker = new ProgressTracker();
        showProgressDialog();
        // Runs on an io scheduler thread. The first pass counts items that have a content uri, and
        // the second pass copies them while checking cancelled before each item.
        Callable<Object> callable = new Callable<Object>() {
            public Object call() {

                PictureScene photoScene = BigPictureSceneManager.getInstance().findPictureScene();
                if (photoScene != null) {
                    if (selectedItems.size() == 0) {
                        AppUtils.showToast(AppUtils.getString(R.string.no_select));
                        finishOperation(false);
                        return 1;
                    } else {
                        int toBeDoneNum = 0;
                        // A copy, as in performDelete: closing the dialog clears the selection.
                        List<PhotoItem> selected = new ArrayList<PhotoItem>(selectedItems);
                        // Example: 4 selected items, one without mContentUri, give a total of 3,
                        // and progress then reads 33, 66 and 100.
                        for (int i = selected.size() - 1; i >= 0; i--) {
                            final PhotoItem item = selected.get(i);
                            MediaTexture image = item.getImageTexture();
                            MediaItem mi = image.getMediaItem();
                            if (mi.mContentUri != null) {
                                ++toBeDoneNum;
                            }
                        }
                        // Nothing can be copied. finishOperation leaves select mode and sets
                        // operation to OP_NONE, so the dismissal posted next closes the dialog
                        // without running finishOperation a second time.
                        if (toBeDoneNum == 0) {
                            finishOperation(false);
                            progressTracker.dismissProgress();
                            return 1;
                        }
                        progressTracker.setTotal(toBeDoneNum);
                        boolean hasSecretData = false;
                        for (int i = selected.size() - 1; i >= 0; i--) {
                            if (cancelled) {
                                break;
                            }
                            final PhotoItem item = selected.get(i);
                            MediaTexture image = item.getImageTexture();
                            MediaItem mi = image.getMediaItem();
                            String sourceUri = mi.mContentUri;
                            String sourcePath = "";
                            String name = "";
                            String extension = null;
                            if (sourceUri == null) {
                                continue;
                            }
                            // An item already in secret storage is copied from its screennail
                            // file, under a name made from mContentUri and mSourceBack.
                            // hasSecretData makes the originals get deleted after the loop.
                            if (mi.isSecret) {
                                //target name
                                name = mi.mContentUri + "." + mi.mSourceBack;
                                // source path
                                sourcePath = mi.mScreennailUri;
                                hasSecretData = true;
                            } else {
                                // A public item's name is the last path segment, so "/DCIM/a.jpg"
                                // gives "a.jpg". If no path is found, sourcePath is null and name
                                // stays empty.
                                sourcePath = MediaStoreManager.getInstance(AppUtils.getAppContext()).getPathFromUri(Uri.parse(sourceUri));
                                if (sourcePath != null) {
                                    String[] results = sourcePath.split("/");
                                    if (results != null) {
                                        name = results[results.length - 1];
                                    }
                                }
                            }

                            // For a secret target, the extension is cut at the last dot and the
                            // current millisecond count is appended to the base name. For example,
                            // "a.jpg" gives extension "jpg" and a name of "a" followed by those
                            // digits, with no dot; a name without a dot keeps all of it plus the
                            // digits.
                            if (isSecret) {
                                String[] split = name.split("\\.");
                                extension = "";
                                if (split != null) {
                                    int index = name.lastIndexOf('.');
                                    extension = index < 0 ? "" : name.substring(index + 1);
                                    String fileName = index < 0 ? name : name.substring(0, index);
                                    fileName = fileName + System.currentTimeMillis();
                                    name = fileName;
                                }
                                // The thumbnail is saved next to the copy, under the new name with
                                // "#thumbnaili" appended, as a cropped bitmap whose target size is
                                // 10 dp square.
                                String secretThumbnail = target + "/" + name + "#thumbnaili";
                                MediaTexture.TargetSize thumbnailSize = new MediaTexture.TargetSize();
                                thumbnailSize.width = BitmapUtils.dpToPx(10.0);
                                thumbnailSize.height = BitmapUtils.dpToPx(10.0);
                                BitmapUtil.saveBitmapToFile(secretThumbnail, image.loadCroppedBitmap(BitmapUtils.getAppContext(), image.getMediaItem(), thumbnailSize));
                                // Stores the rotation, new name, mime type, extension, thumbnail
                                // path and copy path. The copy path is built the same way as
                                // targetPath below, so the row and the copied file agree.
                                EntitySecret entitySecret = new EntitySecret(null, System.currentTimeMillis(), 0l, image.getMediaItem().mRotation, name, image.getMediaItem().mMimeType, extension, secretThumbnail, target + "/" + name, null);
                                BaseApplication.getDaoSession().insert(entitySecret);
                            }
                            Logger.logDebug("copyPicToTarget sourcePath" + sourcePath + "  name= " + name);
                            String targetPath = target + "/" + name;
                            BitmapUtil.copyFile(sourcePath, targetPath);

                            // Only public exports are passed to the media scanner, so they appear
                            // in the media store; secret copies are not scanned.
                            if (!isSecret) {
                                final Uri fileUri = Uri.fromFile(new File(targetPath));
                                MediaScannerConnection.scanFile(AppUtils.getAppContext(),
                                        new String[]{targetPath}, null,
                                        new MediaScannerConnection.OnScanCompletedListener() {
                                            public void onScanCompleted(String path, Uri uri) {
                                                MediaSelector.getInstance().removeUri(fileUri);
                                                Log.i("ExternalStorage", "Scanned " + path + ":");
                                                Log.i("ExternalStorage", "-> uri=" + uri);
                                            }
                                        });
                            }

                            if (progressTracker != null) {
                                progressTracker.advance();
                            }
                        }

                        if (progressTracker != null) {
                            // For a move into secret storage, or when any source was already
                            // secret, the originals are deleted and the scenes updated on this io
                            // thread. onDeleteFinished leaves select mode, so the dismissal that
                            // follows does no further cleanup.
                            if (isSecret || hasSecretData) {
                                performDelete();
                                onDeleteFinished();
                            }
                            progressTracker.dismissProgress();
                        }
                        Logger.logDebug("copyPicToTarget finish");
                    }
                }
                return 1;
            }
        };
        // The callable's result is ignored. onComplete shows the success toast and onError closes the
        // progress dialog; the other callbacks are empty.
        Observable.fromCallable(callable).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {

                    }

                    @Override
                    public void onNext(Object o) {
                    }

                    @Override
                    public void onComplete() {
                        // Runs on the main thread after the callable returns, including the early
                        // returns for an empty or uri-less selection.
                        AppUtils.showToast(AppUtils.getString(R.string.update_success));
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // The dialog's dismiss listener ends the export and leaves select mode.
                        progressTracker.dismissProgress();
                    }
                });

    }

    /**
     * updateEvent is true when called from the dismiss listener after an export, and false on the
     * early exits. In both cases the scene is refreshed and select mode is left.
     */
    public void finishOperation(boolean updateEvent) {
        if (updateEvent) {
            // clear cached media sets
            MediaStoreManager.mediaSets = null;
            MessageCenter.getInstance().sendMessage(3);
        }
        PictureScene photoScene = BigPictureSceneManager.getInstance().findPictureScene();
        if (photoScene != null) {
            photoScene.refresh();
        }
        exitSelectMode();
        removeUriOnDelete = false;
    }

    /**
     * Stays false until the UI-thread runnable in showProgressDialog has assigned progressDialog
     * and the dialog reports ready. The delete thread polls it.
     */
    public boolean isProgressDialogReady() {
        return progressDialog != null && progressDialog.isReady();
    }

    /**
     * Hands the live selection list to MediaShareHelper; an empty selection only shows a toast.
     */
    public void shareSelected() {
        if (selectedItems.size() == 0) {
            AppUtils.showToast(AppUtils.getString(R.string.no_select));
            return;
        }
        MediaShareHelper.shareMedia(selectedItems);
    }

    /**
     * The first time, signalled by the preference defaulting to true, a one-button hint is shown,
     * and confirming it starts the export into CacheDirectories.secretDir. The flag is cleared on
     * any dismissal, so the hint appears once even if no export follows. Later calls export
     * straight away.
     */
    public void startMoveToSecret() {
        if (PrefsUtil.getBoolean(AppUtils.getAppContext(), "secret_list_first_click", true)) {
            AppUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final HintDialog dialog = new HintDialog(AppUtils.getCurrentActivity(), R.style.WeslyDialog);
                    dialog.setTitle(AppUtils.getString(R.string.hint));
                    dialog.setContent(AppUtils.getString(R.string.keep_in_secret));
                    dialog.setCancelHidden(true);
                    dialog.setConfirmText(AppUtils.getString(R.string.confirm));
                    dialog.setCallback(new HintDialog.HintDialogCallback() {
                        @Override
                        public void onConfirm() {
                            dialog.dismiss();
                            MediaSelector.getInstance().exportSelected(CacheDirectories.secretDir, true);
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
                            PrefsUtil.putBoolean(AppUtils.getAppContext(), "secret_list_first_click", false);
                        }
                    });
                }
            });
        } else {
            MediaSelector.getInstance().exportSelected(CacheDirectories.secretDir, true);
        }
    }

    /**
     * Opens the main activity's album list first. The one-time hint is then shown over it.
     */
    public void toggleMoveMode() {
        ((MainActivity) AppUtils.getCurrentActivity()).showAlbumList();
        // The same first-run pattern as startMoveToSecret, but both buttons only dismiss the hint;
        // the album list opened above is what the user works in.
        if (PrefsUtil.getBoolean(AppUtils.getAppContext(), "is_first_move", true)) {
            AppUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final HintDialog dialog = new HintDialog(AppUtils.getCurrentActivity(), R.style.WeslyDialog);
                    dialog.setTitle(AppUtils.getString(R.string.hint));
                    dialog.setContent(AppUtils.getString(R.string.first_click_move_hint));
                    dialog.setCancelHidden(true);
                    dialog.setConfirmText(AppUtils.getString(R.string.confirm));
                    dialog.setCallback(new HintDialog.HintDialogCallback() {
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
                            PrefsUtil.putBoolean(AppUtils.getAppContext(), "is_first_move", false);
                        }
                    });
                }
            });

        }

    }


}
