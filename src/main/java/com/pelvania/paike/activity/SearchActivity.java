/*
 * Lets the user search videos by keyword and shows the results page by page in a pull-to-refresh
 * list. Three triggers start a SquerTask: the keyboard's search action (starts again at page 1),
 * pull-to-refresh (reloads page 1 and replaces the rows) and scrolling to the end of the list
 * (fetches page currentNum while currentNum <= totalPage). The fields currentNum, totalPage,
 * isRunning, pullRefresh and task are shared by these triggers and by the task callbacks.
 * onPostExecute advances currentNum and updates totalPage. A handler message refreshes the images
 * of the visible rows when scrolling stops or the list is at the top.
 */
package com.pelvania.paike.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvania.paike.ActivityCenter;
import com.pelvania.paike.HttpApiV2;
import com.pelvania.paike.MyApplication;
import com.pelvania.paike.R;
import com.pelvania.paike.adapter.SearchListAdapter;
import com.pelvania.paike.domain.VideoInfo;
import com.pelvania.paike.domain.VideosList;
import com.pelvania.paike.util.SystemUtils;
import com.pelvania.paike.widget.PullToRefreshBase;
import com.pelvania.paike.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

	private PullToRefreshListView mContainer;
	private EditText mEtSearch;
	private Button mBtnBack, mBtnCancel;
	private ListView mListView;
	private SearchListAdapter adapter;
	/**
	 * Set by the pull gesture before its task starts; it makes the task request page 1, replace
	 * the rows instead of appending them, and skip the waiting dialog.
	 */
	private boolean pullRefresh;
	private int pageSize = 20;
	/**
	 * The 1-based page that the next normal load asks for. It goes up by one after each appended
	 * page, and is set to 2 after a refresh because page 1 is then on screen.
	 */
	private int currentNum = 1;
	/**
	 * Updated from every successful response; 0 before the first search. Scroll loading only starts
	 * while currentNum <= totalPage.
	 */
	private int totalPage = 0;

	private List<VideoInfo> videos;
	private List<VideoInfo> allVideos = new ArrayList<VideoInfo>();

	private RelativeLayout firstLayout;
	private TextView no_Data, title;

	private String keyWords;
	private static final int FRESH_IMAGE = 0;

	/**
	 * The first visible position and one past the last visible position, recorded by onScroll for
	 * the image refresh.
	 */
	private int _start, _end;
	/**
	 * True from onPreExecute until the task finishes or is cancelled; it stops the scroll listener
	 * from starting loads that overlap.
	 */
	private boolean isRunning;

	@Override
	protected void onBaseActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.search_layout);
		fillUI();
	}

	private void fillUI() {

		mEtSearch = (EditText) findViewById(R.id.text_search);
		mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					((InputMethodManager) mEtSearch.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(getCurrentFocus()
									.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
					keyWords = mEtSearch.getText().toString();
					// Empty input only shows a hint toast; the current rows and the page counters
					// stay as they are.
					if (TextUtils.isEmpty(keyWords)) {
						SystemUtils.toast_short(SearchActivity.this,
								mRes.getString(R.string.hint_search_content));
					} else {
						title.setText(keyWords);
						// A new search starts again at page 1, with no page known yet, and replaces the rows;
						// a load still running is cancelled, so its result does not mix into them.
						currentNum = 1;
						totalPage = 0;
						adapter.removeAll();
						adapter.notifyDataSetChanged();
						if (task != null) {
							task.cancel(true);
						}
						task = new SquerTask();
						task.execute(keyWords);
					}

					return true;
				}
				return false;
			}

		});
		mBtnCancel = (Button) findViewById(R.id.cancel);
		mBtnBack = (Button) findViewById(R.id.btn_search_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SearchActivity.this.finish();

			}
		});
		mBtnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SearchActivity.this.finish();

			}
		});

		firstLayout = (RelativeLayout) findViewById(R.id.search_first);
		mContainer = (PullToRefreshListView) findViewById(R.id.squer_list);
		mContainer.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {

				// With no available network the refresh spinner is stopped at once and no request
				// is made.
				if (SystemUtils.getAvailableNetWorkInfo(SearchActivity.this) == null) {
					mContainer.onRefreshComplete();
					pullRefresh = false;
					SystemUtils.toast_short(SearchActivity.this, getResources()
							.getString(R.string.no_wifi));
				} else {
					pullRefresh = true;

					// A reload happens only when an earlier load has created a task. It reuses
					// keyWords from that search, and the old task is cancelled first if it is
					// still live.
					if (task != null) {
						if (!task.isCancelled()) {
							task.cancel(true);
							task = null;
						}
						task = new SquerTask();
						task.execute(keyWords);

					}
				}
			}
		});

		mListView = mContainer.getRefreshableView();
		mListView.setCacheColorHint(getResources().getColor(
				R.color.transparent));
		mListView.setFadingEdgeLength(0);
		mListView.setFastScrollEnabled(false);
		mListView.setDivider(null);
		no_Data = (TextView) findViewById(R.id.no_data);
		title = (TextView) findViewById(R.id.title);
		adapter = new SearchListAdapter(this);
		mListView.setAdapter(adapter);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					notifyListImage();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				_start = firstVisibleItem;
				_end = firstVisibleItem + visibleItemCount;
				// At the top of the list, images are refreshed on every scroll callback, not only
				// when scrolling stops.
				if (firstVisibleItem == 0) {
					notifyListImage();
				}

				// load the next page once the end of the list is reached
				if (firstVisibleItem + visibleItemCount >= totalItemCount) {
					// For example, with totalPage 3, after pages 1 to 3 are loaded currentNum is
					// 4, so 4 <= 3 fails and loading stops.
					if (!isRunning && currentNum <= totalPage) {
						if (SystemUtils
								.getAvailableNetWorkInfo(SearchActivity.this) == null) {
							SystemUtils
									.toast_short(
											SearchActivity.this,
											getResources().getString(
													R.string.no_wifi));
						} else {
							if (task != null) {
								if (!task.isCancelled()) {
									task.cancel(true);
								}
								task = null;
							}
							task = new SquerTask();
							task.execute(keyWords);
						}
					}
				}
			}
		});
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FRESH_IMAGE:
				// refresh images of the visible rows, plus two rows above when possible
				if (_start > 2) {
					adapter.notifyImageView(_start - 2, _end);
				} else {
					adapter.notifyImageView(_start, _end);
				}
				break;
			}
		}
	};

	private void notifyListImage() {
		// Posting with zero delay runs the refresh on a later turn of the main loop, after the
		// current scroll callback or result handling has returned.
		mHandler.sendEmptyMessageDelayed(FRESH_IMAGE, 0);
	}

	/**
	 * Fetches one page of results for the keyword in params[0] and applies it to the list on the
	 * main thread, in refresh or append mode depending on pullRefresh.
	 */
	class SquerTask extends AsyncTask<String, Void, VideosList> {

		@Override
		protected void onPreExecute() {
			isRunning = true;
			if (!pullRefresh) {
				createDialog(SearchActivity.this, getResources().getString(
						R.string.waiting));
			}
		}

		@Override
		protected VideosList doInBackground(String... params) {
			MyApplication app = ((MyApplication) getApplication());
			HttpApiV2 httpApi = app.getHttpApiV2();
			String keyWord = params[0];
			try {
				// A refresh always asks for page 1; a normal load asks for page currentNum.
				if (pullRefresh) {
					return httpApi.getSearchVideoList(keyWord, pageSize, 1);
				} else {
					return httpApi.getSearchVideoList(keyWord, pageSize,
							currentNum);
				}
			} catch (Exception e) {
				// Any failure becomes null. A normal load then shows the no-data view; a refresh
				// keeps the current rows.
				return null;
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			// Flags are cleared here too, otherwise a cancelled load would block later loads; a task
			// already replaced by a newer one leaves them to that task.
			if (task == this) {
				isRunning = false;
				pullRefresh = false;
			}
			closeDialog();
		}

		@Override
		protected void onPostExecute(VideosList result) {
			isRunning = false;
			// In the refresh branch, page 1 replaces the rows and currentNum becomes 2, so the
			// next scroll load fetches page 2.
			if (pullRefresh) {
				mContainer.onRefreshComplete();
				pullRefresh = false;
				if (result != null) {
					no_Data.setVisibility(View.GONE);
					currentNum = 2;
					firstLayout.setVisibility(View.GONE);
					totalPage = result.getTotalPages();
					result.getTotlaNum();
					videos = result.getVideos();
					allVideos.addAll(videos);
					adapter.removeAll();
					adapter.add(videos);
					adapter.notifyDataSetChanged();
				}

			} else {
				closeDialog();
				// A null result shows the no-data view with its existing text; an empty video list
				// also sets the empty-result text. Only a non-empty page is appended and advances
				// the page counters.
				if (result == null) {
					no_Data.setVisibility(View.VISIBLE);

				} else if (result.getVideos().size() == 0) {
					no_Data.setVisibility(View.VISIBLE);
					no_Data.setText(mRes
							.getString(R.string.search_empty_result));
				} else {
					no_Data.setVisibility(View.GONE);
					// For example, after the first page arrives, currentNum moves from 1 to 2.
					currentNum++;
					firstLayout.setVisibility(View.GONE);
					totalPage = result.getTotalPages();
					videos = result.getVideos();
					adapter.add(videos);
					adapter.notifyDataSetChanged();
					notifyListImage();

				}
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.setting_account_mamage:
			ActivityCenter.gotoAccountSettingActivity(this);
			break;
		case R.id.setting_upload:
			ActivityCenter.gotoUpLoadSettingActivity(this);
			break;
		case R.id.setting_about:
			ActivityCenter.gotoAboutActivity(this);
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Holds the load in flight or the one started last. Every trigger cancels it before replacing
	 * it, and onCancelled compares against it to know whether the cancelled task is still the
	 * current one.
	 */
	private SquerTask task;
}
