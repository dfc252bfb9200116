/*
 * Lists the saved accounts, marks one as online, and lets the user switch accounts or delete them.
 * Binding and the click handlers share the isUserOnline flag. Each bind writes the online account,
 * or the last row if no online row has been seen, into PreferencesManager. A row tap makes that
 * account the only online one, saves the list through DataUtils.serilizibalUsers2, stores the
 * account in preferences and MyApplication, and rebinds. Delete buttons appear only while
 * setEdite(true) is in force; a confirmation dialog removes the account and updates the stored
 * state.
 */
package com.pelvania.paike.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvania.paike.MyApplication;
import com.pelvania.paike.R;
import com.pelvania.paike.domain.User;
import com.pelvania.paike.util.DataUtils;
import com.pelvania.paike.util.LogUtils;
import com.pelvania.paike.util.PreferencesManager;

import java.util.ArrayList;

public class UserListAdapter extends BaseAdapter {

	private Activity mContext = null;
	private ArrayList<User> users = new ArrayList<User>();
	/**
	 * Read on each bind, so after setEdite the caller must refresh the list for the delete buttons
	 * to change.
	 */
	private boolean isEdite = false;
	/**
	 * Set to true once any bound row was online. Deleting the online user clears it, so a
	 * remaining row can be marked online again.
	 */
	private boolean isUserOnline;
	ViewHolder mViewHolder = null;

	public UserListAdapter(Activity context) {
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return users.size();
	}

	public void setEdite(boolean flag){
		this.isEdite = flag;
	}
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			mViewHolder = new ViewHolder();

			LayoutInflater mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = mInflater.inflate(R.layout.user_list_item, null);

			mViewHolder.name = (TextView) convertView
					.findViewById(R.id.setting_account_username);
			mViewHolder.delete = (ImageButton) convertView
					.findViewById(R.id.account_setting_delete);
			mViewHolder.isOnline = (ImageView) convertView
					.findViewById(R.id.isonline);

			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		// Picks the shape for grouped rows. With one account the row is fully rounded. With three
		// accounts, row 0 gets bg_upfull_downhalf and rows 1 and 2 get bg_upnone_bottomfull.
		if (position == 0 && users.size() == 1) {
			convertView.setBackgroundResource(R.drawable.bg_bothhave_full);
		} else if (position == 0 && users.size() != 1) {
			convertView.setBackgroundResource(R.drawable.bg_upfull_downhalf);
		} else {
			convertView.setBackgroundResource(R.drawable.bg_upnone_bottomfull);
		}

		final User user = users.get(position);

		mViewHolder.name.setText(user.getNickName());

		// Each bind of an online row saves that user to preferences again, so the stored user
		// follows whichever online row was bound last.
		if (user.isOnline()) {
			isUserOnline = true;
			mViewHolder.isOnline.setVisibility(View.VISIBLE);
			PreferencesManager.getInstance().setUser2(user);// => inited user
		} else {
			mViewHolder.isOnline.setVisibility(View.GONE);
		}

		// This fallback depends on rows being bound in order. Example: with three accounts and
		// none online, rows 0 and 1 hide the marker, and row 2, the last, shows it and is stored.
		if(position ==  users.size() -1 && !isUserOnline){
			mViewHolder.isOnline.setVisibility(View.VISIBLE);
			PreferencesManager.getInstance().setUser2(user);// => inited user
		}

		if (isEdite) {
			mViewHolder.delete.setVisibility(View.VISIBLE);
		} else {
			mViewHolder.delete.setVisibility(View.GONE);
		}

		mViewHolder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog dialog = new AlertDialog.Builder(mContext)
						.setMessage(
								mContext.getResources().getString(
										R.string.delete_account_msg))
						.setPositiveButton(
								mContext.getResources().getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// position was captured at bind time; removing it shifts
										// later rows down. Deleting the online user drops the
										// application user, and the rebinding marks and stores
										// another row. After the last account goes, the stored
										// and application user are both cleared.
										users.remove(position);
										DataUtils.serilizibalUsers2(users);
										if(user.isOnline()){
											isUserOnline = false;
											MyApplication.getInstance().setUser(null);
										}
										if(users.size() < 1){
											PreferencesManager.getInstance().clearnUser();
											MyApplication.getInstance().setUser(null);
										}
										dialog.cancel();
										notifyDataSetChanged();
									}
								})
						.setNegativeButton(
								mContext.getResources().getString(R.string.cancle),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
										notifyDataSetChanged();
									}
								}).create();
				dialog.show();
			}
		});

		convertView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Tapping the account that is already online does nothing.
				if(!user.isOnline()){
					// Other accounts are cleared only when one has been seen online; otherwise
					// none of them can carry the flag.
					if(isUserOnline){
						for(User user1: users){
							user1.setOnline(false);
						}
					}
					user.setOnline(true);
					// The updated flags are saved before the new account is published to
					// preferences and the application.
					DataUtils.serilizibalUsers2(users);
					PreferencesManager.getInstance().setUser2(user);
					MyApplication.getInstance().setUser(user);
					notifyDataSetChanged();
				}
			}});
		
			return convertView;
	}
	/**
	 * position must be within the list, or ArrayList.remove throws.
	 */
	public void remove(int position) {
		users.remove(position);
		this.notifyDataSetChanged();
	}
	public void add(ArrayList<User> list) {
		users.addAll(list);
		// Logs the size of the list just added, not the new total.
		LogUtils.i("<<=======all size=====>>"+list.size());
	}

	public void setUsers(ArrayList<User> list){
		// Keeps the caller's list itself, so later remove, add and clearAll calls change that
		// list.
		users = list;
	}
	
	public void clearAll(){
		users.clear();
	}
	class ViewHolder {
		TextView name;
		ImageButton delete;
		ImageView isOnline;
	}

}
