/*
 * Downloads an APK from a URL to a fixed file name and shows its progress in a single
 * notification. The file goes to external storage, or to a private "updata" app directory when no
 * storage is mounted. doInBackground streams the body in 1 KB chunks and computes progress from 0
 * to 100. onProgressUpdate passes larger jumps to a Handler that redraws the notification. At
 * exactly 100, onPostExecute makes the file world-readable and the Handler turns the notification
 * into an install prompt and launches the installer; otherwise the notification is removed and an
 * error toast is shown.
 */
package com.pelvania.paike.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import com.pelvania.paike.MyApplication;
import com.pelvania.paike.R;
import com.pelvania.paike.util.LogUtils;
import com.pelvania.paike.util.SystemUtils;
import com.pelvania.paike.util.TextUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadAsyncTask extends AixiyouAsyncTask<Integer, Void> {
	public static final int RUNNING = 0;// 下载
	public static final int FINISH = 1;// 完成
	/**
	 * WAIT is the starting value and the one restored after a failed download; the static state is
	 * shared by all instances.
	 */
	public static final int WAIT = 2;// 第一次

	/**
	 * 当前下载的状态
	 */
	public static int state = WAIT;

	/**
	 * A single fixed id, so each notify call replaces the same entry and cancel removes it.
	 */
	public static final int NOTIFICATION_ID = 112233;
	/**
	 * Only the exact value 100 counts as a finished download in onPostExecute.
	 */
	public int progress;

	private String path;

	/**
	 * Throws UpdataAppException when the URL is null or empty or the activity is null. The
	 * notification created here is filled in later by onPreExecute.
	 */
	public DownloadAsyncTask(Activity activity, String url, String newV) throws UpdataAppException {
		if (url == null || url.length() <= 0 || activity == null) {
			throw new UpdataAppException();
		}
		this.url = url;
		this.newV = newV;
		LogUtils.i("<<--------->>" + this.url);
		this.activity = activity;
		notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification();
	}

	public static class UpdataAppException extends Exception {
		private static final long serialVersionUID = 1L;

		/**
		 * Prints a fixed message instead of a stack trace.
		 */
		public void printStackTrace() {
			System.err.println("Updata fail , parameters not initialized");
		}
	}

	/**
	 * 已经开始位置
	 */
	public int startPosition = 0;
	/**
	 * 保存的文件名
	 */
	private String appName = "aixiyou_paike.apk";
	/**
	 * 是否运行
	 */
	private boolean flag = true;

	private String url;
	private Activity activity;
	private NotificationManager notificationManager;
	private Notification notification;
	private String newV;

	@Override
	protected Void doInBackground() {
		state = RUNNING;
		/**
		 * 判断是否存有串卡如果存在就保存到卡中没有就保存到手机中
		 */
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			path = MyApplication.getInstance().getDir("updata", Context.MODE_WORLD_READABLE).getPath();
		} else {
			path = Environment.getExternalStorageDirectory().getPath();
		}

		try {
			URL downloadUrl = new URL(url);
			HttpURLConnection httpURLConnection = (HttpURLConnection) downloadUrl.openConnection();
			httpURLConnection.setAllowUserInteraction(true);
			// Requesting the identity encoding keeps the body uncompressed, so getContentLength
			// matches the bytes actually read.
			httpURLConnection.setRequestProperty("Accept-Encoding", "identity");
			// This is -1 when the server sends no length; progress then stays 0 in the loop and is
			// set to 100 only at end of stream.
			int length = httpURLConnection.getContentLength();
			InputStream inputStream = httpURLConnection.getInputStream();
			File file = new File(path + "/" + appName);
			// Removes any earlier file with the same name so the old data isn't mixed with the
			// new.
			if (file.exists() && file.isFile()) {
				file.delete();
			}
			FileOutputStream outputStream = new FileOutputStream(file);
			int size = 0;
			byte[] buf = new byte[1024];
			// A nonzero startPosition counts as bytes already received toward length.
			int curSize = startPosition;

			// close() clears flag, and the loop then stops before its next read; the streams below
			// are still closed.
			while (flag) {
				if (progress < 0) {
					progress = -progress;
				}
				publishProgress(progress);
				size = inputStream.read(buf);
				if (size == -1) {
					if (length < 0) {
						progress = 100;
					}
					publishProgress(progress);
					break;
				}
				outputStream.write(buf, 0, size);
				curSize += size;
				if (length > 0) {
					// Example: with a length of 2048, the first 1024-byte chunk gives
					// 1024*100/2048 = 50, and the second gives 100.
					progress = (int) (((float) curSize) * 100 / length);
				}

				// Stops as soon as the advertised length is reached, without waiting for end of
				// stream.
				if (curSize == length) {
					publishProgress(progress);
					break;
				}
			}

			inputStream.close();
			outputStream.close();
			httpURLConnection.disconnect();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void close() {
		this.flag = false;
	}

	/**
	 * 枷载完成后在变成可执行文件可点击安装
	 */
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		// A stopped or failed download leaves progress below 100 and resets state to WAIT.
		if (progress == 100) {

			// Runs chmod 644 so other apps, such as the package installer, can read the file;
			// start() does not wait for the process to finish.
			String[] command = { "chmod", "644", path + "/" + appName };
			ProcessBuilder builder = new ProcessBuilder(command);

			try {
				builder.start();
			} catch (IOException e) {
				e.printStackTrace();
			}

			handler.sendEmptyMessage(FINISH);
			state = FINISH;
		} else {
			state = WAIT;
			notificationManager.cancel(NOTIFICATION_ID);
			SystemUtils.toast_short(activity, R.string.net_error);
		}
	}

	/**
	 * 点击通知栏出现的界面
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		Intent intent = new Intent();
		PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, 0);

		notification.icon = R.anim.notification_download;
		notification.tickerText = TextUtil.text(R.string.downloadasynctask_downloading);
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// Custom layout with a version title, a percentage label and a progress bar from 0 to 100,
		// starting at 0%.
		RemoteViews remoteViews = new RemoteViews(activity.getPackageName(), R.layout.notification_updata_layout);
		remoteViews.setTextViewText(R.id.app_name, activity.getResources().getString(R.string.camera_v) + newV);
		remoteViews.setTextViewText(R.id.progress_text, "0%");
		remoteViews.setProgressBar(R.id.progress_value, 100, 0, false);
		notification.contentView = remoteViews;

		notification.contentIntent = pendingIntent;
		notificationManager.notify(NOTIFICATION_ID, notification);
	}

	/**
	 * The no-argument constructor binds this Handler to the looper of the thread that constructs
	 * the task.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case RUNNING:
				notification.contentView.setProgressBar(R.id.progress_value, 100, progress, false);
				notification.contentView.setTextViewText(R.id.progress_text, progress + "%");
				notificationManager.notify(NOTIFICATION_ID, notification);
				break;

			case FINISH:
				// The old entry is cancelled, then shown again under the same id with the new icon
				// and ticker.
				notificationManager.cancel(NOTIFICATION_ID);

				notification.icon = R.drawable.notification01;
				notification.tickerText = activity.getString(R.string.updata_finish);
				notification.contentView.setProgressBar(R.id.progress_value, 100, 100, false);

				notification.contentView.setTextViewText(R.id.progress_text, activity.getString(R.string.updata_finish_install));
				notification.contentView.setViewVisibility(R.id.progress_value, View.GONE);
				notificationManager.notify(NOTIFICATION_ID, notification);
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				String type = "application/vnd.android.package-archive";

				File file = new File(path + "/" + appName);
				// The APK MIME type makes ACTION_VIEW open the package installer for the
				// downloaded file.
				intent.setDataAndType(Uri.fromFile(file), type);
				activity.startActivity(intent);

				break;
			default:
				break;
			}
		};
	};
	private int oldProgress;

	/**
	 * 进度每增加超过4才刷新一次通知栏
	 */
	@Override
	protected void onProgressUpdate(Integer... values) {
		LogUtils.i("<<----------fdfdfdfdfdfd----wwwwwwwww------>>" + this.progress);
		// Limits redraws: starting from an oldProgress of 10, a progress of 14 is skipped, while
		// 15 is sent and becomes the new oldProgress.
		if (notification != null && progress > oldProgress + 4) {

			oldProgress = progress;
			LogUtils.i("<<----------fdfdfdfdfdfd---------->>" + this.progress);
			handler.sendEmptyMessage(RUNNING);

		}
		super.onProgressUpdate(values);
	}
}
