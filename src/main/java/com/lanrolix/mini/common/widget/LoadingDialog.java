/*
 * A Dialog that shows a loading layout centered in its window, with a message line that setMessage
 * updates.
 */
package com.lanrolix.mini.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.lanrolix.minigallery.R;

public class LoadingDialog extends Dialog {
	TextView messageText;

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		this.setContentView(R.layout.customprogressdialog);
		this.getWindow().getAttributes().gravity = Gravity.CENTER;
		messageText = (TextView) findViewById(R.id.id_tv_loadingmsg);
	}

	/**
	 * Does nothing if the layout has no message view.
	 */
	public void setMessage(String msg) {
		if (messageText != null) {
			messageText.setText(msg);
		}
	}

}
