/*
 * Shows the signed-in user's space with three tabs: uploaded videos, collected videos and uploads
 * still in progress. The two video tabs share one paged AsyncTask, and all fetches pass through
 * the single task field. Each starter cancels the previous task first. The fields isMyVideos,
 * currentPage, totalPage, pullRefresh and isRunning decide what the task requests and whether
 * onPostExecute appends to or replaces an adapter's rows. In-progress uploads are drawn from
 * MyApplication's upload list and rebuilt on resume and on each NOTIC_DONWLOAD_CHANNGE broadcast.
 * A scroll listener loads later pages and asks the visible adapter to refresh images through
 * mHandler.
 */
package com.pelvania.paike.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvania.paike.ActivityCenter;
import com.pelvania.paike.HttpApiV2;
import com.pelvania.paike.MyApplication;
import com.pelvania.paike.R;
import com.pelvania.paike.adapter.UploadVideoAdapter;
import com.pelvania.paike.domain.DeleteResult;
import com.pelvania.paike.domain.UpLoadOP;
import com.pelvania.paike.domain.User;
import com.pelvania.paike.domain.VideoInfo;
import com.pelvania.paike.domain.VideosList;
import com.pelvania.paike.util.PreferencesManager;
import com.pelvania.paike.util.SystemUtils;
import com.pelvania.paike.widget.PullToRefreshBase;
import com.pelvania.paike.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is itself the click listener for the three tab labels; the settings button, the
 * pull lists and the upload cancel buttons use their own listeners.
 */
public class MySpaceActivity extends BaseActivity implements OnClickListener {
	private TextView myVideoText, collectionVideosText, my_upload;
	private TextView currentText;
	/**
	 * Message code sent by notifyListImage; handleMessage routes it to the adapter of the tab
	 * named by type.
	 */
	private final int MYSPACE_FRESH_IMAGE = 1000;
	private RelativeLayout listLayout;
	private PullToRefreshListView myuploadPullList;
	private PullToRefreshListView mycollectionPullList;
	private UploadVideoAdapter adapter;
	private UploadVideoAdapter collectionAdapter;
	/**
	 * Holds only the most recently fetched page, not the whole list. The scroll loader reads its
	 * size.
	 */
	private List<VideoInfo> videos;
	/**
	 * Next page to request: it starts at 1, rises by one on each non-null result, and is set back
	 * to 1 by tab switches, pull refreshes and a change of user.
	 */
	private int currentPage = 1;
	private int totalNum;
	/**
	 * Taken from the last response; the scroll loader stops once currentPage passes it.
	 */
	private int totalPage = 1;
	private int pageSize = 20;
	/**
	 * Sort key sent only with the upload list request, not with the collection request.
	 */
	private final String SORTBY = "new";
	/**
	 * The one fetch in flight; every code path that starts a fetch cancels and replaces it.
	 */
	private MySpaceVideosTask task;
	/**
	 * Chooses both the request made in doInBackground and the adapter filled in onPostExecute.
	 */
	private boolean isMyVideos = true;
	/**
	 * Set on the worker thread when a fetch starts, and cleared in onPostExecute or onCancelled;
	 * the scroll loader starts nothing while it is set.
	 */
	private boolean isRunning;
	private ListView uploadListView;
	private ListView collectionListView;
	private TextView noData;
	private TextView username;
	private User user;
	private LinearLayout uploadList;
	private TextView uploadingNoData;
	private RelativeLayout uploadingRelative;
	// 刷新标记
	boolean pullRefresh;
	/**
	 * Set in onPause; the next onPreExecute clears it and skips the waiting dialog that one time.
	 */
	boolean isPause;

	/**
	 * Static, so it is shared by every instance: 0 while the upload tab is shown and 1 for the
	 * collection tab; mHandler reads it to pick the adapter.
	 */
	public static int type = 0;// 标记做selection用

