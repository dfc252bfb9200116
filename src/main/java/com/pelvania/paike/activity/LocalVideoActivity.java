/*
 * Lists the device's local videos in a grid and lets the user publish, play or delete them. The
 * list is loaded on a background thread after a media rescan. The adapter is then attached through
 * mHandler on the thread that created it. Tapping an item or choosing publish opens the upload
 * screen for that video's path and finishes the camera activity if one exists. A static instance,
 * set in onCreate and cleared in onDestroy, gives other code access to the live screen.
 */
package com.pelvania.paike.activity;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.pelvania.paike.ActivityCenter;
import com.pelvania.paike.MyApplication;
import com.pelvania.paike.R;
import com.pelvania.paike.adapter.LocalVideosAdapter;
import com.pelvania.paike.dao.LocalFileDao;
import com.pelvania.paike.domain.VideoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/*
 * 本地视频列表
 */
public class LocalVideoActivity extends Activity {

	/**
	 * The background load replaces this list as a whole; the adapter, the click handler and the
	 * menu handler all index into it.
	 */
	private List<VideoInfo> videos = new ArrayList<VideoInfo>();
	private static LocalVideoActivity instance;

	private GridView mGridView;

	private LocalVideosAdapter adapter;

	/**
	 * Item ids for the context menu; onContextItemSelected switches on them.
	 */
	private static final int MENU_PUBLISH = Menu.FIRST;
	private static final int MENU_PLAY = Menu.FIRST + 1;
	private static final int MENU_DELETE = Menu.FIRST + 2;
	private static final int MENU_CANCLE = Menu.FIRST + 3;

	private Resources mRes;
	private Button localvideos_back_btn;

	public static LocalVideoActivity getInstance() {
		return instance;
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A 2000 message only refreshes an existing adapter and is ignored before the list has
			// loaded.
			case 2000:
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.localfile_layout);
		instance = this;
		mGridView = (GridView) findViewById(R.id.myGrid);
		localvideos_back_btn = (Button) findViewById(R.id.localvideos_back_btn);
		localvideos_back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mRes = getResources();
		getAnsyVideons(this);
		registerForContextMenu(mGridView);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				VideoInfo videoinfo = videos.get(position);
				ActivityCenter.gotoUpLoadActivity(LocalVideoActivity.this, videoinfo.getPath());
				if (TakeCamerActivity.getInstance() != null) TakeCamerActivity.getInstance().finish();

			}
		});
	}

	/**
	 * 模拟按键
	 * 
	 * @param KeyCode
	 *            这是一个总的按键代码，你可以根据需要传入
	 */
	public static void simulateKey(final int KeyCode) {
		// Runs on its own thread because Instrumentation's synchronous key injection cannot be
		// called from the main thread.
		new Thread() {
			public void run() {
				try {
					Instrumentation inst = new Instrumentation();
					inst.sendKeyDownUpSync(KeyCode);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void getAnsyVideons(final Context context) {
		new Thread(new Runnable() {

			@Override
			public void run() {

				// The rescan runs first so that the DAO query sees newly written or deleted files.
				ActivityCenter.notifyMediaChange(LocalVideoActivity.this);
				videos = LocalFileDao.getLocalFiles(LocalVideoActivity.this);
				// Views may be touched only on the UI thread, so creating the adapter is posted to
				// mHandler.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						adapter = new LocalVideosAdapter(LocalVideoActivity.this, videos);
						mGridView.setAdapter(adapter);
						adapter.notifyDataSetChanged();

					}
				});

			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, MENU_PUBLISH, 1, mRes.getString(R.string.publish));
		menu.add(0, MENU_PLAY, 2, mRes.getString(R.string.play));
		menu.add(0, MENU_DELETE, 3, mRes.getString(R.string.delete));
		menu.add(0, MENU_CANCLE, 4, mRes.getString(R.string.cancle));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// info.position indexes videos directly, so the list and the grid must stay in the same
		// order.
		VideoInfo videoinfo = videos.get(info.position);
		File file = new File(videoinfo.getPath());
		int pos = info.position;
		switch (item.getItemId()) {
		case MENU_PUBLISH:
			// 直接调用发送界面
			ActivityCenter.gotoUpLoadActivity(LocalVideoActivity.this, videoinfo.getPath());
			TakeCamerActivity mTakeCamerActivity = TakeCamerActivity.getInstance();
			if (mTakeCamerActivity != null) {
				mTakeCamerActivity.finish();
			}

			return true;
		case MENU_PLAY:
			ActivityCenter.gotoPreviewUpLoadActivity(LocalVideoActivity.this, videoinfo.getPath(), false);
			return true;
		// Removing the entry before notifyDataSetChanged keeps the grid's count in step. The
		// database row is then dropped by vid, the media store is rescanned and the path is
		// recorded in MyApplication.deleteFileName.
		case MENU_DELETE:
			file.delete();
			videos.remove(pos);
			adapter.notifyDataSetChanged();
			LocalFileDao.deletLocalFileById(this, videoinfo.getVid());
			ActivityCenter.notifyMediaChange(LocalVideoActivity.this);
			MyApplication.deleteFileName.add(videoinfo.getPath());
			return true;
		case MENU_CANCLE:
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

}
