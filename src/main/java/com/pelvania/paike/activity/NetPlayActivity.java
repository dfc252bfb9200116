/*
 * Plays a network video made of several consecutive segment URLs, fetched for the uuid the caller
 * passes in the intent. GetPlayUrlTask loads the PlayInfo in the background, either on a tap of
 * the play button or on its own after 500 ms. On success it stores the URL list, starts segment 0
 * and jumps to the caller's start position. The media controller is given the total duration and a
 * before-position for the current segment, and getSkipVideoInfo maps each drag back to a segment
 * index and an offset inside it. onCompletion advances to the next segment; after the last one,
 * close() returns the position, finish flag and pause state with result code 5000. onResume takes
 * a wake lock and disables the keyguard, and onPause gives both back.
 */
package com.pelvania.paike.activity;

import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.pelvania.paike.HttpApiV2;
import com.pelvania.paike.MyApplication;
import com.pelvania.paike.R;
import com.pelvania.paike.domain.PlayInfo;
import com.pelvania.paike.util.DataUtils;
import com.pelvania.paike.util.LogUtils;
import com.pelvania.paike.util.SystemUtils;
import com.pelvania.paike.widget.MediaController;
import com.pelvania.paike.widget.VideoView;

import java.util.List;

/**
 * 播放网络视频Activity
 */
