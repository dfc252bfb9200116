/*
 * Keeps the logged-in user and a few boolean settings in the private SharedPreferences file
 * XIYOU_PAIKE, reading and writing through one instance built from the application context. Each
 * setter commits synchronously before returning. setUser also appends the user to the account file
 * through DataUtils.serilizibalUsers, while setUser2 and clearnUser touch only preferences.
 * getUser rebuilds a User from whichever keys are present.
 */
package com.pelvania.paike.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.pelvania.paike.MyApplication;
import com.pelvania.paike.domain.User;

import java.util.ArrayList;

public class PreferencesManager {
	/**
	 * These key strings are what is stored on disk, so renaming one orphans the values saved under
	 * the old string. The access token uses USER_GSID and first use uses FISRT_USE.
	 */
	private static final String USER_ID = "USER_ID";
	private static final String USER_NAME = "USER_NAME";
	private static final String USER_ACCESS_TOKEN = "USER_GSID";
	private static final String USER_PASSWORD = "USER_PASSWORD";
	private static final String USER_NIKENAME = "USER_NIKENAME";
	private static final String USER_EXPIRE_IN = "USER_EXPIRE_IN";
	
	private static final String XIYOU_PAIKE = "XIYOU_PAIKE";
	private static final String REMB_USERNAME = "REMB_USERNAME";
	private static final String FIRST_USE = "FISRT_USE";
	private static final String UPLOAD_WIFI_ONLY = "UPLOAD_WIFI_ONLY";
	
	
	private Context context;
	/**
	 * Created when the class loads, from MyApplication.getInstance(), so the application object
	 * must exist before first use. getInstance rebuilds it only if this field is null.
	 */
	private static PreferencesManager instance = new PreferencesManager(MyApplication.getInstance());
	public PreferencesManager(Context mcontext) {
		this.context = mcontext;
	}
	
	public static synchronized PreferencesManager getInstance() {			
		if (instance == null) {
			instance = new PreferencesManager(MyApplication.getInstance());
		}
		return instance;
	}
	
	public void setRembUserNameValue(boolean value) {
		SharedPreferences userpreferences = context.getSharedPreferences(XIYOU_PAIKE,
				Context.MODE_PRIVATE);
		Editor editor = userpreferences.edit();
		editor.putBoolean(REMB_USERNAME, value);
		editor.commit();
	}
	
	public boolean getRembUserNameValue() {
		SharedPreferences userpreferences = context.getSharedPreferences(XIYOU_PAIKE,
				Context.MODE_PRIVATE);
		
		return userpreferences.getBoolean(REMB_USERNAME, false);
	}
	
	public void setFirstUse(boolean value) {
		SharedPreferences userpreferences = context.getSharedPreferences(XIYOU_PAIKE,
				Context.MODE_PRIVATE);
		Editor editor = userpreferences.edit();
		editor.putBoolean(FIRST_USE, value);
		editor.commit();
	}
	
	public boolean getFirstUse() {
		SharedPreferences userpreferences = context.getSharedPreferences(XIYOU_PAIKE,
				Context.MODE_PRIVATE);
		
		// Defaults to true when never set, so a fresh install counts as first use.
		return userpreferences.getBoolean(FIRST_USE, true);
	}
		
	public void setUploadWifiOnly(boolean value) {
		SharedPreferences userpreferences = context.getSharedPreferences(XIYOU_PAIKE,
				Context.MODE_PRIVATE);
		Editor editor = userpreferences.edit();
		editor.putBoolean(UPLOAD_WIFI_ONLY, value);
		editor.commit();
	}
	
