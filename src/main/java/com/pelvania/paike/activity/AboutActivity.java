/*
 * Shows the installed version and lets the user check for an upgrade. The check button starts a
 * thread running upgradeRunnable, which asks HttpApiV2 for upgrade info and posts the reply back
 * through mHandler so dialogs and toasts are built on the UI thread. The posted code first
 * compares the server version with the installed one, then picks a toast, an optional-upgrade
 * dialog, a forced-upgrade dialog or a "current version" dialog from the upgrade code. Accepting
 * an upgrade hands the URL and version to DownloadAsyncTask.
 */
package com.pelvania.paike.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvania.paike.HttpApiV2;
import com.pelvania.paike.MyApplication;
import com.pelvania.paike.R;
import com.pelvania.paike.domain.UpdateInfo;
import com.pelvania.paike.util.SystemUtils;

public class AboutActivity extends BaseActivity {

	/**
	 * Built while the activity is constructed, so it is tied to that thread's looper; the worker
	 * thread uses it to get its results back onto that thread.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onBaseActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.about_layout);
		TextView versionView = (TextView) findViewById(R.id.version);
		// The label is the version name with a "V" prefix, so a version name of 2.1 shows as
		// "V2.1".
		versionView
				.setText("V" + SystemUtils.getClientVersionName(AboutActivity.this));
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0){
				finish();
			}

		});
		findViewById(R.id.btn_checkupdate).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0){
				// Each tap starts a new thread, which keeps the network call off the UI thread.
				new Thread(AboutActivity.this.upgradeRunnable).start();
			}

		});
	}

	/**
	 * Runs the upgrade request off the UI thread, then hands the reply to mHandler. A request that
	 * throws shows net_error.
	 */
	private Runnable upgradeRunnable = new Runnable() {
		@Override
		public void run() {
			MyApplication app = (MyApplication) getApplication();
			HttpApiV2 httpApi = app.getHttpApiV2();
			try {
				// Runs on the worker thread; any exception skips the posted dialog code and falls
				// to the catch, which shows net_error instead.
				final UpdateInfo info = httpApi.getUpgradeInfo(AboutActivity.this);
				// info is final so the posted runnable can capture it.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// A null reply ends here and the user sees nothing.
						if (info == null) {
							return;
						}
						String message = info.getMessage();
						String version = info.getAppVersion();
						if (info != null) {
							String updatecode = info.getUpgrade();
							String oldVersion = SystemUtils.getClientVersionName(AboutActivity.this);
							// The version test is checked before the upgrade code. If the server
							// version is not greater, for example server 1.2 against installed
							// 1.2, only the current_version toast appears whatever the code says.
							if (!SystemUtils.isGreater(version, oldVersion)) {
								Toast.makeText(AboutActivity.this,
										R.string.current_version, Toast.LENGTH_SHORT).show();
							} else if (updatecode.equals("1")) {// 有升级
								// Code "1" gives an optional upgrade: the message shows the
								// version and the server text on separate lines, and the "later"
								// button only cancels.
								AlertDialog dialog = new AlertDialog.Builder(AboutActivity.this)
										.setTitle(getResources().getString(R.string.new_version))
										.setMessage(
												info.getAppVersion()+"\r\n"+message)
										.setPositiveButton(
												getResources().getString(R.string.upgread_version),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which){
														// The dialog is dismissed before the download task
														// starts.
														dialog.dismiss();
														try {
															new DownloadAsyncTask(
																	AboutActivity.this,
																	info.getUpgradeUrl(),
																	info.getAppVersion()).execute();
														} catch (Exception e) {
														}
													}
												})
										.setNegativeButton(
												getResources()
														.getString(R.string.later_update),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which){
														dialog.cancel();
													}
												}).create();
								dialog.show();
							} else if (updatecode.equals("2")) {// 强制升级
								// Code "2" is a forced upgrade: the title carries the version in
								// brackets, for example "new version(1.3)", and there is no button
								// to decline.
								AlertDialog dialog = new AlertDialog.Builder(AboutActivity.this)
										.setTitle(getResources().getString(R.string.new_version)
												+ "(" + version + ")")
										.setMessage(message)
										.setPositiveButton(
												getResources().getString(R.string.upgread_version),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which){
														dialog.dismiss();
														try {
															// The download only starts when
															// DownloadAsyncTask.state is WAIT. Otherwise the tap
															// just closes the dialog.
															if (DownloadAsyncTask.state == DownloadAsyncTask.WAIT)
																new DownloadAsyncTask(
																		AboutActivity.this,
																		info.getUpgradeUrl(),
																		info.getAppVersion())
																		.execute();
														} catch (Exception e) {
														}
													}
												}).create();
								// Cancelling the forced dialog, for example with the back key,
								// closes this screen instead of leaving it open.
								dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog){
										finish();
									}
								});
								dialog.show();
							} else {
								// Any other code on a newer version shows a current_version dialog
								// with only an OK button.
								AlertDialog dialog = new AlertDialog.Builder(AboutActivity.this)
										.setTitle(
												getResources().getString(
														R.string.current_version))
										.setNegativeButton(
												getResources().getString(R.string.ok),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which){
														dialog.cancel();
													}
												}).create();

								dialog.show();
							}
						}
					}
				});
			} catch (Exception e) {
				// The failure toast is posted too, because this catch runs on the worker thread.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(AboutActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
					}
				});
			}

		}
	};
}
