/*
 * Registration form. checkOutRegister checks the email, the password, its confirmation and then
 * the network, and shows a toast for the first check that fails. Input that passes starts a
 * RegisterTask, which sends email, password and nickname in the background behind a waiting
 * dialog. The reply's access_token carries the outcome: "1" means success and opens an activation
 * dialog leading back to login, and any other text is shown as the message. A back press cancels a
 * running task.
 */
package com.pelvania.paike.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.pelvania.paike.ActivityCenter;
import com.pelvania.paike.HttpApiV2;
import com.pelvania.paike.MyApplication;
import com.pelvania.paike.R;
import com.pelvania.paike.domain.RespMessage;
import com.pelvania.paike.util.SystemUtils;

/**
 * 注册界面
 */
public class RegisterActivity extends BaseActivity implements OnClickListener{
	private Button backBtn,registerBtn;
	private EditText emailEditer,passwordEditer,nicknmEditer,passwordEditerMark;
	private RegisterTask task;
	private MyApplication app;
	private String email,password;
	@Override
	protected void onBaseActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.register_layout);
		app = MyApplication.getInstance();
		fillUI();
	}
	
	private void fillUI() {
		backBtn = (Button) findViewById(R.id.register_back_btn);
		emailEditer = (EditText) findViewById(R.id.register_email);
		passwordEditer = (EditText) findViewById(R.id.register_password);
		nicknmEditer = (EditText) findViewById(R.id.register_nickname);
		passwordEditerMark = (EditText) findViewById(R.id.register_password_mark);
		registerBtn = (Button) findViewById(R.id.register_btn);
		registerBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_btn:
			String nickNm = nicknmEditer.getText().toString();
			// Any earlier task is dropped before a new one starts; the nickname is sent as typed.
			if(checkOutRegister()){
				if(task!=null){
					if(task!=null) if(!task.isCancelled()) task.cancel(true);
					task = null;
				}
				task = new RegisterTask(this);
				task.execute(email,password,nickNm);
			}
			break;

		case R.id.register_back_btn:
			finish();
			break;
		}
	}
	
	/**
	 * 验证输入的数据
	 */
	private boolean checkOutRegister() {
		// Stays false unless every check passes; email and password are also saved in fields for
		// onClick to send.
		boolean valid = false;
		email = emailEditer.getText().toString();
		password = passwordEditer.getText().toString();
		String password_mark = passwordEditerMark.getEditableText().toString();
		// Checks run in order and only the first failure is shown: an empty email and an empty
		// password give only username_empty.
		if(TextUtils.isEmpty(email)){
			SystemUtils.toast_long(this, R.string.username_empty);
		}else if(!SystemUtils.emailFormats(email)){
			SystemUtils.toast_long(this, R.string.username_format_error);
		}else if(TextUtils.isEmpty(password)){
			SystemUtils.toast_long(this, R.string.password_empty);
		}else if(!SystemUtils.passwordFormat(password)){
			SystemUtils.toast_long(this, R.string.password_format_error);
		}else if(!(password_mark != null && password_mark.equals(password))){
			SystemUtils.toast_long(this, R.string.password_twice_error);
		}else{
			// The network is checked last, so a missing connection is reported only for otherwise
			// valid input.
			if(SystemUtils.getAvailableNetWorkInfo(this) == null){
				SystemUtils.toast_short(this, R.string.net_error);
			}else{
				valid = true;
			}
		}
		return valid;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(task!=null){
				// cancel(true) may interrupt the request, and onCancelled closes the waiting
				// dialog.
				if(!task.isCancelled()) task.cancel(true);
				task = null;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private class RegisterTask extends AsyncTask<String, String, RespMessage>{

		private Context context;
		
		public RegisterTask(Context context){
			this.context = context;
		}
		
		@Override
		protected RespMessage doInBackground(String... params) {
			String email = params[0];
			String password = params[1];
			String nicknm = params[2];
			MyApplication app = (MyApplication) getApplication();
			HttpApiV2 mHttApi = app.getHttpApiV2();
			RespMessage respMsg = null;
			try {
				respMsg = mHttApi.register(email,password,nicknm);
			} catch (Exception e) {
				// A failed request leaves respMsg null, which onPostExecute reports as
				// register_fail.
				e.printStackTrace();
			}
			return respMsg;
		}
		
		

		@Override
		protected void onCancelled() {
			closeDialog();
		}



		@Override
		protected void onPostExecute(RespMessage result) {
			closeDialog();
			String str;
			if(result==null){
				str = getResources().getString(R.string.register_fail);
			}
			else if(result.getAccess_token().equals("1")){
				str = getResources().getString(R.string.register_success);
				// The first entry of the app's activity list is cast to LoginActivity, so it must
				// be one or the cast throws ClassCastException.
				Activity activity = app.getActivityList().get(0);
				if(activity!=null){
					final LoginActivity loginA = (LoginActivity)activity;
					AlertDialog dialog = new AlertDialog.Builder(RegisterActivity.this)
					.setMessage(getResources().getString(R.string.register_activate))
					.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// A fresh login screen is opened with argument 1, then the old login
							// screen and this one are both closed.
							ActivityCenter.gotoLoginActivity(RegisterActivity.this,1);
							loginA.finish();
							finish();
						}
					}).create();
					dialog.show();
				}
				
			}else{
				// Any other access_token value is used as the message text itself.
				str = result.getAccess_token();
			}
			// The toast is shown in every case, so a success shows both it and the activation
			// dialog.
			SystemUtils.toast_short(RegisterActivity.this, str);
		}

		@Override
		protected void onPreExecute() {
			// Closed again in onPostExecute or in onCancelled.
			createDialog(context, getResources().getString(R.string.waiting));
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

	}
}
