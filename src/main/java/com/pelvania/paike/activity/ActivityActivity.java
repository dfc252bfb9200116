/*
 * Lets the user pick one activity from a server list and returns the pick to the caller.
 * GetActivityListTask fetches the list in the background. onPostExecute inflates one row per item
 * and selects the first; tapping a row moves the selection through setSelected. Join returns the
 * selected pid, eid and name with result code 100. The other button returns code 200 with no
 * extras.
 */
package com.pelvania.paike.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvania.paike.HttpApiV2;
import com.pelvania.paike.MyApplication;
import com.pelvania.paike.R;
import com.pelvania.paike.domain.Activity;
import com.pelvania.paike.domain.ActivityList;
import com.pelvania.paike.util.SystemUtils;

public class ActivityActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Set in onPostExecute. It stays null until the task ends, or if the fetch failed, and
	 * setSelected does nothing while it is null.
	 */
	private ActivityList mActivityList;
	private LinearLayout mActivityLayout;
	/**
	 * These hold the appkey, event id and name of the selected item. If join is tapped before any
	 * item is selected, the extras are sent as null.
	 */
	private String mSelectedPid;
	private String mSelectedEid;
	private String mSelectedString;
	@Override
	protected void onBaseActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_layout);
		mActivityLayout = (LinearLayout) findViewById(R.id.activity_root);
		findViewById(R.id.btn_join).setOnClickListener(this);
		findViewById(R.id.btn_nojoin).setOnClickListener(this);
		new GetActivityListTask().execute();
	}

	@Override
	public void onClick(View v) {
		Intent data = new Intent();
		switch(v.getId()) {
		case R.id.btn_join:
			data.putExtra("pid", mSelectedPid);
			data.putExtra("eid", mSelectedEid);
			data.putExtra("name", mSelectedString);
			setResult(100, data);
			finish();
			break;
		case R.id.btn_nojoin:
			setResult(200, data);
			finish();
			break;
		}
	}

	class GetActivityListTask extends AsyncTask<Void, Void, ActivityList> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected ActivityList doInBackground(Void... params) {
			MyApplication app = (MyApplication) getApplication();
			HttpApiV2 httpApi = app.getHttpApiV2();
			ActivityList activities = null;
			try {
				// An exception is printed and null is returned, and onPostExecute shows that as
				// the get_activity_list_failed toast.
				activities = httpApi.getActivityList();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return activities;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPostExecute(ActivityList result) {
			mActivityList = result;
			if (result != null) {
				LayoutInflater inflater = LayoutInflater.from(ActivityActivity.this);
				for (int i = 0; i < result.getActivityList().size(); i++) {
					View view = inflater.inflate(R.layout.listitem_activity, null);
					// Each row stores its index as its tag, so the shared click code can read it
					// back as an Integer and select that item.
					view.setTag(i);
					TextView activityName = (TextView)view.findViewById(R.id.name_activity);
					activityName.setText(result.getActivityList().get(i).getName());
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							setSelected((Integer)view.getTag());
						}
					});
					// The first row gets bg_upnone_downhalf; every other row gets bg_text_2_edge.
					if (i == 0) {
						view.setBackgroundResource(R.drawable.bg_upnone_downhalf);
					} else if (i == result.getActivityList().size() - 1) {
						view.setBackgroundResource(R.drawable.bg_text_2_edge);
					} else {
						view.setBackgroundResource(R.drawable.bg_text_2_edge);
					}
					mActivityLayout.addView(view);
				}
				// The first item is selected by default. With an empty list there are no child
				// rows, so setSelected's loop never runs and the selected fields stay null.
				setSelected(0);
			} else {
				SystemUtils.toast_short(ActivityActivity.this,
						getResources()
								.getString(R.string.get_activity_list_failed));
			}
		}

		/**
		 * Assumes the rows in mActivityLayout match the list by index, because rows are added only
		 * in onPostExecute. With 3 rows and position 1, only row 1 shows its arrow, and the fields
		 * take item 1's values.
		 */
		protected void setSelected(int position) {
			if (mActivityList != null) {
				for (int i = 0; i < mActivityLayout.getChildCount(); i++) {
					View view = mActivityLayout.getChildAt(i);
					if (i == position) {

						view.findViewById(R.id.arrow_activity).setVisibility(View.VISIBLE);
					} else {
						view.findViewById(R.id.arrow_activity).setVisibility(View.INVISIBLE);
					}
					mSelectedPid = mActivityList.getActivityList().get(position).getAppkey();
					mSelectedEid = mActivityList.getActivityList().get(position).getEvent_id();
					mSelectedString = mActivityList.getActivityList().get(position).getName();
				}
			}
		}
	}
}
