/*
 * Shows a paged video list that can come from a ranking feed or from one chosen category, and
 * checks once at start whether an app upgrade is offered. Two AsyncTask classes each fetch one
 * page. The single task field holds whichever one is current. UI listeners set pullRefresh,
 * currentCategoryId and isRunning, and the tasks read them and update currentNum and totalPage. A
 * pull refresh or a category choice fetches page 1 and replaces the adapter's rows. Reaching the
 * bottom fetches page currentNum and appends it. Image loading for visible rows is triggered
 * through mHandler using the last scroll range.
 */
package com.pelvania.paike.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvania.paike.ActivityCenter;
import com.pelvania.paike.HttpApiV2;
import com.pelvania.paike.MyApplication;
import com.pelvania.paike.R;
import com.pelvania.paike.adapter.CategoryAdapter;
import com.pelvania.paike.adapter.ListAdapter;
import com.pelvania.paike.domain.Category;
import com.pelvania.paike.domain.UpdateInfo;
import com.pelvania.paike.domain.VideoInfo;
import com.pelvania.paike.domain.VideosList;
import com.pelvania.paike.util.SystemUtils;
import com.pelvania.paike.widget.ExpandGridView;
import com.pelvania.paike.widget.PullToRefreshBase;
import com.pelvania.paike.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class SquerActivity extends BaseActivity{
	private PullToRefreshListView mContainer;
	private ListAdapter adapter;
	private TextView no_Data;
	private PopupWindow mPopupWindow ;
	private ImageView settingBtn,categoryBtn;
	/**
	 * Message code handled by mHandler; it refreshes images for the rows between _start and _end.
	 */
	private static final int FRESH_IMAGE = 0x000 ;

	private TextView title;
	/**
	 * First visible position; onScroll sets it together with _end, which is one past the last
	 * visible position.
	 */
	private int _start ;
	private int _end ;
	/**
	 * -1 selects the ranking feed (SquerTask); any other value is the category id that
	 * GetCategoryListTask sends.
	 */
	private int currentCategoryId = -1;
	/**
	 * Next page to request. A refresh result sets it to 2 because page 1 has just loaded, and each
	 * appended page adds 1.
	 */
	private int currentNum = 1;
	/**
	 * Page count from the last result. Before any result it stays 0, so currentNum (1) <=
	 * totalPage is false and scrolling cannot start paging.
	 */
	private int totalPage = 0;
	/**
	 * Sent as the page size only by category requests; ranking requests pass just a page number.
	 */
	public int pageSize = 20;
	private List<VideoInfo> videos;
	private List<VideoInfo> allVideos = new ArrayList<VideoInfo>();
	/**
	 * The current load. A task's onCancelled clears the shared flags only while it is still this
	 * field's value.
	 */
	private AsyncTask<Void, Void, VideosList> task;
	private ListView listView;
	/**
	 * Set in onPreExecute and cleared when the current task finishes or is cancelled; while true,
	 * reaching the bottom of the list starts no new load.
	 */
	private boolean isRunning;
	/**
	 * When true, the next task requests page 1, shows no progress dialog, and replaces the list
	 * instead of appending to it.
	 */
	private boolean pullRefresh;
	private RelativeLayout searchLayout;
	/**
	 * Built with the activity on the main thread, so its messages and the runnables posted by
	 * upgradeRunnable run where views and dialogs may be touched.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 更新UI
			case FRESH_IMAGE:
				// Widens the range by two rows above the first visible one. For example, _start 5
				// and _end 12 refresh rows 3 to 12. At _start 2 or less the range starts at
				// _start, so it never goes below 0.
				if (_start > 2) {
					adapter.notifyImageView(_start - 2, _end);
				} else {
					adapter.notifyImageView(_start, _end);
				}
				break;
			}
		}
	};

	@Override
	protected void onBaseActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.squer_layout);
		fillUI();
		// The first load runs with pullRefresh false, so it fetches page currentNum (1), shows the
		// waiting dialog and appends.
		task = new SquerTask();
		task.execute();
		// The upgrade query is a network call, so it runs on its own thread rather than the main
		// thread.
		new Thread(upgradeRunnable).start();
	}
	
	
	/**
	 * Fetches upgrade info off the main thread, then posts the dialog work to mHandler. Any
	 * exception from the query is swallowed and no dialog appears. A dialog is shown only when the
	 * server version is greater than the installed version name and the code is "1" or "2".
	 */
	private Runnable upgradeRunnable = new Runnable() {
		@Override
		public void run() {
			final MyApplication app = (MyApplication) getApplication();
			HttpApiV2 httpApi = app.getHttpApiV2();
			try {
				final UpdateInfo info = httpApi.getUpgradeInfo(SquerActivity.this);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (info != null) {
							String message = info.getMessage();
							String version = info.getAppVersion();
							String updatecode = info.getUpgrade();
							String oldVersion = SystemUtils
									.getClientVersionName(SquerActivity.this);
							boolean isGreater = SystemUtils.isGreater(version,
									oldVersion);
							if (isGreater && updatecode != null) {
								// Code "1" offers upgrading now or later; "later" just cancels the
								// dialog.
								if (updatecode.equals("1")) {
									
									AlertDialog alertDialog =  new AlertDialog.Builder(SquerActivity.this)
									.setTitle(getResources().getString(R.string.new_version))
									.setMessage(info.getAppVersion()+"\r\n"+message)
									.setPositiveButton(getResources().getString(R.string.upgread_version), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											try {
												
													// Download failures thrown here are swallowed, so
													// the dialog simply stays dismissed.
													DownloadAsyncTask updateDownloadAsyncTask = new DownloadAsyncTask(SquerActivity.this,info.getUpgradeUrl(),info.getAppVersion());
													updateDownloadAsyncTask.execute();
												
											} catch (Exception ex) {
											}
										}
									})
									.setNegativeButton(getResources().getString(R.string.later_update), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.cancel();
										}
									}).create();
									alertDialog.show();
								} else if (updatecode.equals("2")) {
									
									// Code "2" has only an upgrade button and shows the version in
									// the title.
									AlertDialog alertDialog =  new AlertDialog.Builder(SquerActivity.this)
									.setTitle(getResources().getString(R.string.new_version) + "(" + version + ")")
									.setMessage(message)
									.setPositiveButton(getResources().getString(R.string.upgread_version), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											try {
												// The download starts only when
												// DownloadAsyncTask.state is WAIT.
												if(DownloadAsyncTask.state == DownloadAsyncTask.WAIT){
													DownloadAsyncTask updateDownloadAsyncTask = new DownloadAsyncTask(SquerActivity.this,info.getUpgradeUrl(),info.getAppVersion());
													updateDownloadAsyncTask.execute();
												}
											} catch (Exception ex) {
											}
										}
									})
									.create();
									// Cancelling this dialog, for example with the back key,
									// closes the activity, so the only choices are to upgrade or
									// to leave this screen.
									alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
										@Override
										public void onCancel(DialogInterface d) {
											SquerActivity.this.finish();
										}
									});
									alertDialog.show();
								}
							}
						}
					}
				});
			} catch (Exception ex) {
			}
		}
	};
	
	/**
	 * 初始化UI
	 */
	private void fillUI() {
		LayoutInflater.from(this);
		mContainer = (PullToRefreshListView) findViewById(R.id.squer_list);
		// With no network, the refresh spinner is closed at once and pullRefresh is cleared.
		// Otherwise the running task is cancelled and a page-1 load of the current source starts.
		// A new load starts only when a task already exists.
		mContainer.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener(){
			public void onRefresh() {
				if(SystemUtils.getAvailableNetWorkInfo(SquerActivity.this) == null){
					mContainer.onRefreshComplete();
					pullRefresh = false;
					SystemUtils.toast_short(SquerActivity.this,getResources().getString(R.string.no_wifi));
				}else{
					pullRefresh = true;
					if (task != null) {
						if (!task.isCancelled()) {
							task.cancel(true);
							task = null;
						}
						if(currentCategoryId == -1){
							task = new SquerTask();
							task.execute();
						}else{
							task = new GetCategoryListTask();
							task.execute();
						}
					}
				}
			}
		});
		listView = mContainer.getRefreshableView();

		listView.setCacheColorHint(this.getResources().getColor(R.color.transparent));
		listView.setFadingEdgeLength(0);
		listView.setFastScrollEnabled(false);
		listView.setDivider(null);
		no_Data = (TextView)findViewById(R.id.no_data);
		// no_Data appears whenever the adapter is empty, in addition to the explicit visibility
		// changes made by the tasks.
		listView.setEmptyView(no_Data);
		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.squer_hot));
		settingBtn = (ImageView) findViewById(R.id.setting);
		categoryBtn = (ImageView) findViewById(R.id.category);
		
		searchLayout = (RelativeLayout) findViewById(R.id.search);
		
		adapter = new ListAdapter(this);
		listView.setAdapter(adapter);
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Images are refreshed only once scrolling stops, not for every frame of a fling.
				if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					notifyListImage();
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				_start = firstVisibleItem;
				_end = firstVisibleItem + visibleItemCount;
				// At the top of the list, images are refreshed on each scroll callback.
				if(firstVisibleItem==0){
					notifyListImage();
				}
				// Reaching the last row loads the next page, but only if no task is running and
				// currentNum has not passed totalPage.
				if((firstVisibleItem+visibleItemCount>=totalItemCount)){
					// For example, with totalPage 3, loads run while currentNum is 1, 2 and 3.
					// After the third page, currentNum is 4 and paging stops.
					if (!isRunning && currentNum <= totalPage) {
						if(SystemUtils.getAvailableNetWorkInfo(SquerActivity.this) == null){
							SystemUtils.toast_short(SquerActivity.this,getResources().getString(R.string.no_wifi));
						}else{
							if (task != null) {
								if (!task.isCancelled()) {
									task.cancel(true);
								}
								// The field is cleared even if the task was already cancelled, so
								// the new task below always replaces it.
								task = null;
							}
							if(currentCategoryId == -1){
								task = new SquerTask();
								task.execute();
							}else{
								task = new GetCategoryListTask();
								task.execute();
							}
						}
					}
				}
			}
		});
		
		settingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityCenter.gotoSettingActivity(SquerActivity.this);
			}
		});
		
		categoryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCategoryMenu();
			}
		});
		
		searchLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityCenter.gotoSearchActivity(SquerActivity.this);
				
			}
		});
	}
	
	/**
	 * Builds a new popup on each call, containing an "all" button and six fixed categories. Any
	 * choice cancels the current load and starts a page-1 load for the chosen source, replacing
	 * the list.
	 */
	public void showCategoryMenu(){
		View view = View.inflate(this, R.layout.cateogry_grid, null);
		ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.grid_category);
		Button allCategory = (Button) view.findViewById(R.id.btn_category_all);
		allCategory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentCategoryId = -1;
				// pullRefresh makes SquerTask request page 1 and replace the list instead of
				// appending to it.
				pullRefresh = true;
				// A load still running is cancelled, so its result does not mix into the new list.
				if (task != null) {
					task.cancel(true);
				}
				task = new SquerTask();
				task.execute();
				mPopupWindow.dismiss();
			}
		});
        // These ids become currentCategoryId and are sent unchanged to getVideoList.
        Category category1 = new Category(105,
    		mRes.getString(R.string.Originality), R.drawable.category_original);
        Category category2 = new Category(97,
    		mRes.getString(R.string.entertainment), R.drawable.category_play);
        Category category3 = new Category(173,
    		mRes.getString(R.string.doclist), R.drawable.category_record);
        Category category4 = new Category(96,
    		mRes.getString(R.string.news), R.drawable.category_news);
        Category category5 = new Category(102,
    		mRes.getString(R.string.sport), R.drawable.category_sport);
        Category category6 = new Category(101,
    		mRes.getString(R.string.cartons), R.drawable.category_cartoon);
        final List<Category> categoryList = new ArrayList<Category>();
        categoryList.add(category1);
        categoryList.add(category2);
        categoryList.add(category3);
        categoryList.add(category4);
        categoryList.add(category5);
        categoryList.add(category6);
        CategoryAdapter adapter = new CategoryAdapter(this, categoryList);
        gv.setAdapter(adapter);
        
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// The popup is dismissed first, then the selection's id decides which task class
				// runs.
				mPopupWindow.dismiss();
				currentCategoryId = categoryList.get(position).getCategoryId();
				if (task != null) {
					task.cancel(true);
				}
				if(currentCategoryId == -1){
					task = new SquerTask();
					task.execute();
				}else{
					pullRefresh = true;
					task = new GetCategoryListTask();
					task.execute();
				}
			}
        });
        
        mPopupWindow =  new PopupWindow(view,LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set so that touches outside the focusable popup dismiss it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.AnimBottom);
        mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}
	
	private void notifyListImage(){
		// A zero delay still queues the message, so the refresh runs after the current callback
		// returns instead of inside it.
		mHandler.sendEmptyMessageDelayed(FRESH_IMAGE, 0);

	}
	
	/**
	 * Loads one page of the ranking feed. pullRefresh decides between fetching page 1 to replace
	 * the list and fetching page currentNum to append.
	 */
	public class SquerTask extends AsyncTask<Void, Void, VideosList> {

		@Override
		protected VideosList doInBackground(Void... params) {
			final MyApplication app = (MyApplication) getApplication();
			HttpApiV2 httpApi = app.getHttpApiV2();
			VideosList videoLists = null;
			try {
				if (pullRefresh) {
					// Any exception leaves videoLists null, which onPostExecute treats as a failed
					// load.
					videoLists = httpApi.getRank(1);
				}else{
					videoLists = httpApi.getRank(currentNum);
				}
			} catch (Exception ex) {
			}
			return videoLists;
		}
		
		@Override
		protected void onCancelled() {
			// A task already replaced by a newer one leaves isRunning and pullRefresh to that task.
			if (task == this) {
				isRunning = false;
				pullRefresh = false;
			}
			// The dialog is closed even for a replaced task, since the dialog is shared.
			closeDialog();
		}

		@Override
		protected void onPostExecute(VideosList result) {
			isRunning = false;
			// In refresh mode a null result only stops the spinner and keeps the old rows.
			if(pullRefresh){
				mContainer.onRefreshComplete();
				pullRefresh = false;
				if (result != null ) {
					no_Data.setVisibility(View.GONE);
					// Page 1 has just loaded, so the next bottom-of-list load asks for page 2.
					currentNum = 2;
					totalPage = result.getTotalPages();
					result.getTotlaNum();
					videos = result.getVideos();
					allVideos.addAll(videos);
					adapter.removeAll();
					adapter.add(videos);
					adapter.notifyDataSetChanged();
				}
			}else{
				closeDialog();
				if (result == null) {
					// An append that fails shows no_Data.
					no_Data.setVisibility(View.VISIBLE);
				}else{
					no_Data.setVisibility(View.GONE);
					currentNum ++;
					totalPage = result.getTotalPages();
					videos = result.getVideos();
					adapter.add(videos);
					adapter.notifyDataSetChanged();
					notifyListImage();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			isRunning = true;
			// A pull refresh already shows the list's own spinner, so the dialog is shown only for
			// other loads.
			if(!pullRefresh){
				createDialog(SquerActivity.this, getResources().getString(R.string.waiting));
			}
		}
		
		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

	}
	
	/**
	 * Same flow as SquerTask, but fetches category currentCategoryId with pageSize items per page.
	 */
	class GetCategoryListTask extends AsyncTask<Void, Void, VideosList> {
		@Override
		protected void onPreExecute() {
			isRunning = true;
			if(!pullRefresh){
				createDialog(SquerActivity.this, getResources().getString(R.string.waiting));
			}
		}
		@Override
		protected VideosList doInBackground(Void... params) {
			final MyApplication app = (MyApplication) getApplication();
			HttpApiV2 httpApi = app.getHttpApiV2();
			VideosList catergoryVideoInfos = null;
			try {
				// Page 1 for a refresh or category switch, otherwise the next page, currentNum.
				if(pullRefresh){
					catergoryVideoInfos = httpApi.getVideoList(String.valueOf(currentCategoryId),
							String.valueOf(1),
							String.valueOf(pageSize));
				}else{
					catergoryVideoInfos = httpApi.getVideoList(String.valueOf(currentCategoryId),
							String.valueOf(currentNum),
							String.valueOf(pageSize));
				}
			} catch (Exception e) {
			}
			return catergoryVideoInfos;
		}
		
		@Override
		protected void onCancelled() {
			// Only the current task resets the shared flags, so a replaced task cannot clear state
			// the newer one set.
			if (task == this) {
				isRunning = false;
				pullRefresh = false;
			}
			closeDialog();
		}
		
		@Override
		protected void onPostExecute(VideosList result) {
			isRunning = false;
			if(pullRefresh){
				mContainer.onRefreshComplete();
				pullRefresh = false;
				if (result != null ) {
					no_Data.setVisibility(View.GONE);
					// As in SquerTask, the next page after a fresh page 1 is 2.
					currentNum = 2;
					totalPage = result.getTotalPages();
					result.getTotlaNum();
					videos = result.getVideos();
					allVideos.addAll(videos);
					adapter.removeAll();
					adapter.add(videos);
					adapter.notifyDataSetChanged();
				}
			}else{
				closeDialog();
				if (result == null) {
					no_Data.setVisibility(View.VISIBLE);
				}else{
					no_Data.setVisibility(View.GONE);
					// For example, after pages 1 and 2, currentNum goes from 2 to 3 here.
					currentNum ++;
					totalPage = result.getTotalPages();
					videos = result.getVideos();
					adapter.add(videos);
					adapter.notifyDataSetChanged();
					notifyListImage();
				}
			}
		}
		
		
		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
	}
	

	
	@Override
	protected void onResume() {
		super.onResume();
		// Returns focus to the list each time the screen comes back to the front.
		mContainer.requestFocus(); 
	}
	
	@Override
	protected void onPause() {
		// Touch-mode focus is turned off while the screen is paused or stopped, and onRestart
		// turns it on again before super runs.
		mContainer.setFocusableInTouchMode(false);
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		mContainer.setFocusableInTouchMode(false);
		super.onStop();
	}
	
	@Override
	protected void onRestart() {
		mContainer.setFocusableInTouchMode(true);
		super.onRestart();
	}
}
