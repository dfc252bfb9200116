/*
 * Base for the app's screens: onCreate caches the resources, then calls the subclass hook, and the
 * class holds at most one progress dialog, which createDialog replaces and closeDialog dismisses.
 */
package com.pelvania.paike.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

/**
 * 所有界面的基类
 */
public abstract class BaseActivity extends Activity {

	protected Resources mRes;

	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the hook runs, so subclasses can use mRes inside onBaseActivityCreate.
		mRes = getResources();
		onBaseActivityCreate(savedInstanceState);
	}

	protected abstract void onBaseActivityCreate(Bundle savedInstanceState);

	public void createDialog(Context context, String msg) {
		// Dismisses any dialog still shown first, so a second call does not leave the older dialog
		// open.
		closeDialog();
		dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		dialog.show();
	}

	public void closeDialog() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// Cleared so a repeated closeDialog call does nothing.
			dialog = null;
		}
	}
}
