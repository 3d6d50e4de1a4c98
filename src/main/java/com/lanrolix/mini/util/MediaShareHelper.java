/*
 * Handles storage permission and the sharing of selected gallery media. requestStoragePermission
 * checks the write permission and starts the system request when it is missing, and
 * showPermissionDialog offers a dialog whose buttons both start that request. shareMedia collects
 * content URIs from the selected items, picks a send action and mime type from them, and opens the
 * share chooser on the UI thread.
 */
package com.lanrolix.mini.util;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;

import com.lanrolix.minigallery.R;
import com.lanrolix.mini.common.dialog.HintDialog;
import com.lanrolix.mini.gallery.PhotoItem;
import com.lanrolix.mini.ui.WallpaperMenu;
import com.lanrolix.opengl.bean.MediaItem;

import java.util.ArrayList;
import java.util.List;

public class MediaShareHelper {

    /**
     * Read and write are requested together, under request code 1.
     */
    private static String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static String picFolderName = "awPic";

    public static boolean requestStoragePermission(Activity activity) {
        // Returns true only when write permission was already granted at call time; when it is
        // missing, the system request is started and false is returned at once, since the user's
        // answer arrives later through the activity's permission result callback. A null activity
        // gives false without any request.
        boolean hasPermission = false;

        // 判断是否有权限
        if (activity != null) {
            int hasWritePermission = ContextCompat.checkSelfPermission(AppUtils.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWritePermission != PackageManager.PERMISSION_GRANTED) {
                //请求权限
                ActivityCompat.requestPermissions(activity, storagePermissions, 1);
            }

            hasPermission = hasWritePermission == PackageManager.PERMISSION_GRANTED;
        }

        return hasPermission;
    }

    public static void showPermissionDialog(final Activity activity) {

        final HintDialog dialog = new HintDialog(activity, R.style.WeslyDialog);
        dialog.setTitle(AppUtils.getString(R.string.hint));
        dialog.setContent(AppUtils.getString(R.string.not_grant_permission_hint));
        dialog.setCancelText(AppUtils.getString(R.string.cancel));
        dialog.setConfirmText(AppUtils.getString(R.string.grant_permission_btn));
        // Cancel and confirm act the same way: both start the permission request again and close
        // the dialog.
        dialog.setCallback(new HintDialog.HintDialogCallback() {
            @Override
            public void onCancel() {
                requestStoragePermission(activity);
                dialog.dismiss();
            }

            @Override
            public void onConfirm() {
                requestStoragePermission(activity);
                dialog.dismiss();

            }
        });

        dialog.show();
        // Consuming every back key event and blocking outside touches leaves the two buttons as
        // the only way to close the dialog.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        dialog.setCanceledOnTouchOutside(false);
    }


    public static void shareMedia(List<PhotoItem> selected) {
        if (selected != null) {
            boolean singleMimeType = true;
            String mimeType = null;
            int mediaType = -1;
            ArrayList<Uri> uris = new ArrayList<Uri>();
            // While mimeType is still null, each item sets mimeType and mediaType; once it is set,
            // a later item marks the selection as mixed if its media type differs, or on every
            // later item when that mime type contains text.
            for (int i = 0, n = selected.size(); i < n; ++i) {
                MediaItem item = selected.get(i).getImageTexture().getMediaItem();
                if (mimeType == null) {
                    mimeType = item.mMimeType;
                    mediaType = item.getMediaType();
                } else {
                    // test if all selected items are of the same mime type
                    if (mediaType != item.getMediaType()
                            || (mimeType.contains("text"))) {
                        singleMimeType = false;
                    }
                }
                // Items without a content URI add nothing to the share.
                if (item.mContentUri != null) {
                    uris.add(Uri.parse(item.mContentUri));
                }
            }

            // Nothing shareable was found, so no intent is sent.
            if (uris.size() == 0) {
                return;
            }

            final Intent intent = new Intent();

            // Reached only when no item carried a mime type.
            if (mimeType == null) {
                mimeType = "image/jpeg";
            }

            // Mixed non-text selections fall back to the wildcard type.
            if (!singleMimeType && !mimeType.contains("text")) {
                mimeType = "*/*";
            }

            // Text is sent as one message: with two URIs, EXTRA_TEXT becomes the first URI, a
            // newline, then the second.
            if (mimeType.contains("text")) {
                intent.setAction(Intent.ACTION_SEND);
                intent.setType(mimeType);
                StringBuilder sb = new StringBuilder();
                for (int i = 0, n = uris.size(); i < n; ++i) {
                    sb.append(uris.get(i));
                    if (i != n - 1) sb.append('\n');
                }
                intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
            } else {
                // A single stream goes with ACTION_SEND and a lone Uri extra; two or more need
                // ACTION_SEND_MULTIPLE with the Uri list.
                if (uris.size() == 1) {
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
                } else {
                    intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    intent.putExtra(Intent.EXTRA_STREAM, uris);
                }
                intent.setType(mimeType);
            }

            // Lets the receiving app read the content URIs it is given.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // The chooser is opened on the UI thread, so shareMedia may be called from a worker
            // thread.
            AppUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WallpaperMenu.showShareChooser(intent);

                }
            });

        }
    }

}
