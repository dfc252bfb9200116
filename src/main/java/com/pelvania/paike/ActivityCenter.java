/*
 * Static helpers that move between screens. Each gotoX builds an explicit Intent from the calling
 * Activity to one screen and adds extras where the target needs data; launchChild swaps a child
 * screen's window into a container of an ActivityGroup. The extra keys used here ("videoinfo",
 * "type", "url", "fromTakeCamer") are the contract with the receiving screens, so a key changed
 * here must also change where it is read. notifyMediaChange asks the system media scanner to look
 * at the app's video folder.
 */
package com.pelvania.paike;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import com.pelvania.paike.activity.AboutActivity;
import com.pelvania.paike.activity.AccountSettingActivity;
import com.pelvania.paike.activity.DetailActivity;
import com.pelvania.paike.activity.LocalVideoActivity;
import com.pelvania.paike.activity.LoginActivity;
import com.pelvania.paike.activity.MainActivity;
import com.pelvania.paike.activity.PreviewUploadActivity;
import com.pelvania.paike.activity.RegisterActivity;
import com.pelvania.paike.activity.SearchActivity;
import com.pelvania.paike.activity.SettingActivity;
import com.pelvania.paike.activity.TakeCamerActivity;
import com.pelvania.paike.activity.UpLoadSettingActivity;
import com.pelvania.paike.activity.UploadActivity;
import com.pelvania.paike.cache.AixiYouCacheTools;
import com.pelvania.paike.domain.VideoInfo;

import java.io.File;

/**
 * 界面跳转
 */
public class ActivityCenter {

	/** 在 ActivityGroup 中启动子界面（已启动的只恢复，不重建），并用它的窗口替换容器中的内容 */
	public static void launchChild(ActivityGroup group, ViewGroup container, Class<? extends Activity> cls) {
		Intent intent = new Intent(group, cls);
		// Clearing first keeps exactly one child window in the container; without it each switch
		// would stack another full-size view over the previous one.
		container.removeAllViews();
		// The class name is the LocalActivityManager id, so a group holds one child instance per
		// screen class.
		container.addView(group.getLocalActivityManager().startActivity(cls.getName(), intent).getDecorView(),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Shared by the gotoX methods whose target needs no extras; the new screen goes on the
	 * caller's task.
	 */
	private static void go(Activity a, Class<? extends Activity> cls) {
		a.startActivity(new Intent(a, cls));
	}

	public static void gotoMainActivity(Activity a) {
		go(a, MainActivity.class);
	}

	public static void gotoAboutActivity(Activity a) {
		go(a, AboutActivity.class);
	}

	public static void gotoAccountSettingActivity(Activity a) {
		go(a, AccountSettingActivity.class);
	}

	public static void gotoLocalVideoActivity(Activity a) {
		go(a, LocalVideoActivity.class);
	}

	public static void gotoRegisterActivity(Activity a) {
		go(a, RegisterActivity.class);
	}

	public static void gotoSearchActivity(Activity a) {
		go(a, SearchActivity.class);
	}

	public static void gotoSettingActivity(Activity a) {
		go(a, SettingActivity.class);
	}

	public static void gotoTakeCamerActivity(Activity a) {
		go(a, TakeCamerActivity.class);
	}

	public static void gotoUpLoadSettingActivity(Activity a) {
		go(a, UpLoadSettingActivity.class);
	}

	public static void gotoDetailActivity(Activity a, VideoInfo info) {
		a.startActivity(new Intent(a, DetailActivity.class).putExtra("videoinfo", info));
	}

	/** type：1 登录，2 登录后进入录像 */
	public static void gotoLoginActivity(Activity a, int type) {
		a.startActivity(new Intent(a, LoginActivity.class).putExtra("type", type));
	}

	/**
	 * The receiving screen reads the path under "url" and the flag under "fromTakeCamer" to learn
	 * which screen opened it.
	 */
	public static void gotoPreviewUpLoadActivity(Activity a, String url, boolean fromTakeCamer) {
		a.startActivity(new Intent(a, PreviewUploadActivity.class).putExtra("url", url)
				.putExtra("fromTakeCamer", fromTakeCamer));
	}

	public static void gotoUpLoadActivity(Activity a, String url) {
		a.startActivity(new Intent(a, UploadActivity.class).putExtra("url", url));
	}

	/** 通知媒体库重新扫描应用的视频目录 */
	public static void notifyMediaChange(Context context) {
		// The Uri names the "video/" folder under DATA_PATH, for example "/sdcard/paike/video/"
		// when the external storage path is "/sdcard".
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				Uri.fromFile(new File(AixiYouCacheTools.ConstantTool.DATA_PATH + "video/"))));
	}
}
