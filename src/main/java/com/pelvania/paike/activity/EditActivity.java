/*
 * Lets the user edit the title and description of a video passed in the "info" intent extra and
 * saves them to the server. handleUpdate rejects an empty title or an empty description with a
 * toast. Otherwise it starts UpdateTask with the stored user's access token. The task shows a
 * waiting dialog, calls the update API in the background and closes the screen only on success.
 */
package com.pelvania.paike.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvania.paike.HttpApiV2;
import com.pelvania.paike.MyApplication;
import com.pelvania.paike.R;
import com.pelvania.paike.domain.UpdateResult;
import com.pelvania.paike.domain.User;
import com.pelvania.paike.domain.VideoInfo;
import com.pelvania.paike.util.PreferencesManager;

/**
 * 编辑
 */
public class EditActivity extends BaseActivity {

	private Handler mHandler = new Handler();

	private EditText mEditTitle;
	/**
	 * 填写内容
	 */
	private EditText mEditContent;

	/**
	 * 视频最初的数据信息
	 */
	private VideoInfo mVideoInfo;

	@Override
	protected void onBaseActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.edit_layout);
		mEditTitle = (EditText) findViewById(R.id.text_title);
		mEditContent = (EditText) findViewById(R.id.text_content);
		// The intent must carry a VideoInfo under "info"; the next lines dereference it right
		// away.
		mVideoInfo = (VideoInfo) getIntent().getSerializableExtra("info");

		mEditTitle.setText(mVideoInfo.getTitle());
		mEditContent.setText(mVideoInfo.getDesc());

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.btn_upload).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handleUpdate();
			}
		});

		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 进行数据更新
	 */
	protected void handleUpdate() {
		String title = mEditTitle.getText().toString();
		String content = mEditContent.getText().toString();
		// The title is checked before the description, so each click shows at most one toast.
		if (TextUtils.isEmpty(title)) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.noempty_title), Toast.LENGTH_SHORT).show();
		} else {
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.noempty_description), Toast.LENGTH_SHORT).show();
			} else {
				User user = PreferencesManager.getInstance().getUser();
				// The argument order must match the indices read in doInBackground: title,
				// content, token, user id.
				new UpdateTask().execute(title, content, user.getAccessToken(), user.getUserid());
			}
		}
	}

	class UpdateTask extends AsyncTask<String, Void, UpdateResult> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			createDialog(EditActivity.this, getResources().getString(R.string.waiting));
		}

		@Override
		protected UpdateResult doInBackground(String... params) {
			String title = params[0];
			String content = params[1];
			String access_token = params[2];
			String userId = params[3];

			UpdateResult result = null;
			MyApplication app = (MyApplication) getApplication();
			HttpApiV2 httpApi = app.getHttpApiV2();
			try {
				// Any exception leaves result null, which onPostExecute reports as a failure.
				result = httpApi.updateVideoInfo(title, content, access_token, mVideoInfo.getVideoId());
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(UpdateResult result) {
			super.onPostExecute(result);
			// The dialog is closed before any outcome is shown.
			closeDialog();
			if (result != null) {
				// Both data and status must equal "success"; anything else shows the retry message
				// and keeps the screen open.
				if (result.getData().equals("success") && result.getStatus().equals("success")) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.update_success), Toast.LENGTH_SHORT).show();
					EditActivity.this.finish();
				} else {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.update_failed_try_again), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.update_failed_try_again), Toast.LENGTH_SHORT).show();
			}
		}

	}

}
