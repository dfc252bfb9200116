/*
 * Runs one video upload from a shared queue and then hands over to the next item. The constructor
 * fills the item's row view (title, thumbnail, waiting text) directly, so it belongs on the UI
 * thread, while run works on a background thread and reaches the row only through handler.post.
 * The queue is MyApplication's upload list, locked on the list itself. An item still in the list
 * is live, and an item removed from it counts as cancelled. When an upload ends, run removes its
 * own item and starts the head of the list on a new thread, so uploads run one after another.
 */
package com.pelvania.paike.domain;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvania.paike.HttpApiV2;
import com.pelvania.paike.MyApplication;
import com.pelvania.paike.R;
import com.pelvania.paike.activity.MySpaceActivity;
import com.pelvania.paike.http.FormFile;
import com.pelvania.paike.util.AiXiYouThumbnailUtils;
import com.pelvania.paike.util.LogUtils;
import com.pelvania.paike.util.NotifyManager;
import com.pelvania.paike.util.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 上传队列中的一项：上传视频，并在自己的行和通知栏中显示进度
 */
public class UpLoadOP implements Runnable {

	private String accessToken, title, desc, categoryId, eid, pid, userId;
	private FormFile formFile;
	private Activity activity;
	private Handler handler;
	private View v;
	private TextView status;
	private ProgressBar progress;
	/**
	 * Last whole percent shown. Callbacks that round to the same value are skipped, so the row and
	 * the notification change at most once per percent.
	 */
	private int percent;

	public UpLoadOP(String accessToken, String fileName, String title, String desc, String categoryId,
			String eid, String pid, String userId, FormFile formFile, Activity activity, Handler handler, View v) {
		this.accessToken = accessToken;
		this.title = title;
		this.desc = desc;
		this.categoryId = categoryId;
		this.eid = eid;
		this.pid = pid;
		this.userId = userId;
		this.formFile = formFile;
		this.activity = activity;
		this.handler = handler;
		this.v = v;
		((TextView) v.findViewById(R.id.upload_title)).setText(title);
		((ImageView) v.findViewById(R.id.thumbmp)).setImageBitmap(
				AiXiYouThumbnailUtils.getThumbnailBitmap(formFile.getFile().getPath()));
		status = (TextView) v.findViewById(R.id.upload_status);
		status.setText(R.string.wait);
		progress = (ProgressBar) v.findViewById(R.id.upload_progress);
	}

	public View getV() {
		return v;
	}

	/** 在行中显示进度 */
	private void show(final int p) {
		handler.post(new Runnable() {
			public void run() {
				status.setText(p + "%");
				progress.setProgress(p);
			}
		});
	}

	@Override
	public void run() {
		final ArrayList<UpLoadOP> ops = MyApplication.getInstance().getUploadList();
		final Context ctx = activity.getApplicationContext();
		final NotifyManager nm = NotifyManager.getInstance(ctx);
		final Notification notify = NotifyManager.creatNotification();
		show(0);
		Map<String, String> params = new HashMap<String, String>();
		params.put("pid", pid);
		// A missing eid is still sent as a parameter, with an empty value.
		params.put("eid", eid == null ? "" : eid);
		params.put("title", title);
		params.put("description", desc);
		params.put("tags", title);
		params.put("categoryid", categoryId);
		params.put("userid", userId);
		boolean ok = false;
		final long start = System.currentTimeMillis();
		try {
			ok = MyApplication.getInstance().getHttpApiV2().upload(accessToken, params, formFile,
					new HttpApiV2.UploadListener() {
						public boolean onProgress(long sent, long total) {
							// Returns false as soon as this item is no longer in the shared list,
							// which is how removal from the queue reaches the upload call.
							synchronized (ops) {
								if (!ops.contains(UpLoadOP.this)) {
									return false;
								}
							}
							// Whole percent, e.g. 512 of 2048 bytes sent gives 25; a zero total
							// shows 0.
							int p = total > 0 ? (int) (sent * 100 / total) : 0;
							if (p != percent) {
								percent = p;
								// Elapsed time is at least 1 ms, so the speed division never
								// divides by zero. Speed is in KB per second, e.g. 2,048,000 bytes
								// after 2000 ms gives 2048000*1000/1024/2000 = 1000.
								long ms = Math.max(1, System.currentTimeMillis() - start);
								NotifyManager.setProgress(notify, (int) total, (int) sent, String.valueOf(sent * 1000 / 1024 / ms));
								show(p);
							}
							return true;
						}
					});
		} catch (Exception e) {
			LogUtils.e("UpLoadOP", String.valueOf(e));
		}
		nm.getNotificationManager().cancel(0);
		UpLoadOP next = null;
		// Removing this item and picking the next one happen under one lock, so a cancel cannot
		// slip in between them.
		synchronized (ops) {
			// 已被取消：不再启动下一个
			if (!ops.remove(this)) {
				return;
			}
			if (!ops.isEmpty()) {
				next = ops.get(0);
			}
		}
		if (next != null) {
			// The next item gets its own thread before this one posts its result toast and
			// broadcast.
			new Thread(next).start();
		}
		final boolean success = ok;
		handler.post(new Runnable() {
			public void run() {
				activity.sendBroadcast(new Intent(MySpaceActivity.NOTIC_DONWLOAD_CHANNGE));
				SystemUtils.toast_short(ctx, success ? R.string.upload_success : R.string.upload_failed);
			}
		});
	}
}
