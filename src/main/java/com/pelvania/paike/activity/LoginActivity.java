/*
 * Signs a user in with a username and password. The input is checked for empty fields and a
 * network connection, then LoginTask calls the login API. A non-null reply starts GetUserInfoTask,
 * which fetches the profile, adds the id, token, expiry and username, stores the user and finishes
 * the screen. The waiting dialog opened by LoginTask stays up across both tasks and is closed on
 * the failure, success and cancel paths. The activity adds itself to the application's activity
 * list on create and removes itself on destroy.
 */
package com.pelvania.paike.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.pelvania.paike.ActivityCenter;
import com.pelvania.paike.HttpApiV2;
import com.pelvania.paike.MyApplication;
import com.pelvania.paike.R;
import com.pelvania.paike.domain.RespMessage;
import com.pelvania.paike.domain.User;
import com.pelvania.paike.util.DataUtils;
import com.pelvania.paike.util.PreferencesManager;
import com.pelvania.paike.util.SystemUtils;

import java.util.List;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 输入的的账号
	 */
	private EditText usernameEdit;
	/**
	 * 输入的密码
	 */
	private EditText passwordEdit;

	/**
	 * 登录
	 */
	private LoginTask loginTask;
	/**
	 * 全局
	 */
	private MyApplication app;
	/**
	 * Activity的栈
	 */
	private List<Activity> activitys;

	/**
	 * 用户名
	 */
	private String username;
	/**
	 * 密码
	 */
	private String password;

	private Animation shakeAnimation;
	/**
	 * 记住用户名
	 */
	private boolean rembUser = true;
	/**
	 * 1为直接登录，2为录像登录
	 */
	private int type = 1;

	@Override
	protected void onBaseActivityCreate(Bundle savedInstanceState) {
		// A type of 2 opens the camera screen after a successful login; the default is 1.
		type = getIntent().getIntExtra("type", 1);
		setContentView(R.layout.login_layout);
		app = (MyApplication) getApplication();
		activitys = app.getActivityList();
		activitys.add(this);
		fillUi();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.register_btn:

			ActivityCenter.gotoRegisterActivity(LoginActivity.this);
			break;

		case R.id.login_btn:

			if (checkOutLogin()) {
				// If DataUtils reports the username as already logged in, only a toast is shown
				// and no request is sent.
				boolean isLogin = DataUtils.isLogin(username);
				if (isLogin) {
					// 已经登录过
					SystemUtils.toast_short(this, R.string.islogin);
				} else {
					PreferencesManager.getInstance().setRembUserNameValue(rembUser);
					// Any earlier task still running is cancelled, and its onCancelled closes the
					// dialog, before a new one starts.
					if (loginTask != null && loginTask.isCancelled() == false) {
						loginTask.cancel(true);
					}
					loginTask = new LoginTask(this);
					loginTask.execute(username, password);
				}
			}
			break;
		}

	}

	/**
	 * 填充Ui
	 */
	private void fillUi() {

		/**
		 * 注册
		 */
		findViewById(R.id.register_btn).setOnClickListener(this);
		/**
		 * 登录
		 */
		findViewById(R.id.login_btn).setOnClickListener(this);
		/**
		 * 用户名
		 */
		usernameEdit = (EditText) findViewById(R.id.username);
		/**
		 * 密码
		 */
		passwordEdit = (EditText) findViewById(R.id.password);
		/**
		 * 抖动
		 */
		shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
		
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * 检查登录输入的账号与密码
	 * 
	 * @return
	 */
	private boolean checkOutLogin() {
		// Also stores the typed values in the username and password fields, which onClick and
		// GetUserInfoTask read later. The checks run in the order username, password, network, and
		// only the first failure is shown.
		boolean valid = false;
		username = usernameEdit.getText().toString();
		password = passwordEdit.getText().toString();
		if (TextUtils.isEmpty(username)) {
			SystemUtils.toast_long(this, R.string.username_empty);
		} else if (TextUtils.isEmpty(password)) {
			SystemUtils.toast_long(this, R.string.password_empty);
		} else {
			// 若手机没有联网则显示网络错误
			if (SystemUtils.getAvailableNetWorkInfo(this) == null) {
				SystemUtils.toast_short(this, R.string.net_error);
			} else {
				valid = true;
			}
		}
		return valid;
	}

	private class LoginTask extends AsyncTask<String, String, RespMessage> {

		private Context context;

		public LoginTask(Context context) {
			super();
			this.context = context;
		}

		@Override
		protected void onCancelled() {
			closeDialog();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			createDialog(context, context.getResources().getString(R.string.waiting));

		}

		@Override
		protected RespMessage doInBackground(String... params) {
			String username = params[0];
			String password = params[1];
			HttpApiV2 mHttpAPi = app.getHttpApiV2();

			try {
				return mHttpAPi.logIn(username, password);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(RespMessage mRespMessage) {
			
			// Null means the login call threw; the dialog is closed here because no second task
			// will run.
			if (mRespMessage == null) {
				closeDialog();
				SystemUtils.toast_short(LoginActivity.this, getResources().getString(R.string.login_fail));
			} else {
				GetUserInfoTask task = new GetUserInfoTask();
				task.execute(mRespMessage);
			}

		}

	}

	private class GetUserInfoTask extends AsyncTask<RespMessage, String, User> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected User doInBackground(RespMessage... params) {
			User user;
			HttpApiV2 mHttpAPi = app.getHttpApiV2();
			RespMessage respMessage = params[0];
			try {
				user = mHttpAPi.getUserInfo(respMessage.getUser_id());
				// Fills in the profile with the id and token from the login reply.
				user.setUserid(respMessage.getUser_id());
				user.setAccessToken(respMessage.getAccess_token());
				// expire_in is in seconds, so 3600 gives the current time plus 3,600,000 ms; 1000L
				// makes the product a long so it cannot overflow int.
				user.setExpire_in(System.currentTimeMillis() + respMessage.getExpire_in() * 1000L);
				// Uses the activity's username field, which checkOutLogin set.
				user.setUsername(username);
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, including a null profile, yields null and the login_fail toast.
				user = null;
			}

			return user;
		}

		@Override
		protected void onCancelled() {
			closeDialog();
		}

		@Override
		protected void onPostExecute(User user) {
			closeDialog();
			if (user == null) {
				SystemUtils.toast_short(LoginActivity.this, getResources().getString(R.string.login_fail));
			} else {
				PreferencesManager.getInstance().setUser(user);
				LoginActivity.this.finish();
				// The login screen finishes first, then the camera screen opens for type 2.
				if (LoginActivity.this.type == 2) {
					ActivityCenter.gotoTakeCamerActivity(LoginActivity.this);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activitys.remove(this);
	}

}
