/*
 * Settings screen whose toolbar back button and three rows are wired to click handlers through
 * ButterKnife. The rows check for updates, clear the picture cache after confirmation, and open
 * the feedback screen. The version row shows a prefix string followed by the app's version name.
 * The single dialog field holds whichever hint dialog was opened most recently.
 */
package com.lanrolix.mini.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lanrolix.mini.common.dialog.HintDialog;
import com.lanrolix.mini.feedback.FeedbackErrorMvpLceActivity;
import com.lanrolix.mini.update.UpdateChecker;
import com.lanrolix.mini.util.AppUtils;
import com.lanrolix.mini.util.DeviceUtils;
import com.lanrolix.mini.util.MediaShareHelper;
import com.lanrolix.minigallery.R;
import com.lanrolix.opengl.bitmap.CacheDirectories;

public class SettingsActivity extends BaseStatusBarActivity{

	private HintDialog dialog;
	@BindView(R.id.toolbar_mid)
	TextView mToolbarMid;
	@BindView(R.id.toolbar_left)
	TextView mToolbarLeft;
	@BindView(R.id.toolbar_right)
	TextView mToolbarRight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and the bound toolbar views are used right
		// after that call returns, so they must be bound by then.
		setContentView(R.layout.activity_left_menu);
		super.onCreate(savedInstanceState);
		initStatus();
		mToolbarLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back, 0, 0, 0);
		mToolbarMid.setText(getString(R.string.setting));
		TextView tv_version = (TextView) findViewById(R.id.tv_version);
		tv_version.setText(AppUtils.getString(R.string.version_content)+ DeviceUtils.getVersionName(this));
	}

	@OnClick(R.id.version_layout)
	public void onVersionClick(){
		// Passes true here, where MainActivity's launch-time check passes false.
		UpdateChecker checker = new UpdateChecker(this,true);
		checker.check();
	}

	@OnClick(R.id.delete_layout)
	public void onDeleteCacheClick(){
		showDeleteHintDialog();
	}

	@OnClick(R.id.layout_feedback)
	public void onFeedbackClick(){
		Intent intent = new Intent(this, FeedbackErrorMvpLceActivity.class);
		startActivity(intent);
		// The same fade-in animation serves as both the enter and the exit transition.
		overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_in);
	}

	@OnClick(R.id.toolbar_left)
	public void onBackClick(){
		finish();
	}

	public void showDeleteHintDialog() {
		dialog =
				new HintDialog(this, R.style.WeslyDialog);
		dialog.setTitle(AppUtils.getString(R.string.delete));
		dialog.setContent(AppUtils.getString(R.string.delete_cache_content));

		dialog.setCancelText(AppUtils.getString(R.string.cancel));
		dialog.setConfirmText(AppUtils.getString(R.string.delete));
		dialog.setCallback(new HintDialog.HintDialogCallback() {
			@Override
			public void onConfirm() {
				// Clearing runs on a new thread so the UI thread is not held up. The dialog is
				// dismissed at once rather than when clearing ends, and the success toast is
				// requested from that worker thread.
				Runnable checkRunnable = new Runnable() {
					@Override
					public void run() {
						CacheDirectories.getInstance(MediaShareHelper.picFolderName).clearCache();
						AppUtils.showToast(getString(R.string.delete_cache_success));
					}
				};
				Thread checkThread = new Thread(checkRunnable);
				checkThread.start();
				dialog.dismiss();
			}

			@Override
			public void onCancel() {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Both buttons only dismiss the dialog, and confirming starts no update.
	 */
	public void showUpdateDialog() {
		dialog =
				new HintDialog(this, R.style.WeslyDialog);
		dialog.setTitle(AppUtils.getString(R.string.hint));
		dialog.setContent(AppUtils.getString(R.string.update_hint));

		dialog.setCancelText(AppUtils.getString(R.string.cancel));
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
	}

}
