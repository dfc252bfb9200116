/*
 * Shows the signed-in nickname, lists the stored users, and routes to the login screen. Each time
 * the screen comes to the front, onResume reloads the user list and checks the user stored in
 * preferences. If that user has no nickname, the screen closes and opens login. The edit icon
 * switches the adapter between normal and edit mode. The delete button clears the stored user
 * before it opens login.
 */
package com.pelvania.paike.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvania.paike.ActivityCenter;
import com.pelvania.paike.R;
import com.pelvania.paike.adapter.UserListAdapter;
import com.pelvania.paike.domain.User;
import com.pelvania.paike.util.DataUtils;
import com.pelvania.paike.util.PreferencesManager;

import java.util.ArrayList;

public class AccountSettingActivity extends BaseActivity {

	private TextView username;
	private Button loginBtn;
	private TextView delteBtn;
	private ImageView editor;
	private ListView listView;
	private UserListAdapter adapter;

	/**
	 * Tracks edit mode. It flips on each tap of the edit icon, and the icon shows the action the
	 * next tap will take.
	 */
	boolean isDelte;

	ArrayList<User> users;

	@Override
	protected void onBaseActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.account_setting_layout);
		users = DataUtils.getUser();
		// A null from DataUtils becomes an empty list, so the adapter is never given null.
		if (users == null) {
			users = new ArrayList<User>();
		}
		adapter = new UserListAdapter(this);
		adapter.setUsers(users);
		listView = (ListView) findViewById(R.id.user_listview);
		listView.setDivider(null);

		listView.setAdapter(adapter);

		username = (TextView) findViewById(R.id.setting_account_username);
		loginBtn = (Button) findViewById(R.id.account_setting_login);
		editor = (ImageView) findViewById(R.id.account_setting_edit);
		delteBtn = (TextView) findViewById(R.id.account_setting_delete);
		delteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v){
				// The stored user is cleared before login opens, so the resume check will not find
				// the old user.
				PreferencesManager.getInstance().clearnUser();
				finish();
				ActivityCenter.gotoLoginActivity(AccountSettingActivity.this, 1);
			}
		});
		this.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v){
				finish();
			}
		});
		editor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v){
				// Both branches set the adapter mode and then redraw the list, so the rows pick up
				// the new mode at once.
				if (isDelte) {
					isDelte = false;
					editor.setImageResource(R.drawable.account_edit);
					adapter.setEdite(false);
					adapter.notifyDataSetChanged();
				} else {
					isDelte = true;
					editor.setImageResource(R.drawable.account_setting_ok);
					adapter.setEdite(true);
					adapter.notifyDataSetChanged();
				}
			}

		});
		loginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v){
				ActivityCenter.gotoLoginActivity(AccountSettingActivity.this, 1);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is reloaded on every resume, not only at creation, so it matches the stored
		// data each time the screen returns.
		users = DataUtils.getUser();
		if (users == null) {
			users = new ArrayList<User>();
		}
		adapter.setUsers(users);
		adapter.notifyDataSetChanged();
		User user = PreferencesManager.getInstance().getUser();
		// A null user, a null nickname and an empty nickname all count as signed out.
		if (user == null || user.getNickName() == null
				|| "".equals(user.getNickName())) {
			finish();
			ActivityCenter.gotoLoginActivity(this, 1);
		} else {
			username.setText(user.getNickName());
		}
	}
}
