/*
 * Previews a local video file, passed as the "url" extra, before it is uploaded; a path with no
 * file behind it shows an error and closes. Taps on the cover, the play icon or the video all go
 * to startPlay, which toggles play and pause and shows the play icon while stopped. OK hands the
 * path to the upload screen and closes the camera screen if one is open. Retake and back close
 * this screen and open a new camera screen when the preview came from it. The playing flag ties
 * the lifecycle to playback: onPause pauses only a playing video and onResume restarts only what
 * onPause stopped.
 */
package com.pelvania.paike.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelvania.paike.ActivityCenter;
import com.pelvania.paike.AppSetting;
import com.pelvania.paike.R;
import com.pelvania.paike.domain.User;
import com.pelvania.paike.http.FormFile;
import com.pelvania.paike.util.DataUtils;
import com.pelvania.paike.util.LogUtils;
import com.pelvania.paike.util.PreferencesManager;
import com.pelvania.paike.widget.VideoView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 发布上传页面
 */
public class PreviewUploadActivity extends BaseActivity implements OnClickListener,OnCompletionListener{
	private VideoView videoView;
	private ImageView ok,retake;
	private LinearLayout imageCover;
	private ImageView playIcon;
	private boolean playing;
	private boolean isPause;
	private String playUrl;
	private boolean fromTakeCamer;
	boolean isback;
	private Handler mHandler = new Handler();
	private User user;
	@Override
	protected void onBaseActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.privew_upload_layout);
		playUrl = getIntent().getStringExtra("url");
		fromTakeCamer = getIntent().getBooleanExtra("fromTakeCamer",false);
		LogUtils.i("<<------------------paly url address-------->>"+playUrl);
		File file = new File(playUrl);
		if(file.exists()){
			retake = (ImageView) findViewById(R.id.retake);
			user = PreferencesManager.getInstance().getUser();
			imageCover = (LinearLayout) findViewById(R.id.image_cover);
			playIcon = (ImageView) findViewById(R.id.play_icon);
			retake.setOnClickListener(PreviewUploadActivity.this);
			imageCover.setOnClickListener(PreviewUploadActivity.this);
			playIcon.setOnClickListener(PreviewUploadActivity.this);
			ok = (ImageView) findViewById(R.id.ok);
			ok.setOnClickListener(PreviewUploadActivity.this);
			videoView = (VideoView) findViewById(R.id.edit_videoview);
			videoView.setVideoPath(playUrl);
			videoView.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// One toggle per touch, when the finger lifts; the touch is consumed, so no
					// click follows it.
					if (event.getAction() == MotionEvent.ACTION_UP) startPlay();
					return true;
				}
			});
			videoView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startPlay();
				}
			});
			videoView.setOnCompletionListener(this);
		}
		else{
			Toast.makeText(PreviewUploadActivity.this, R.string.play_url_error, Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retake:
			// This screen is finished first; a new camera screen is started only when the preview
			// came from the camera.
			finish();
			if(fromTakeCamer){
				Intent i = new Intent();
				i.setClass(PreviewUploadActivity.this, TakeCamerActivity.class);
				startActivity(i);
			}
			break;
		case R.id.ok:
			// The camera activity is reached through its static instance so it is closed before
			// the upload screen opens.
			if(TakeCamerActivity.getInstance()!=null) TakeCamerActivity.getInstance().finish();
			ActivityCenter.gotoUpLoadActivity(PreviewUploadActivity.this, playUrl);
			finish();
			break;
		case R.id.image_cover:
			startPlay();
			break;
		case R.id.edit_videoview:
			startPlay();
			break;
		case R.id.play_icon:
			startPlay();
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(KeyEvent.KEYCODE_BACK==keyCode){
			   finish();
			   if(fromTakeCamer){
					Intent i = new Intent();
					i.setClass(PreviewUploadActivity.this, TakeCamerActivity.class);
					startActivity(i);
				}
			   return true;
		   }
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 准备上传参数（未被调用）
	 */
	private void uploadTask(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				File file = new File(playUrl);
				// A random UUID gives each upload its own file name.
				String filename = UUID.randomUUID().toString();
				// Title and description both take the current date from DataUtils.
				String title = DataUtils.nowDate();
				String desc = DataUtils.nowDate();
				String categoryid = "97";
				String tags = "aaa";
				new FormFile(filename, null, AppSetting.KEY_NAME, null, file);
				Map<String, String> params = new HashMap<String, String>();
				params.put("pid", AppSetting.APPID);
				params.put("eid", AppSetting.TOKEN);
				params.put("title", title);
				params.put("description", desc);
				params.put("tags", tags);
				params.put("categoryid", categoryid);
				params.put("userid", user.getUserid());
			}
		}).start();
	}
	
	/**
	 * 把数据文件转换成二进制流读取
	 */
	public byte[] read(File f) throws Exception {
		FileInputStream in = new FileInputStream(f);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int length = -1;
		// Reads 1024 bytes at a time until read returns -1, so the array returned holds the whole
		// file in memory.
		while ((length = in.read(buffer)) != -1) {
			out.write(buffer, 0, length);
		}
		out.close();
		in.close();
		return out.toByteArray();
	}

	private void startPlay(){
		// The state is read from the player, not the field, so a video that has reached its end
		// counts as stopped and the next tap starts it.
		playing = videoView.isPlaying();
		if(playing){
			playing = false;
			videoView.pause();
			playIcon.setVisibility(View.VISIBLE);
		}
		else{
			playing = true;
			videoView.start();
			playIcon.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// isPause marks a pause made by the lifecycle, so onResume restarts only that and never a
		// video the user paused.
		if(playing){
			videoView.pause();
			isPause = true;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(isPause){
			isPause = false;
			videoView.start();
			
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Playback is paused first when running, then stopped whenever a view exists.
		if(playing&&videoView!=null) videoView.pause();
		if(videoView!=null) videoView.stopPlayback();
	}
	/**
	 * Clears playing, so a pause and resume after the end does not restart the video.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		playing = false;
		playIcon.setVisibility(View.VISIBLE);
		
	}
	
	
}