	public boolean geUploadWifiOnly() {
		SharedPreferences userpreferences = context.getSharedPreferences(XIYOU_PAIKE,
				Context.MODE_PRIVATE);
		
		// Wi-Fi-only upload is on by default.
		return userpreferences.getBoolean(UPLOAD_WIFI_ONLY, true);
	}
	
	
	
	
	/**
	 * Null fields are skipped rather than cleared, so an id, token or nickname from an earlier
	 * user stays stored. The username and expiry are always written, and putString with a null
	 * value removes that key. After the commit, the user is appended to account.txt, and each
	 * account already stored there is marked offline.
	 */
	public void setUser(User user) {
		SharedPreferences userpreferences = context.getSharedPreferences(XIYOU_PAIKE,
				Context.MODE_PRIVATE);
		Editor editor = userpreferences.edit();
				
		if (user.getUserid() != null) {
			editor.putString(USER_ID, user.getUserid());
		}
		editor.putString(USER_NAME, user.getUsername());

		if (user.getAccessToken() != null) {
			editor.putString(USER_ACCESS_TOKEN, user.getAccessToken());
		}
		if (user.getNickName() != null) {
			editor.putString(USER_NIKENAME, user.getNickName());
		}
		editor.putLong(USER_EXPIRE_IN, user.getExpire_in());
		ArrayList<User>users = new ArrayList<User>();
        users.add(user);
		editor.commit();
        DataUtils.serilizibalUsers(users);
	}
	
	/**
	 * Same as setUser for id, name, nickname and token, but it leaves the expiry untouched and
	 * does not write account.txt.
	 */
	public void setUser2(User user) {
		SharedPreferences userpreferences = context.getSharedPreferences(XIYOU_PAIKE,
				Context.MODE_PRIVATE);
		Editor editor = userpreferences.edit();
				
		if (user.getUserid() != null) {
			editor.putString(USER_ID, user.getUserid());
		}
		editor.putString(USER_NAME, user.getUsername());
	
		if (user.getNickName() != null) {
			editor.putString(USER_NIKENAME, user.getNickName());
		}
		
		if (user.getAccessToken() != null) {
			editor.putString(USER_ACCESS_TOKEN, user.getAccessToken());
		}
		editor.commit();
	}
	
	/**
	 * Passing null to putString removes each key, so getUser returns null afterwards; the expiry
	 * is reset to 0.
	 */
	public void clearnUser() {
		SharedPreferences userpreferences = context.getSharedPreferences(XIYOU_PAIKE,
				Context.MODE_PRIVATE);
		Editor editor = userpreferences.edit();
				
		editor.putString(USER_ID, null);
		editor.putString(USER_NAME, null);
		editor.putString(USER_ACCESS_TOKEN, null);
		editor.putString(USER_NIKENAME, null);
		editor.putLong(USER_EXPIRE_IN, 0);
		editor.commit();
	}
	
	/**
	 * Returns null unless a user id or username is saved. Otherwise it builds a User from each
	 * field that is present, including a password stored under USER_PASSWORD, with the expiry
	 * defaulting to 0.
	 */
	public User getUser() {
		SharedPreferences userpreferences = context.getSharedPreferences(
				XIYOU_PAIKE, Context.MODE_PRIVATE);
		String userid = userpreferences.getString(USER_ID, null);

		String username = userpreferences.getString(USER_NAME, null);
		String password = userpreferences.getString(USER_PASSWORD, null);
		String nickname = userpreferences.getString(USER_NIKENAME, null);
		String gsid = userpreferences.getString(USER_ACCESS_TOKEN, null);
		long expire_in = userpreferences.getLong(USER_EXPIRE_IN, 0);

		User user = null;
		
		if ((userid != null) || (username != null))
        {
            user = new User();
            if (userid != null) {
                user.setUserid(userid);
            }
            
            if (username != null) {
                user.setUsername(username);
            } 
            if (password != null) {
                user.setPassword(password);
            } 
            
            if (nickname != null) {
                user.setNickName(nickname);
            }
            
            if (gsid != null) {
                user.setAccessToken(gsid);
            }
            
            user.setExpire_in(expire_in);
        }

		return user;
	}
}
