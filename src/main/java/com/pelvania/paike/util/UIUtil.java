/*
 * Shows the new-features dialog over an activity. Cancelling it moves to the main activity, and
 * its start callback does nothing.
 */
package com.pelvania.paike.util;

import android.app.Activity;

import com.pelvania.paike.ActivityCenter;
import com.pelvania.paike.widget.NewFeaturesDialog;

public class UIUtil {
	
	/**
	 * 显示引导页
	 * @param activity
	 */
	public static void showNewFeaturesDialog(final Activity activity){
		new NewFeaturesDialog(activity, new NewFeaturesDialog.NewFeaturesDialogListener() {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onCancel() {
				ActivityCenter.gotoMainActivity(activity);
			}
		}).show();
	}
	
	

}
