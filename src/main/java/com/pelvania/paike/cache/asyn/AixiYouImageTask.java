/*
 * Runnable that resolves one URL to a Drawable on a worker thread, then sets it on the main thread
 * on every view registered through prepare. It tries the memory cache, then the manager's local
 * lookup, then either the video thumbnail source (type 1) or a network fetch. Afterwards it
 * removes itself from the manager's matching task table, so a later request for the URL starts a
 * fresh task.
 */
package com.pelvania.paike.cache.asyn;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.pelvania.paike.cache.AixiYouCacheMannager;
import com.pelvania.paike.widget.AixiYouImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载一个URL的图片（type 1 为视频缩略图），在主线程设置到所有等待的控件上
 */
public class AixiYouImageTask implements Runnable {

	private final String url;
	private final int type;
	private final List<AixiYouImageView> views = new ArrayList<AixiYouImageView>();

	public AixiYouImageTask(String url) {
		this(url, 0);
	}

	public AixiYouImageTask(String url, int type) {
		this.url = url;
		this.type = type;
	}

	/** 添加等待此图片的控件（主线程） */
	public void prepare(AixiYouImageView view) {
		views.add(view);
	}

	@Override
	public void run() {
		final AixiYouCacheMannager manager = AixiYouCacheMannager.getInstance();
		Drawable d = manager.getImageFromCache(url);
		if (d == null) {
			d = manager.getImageFromLocationBySystem(url);
		}
		if (d == null) {
			d = type == 1 ? manager.getVideoImageFromSystem(url) : manager.getImageWithUrl(url);
		}
		final Drawable drawable = d;
		// Views may only be touched on the main thread, and reading the views list there keeps it
		// on the thread where prepare adds to it.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// On a null result the views keep what they showed, but the task is still removed.
				if (drawable != null) {
					for (AixiYouImageView v : views) {
						v.setImageDrawable(drawable);
					}
				}
				if (type == 1) {
					manager.removeVideoTask(url);
				} else {
					manager.removeTask(url);
				}
			}
		});
	}
}