public class NetPlayActivity extends BasePlayActivity implements OnCompletionListener, OnErrorListener, OnPreparedListener{
	private String uuid;
	private String url;
	private List<String> playurlList;
	private VideoView mVideoView;
	private MediaController mMediaController;
	/**
	 * An AsyncTask can execute only once, so the delayed start checks for PENDING before running
	 * this same task.
	 */
	private GetPlayUrlTask task;
	private ImageView play_btn;
	/**
	 * Start offset from the caller; onPostExecute multiplies it by 1000 before passing it to
	 * getSkipVideoInfo, and a value of 0 means no jump.
	 */
	private int position;
	private boolean isFinished;
	private boolean isPause;
	int seekToPosition;
	private PlayInfo playInfo;
	int currentVideoPostion;
	int back_position;
	private boolean isPlaying;
	/**
	 * Index into playurlList of the segment now loaded; it starts at 0 and changes only in
	 * onCompletion and getSkipVideoInfo.
	 */
	private int currentUrl = 0;
	private PowerManager				mPowerManager = null;
	private WakeLock							mWakeLock = null;
	private KeyguardManager				mKeyguardManager = null;
	private KeyguardLock					mKeyguardLock = null;
	private Handler handler=new Handler();
	@Override
	protected void onBaseActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.play_layout);
		uuid = getIntent().getStringExtra("uuid");
		position = getIntent().getIntExtra("position", 0);
		isPlaying = getIntent().getBooleanExtra("isplaying", false);
		mVideoView = (VideoView) findViewById(R.id.videoview);
		play_btn = (ImageView) findViewById(R.id.play_btn);
		mMediaController = new MediaController(NetPlayActivity.this);
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnPreparedListener(this);
		mVideoView.setMediaController(mMediaController);
		task = new GetPlayUrlTask();
		play_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				play_btn.setVisibility(View.GONE);
				task.execute();
			}
		});
		// After 500 ms the video starts on its own when the caller passed isplaying=true, unless a
		// tap on the button has started the task already. The button is hidden as on a click.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(isPlaying && task.getStatus() == AsyncTask.Status.PENDING){
					play_btn.setVisibility(View.GONE);
					task.execute();
				}
				
			}
		}, 500L);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(mVideoView.isPlaying()){
			LogUtils.i("<-------------opopopopopo");
		}
		if (mVideoView != null) {
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
				isPause = true;
			}

		}
		// Every onResume creates and acquires a new wake lock and keyguard lock, so each pause
		// must release the pair made by the last resume.
		mKeyguardLock.reenableKeyguard();
		mWakeLock.release();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
		mWakeLock = mPowerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "com.pelvania.video.player");
		mWakeLock.acquire();
		mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		mKeyguardLock = mKeyguardManager.newKeyguardLock("com.pelvania.video.player");
		mKeyguardLock.disableKeyguard();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// isPause is set only when onPause stopped a playing video, so resuming never starts a
		// video the user had not been watching.
		if (isPause) {
			isPause = false;
			mVideoView.start();
		}
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mVideoView!=null){
			if(mVideoView.isPlaying()){
				mVideoView.stopPlayback();
			}
			finish();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mVideoView.reset(true);
		LogUtils.i(currentUrl+"<<----------aaaaa--------------->>"+playurlList.size());
		// With three URLs, indexes 0 and 1 move on to the next segment, and finishing index 2
		// (size-1) ends playback.
		if(currentUrl<playurlList.size()-1){
			
			currentUrl++;
			mMediaController.setTotalDuration(DataUtils.getVideoDuration(playInfo.getDurations()));
			// The controller's timeline is refreshed for the new index so its position stays
			// measured over the whole video, not the single segment.
			mMediaController.setBeforePostion(DataUtils.getCurrentVideosPostionBefore(currentUrl, playInfo.getDurations()));
			url = playurlList.get(currentUrl);
			mVideoView.setVideoPath(url);
			mVideoView.start();
			// This waiting dialog stays up until onPrepared closes it.
			createDialog(NetPlayActivity.this, getResources().getString(R.string.waiting));
		}
		else{
			isFinished = true;
			close();
		}
		
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {

		return false;
	}
	
	/**
	 * 点击拖动时获取到的拖动时间，转换成要显示的那一段视频和拖动的位置的相关数据
	 */
	@Override
	public void getSkipVideoInfo(int postion){
		
		// The drag position covers the whole video; DataUtils splits it into a seek offset inside
		// one segment and that segment's index.
		seekToPosition = DataUtils.getCurrentVideoSeekTOPosition(postion, playInfo.getDurations());
		currentVideoPostion = DataUtils.getCurrentVideos(postion, playInfo.getDurations());
		LogUtils.i(seekToPosition+"<<---------sike to infomation----------->>>"+currentVideoPostion+"-------"+currentUrl);
		if(currentVideoPostion==currentUrl){
			mVideoView.seekTo(seekToPosition);
		}
		else{
			currentUrl = currentVideoPostion;
			mVideoView.stopPlayback();
			// An index at or past the list end leaves playback stopped with no new path.
			if(currentUrl<playurlList.size()){
				mMediaController.setTotalDuration(DataUtils.getVideoDuration(playInfo.getDurations()));
				mMediaController.setBeforePostion(DataUtils.getCurrentVideosPostionBefore(currentUrl, playInfo.getDurations()));
				url = playurlList.get(currentUrl);
				mVideoView.setVideoPath(url);
				// The old dialog is closed first so only one waiting dialog is on screen.
				closeDialog();
				createDialog(NetPlayActivity.this, getResources().getString(R.string.waiting));
				mVideoView.seekTo(seekToPosition);
				// MediaController.isPaused is static, so the user's pause choice carries over to
				// the new segment.
				if(!MediaController.isPaused) mVideoView.start();
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		mMediaController.hide();
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
		}else{
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Closes the waiting dialog opened by onPreExecute, onCompletion or a segment switch.
		closeDialog();
	}
	
	private class GetPlayUrlTask extends AsyncTask<Void, Void, PlayInfo>{

		@Override
		protected PlayInfo doInBackground(Void... params) {
			MyApplication app = (MyApplication) getApplication();
			HttpApiV2 httpApi = app.getHttpApiV2();
			PlayInfo info = null;
			try {
				// Any failure is swallowed and leaves info null, which onPostExecute treats as a
				// fetch error.
				info = httpApi.getPlayInfo(uuid);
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
			// A null result or an empty URL list shows get_url_error and closes the screen.
			if(result!=null&&result.getPlay_urls().size()!=0 ){
				playInfo = result;
				playurlList = result.getPlay_urls();
				mMediaController.setTotalDuration(DataUtils.getVideoDuration(playInfo.getDurations()));
				mMediaController.setBeforePostion(DataUtils.getCurrentVideosPostionBefore(currentUrl, playInfo.getDurations()));
				url = playurlList.get(0);
				mVideoView.setVideoPath(url);
				mVideoView.start();
				// Reset here because the flag is static and may still hold the state of an earlier
				// playback.
				MediaController.isPaused = false;
				if(position>0) getSkipVideoInfo(position*1000);//跳到列表选中的位置
			}
			else{
				SystemUtils.toast_short(NetPlayActivity.this, R.string.get_url_error);
				finish();
			}
		}

		@Override
		protected void onPreExecute() {
			createDialog(NetPlayActivity.this, getResources().getString(R.string.waiting));
		}
		
	}
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
	   // Back first returns the result through close(); super then handles the key as well.
	   if(KeyEvent.KEYCODE_BACK == keyCode){
		   close();
	   }
	return super.onKeyDown(keyCode, event);
}
   /**
    * 关闭视频播放界面，更新视频列表对应的索引
    */
   @Override
   public void close() {
	   // With no controller nothing is returned and the activity is not finished here.
	   if(mMediaController!=null){
		   back_position = mMediaController.getCurrentPositon();
	       Intent i = new Intent();
		   i.putExtra("back_position",back_position);
		   i.putExtra("isFinish", isFinished);
		   i.putExtra("isPaused", MediaController.isPaused);
	       setResult(5000,i);
	       LogUtils.i("<<----------fdfdfdfdfd--------play oever--------"+MediaController.isPaused);
		   finish();
	   }
   }

}
