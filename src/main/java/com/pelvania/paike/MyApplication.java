/*
 * Application subclass that holds app-wide state: one shared HttpApiV2, the in-memory user, a list
 * of screens and the upload queue, all reached through the static instance. getUser_2 merges the
 * in-memory user with the one saved by PreferencesManager. The lists are handed out directly, so
 * callers change them in place.
 */
package com.pelvania.paike;

import android.app.Activity;
import android.app.Application;

import com.pelvania.paike.cache.AixiYouCacheMannager;
import com.pelvania.paike.cache.ThumbnailImpl;
import com.pelvania.paike.domain.UpLoadOP;
import com.pelvania.paike.domain.User;
import com.pelvania.paike.util.PreferencesManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用：全局的用户、网络接口、登录界面栈和上传队列
 */
public class MyApplication extends Application {

	private static MyApplication instance;

	/** 用户删除的本地视频路径（媒体库可能还列着它们） */
	public static List<String> deleteFileName = new ArrayList<String>();

	private HttpApiV2 httpApiV2 = new HttpApiV2();
	private User user;
	private List<Activity> activityList = new ArrayList<Activity>();
	private ArrayList<UpLoadOP> uploadList = new ArrayList<UpLoadOP>();

	/** PreferencesManager 在类加载时取实例，所以在构造时就设置 */
	public MyApplication() {
		instance = this;
	}

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The thumbnail helper is installed once, before any screen asks the cache manager for
		// images.
		AixiYouCacheMannager.getInstance().setLetvThumbnailUtils(new ThumbnailImpl());
	}

	public HttpApiV2 getHttpApiV2() {
		return httpApiV2;
	}

	/** 当前用户：设置过的（仍是保存的登录用户时，带它自己的过期时间），否则是保存的登录用户 */
	public User getUser_2() {
		User saved = PreferencesManager.getInstance().getUser();
		// Example: a set user with id "7" and a saved id of "7" returns the set user; a saved id
		// of "8", or no saved user, returns the saved value, which may be null.
		return user != null && saved != null && user.getUserid() != null && user.getUserid().equals(saved.getUserid())
				? user : saved;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public List<Activity> getActivityList() {
		return activityList;
	}

	/** 上传队列，第一个正在上传 */
	public ArrayList<UpLoadOP> getUploadList() {
		return uploadList;
	}
}