	/**
	 * First visible row and first row past the visible ones, written by the scroll listener and
	 * read later by mHandler.
	 */
	private int _start;
	private int _end;
	/**
	 * True on the upload tab and false on the collection tab, set on every click of either label,
	 * including repeat clicks.
	 */
	private boolean editStatus = true;

	private LayoutInflater inFlater;
	private LisnScrollListener scrollListener;
	// 广播接收的消息类型
	public static final String NOTIC_DONWLOAD_CHANNGE = "NOTIC_DONWLOAD_CHANNGE";

	/**
	 * Builds both pull lists and the tab labels, shows the upload tab and starts the first upload
	 * fetch; user must be non-null here because its nick name is read without a check.
	 */
	@Override
	protected void onBaseActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.myspace_layout);
		inFlater = LayoutInflater.from(this);
		myuploadPullList = (PullToRefreshListView) findViewById(R.id.myspace_upload_list);

		mycollectionPullList = (PullToRefreshListView) findViewById(R.id.myspace_collection_list);
		// 刷新listview
		myuploadPullList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					// The stored user is read again so that a refresh uses the current access
					// token.
					public void onRefresh() {
						user = PreferencesManager.getInstance().getUser();
						NetworkInfo mNetworkInfo = SystemUtils
								.getAvailableNetWorkInfo(MySpaceActivity.this);
						if (mNetworkInfo == null) {
							myuploadPullList.onRefreshComplete();
							pullRefresh = false;
							SystemUtils.toast_short(MySpaceActivity.this,
									getResources().getString(R.string.no_wifi));
						} else {
							// pullRefresh makes doInBackground request page 1 and makes
							// onPostExecute replace the rows instead of appending them.
							pullRefresh = true;
							if (task != null) {
								if (!task.isCancelled()) {
									task.cancel(true);
									task = null;
								}
								task = new MySpaceVideosTask();
								task.execute();
							}
						}
					}
				});

		mycollectionPullList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					public void onRefresh() {
						user = PreferencesManager.getInstance().getUser();
						NetworkInfo mNetworkInfo = SystemUtils
								.getAvailableNetWorkInfo(MySpaceActivity.this);
						if (mNetworkInfo == null) {
							mycollectionPullList.onRefreshComplete();
							pullRefresh = false;
							SystemUtils.toast_short(MySpaceActivity.this,
									getResources().getString(R.string.no_wifi));
						} else {
							pullRefresh = true;
							if (task != null) {
								if (!task.isCancelled()) {
									task.cancel(true);
									task = null;
								}
								task = new MySpaceVideosTask();
								task.execute();
							}
						}
					}
				});

		// 初始化滑动监听
		scrollListener = new LisnScrollListener();

		listLayout = (RelativeLayout) findViewById(R.id.list_layout);

		uploadList = (LinearLayout) findViewById(R.id.upload_list);
		uploadingRelative = (RelativeLayout) findViewById(R.id.uploading_layout);

		noData = (TextView) findViewById(R.id.no_data);
		uploadingNoData = (TextView) findViewById(R.id.upload_no_data);
		user = PreferencesManager.getInstance().getUser();
		username = (TextView) findViewById(R.id.space_username);
		myVideoText = (TextView) findViewById(R.id.my_upload_video);
		myVideoText.setOnClickListener(this);

		collectionVideosText = (TextView) findViewById(R.id.my_collection_videos);

		my_upload = (TextView) findViewById(R.id.my_upload_videos);
		my_upload.setOnClickListener(this);

		collectionVideosText.setOnClickListener(this);
		username.setText(user.getNickName());
		uploadListView = myuploadPullList.getRefreshableView();

		collectionListView = mycollectionPullList.getRefreshableView();

		// Both lists get transparent dividers 10dp high, no fading edge and no scrolling cache.
		uploadListView.setFadingEdgeLength(0);
		collectionListView.setFadingEdgeLength(0);
		uploadListView.setWillNotCacheDrawing(true);
		uploadListView.setScrollingCacheEnabled(false);
		uploadListView.setFastScrollEnabled(false);
		uploadListView
				.setCacheColorHint(getResources().getColor(R.color.transparent));
		uploadListView.setDivider(getResources()
				.getDrawable(R.drawable.transparent));
		uploadListView.setDividerHeight((int) getResources().getDimension(
				R.dimen.dimen_10dp));
		uploadListView.setVerticalScrollBarEnabled(true);

		collectionListView.setWillNotCacheDrawing(true);
		collectionListView.setScrollingCacheEnabled(false);
		collectionListView.setFastScrollEnabled(false);
		collectionListView.setVerticalScrollBarEnabled(true);
		collectionListView.setCacheColorHint(getResources().getColor(
				R.color.transparent));
		collectionListView.setDivider(getResources().getDrawable(
				R.drawable.transparent));
		collectionListView.setDividerHeight((int) getResources().getDimension(
				R.dimen.dimen_10dp));

		// The two adapters differ only in the flag: false for uploads, true for collections.
		adapter = new UploadVideoAdapter(this, false);
		collectionAdapter = new UploadVideoAdapter(this, true);

		uploadListView.setAdapter(adapter);
		collectionListView.setAdapter(collectionAdapter);
		uploadListView.setOnScrollListener(scrollListener);
		collectionListView.setOnScrollListener(scrollListener);

		// Marks the selected tab; onClick compares it with the clicked view to tell a tab switch
		// from a repeat click.
		currentText = myVideoText;

		findViewById(R.id.my_setting_btn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Login is judged from getUser_2 here, not from the preferences user. A
						// user that is null, or has neither a name nor an id, is sent to login
						// with 1 and the settings screen is not opened.
						MyApplication app = MyApplication.getInstance();
						User user = app.getUser_2();
						if (user == null
								|| (user.getUsername() == null && user
										.getUserid() == null)) {
							ActivityCenter.gotoLoginActivity(
									MySpaceActivity.this, 1);
							return;
						}
						ActivityCenter
								.gotoSettingActivity(MySpaceActivity.this);
					}
				});

		// The screen starts on the upload tab: the collection list is hidden and the upload list
		// takes focus.
		mycollectionPullList.setVisibility(View.GONE);
		myuploadPullList.setFocusableInTouchMode(true);
		myuploadPullList.requestFocus();

		// Any earlier task is cancelled and both adapters are emptied, so page 1 arrives in empty
		// lists.
		if (task != null) {
			if (!task.isCancelled()) {
				task.cancel(true);
			}
			task = null;
		}

		if (adapter != null) {
			adapter.clearAll();
		}

		if (collectionAdapter != null) {
			collectionAdapter.clearAll();
		}

		// isMyVideos is still true and currentPage 1, so this first fetch asks for page 1 of the
		// uploads.
		task = new MySpaceVideosTask();
		task.execute();
	}

	protected void onResume() {
		super.onResume();
		myuploadPullList.requestFocus();
		mycollectionPullList.requestFocus();
		uploadingRelative.requestFocus();

		User newUser = PreferencesManager.getInstance().getUser();
		// Without a logged-in user id, the main screen shows the square tab, and the upload rows and
		// receiver are left untouched.
		if (newUser == null || newUser.getUserid() == null) {
			MainActivity.getInstance().changeTab(MainActivity.TAB_INDEX_SQUARE);
			return;
		}
		// A different user has logged in since the last resume, so the name is theirs, paging is reset
		// and both lists are cleared before the first page is loaded for the new account.
		if (!newUser.getUserid().equals(user.getUserid())) {
			user = newUser;
			username.setText(user.getNickName());
			totalPage = 1;
			currentPage = 1;

			if (task != null) {
				if (!task.isCancelled()) {
					task.cancel(true);
				}
				task = null;
			}

			if (adapter != null) {
				adapter.clearAll();
			}

			if (collectionAdapter != null) {
				collectionAdapter.clearAll();
			}

			task = new MySpaceVideosTask();
			task.execute();
		}
		// Upload rows are rebuilt on every resume that has a logged-in user.
		refreshUploadLayout(uploadList);
		// The receiver is registered on each resume and unregistered in onPause, so broadcasts
		// reach the upload rows only while the screen is in the foreground.
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(NOTIC_DONWLOAD_CHANNGE);
		registerReceiver(mReceiver, mIntentFilter);
	}

	protected void onPause() {
		super.onPause();
		isPause = true;
		myuploadPullList.setFocusableInTouchMode(false);
		mycollectionPullList.setFocusableInTouchMode(false);
		uploadingRelative.setFocusableInTouchMode(false);
		// onResume returns before registering when no user is logged in. Unregistering a receiver
		// that is not registered throws IllegalArgumentException, and the catch swallows it.
		try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
		}
	}

	protected void onStop() {
		myuploadPullList.setFocusableInTouchMode(false);
		mycollectionPullList.setFocusableInTouchMode(false);
		uploadingRelative.setFocusableInTouchMode(false);
		super.onStop();

	}

	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there and may touch the adapters.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MYSPACE_FRESH_IMAGE:
				if (type == 0) {
					if (adapter != null) {
						// Widens the range by two rows above the first visible one: with _start 5
						// and _end 9 the adapter gets 3 to 9, while with _start 2 it gets 2 to 9.
						if (_start > 2) {
							adapter.notifyImageView(_start - 2, _end);
						} else {
							adapter.notifyImageView(_start, _end);
						}
					}
				} else if (type == 1) {
					if (collectionAdapter != null) {
						if (_start > 2) {
							collectionAdapter.notifyImageView(_start - 2, _end);
						} else {
							collectionAdapter.notifyImageView(_start, _end);
						}
					}
				}

				break;
			}
		}
	};

	private void notifyListImage() {
		// Even with zero delay the message is queued, so the adapter call runs after the current
		// scroll or result callback has returned.
		mHandler.sendEmptyMessageDelayed(MYSPACE_FRESH_IMAGE, 0);
	}

	/**
	 * Reads isMyVideos, currentPage, pullRefresh and user when it runs rather than when it is
	 * created, so it fetches whatever those fields hold at that moment.
	 */
	public class MySpaceVideosTask extends
			AsyncTask<Void, Void, VideosList> {

		@Override
		protected VideosList doInBackground(Void... params) {
			isRunning = true;
			MyApplication app = (MyApplication) getApplication();
			HttpApiV2 httpApi = app.getHttpApiV2();
			VideosList videos = null;
			try {
				if (pullRefresh) {
					// This page reset happens on the worker thread, before the request is built.
					currentPage = 1;
				}
				if (isMyVideos) {
					videos = httpApi.getUserUploadList(
							user.getAccessToken(), currentPage, pageSize,
							SORTBY);
				} else {
					videos = httpApi.getUserCollectionList(pageSize,
							currentPage, user.getUserid(),
							user.getAccessToken());
				}
			} catch (Exception e) {
			}
			return videos;
		}

		@Override
		protected void onPreExecute() {
			// After a pause the first task shows no dialog; otherwise only non-refresh fetches
			// show the waiting dialog, because a refresh already shows the pull header.
			if (isPause) {
				isPause = false;
			} else {
				if (!pullRefresh) {
					createDialog(MySpaceActivity.this, getResources()
							.getString(R.string.waiting));
				}
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			// Clears isRunning so the scroll loader can start again, and clears pullRefresh so the
			// next task is not taken as a refresh; a task already replaced by a newer one leaves
			// both to that task.
			closeDialog();
			if (task == this) {
				isRunning = false;
				pullRefresh = false;
			}
		}

		@Override
		protected void onPostExecute(VideosList result) {
			closeDialog();
			isRunning = false;
			if (pullRefresh) {
				pullRefresh = false;
				// Both lists end their refresh state, since either one may have started the
				// refresh.
				myuploadPullList.onRefreshComplete();
				mycollectionPullList.onRefreshComplete();

				// A null result on a refresh leaves the current rows and the empty text unchanged.
				if (result != null) {
					noData.setVisibility(View.GONE);
					// After page 1 arrives, currentPage becomes 2, so the next scroll load asks
					// for page 2. totalNum is updated only on this refresh path.
					currentPage++;
					totalPage = result.getTotalPages();
					videos = result.getVideos();
					totalNum = result.getTotlaNum();
					if (isMyVideos) {
						adapter.clearAll();
						adapter.add(videos);
						adapter.notifyDataSetChanged();
					} else {
						collectionAdapter.clearAll();
						collectionAdapter.add(videos);
						collectionAdapter.notifyDataSetChanged();
					}
				}
			} else {
				if (result == null) {
					// With no network the empty text stays visible but keeps whatever text it had
					// before; with a network it names the tab that returned nothing.
					noData.setVisibility(View.VISIBLE);
					NetworkInfo mNetworkInfo = SystemUtils
							.getAvailableNetWorkInfo(MySpaceActivity.this);
					if (mNetworkInfo != null) {
						if (isMyVideos) {
							noData.setText(getResources().getString(
									R.string.no_upload));
						} else {
							noData.setText(getResources().getString(
									R.string.no_collection));
						}
					}
				} else {
					noData.setVisibility(View.GONE);
					currentPage++;
					totalPage = result.getTotalPages();
					videos = result.getVideos();
					if (isMyVideos) {
						// Appends to the rows already shown; only the refresh path clears the
						// adapter first.
						adapter.add(videos);
						adapter.notifyDataSetChanged();
					} else {
						collectionAdapter.add(videos);
						collectionAdapter.notifyDataSetChanged();
					}
					// New rows have arrived, so the visible range is sent to the adapter for image
					// updates.
					notifyListImage();
				}
			}

		}
	}

	/**
	 * Tracks the visible range for image refreshes, and starts a fetch of the next page when the
	 * end of the list is reached.
	 */
	private class LisnScrollListener implements OnScrollListener {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			_start = firstVisibleItem;
			_end = firstVisibleItem + visibleItemCount;
			// At the top of the list every scroll callback queues an image refresh; elsewhere one
			// is queued only when scrolling stops.
			if (firstVisibleItem == 0) {
				notifyListImage();
			}

			// Loads the next page only when the last row is on screen, no task is running, the
			// last fetched page held more than 10 items and currentPage <= totalPage. With
			// totalPage 3, page 1 leaves currentPage at 2, so pages 2 and 3 are fetched; after that
			// currentPage is 4 and no further load starts here.
			if ((firstVisibleItem + visibleItemCount >= totalItemCount)
					&& !isRunning && totalPage > 1 && videos != null
					&& videos.size() > 10 && currentPage <= totalPage
					&& totalPage > 1) {
				NetworkInfo mNetworkInfo = SystemUtils
						.getAvailableNetWorkInfo(MySpaceActivity.this);
				// With no network only a toast is shown, and the page counters are left as they
				// were.
				if (mNetworkInfo == null) {
					SystemUtils.toast_short(MySpaceActivity.this, getResources()
							.getString(R.string.no_wifi));
				} else {
					// Any previous task is cancelled before the next page is requested, so only
					// one fetch is ever in flight.
					if (task != null) {
						if (!task.isCancelled()) {
							task.cancel(true);
						}
						task = null;
					}

					task = new MySpaceVideosTask();
					task.execute();
				}
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				notifyListImage();
			}
		}

	}

	@Override
	public void onClick(View v) {
		// A click on another tab restarts paging at page 1, including the uploading tab, which
		// fetches nothing; the tab already shown keeps its paging.
		if (currentText != v) {
			currentPage = 1;
		}
		// Both video tabs clear their adapter and fetch page 1 only on a switch; a repeat click on
		// the shown tab refetches nothing.
		switch (v.getId()) {
		case R.id.my_upload_video:
			getMuUploadVideos(v);

			break;
		case R.id.my_upload_videos:
			// The uploading tab swaps the list area for the upload panel and fetches nothing.
			// isMyVideos and type keep their values, so returning to a video tab does not depend
			// on them.
			listLayout.setVisibility(View.GONE);
			uploadingRelative.setVisibility(View.VISIBLE);
			if (currentText != v) {
				myuploadPullList.setFocusableInTouchMode(false);
				mycollectionPullList.setFocusableInTouchMode(false);
				uploadingRelative.requestFocus();
				uploadingRelative.setFocusableInTouchMode(true);
				noData.requestFocus();

				currentText = my_upload;
				currentText
						.setBackgroundResource(R.drawable.my_uploading_select);
				myVideoText.setBackgroundResource(R.drawable.my_upload_normal);
				collectionVideosText
						.setBackgroundResource(R.drawable.my_collection_normal);

				currentText
						.setTextColor(getResources().getColor(R.color.text_selected));
				collectionVideosText.setTextColor(Color.WHITE);
				myVideoText.setTextColor(Color.WHITE);
			}
			break;
		case R.id.my_collection_videos:
			setEditStatus(false);
			if (currentText != v) {
				listLayout.setVisibility(View.VISIBLE);
				uploadingRelative.setVisibility(View.GONE);

				mycollectionPullList.requestFocus();
				noData.requestFocus();

				myuploadPullList.onRefreshComplete();
				mycollectionPullList.onRefreshComplete();
				// Clearing the last page stops the scroll loader until the collection's first page
				// arrives.
				videos = null;

				myuploadPullList.setVisibility(View.GONE);
				mycollectionPullList.setVisibility(View.VISIBLE);

				// 设置status 为1
				type = 1;
				// currentText still holds the previous tab here, so that label gets the upload
				// normal background. When the previous tab was the uploading label, the call two
				// steps later gives it its own normal background instead.
				currentText
						.setBackgroundResource(R.drawable.my_upload_normal);
				collectionVideosText
						.setBackgroundResource(R.drawable.my_collection_selected);
				my_upload
						.setBackgroundResource(R.drawable.my_uploading_normal);
				currentText = collectionVideosText;

				currentText
						.setTextColor(getResources().getColor(R.color.text_selected));
				my_upload.setTextColor(Color.WHITE);
				myVideoText.setTextColor(Color.WHITE);

				currentPage = 1;
				isMyVideos = false;

				// The collection rows are emptied before the fetch, so page 1 is not appended to
				// rows left from an earlier visit.
				if (collectionAdapter != null) {
					collectionAdapter.clearAll();
				}

				if (task != null) {
					if (!task.isCancelled()) {
						task.cancel(true);
					}
					task = null;
				}
				task = new MySpaceVideosTask();
				task.execute();
			}
			break;

		}

	}

	/**
	 * Shows the upload list. On a switch from another tab it restyles the labels, empties the
	 * upload adapter and fetches page 1. A repeat click only sets the edit status and the panel
	 * visibility.
	 */
	private void getMuUploadVideos(View v) {
		setEditStatus(true);
		listLayout.setVisibility(View.VISIBLE);
		uploadingRelative.setVisibility(View.GONE);
		if (currentText != v) {
			myuploadPullList.requestFocus();
			noData.requestFocus();

			myuploadPullList.onRefreshComplete();
			mycollectionPullList.onRefreshComplete();

			myuploadPullList.setVisibility(View.VISIBLE);
			mycollectionPullList.setVisibility(View.GONE);

			// Clearing the last page stops the scroll loader until the upload list's first page
			// arrives.
			videos = null;

			// Sends later image refreshes from mHandler to the upload adapter.
			type = 0;
			currentText = myVideoText;

			currentText.setTextColor(getResources().getColor(R.color.text_selected));
			collectionVideosText
					.setBackgroundResource(R.drawable.my_collection_normal);
			my_upload.setBackgroundResource(R.drawable.my_uploading_normal);
			currentText.setBackgroundResource(R.drawable.my_upolad_selected);

			collectionVideosText.setTextColor(Color.WHITE);
			my_upload.setTextColor(Color.WHITE);

			currentPage = 1;
			isMyVideos = true;

			if (adapter != null) {
				adapter.clearAll();
			}

			if (task != null) {
				if (!task.isCancelled()) {
					task.cancel(true);
				}
				task = null;
			}

			task = new MySpaceVideosTask();
			task.execute();
		}
	}

	/**
	 * Rebuilds the upload panel from the upload list held by MyApplication, giving each row a
	 * cancel button that asks for confirmation. Callers pass uploadList, which is also the layout
	 * the rows are added to.
	 */
	public void refreshUploadLayout(LinearLayout linear) {
		linear.removeAllViews();
		final ArrayList<UpLoadOP> ops = MyApplication.getInstance()
				.getUploadList();
		if (ops.size() > 0) {
			try {
				uploadingNoData.setVisibility(View.GONE);
				for (int i = 0; i < ops.size(); i++) {
					// Each UpLoadOP carries its own row view, so the same view object is moved
					// back in on each rebuild instead of being inflated again.
					View itemView = ops.get(i).getV();
					// A row still shown by an earlier my space screen leaves that screen's list first.
					if (itemView.getParent() != null) {
						((ViewGroup) itemView.getParent()).removeView(itemView);
					}
					uploadList.addView(itemView);
					// The row's upload is kept, and its index is looked up again when the cancel is
					// confirmed, since ops may have changed while the dialog was open.
					final UpLoadOP op = ops.get(i);
					RelativeLayout cancleBtn = (RelativeLayout) itemView
							.findViewById(R.id.upload_cancle_container);

					cancleBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							AlertDialog dialog = new AlertDialog.Builder(
									MySpaceActivity.this)
									.setTitle(
											getResources().getString(
													R.string.delete_upload_vidoe))
									.setMessage(
											getResources().getString(
													R.string.delte_upload_videoe_msg))
									.setPositiveButton(
											getResources().getString(R.string.ok),
											new DialogInterface.OnClickListener() {

												public void onClick(DialogInterface dialog,
														int which) {
													// The dialog is closed before the list changes, so
													// the rebuild below runs with no dialog open.
													dialog.cancel();
													// If this upload left ops while the dialog was open,
													// no row is removed and a failure toast is shown instead.
													int position = ops.indexOf(op);
													if (position >= 0) {
														// Rows were added in list order, so the list index
														// is also the child index in the layout.
														uploadList
																.removeViewAt(position);
														ops.get(position);
														ops.remove(position);
														// Only the first entry is started on a thread. For
														// example, with uploads A and B, cancelling A at
														// index 0 starts B on a new thread, while cancelling
														// B at index 1 starts nothing.
														if (position == 0
																&& ops.size() > 0) {
															UpLoadOP uop = ops
																	.get(0);
															Thread th = new Thread(uop);
															th.start();
														}
														// The panel is rebuilt from the shortened list, and
														// it shows the empty text when no upload is left.
														refreshUploadLayout(uploadList);
													} else {
														mHandler.post(new Runnable() {
															public void run() {
																Toast.makeText(
																		MySpaceActivity.this,
																		mRes.getString(R.string.delete_failed_video_hasupload),
																		Toast.LENGTH_LONG)
																		.show();
															}
														});
													}
												}
											}).setNegativeButton(
											getResources().getString(R.string.cancle),
											new DialogInterface.OnClickListener() {

												public void onClick(DialogInterface dialog,
														int which) {
													dialog.cancel();
												}
											}).create();
							dialog.show();
						}
					});
				}
			} catch (Exception e) {
				// Any failure while building rows clears the whole upload list and shows the empty
				// text; rows added before the failure stay in the layout until the next rebuild.
				ops.clear();
				uploadingNoData.setVisibility(View.VISIBLE);
			}

		} else {
			uploadingNoData.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Deletes one video on the server behind a waiting dialog and, on success, removes its row
	 * from the upload adapter.
	 */
	class DeleteTask extends AsyncTask<String, Void, DeleteResult> {
		private String uuid;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			createDialog(MySpaceActivity.this, getResources().getString(R.string.waiting));
		};

		@Override
		protected DeleteResult doInBackground(String... params) {
			String access_token = params[0];
			// Parameters arrive as access token, user id and video id, as passed by
			// showDeleteDialog; the video id is kept in a field for onPostExecute.
			uuid = params[2];
			DeleteResult result = null;
			MyApplication app = (MyApplication) getApplication();
			HttpApiV2 httpApi = app.getHttpApiV2();
			try {
				result = httpApi.deleteVideoInfo(access_token, uuid);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(DeleteResult result) {
			super.onPostExecute(result);
			closeDialog();
			if (result != null) {
				// Success needs both msg "ok" and status "success"; any other reply, or a null
				// result, shows the retry toast.
				if (result.getMsg().equals("ok")
						&& result.getStatus().equals("success")) {
					Toast.makeText(getApplicationContext(),
							mRes.getString(R.string.delete_success),
							Toast.LENGTH_SHORT).show();
					// Removes the first shown row whose video id matches, and that video from the
					// last fetched page.
					for (int i = 0; i < adapter.getCount(); i++) {
						VideoInfo info = (VideoInfo) adapter.getItem(i);
						if (info.getVideoId().equals(uuid)) {
							videos.remove(info);
							adapter.remove(i);

							return;
						}
					}
				} else {
					Toast.makeText(getApplicationContext(),
							mRes.getString(R.string.delete_failed_try_again),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplicationContext(),
						mRes.getString(R.string.delete_failed_try_again),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first down event of a back press is handled, so a held key opens only one
		// dialog. Returning true stops the default back handling from finishing the activity.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			AlertDialog dialog = new AlertDialog.Builder(MySpaceActivity.this)
					.setTitle(getResources().getString(R.string.exit))
					.setMessage(getResources().getString(R.string.exit_msg))
					.setPositiveButton(
							getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
									// Confirming exit finishes the activity and then ends the
									// whole process with System.exit.
									finish();
									System.exit(0);
								}
							})
					.setNegativeButton(
							getResources().getString(R.string.cancle),
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							}).create();
			dialog.show();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		return super.onTrackballEvent(event);
	}

	public void deleteVideoById(String uuid) {
		// Only asks for confirmation; DeleteTask runs once the user confirms.
		showDeleteDialog(uuid);
	}

	public void showDeleteDialog(final String uuid) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(mRes.getString(R.string.delte_upload_videoe_msg));
		builder.setTitle(mRes.getString(R.string.delete_upload_vidoe));
		builder.setPositiveButton(mRes.getString(R.string.sure),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						DeleteTask deleteTask = new DeleteTask();
						// The current user's token and id are read when the user confirms, not
						// when the dialog opens.
						deleteTask.execute(user.getAccessToken(),
								user.getUserid(), uuid);

					}
				});

		builder.setNegativeButton(mRes.getString(R.string.cancle),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * 广播接收者
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The filter registered in onResume holds only this action, so any broadcast received
			// here rebuilds the upload panel.
			if (action.equals(NOTIC_DONWLOAD_CHANNGE)) {
				refreshUploadLayout(uploadList);
			}
		}
	};

	protected void onDestroy() {
		super.onDestroy();
	};

	public boolean isEditStatus() {
		return editStatus;
	}

	public void setEditStatus(boolean editStatus) {
		this.editStatus = editStatus;
	}

}
