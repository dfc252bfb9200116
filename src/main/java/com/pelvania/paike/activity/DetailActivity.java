/*
 * Shows one video's detail page. It fetches the uploader's profile and a list of play segments,
 * plays those segments one after another in a VideoView, and loads, verifies and posts comments.
 * Playback position is kept in seconds of the whole video: currentUrl indexes the segment in
 * playList, and a once-a-second REFRESH_PRORESS message adds the offset of earlier segments to the
 * player's position to drive the seek bar and the time label. Seeks from the seek bar, from
 * onResume and from the full-screen NetPlayActivity all go through getSkipVideoInfo, which either
 * seeks within the current segment or loads another one. Network calls run in AsyncTasks whose
 * onPostExecute updates the UI, and onResume holds a wake lock and disables the keyguard until
 * onPause gives both back.
 */
package com.pelvania.paike.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.pelvania.paike.AppSetting;
import com.pelvania.paike.HttpApiV2;
import com.pelvania.paike.MyApplication;
import com.pelvania.paike.R;
import com.pelvania.paike.adapter.VideoCommentAdapter;
import com.pelvania.paike.cache.AixiYouCacheMannager;
import com.pelvania.paike.domain.PlayInfo;
import com.pelvania.paike.domain.SensitiveWord;
import com.pelvania.paike.domain.User;
import com.pelvania.paike.domain.VideoCommentAddEntity;
import com.pelvania.paike.domain.VideoInfo;
import com.pelvania.paike.domain.VideosCollectAdd;
import com.pelvania.paike.domain.VideosListComment;
import com.pelvania.paike.util.DataUtils;
import com.pelvania.paike.util.HTMLFilter;
import com.pelvania.paike.util.LogUtils;
import com.pelvania.paike.util.SystemUtils;
import com.pelvania.paike.util.Utility;
import com.pelvania.paike.widget.AixiYouImageView;
import com.pelvania.paike.widget.VideoView;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public class DetailActivity extends Activity implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener {

	/**
	 * Message codes that mHandler handles: fill in user info, hide the play controls after a
	 * delay, and the once-a-second seek-bar tick.
	 */
	private static final int REFRESH_USERINFO = 1000;
	private static final int HIDE_FULLSCREEN = 1001;
	private static final int REFRESH_PRORESS = 1002;
	private ImageView mImageViewCover;
	private ImageView showFullScreen;
	private RelativeLayout videoCover, play_controller;
	private TextView desc, users_videos, user_playlist, user_collections,
			username, duration, currention;
	private TextView playCount, commentCount;
	private EditText mEtComment;
	private Button mBtnCommit;
	private ListView mCommentListView;
	private TextView title;
	private VideoInfo minfo;
	private PlayInfo mPlayInfo;
	private String playUrl;
	private VideoView mVideoView;
	private TextView uploadTime;
	private ProgressDialog dialog;
	private User user;
	private AixiYouImageView headPic;
	private LinearLayout loading, mLinearHeight;
	private Resources mRes;
	private boolean isPrepared, isPausedD;
	private ImageView play_btn;
	private SeekBar mSeekBar;
	/**
	 * Last seek-bar value the user dragged to. onStopTrackingTouch passes it to getSkipVideoInfo
	 * as seconds, so a touch that ends without moving reuses the previous drag.
	 */
	int realProgress;
	private PowerManager mPowerManager = null;
	private PowerManager.WakeLock mWakeLock = null;
	private KeyguardManager mKeyguardManager = null;
	private KeyguardManager.KeyguardLock mKeyguardLock = null;
	/**
	 * Shared buffer and Formatter for stringForTime, which clears the builder before each call so
	 * the Formatter writes into an empty buffer.
	 */
	StringBuilder formatBuilder;
	Formatter formatter;
	/**
	 * True while a tap on videoCover has shown the play controller and play button.
	 */
	private boolean isShowFullScreen;
	/**
	 * Length of the whole video in whole seconds. It is also set as the seek bar's max, so
	 * progress values are seconds.
	 */
	int totalDuration;
	/**
	 * Index into playList of the segment loaded in the VideoView. It is reset to 0 on finish and
	 * on the last segment's completion.
	 */
	private int currentUrl;
	/**
	 * Position in milliseconds returned by NetPlayActivity. It is divided by 1000 before seeking.
	 */
	int back_position;
	/**
	 * isFromActivity is set in onActivityResult and cleared in onResume, so only the resume right
	 * after the full-screen player returns skips the automatic restart.
	 */
	private boolean isFromLock, isPause, isFromShare, isFromActivity;
	/**
	 * Seek-bar progress saved in onPause while playing. A value of 0 means onResume restarts
	 * without seeking.
	 */
	private int currentPosition;
	/**
	 * Results of the last multi-segment seek: the target offset in milliseconds inside the
	 * segment, and that segment's index.
	 */
	int seekToPosition, currentVideoPosition;

	/**
	 * pos is in seek-bar units, which are seconds once GetPlayUrlTask has set the max to
	 * totalDuration.
	 */
	public void setPro(int pos) {
		mSeekBar.setProgress(pos);
	}

	/**
	 * Created as a field on the UI thread, so every message and posted Runnable below runs on the
	 * UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_USERINFO:
				fillUserinfo();
				break;
			case HIDE_FULLSCREEN:
				// 隐藏播放控制栏
				isShowFullScreen = false;
				play_controller.setVisibility(View.GONE);
				play_btn.setVisibility(View.GONE);
				break;
			case REFRESH_PRORESS:
				// 刷新seekbar进度
				if (mPlayInfo != null) {
					// Example: the player reports 45000 ms and the offset for currentUrl is 120000
					// ms, so position is 45 + 120 = 165 s. The label shows 00:02:45 and the
					// progress becomes 165. Each part is cut to whole seconds before adding.
					int position = mVideoView.getCurrentPosition() / 1000
							+ DataUtils.getCurrentVideosPostionBefore(
									currentUrl, mPlayInfo.getDurations()) / 1000;
					currention.setText(stringForTime(position * 1000));
					setPro(position);
				}
				// Reposts itself, so the tick runs every second until
				// removeMessages(REFRESH_PRORESS) in pause, completion, drag or onDestroy. It
				// keeps ticking while mPlayInfo is still null and only skips the update.
				mHandler.sendEmptyMessageDelayed(REFRESH_PRORESS, 1000);

				break;
			default:
				break;
			}
		}
	};
	private VideosListComment mVideosListcomment;
	private VideoCommentAdapter mCommentAdapter;
	private String mCommentContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK is stopped again in onDestroy. showShare initializes it once more with the app
		// key.
		ShareSDK.initSDK(this);
		setContentView(R.layout.detial_layout);
		mLinearHeight = (LinearLayout) findViewById(R.id.layout_root);
		formatBuilder = new StringBuilder();
		formatter = new Formatter(formatBuilder, Locale.getDefault());
		fillUI();
		mRes = getResources();
	}

	private void fillUI() {
		mImageViewCover = (ImageView) findViewById(R.id.detial_cover_bg);
		currention = (TextView) findViewById(R.id.currenttime);
		duration = (TextView) findViewById(R.id.duration);
		mSeekBar = (SeekBar) findViewById(R.id.detial_play_seekbar);
		mSeekBar.setMax(1000);
		mSeekBar.setOnSeekBarChangeListener(changeListener);
		play_btn = (ImageView) findViewById(R.id.detial_play_btn);
		play_controller = (RelativeLayout) findViewById(R.id.detial_play_controller);

		// The launching Intent must carry a serialized VideoInfo under "videoinfo". Every later
		// step reads minfo, so a missing extra throws here.
		minfo = (VideoInfo) getIntent().getSerializableExtra("videoinfo");
		// Uses the thumbnail only if it is already in the local cache. Otherwise the cover keeps
		// its layout image.
		Drawable drawable=AixiYouCacheMannager.getInstance().getImageFromLocation(minfo.getThumbPath());
		if(drawable!=null){
			mImageViewCover.setImageDrawable(drawable);
		}
		videoCover = (RelativeLayout) findViewById(R.id.detial_video_cover);
		uploadTime = (TextView) findViewById(R.id.detial_upload_time);
		loading = (LinearLayout) findViewById(R.id.loading);
		showFullScreen = (ImageView) findViewById(R.id.showFullScreen);

		users_videos = (TextView) findViewById(R.id.detial_user_videos);
		user_playlist = (TextView) findViewById(R.id.detial_user_album);
		user_collections = (TextView) findViewById(R.id.detial_user_collection);

		headPic = (AixiYouImageView) findViewById(R.id.detial_avator);
		username = (TextView) findViewById(R.id.detial_username);

		mVideoView = (VideoView) findViewById(R.id.detial_videoview);
		title = (TextView) findViewById(R.id.detial_title);
		playCount = (TextView) findViewById(R.id.detial_playcount);
		commentCount = (TextView) findViewById(R.id.detial_commentcount);
		desc = (TextView) findViewById(R.id.detial_dexc);

		// Title and description are each passed through HTMLFilter.filter2 twice. Only the title
		// is trimmed first.
		title.setText(HTMLFilter.filter2(HTMLFilter.filter2(minfo.getTitle()
				.trim())));
		desc.setText(HTMLFilter.filter2(HTMLFilter.filter2(minfo.getDesc())));
		commentCount.setText(minfo.getCommentCount());
		playCount.setText(minfo.getPlayCount());
		uploadTime.setText(DataUtils.compareDate(minfo.getUploadTime(), this));

		// The activity itself receives prepare, completion, error and buffering callbacks for
		// every segment loaded into this view.
		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnErrorListener(this);
		mVideoView.setOnBufferingUpdateListener(this);

		// 评论相关UI的初始化
		mEtComment = (EditText) findViewById(R.id.text_comment);
		mBtnCommit = (Button) findViewById(R.id.btn_submit);
		mBtnCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				handleAddComment();
			}
		});
		mCommentListView = (ListView) findViewById(R.id.list_comment);
		// 禁止列表自身滑动，触摸事件直接消费
		mCommentListView.setScrollContainer(false);
		mCommentListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch, so the list neither scrolls nor reacts to
				// row taps.
				return true;
			}
		});
		// Starts the play-info and comment loads. Each result is applied separately in its task's
		// onPostExecute.
		new GetPlayUrlTask().execute();
		new GetVideoCommentTask().execute();
		videoCover.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isShowFullScreen) {
					isShowFullScreen = false;
					play_controller.setVisibility(View.GONE);
					play_btn.setVisibility(View.GONE);
				} else {
					isShowFullScreen = true;
					play_btn.setVisibility(View.VISIBLE);
					play_controller.setVisibility(View.VISIBLE);
					// Each show queues a hide 5000 ms later. A second tap hides at once and sets
					// isShowFullScreen back to false.
					mHandler.sendEmptyMessageDelayed(HIDE_FULLSCREEN, 5000);
				}
			}
		});

		play_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mImageViewCover.setVisibility(View.GONE);
				// Before the first preparation the loading spinner is shown. onPrepared hides it.
				if (!isPrepared) {
					loading.setVisibility(View.VISIBLE);
				}
				play_btn.setVisibility(View.GONE);
				if (mVideoView.isPlaying()) {
					mVideoView.pause();
					play_btn.setImageResource(R.drawable.player_play);
					mHandler.removeMessages(REFRESH_PRORESS);
				} else {
					// Clearing isPausedD lets later segment switches in getSkipVideoInfo start
					// playback again.
					isPausedD = false;
					mVideoView.start();
					play_btn.setImageResource(R.drawable.player_pause);
					mHandler.sendEmptyMessageDelayed(REFRESH_PRORESS, 1000);
				}
			}
		});

		showFullScreen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the video id, the current seek-bar progress and the play state to the
				// full-screen player. Request code 10 is used, but onActivityResult checks only
				// the result code.
				Intent i = new Intent();
				i.setClass(DetailActivity.this, NetPlayActivity.class);
				i.putExtra("uuid", minfo.getVideoId());
				i.putExtra("position", mSeekBar.getProgress());
				i.putExtra("isplaying", mVideoView.isPlaying());
				startActivityForResult(i, 10);

			}
		});
		findViewById(R.id.btn_share).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						isFromShare = true;
						showShare();
					}
				});
		findViewById(R.id.btn_collect).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// && binds tighter than ||, so the login screen opens only when there is
						// no user or when both its name and id are null.
						User mUser = MyApplication.getInstance().getUser_2();
						if (mUser == null || mUser.getUsername() == null
								&& mUser.getUserid() == null) {
							// 未登录去登录界面
							Intent i = new Intent(DetailActivity.this,
									LoginActivity.class);
							startActivity(i);
						} else {
							// 添加收藏
							new AddFavoritesTask().execute(mUser
									.getAccessToken(), mUser.getUserid());
						}
					}
				});
	}

	/**
	 * 添加收藏
	 */
	private class AddFavoritesTask extends
			AsyncTask<String, Void, VideosCollectAdd> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected VideosCollectAdd doInBackground(String... params) {
			// Any exception is printed and null is returned, which onPostExecute reports as
			// net_error.
			MyApplication app = (MyApplication) getApplication();
			HttpApiV2 httpApi = app.getHttpApiV2();
			VideosCollectAdd result = null;
			String gsid = params[0];
			String userId = params[1];
			try {
				result = httpApi.addCollection(gsid, userId, minfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onCancelled() {

		}

		@Override
		protected void onPostExecute(VideosCollectAdd result) {

			// A null result (the request failed) or a null status shows net_error. A "fail" status
			// shows the server's own message.
			if (result == null || result.getStatus() == null) {
				SystemUtils.toast_short(DetailActivity.this, mRes.getString(R.string.net_error));
			} else if ("success".equals(result.getStatus())) {
				SystemUtils.toast_short(DetailActivity.this,
						mRes.getString(R.string.add_connection_success));
			} else if (result != null && result.getStatus().equals("fail")) {
				SystemUtils.toast_short(DetailActivity.this, result.getMsg());
			}
		}
	}

	// ===================================评论相关操作=============================//
	private void showShare23(boolean silent, String platform) {
		final OnekeyShare oks = new OnekeyShare();
		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_launcher,
				getResources().getString(R.string.app_name));
		// address是接收分享的地址
		oks.setAddress("12345678901");
		// title标题
		oks.setTitle(getResources().getString(R.string.share));
		// titleUrl是标题的网络链接
		oks.setTitleUrl(minfo.getPlayLink());
		// text是分享文本
		oks.setText(minfo.getTitle() + "\n" + minfo.getPlayLink());
		// imageUrl是图片的网络路径
		oks.setImageUrl(minfo.getThumbPath());
		oks.setUrl(minfo.getPlayLink());
		// comment是我对这条分享的评论
		oks.setComment(getResources().getString(R.string.share));
		// site是分享此内容的网站名称
		oks.setSite(getResources().getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(minfo.getPlayLink());

		// venueName是分享社区名称
		oks.setVenueName(mRes.getString(R.string.app_name));
		// venueDescription是分享社区描述
		oks.setVenueDescription(minfo.getDesc());
		// silent是否直接分享
		oks.setSilent(silent);
		// 设置要分享到的平台
		if (platform != null) {
			oks.setPlatform(platform);
		}
		oks.show(getApplicationContext());
	}

	/**
	 * Initializes ShareSDK with the app key on every share, then builds the one-key share panel.
	 * The play link is used as the title link, URL and site URL, and the text is the title
	 * followed by the link.
	 */
	private void showShare() {
		ShareSDK.initSDK(this, AppSetting.SHARESDK_APPKEY);
		OnekeyShare oks = new OnekeyShare();
		// 禁用通过sso分享,使用webview分享
		oks.disableSSOWhenAuthorize();
		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
		// title标题
		oks.setTitle(getString(R.string.share));
		// titleUrl是标题的网络链接
		oks.setTitleUrl(minfo.getPlayLink());
		oks.setText(minfo.getTitle() + "\n" + minfo.getPlayLink());
		oks.setUrl(minfo.getPlayLink());
		// comment是我对这条分享的评论
		oks.setComment(getResources().getString(R.string.share));
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(minfo.getPlayLink());
		// 启动分享GUI
		oks.show(this);
	}

	/**
	 * 添加评论处理
	 */
	protected void handleAddComment() {
		User mUser = MyApplication.getInstance().getUser_2();

		// Same login test as the collect button: a user with a name or an id may comment.
		if (mUser == null || mUser.getUsername() == null
				&& mUser.getUserid() == null) {
			// 未登录去登录界面
			Intent i = new Intent(DetailActivity.this, LoginActivity.class);
			startActivity(i);
			return;
		}

		// The trimmed text is stored in mCommentContent, which GetVerifiedTask and
		// AddVideoCommentTask read later on worker threads. A second submit overwrites it.
		mCommentContent = mEtComment.getText().toString().trim();

		if (TextUtils.isEmpty(mCommentContent)) {
			SystemUtils.toast_short(DetailActivity.this,
					mRes.getString(R.string.coment_content));
			return;
		}
		// Starts the chain: verification, then on success AddVideoCommentTask, which in turn
		// reloads the list through GetVideoCommentTask.
		new GetVerifiedTask().execute();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only result code 5000 with data is handled. Android delivers this before onResume, so
		// isFromActivity set here tells onResume to leave playback as arranged below.
		if (resultCode == 5000 && data != null) {
			isFromActivity = true;
			back_position = data.getIntExtra("back_position", 0);
			boolean isFinished = data.getBooleanExtra("isFinish", false);
			boolean isPaused = data.getBooleanExtra("isPaused", false);
			// Copied to isPausedFromAc so that onPrepared keeps the cover image when the
			// full-screen player came back paused.
			isPausedFromAc=isPaused;
			LogUtils.i("<<------------------detial for result--------->>"+isPaused);
			// When the full-screen player finished the video, this screen is reset to its start
			// state: paused, progress 0, first segment index, play button and cover shown.
			if (isFinished) {
				mVideoView.pause();
				play_btn.setImageResource(R.drawable.player_play);
				setPro(0);
				currentPosition = 0;
				currentUrl = 0;
				play_btn.setVisibility(View.VISIBLE);
				mImageViewCover.setVisibility(View.VISIBLE);
			} else {
				if (back_position != 0) {
					// Converts milliseconds to seconds for getSkipVideoInfo; for example, 95000 ms
					// seeks to 95 s.
					getSkipVideoInfo(back_position / 1000);
					if (isPaused) {
						isPausedD = true;
						play_btn.setImageResource(R.drawable.player_play);
						mVideoView.pause();
						mImageViewCover.setVisibility(View.VISIBLE);
					} else {
						isPausedD = false;
						play_btn.setImageResource(R.drawable.player_pause);
						mVideoView.start();
						loading.setVisibility(View.VISIBLE);
						mImageViewCover.setVisibility(View.VISIBLE);
					}
				} else {
					// A zero position leaves the video paused where it is.
					isPausedD = true;
					play_btn.setImageResource(R.drawable.player_play);
					mVideoView.pause();
					mImageViewCover.setVisibility(View.VISIBLE);
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void fillUserinfo() {
		// Does nothing while user is null, for example when getUserInfo failed. GetPlayUrlTask
		// calls it through mHandler.post.
		if (user != null) {
			users_videos.setText(String.valueOf(user.getVideocount()));
			user_playlist.setText(String.valueOf(user.getPlaylistcount()));
			user_collections.setText(String.valueOf(user.getFavcount()));

			AixiYouCacheMannager.getInstance().loadImage(user.getHeadpic(), headPic);

			username.setText(user.getNickName());
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mHandler.removeMessages(REFRESH_PRORESS);
		mVideoView.stopPlayback();
		// Example with three segments: finishing index 0 or 1 loads and starts the next one.
		// Finishing index 2 rewinds to index 0 and loads it without starting, showing the play
		// button and cover.
		if (currentUrl < playList.size() - 1) {
			loading.setVisibility(View.VISIBLE);
			currentUrl++;
			playUrl = playList.get(currentUrl);
			LogUtils.i("<----second play url---------->>" + playUrl);
			mVideoView.setVideoPath(playUrl);
			mVideoView.start();
		} else {
			play_btn.setImageResource(R.drawable.player_play);
			play_btn.setVisibility(View.VISIBLE);
			setPro(0);
			currentPosition = 0;
			currentUrl = 0;
			mImageViewCover.setVisibility(View.VISIBLE);
			playUrl = playList.get(currentUrl);
			mVideoView.setVideoPath(playUrl);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the SDK, playback and the tick, so no REFRESH_PRORESS runs against a destroyed
		// screen.
		ShareSDK.stopSDK(this);
		if (mVideoView != null)
			mVideoView.stopPlayback();
		mHandler.removeMessages(REFRESH_PRORESS);
	}

	@Override
	protected void onPause() {
		System.out.println("执行了onpause");
		super.onPause();
		if (mVideoView != null) {
			if (mVideoView.isPlaying()) {
				isPause = true;
				// Saved in seek-bar units. onResume passes it back to getSkipVideoInfo as seconds.
				currentPosition = mSeekBar.getProgress();
				mVideoView.pause();
			}
		}
		// Gives back the keyguard lock and wake lock that onResume took. onResume creates new ones
		// each time.
		mKeyguardLock.reenableKeyguard();
		mWakeLock.release();
	}

	@Override
	protected void onRestart() {
		System.out.println("执行了onrestart");
		super.onRestart();
		// Set when the activity comes back from being stopped, for example after screen lock. It
		// makes onResume keep the spinner hidden.
		isFromLock = true;
	}

	@Override
	protected void onResume() {
		System.out.println("执行了onresume");
		super.onResume();
		mPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
		// SCREEN_DIM_WAKE_LOCK keeps the screen on, dimmed if needed, and ACQUIRE_CAUSES_WAKEUP
		// turns it on when the lock is acquired.
		mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP, "com.pelvania.video.player");
		mWakeLock.acquire();
		mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		mKeyguardLock = mKeyguardManager.newKeyguardLock("com.pelvania.video.player");
		// Lets the video show without the lock screen while this activity is in front.
		mKeyguardLock.disableKeyguard();
		// isPause is set only in onPause, and only when video was playing; it is cleared here. The
		// loading spinner stays hidden after returning from a share or a restart.
		if (isPause) {
			isPause = false;
			if (isFromActivity) {
				isFromActivity = false;
			} else {
				if (isFromShare) {
					loading.setVisibility(View.INVISIBLE);
				} else {
					if (isFromLock) {
						loading.setVisibility(View.INVISIBLE);
					} else {
						loading.setVisibility(View.VISIBLE);
					}
				}
				// Restarts the current segment, then seeks only if a non-zero position was saved.
				mVideoView.start();
				if (currentPosition != 0) {
					getSkipVideoInfo(currentPosition);
				}
			}
		}
		// Cleared on every resume, so a stale flag cannot suppress a later restart.
		isFromActivity = false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Marks the player ready, so the play button no longer shows the spinner, and starts the
		// tick. Each segment preparation does this again.
		isPrepared = true;
		mHandler.sendEmptyMessageDelayed(REFRESH_PRORESS, 1000);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// isPausedFromAc starts true, so the first preparation leaves the cover for the
				// play button to hide. It is false only after the full-screen player returned
				// while playing.
				if(!isPausedFromAc){
					mImageViewCover.setVisibility(View.GONE);
				}
				loading.setVisibility(View.GONE);
			}
		});
	}

	private class GetVideoCommentTask extends
			AsyncTask<Void, Void, VideosListComment> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected VideosListComment doInBackground(Void... params) {
			MyApplication app = (MyApplication) getApplication();
			HttpApiV2 httpApi = app.getHttpApiV2();
			VideosListComment info = null;
			try {
				// Any exception gives null, which onPostExecute reports as
				// get_comment_list_failed.
				info = httpApi.getVideosComments(minfo.getVideoId());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return info;
		}

		@Override
		protected void onCancelled() {

		}

		@Override
		protected void onPostExecute(VideosListComment result) {
			mVideosListcomment = result;
			if (result == null) {
				SystemUtils.toast_short(DetailActivity.this,
						mRes.getString(R.string.get_comment_list_failed));
			} else {
				// An empty list leaves the existing adapter and rows unchanged. getComments() is
				// expected to be non-null here.
				if (result.getComments().size() != 0) {
					// The first non-empty load creates the adapter, and later reloads after a post
					// reuse it through setData.
					if (mCommentListView.getAdapter() == null) {
						mCommentAdapter = new VideoCommentAdapter(
								DetailActivity.this,
								mVideosListcomment.getComments());
						mCommentListView.setAdapter(mCommentAdapter);
						mCommentAdapter.notifyDataSetChanged();
					} else {
						mCommentAdapter.setData(mVideosListcomment
								.getComments());
						mCommentAdapter.notifyDataSetChanged();
					}
					// Runs after every non-empty load, once the adapter holds the new rows.
					Utility.setListViewHeightBasedOnChildren(mCommentListView);
				}
			}
		}
	}

	private class AddVideoCommentTask extends
			AsyncTask<Void, Void, VideoCommentAddEntity> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected VideoCommentAddEntity doInBackground(Void... params) {
			MyApplication app = (MyApplication) getApplication();
			HttpApiV2 httpApi = app.getHttpApiV2();
			VideoCommentAddEntity info = null;
			try {
				// The user is read again on the worker thread. A null user throws inside the try,
				// and the null result is reported as add_video_comment_failed.
				User mUser = MyApplication.getInstance().getUser_2();
				String userId = mUser.getUserid();
				info = httpApi.addVideosComments(userId,
						minfo.getVideoId(), minfo.getTitle(),
						mCommentContent, false);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return info;
		}

		@Override
		protected void onCancelled() {

		}

		@Override
		protected void onPostExecute(VideoCommentAddEntity result) {
			// Only the status "success" counts. The input is then cleared and the list fetched
			// again.
			if (result != null && result.getStatus().equals("success")) {
				SystemUtils.toast_short(DetailActivity.this,
						mRes.getString(R.string.add_video_comment_success));
				mEtComment.setText("");
				new GetVideoCommentTask().execute();
			} else {
				SystemUtils.toast_short(DetailActivity.this,
						mRes.getString(R.string.add_video_comment_failed));
			}
		}
	}

	private class GetVerifiedTask extends
			AsyncTask<Void, Void, SensitiveWord> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected SensitiveWord doInBackground(Void... params) {
			MyApplication app = (MyApplication) getApplication();
			HttpApiV2 httpApi = app.getHttpApiV2();
			SensitiveWord result = null;
			try {
				// Sends the video title and the stored comment text for verification before
				// anything is posted.
				result = httpApi.getVerfyFiled(minfo.getTitle(),
						mCommentContent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onCancelled() {

		}

		@Override
		protected void onPostExecute(SensitiveWord result) {
			if (result == null) {
				SystemUtils.toast_short(DetailActivity.this,
						mRes.getString(R.string.add_comment_failed_wait_later));
			} else {
				// A null result means the request failed, so the user is told to try later. Any
				// status other than success is reported as has_sensitive_word and nothing is
				// posted.
				if (result.getStatus() != null && "success".equals(result.getStatus())) {
					new AddVideoCommentTask().execute();
				} else {
					SystemUtils.toast_short(DetailActivity.this,
							mRes.getString(R.string.has_sensitive_word));
				}
			}
		}
	}

	// ==========================================================================//

	private class GetPlayUrlTask extends AsyncTask<Void, Void, PlayInfo> {
		@Override
		protected PlayInfo doInBackground(Void... params) {
			MyApplication app = (MyApplication) getApplication();
			HttpApiV2 httpApi = app.getHttpApiV2();
			PlayInfo info = null;
			try {
				// User info is fetched first. If that call throws, play info is never requested
				// and info stays null, so onPostExecute finishes the activity. The catch swallows
				// the exception without logging.
				user = httpApi.getUserInfo(minfo.getUserid());
				info = httpApi.getPlayInfo(minfo.getVideoId());
				// user is written on the worker thread and read by fillUserinfo on the UI thread
				// through this post.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						fillUserinfo();
					}
				});

			} catch (Exception e) {
			}
			return info;
		}

		@Override
		protected void onCancelled() {
			closeDialog();
		}

		@Override
		protected void onPostExecute(PlayInfo result) {
			closeDialog();
			mPlayInfo = result;
			// With no playable segment the screen shows get_url_error and closes.
			if (result == null || result.getPlay_urls().size() == 0) {
				SystemUtils.toast_short(DetailActivity.this,
						R.string.get_url_error);
				finish();
			} else {
				playList = result.getPlay_urls();
				playUrl = playList.get(0);
				LogUtils.i("<<-----------------fdfd-------" + playUrl);
				// Only the first segment is loaded here. Playback begins when the play button is
				// pressed.
				mVideoView.setVideoPath(playUrl);
				// Example: if getVideoDuration returns 185500 ms, totalDuration is 185 s and the
				// label shows 00:03:05.
				totalDuration = DataUtils.getVideoDuration(result
						.getDurations()) / 1000;
				duration.setText(stringForTime(totalDuration * 1000));
				// From here on the seek bar counts seconds of the whole video, not the initial
				// 1000 steps set in fillUI. onBufferingUpdate scales its 0-100 percent to this max for
				// the secondary progress.
				mSeekBar.setMax(totalDuration);
			}
		}

		@Override
		protected void onPreExecute() {
			// Shown until onPostExecute or onCancelled calls closeDialog.
			createDialog(DetailActivity.this, getResources().getString(
					R.string.waiting));
		}
	}

	/**
	 * Ordered segment URLs. The list is empty until GetPlayUrlTask succeeds, and onCompletion and
	 * getSkipVideoInfo index into it.
	 */
	private List<String> playList = new ArrayList<String>();
	private boolean isPausedFromAc = true;
	private SeekBar.OnSeekBarChangeListener changeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// A drag ends in one seek to the last dragged value, in seconds.
			getSkipVideoInfo(realProgress);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

			if (fromUser) {
				realProgress = progress;
				// Stops the tick during a drag so it does not move the thumb back.
				// getSkipVideoInfo restarts it, except after a segment switch while isPausedD is
				// set or when the index is out of range.
				mHandler.removeMessages(REFRESH_PRORESS);
				LogUtils.i(totalDuration + "<<---------------detial seekto---->>"
						+ realProgress + "<<------------>>>" + progress);
			}
		}
	};

	/**
	 * position is in seconds of the whole video. mPlayInfo must be set, so this must not run
	 * before GetPlayUrlTask succeeds.
	 */
	public void getSkipVideoInfo(int position) {
		LogUtils.i("<<-------fffffff--------" + position);
		if (mPlayInfo.getDurations().size() == 1) {
			// 只有一段视频，直接跳转
			mVideoView.seekTo(position * 1000);
			mHandler.sendEmptyMessage(REFRESH_PRORESS);
		} else {
			// The two DataUtils calls turn the millisecond position into the seek target inside a
			// segment (passed to seekTo) and that segment's index (compared with currentUrl).
			seekToPosition = DataUtils.getCurrentVideoSeekTOPosition(
					position * 1000, mPlayInfo.getDurations());
			currentVideoPosition = DataUtils.getCurrentVideos(position * 1000,
					mPlayInfo.getDurations());
			LogUtils.i("<<<--seektoPosition----" + seekToPosition
					+ "<<===current url position====>>>" + currentVideoPosition);
			// Same segment: seek in place without reloading.
			if (currentVideoPosition == currentUrl) {
				mVideoView.seekTo(seekToPosition);
				mHandler.sendEmptyMessage(REFRESH_PRORESS);
			} else {
				// currentUrl is updated before the range check, so an index past playList leaves
				// nothing loaded.
				currentUrl = currentVideoPosition;
				mVideoView.stopPlayback();
				if (currentUrl < playList.size()) {
					playUrl = playList.get(currentUrl);
					mVideoView.setVideoPath(playUrl);
					mVideoView.seekTo(seekToPosition);
					// isPausedD keeps a segment switch from resuming playback after the player
					// screen came back paused, until playback starts again.
					if (!isPausedD) {
						mVideoView.start();
						mHandler.sendEmptyMessage(REFRESH_PRORESS);
					} else {
						mVideoView.pause();
					}
				}
			}

		}
	}

	/**
	 * Example: 3725000 ms is 3725 s, which gives 1 hour, 2 minutes and 5 seconds, printed as
	 * 01:02:05. Hours are not wrapped, so 100 hours prints as 100:00:00.
	 */
	private String stringForTime(int timeMs) {
		int totalSeconds = timeMs / 1000;

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		// Clears the shared buffer; without this each call would append to the previous result.
		formatBuilder.setLength(0);
		return formatter.format("%02d:%02d:%02d", hours, minutes, seconds)
				.toString();
	}

	public void createDialog(Context context, String msg) {
		// Closes any earlier dialog first, so at most one progress dialog is tracked in the field.
		if (dialog != null) {
			closeDialog();
		}
		dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		dialog.show();
	}

	public void closeDialog() {
		// Nulls the field after dismissing, so a second call does nothing.
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Hides the spinner, then shows a dialog whose OK button closes the screen.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				loading.setVisibility(View.GONE);
			}
		});

		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.play_error))
				.setMessage(
						getResources()
								.getString(R.string.video_donot_play))
				.setPositiveButton(getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								finish();
							}
						}).create();
		dialog.show();

		return false;
	}

	/**
	 * Last buffering percentage reported by the player, from 0 to 100.
	 */
	private int buffer;

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		buffer = percent;
		// Scales the percentage to the seek bar's max; for example, 40 % with a max of 300 s gives
		// a secondary progress of 120.
		mSeekBar.setSecondaryProgress(buffer * mSeekBar.getMax() / 100);
	}

}
