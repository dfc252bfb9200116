/*
 * A SurfaceView that plays one path through its own MediaPlayer and passes the player's prepared,
 * completion, error and buffering events to listeners set by the owner. Start and seek requests
 * made before preparation has finished are stored and applied in onPrepared. The player lives only
 * while the surface exists: surfaceDestroyed saves the position and releases the player, and
 * surfaceCreated reopens the same path. setVideoPath may run before the surface exists, in which
 * case the display is attached when the surface appears.
 */
package com.pelvania.paike.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.pelvania.paike.util.LogUtils;

/**
 * 视频播放控件：用 MediaPlayer 播放一段视频；准备好之前的 start/seekTo 在准备好时生效
 */
public class VideoView extends SurfaceView implements
		MediaController.MediaPlayerControl, SurfaceHolder.Callback,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {

	private MediaPlayer player;
	private SurfaceHolder holder;
	private MediaController controller;
	private String path;
	/**
	 * prepared guards every call that needs a prepared player, and it is false whenever player is
	 * null.
	 */
	private boolean prepared, startWhenPrepared;
	private int seekWhenPrepared, bufferPercent;
	private MediaPlayer.OnPreparedListener preparedListener;
	private MediaPlayer.OnCompletionListener completionListener;
	private MediaPlayer.OnErrorListener errorListener;
	private MediaPlayer.OnBufferingUpdateListener bufferingListener;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	/**
	 * 打开新的播放器并异步准备；打不开时交给错误监听
	 */
	public void setVideoPath(String path) {
		this.path = path;
		// reset(false) keeps any pending start and seek, which is what lets a reopen from
		// surfaceCreated resume at the saved position.
		reset(false);
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		player.setOnBufferingUpdateListener(this);
		try {
			player.setDataSource(path);
			// With no surface yet, the display is attached later in surfaceCreated.
			if (holder != null) {
				player.setDisplay(holder);
			}
			player.prepareAsync();
		} catch (Exception e) {
			LogUtils.e("VideoView", path + ": " + e);
			// Open failures go through onError, the same path as errors reported during playback.
			onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	/**
	 * 释放播放器；clear 为 true 时也丢掉尚未生效的 start/seekTo，为 false 时留给下一个路径
	 */
	public void reset(boolean clear) {
		if (player != null) {
			player.release();
			player = null;
		}
		prepared = false;
		bufferPercent = 0;
		if (clear) {
			startWhenPrepared = false;
			seekWhenPrepared = 0;
		}
	}

	public void stopPlayback() {
		reset(true);
	}

	public void setMediaController(MediaController mc) {
		controller = mc;
		mc.setMediaPlayer(this);
		mc.setAnchorView(this);
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		preparedListener = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		completionListener = l;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		errorListener = l;
	}

	public void setOnBufferingUpdateListener(
			MediaPlayer.OnBufferingUpdateListener l) {
		bufferingListener = l;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		// Seeking comes before starting so playback begins at the saved point; 0 means no seek is
		// pending.
		if (seekWhenPrepared != 0) {
			mp.seekTo(seekWhenPrepared);
		}
		if (startWhenPrepared) {
			mp.start();
		}
		// Pending requests are used once and then cleared, so a later reopen does not repeat them.
		startWhenPrepared = false;
		seekWhenPrepared = 0;
		// The owner's listener runs after the pending seek and start have been applied.
		if (preparedListener != null) {
			preparedListener.onPrepared(mp);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (completionListener != null) {
			completionListener.onCompletion(mp);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// With no listener this returns false, and MediaPlayer then reports completion, so
		// onCompletion follows an unhandled error.
		return errorListener != null && errorListener.onError(mp, what, extra);
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		bufferPercent = percent;
		if (bufferingListener != null) {
			bufferingListener.onBufferingUpdate(mp, percent);
		}
	}

	@Override
	public void start() {
		if (prepared) {
			player.start();
		} else {
			startWhenPrepared = true;
		}
	}

	@Override
	public void pause() {
		// Pausing before preparation cancels a pending start.
		startWhenPrepared = false;
		if (isPlaying()) {
			player.pause();
		}
	}

	@Override
	public void seekTo(int pos) {
		if (prepared) {
			player.seekTo(pos);
		} else {
			seekWhenPrepared = pos;
		}
	}

	@Override
	public boolean isPlaying() {
		// prepared is checked first because player may be null.
		return prepared && player.isPlaying();
	}

	/**
	 * 当前这一段内的毫秒数；未准备好时为待跳转的位置
	 */
	@Override
	public int getCurrentPosition() {
		return prepared ? player.getCurrentPosition() : seekWhenPrepared;
	}

	@Override
	public int getDuration() {
		// Returns -1 until prepared, to mark the length as unknown.
		return prepared ? player.getDuration() : -1;
	}

	@Override
	public int getBufferPercentage() {
		return bufferPercent;
	}

	/**
	 * 全屏由所在的 Activity 决定，这里不切换
	 */
	@Override
	public boolean toggleScreen() {
		return false;
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Any press shows the controller, and the event still goes on to SurfaceView.
		if (controller != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
			controller.show();
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 表面重建时（界面回到前台）重新打开 surfaceDestroyed 释放的视频
	 */
	@Override
	public void surfaceCreated(SurfaceHolder h) {
		holder = h;
		// When the surface comes back while a player still exists, only the new display needs to
		// be attached.
		if (player != null) {
			player.setDisplay(h);
		} else if (path != null) {
			setVideoPath(path);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder h, int format, int w, int height) {
	}

	/**
	 * 像 android.widget.VideoView 一样释放播放器，记下位置留待重新打开
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder h) {
		holder = null;
		if (prepared) {
			// Example: at 42000 ms the saved position becomes 42000, and after the reopen
			// onPrepared seeks there; playback then stays paused unless a start was pending. If
			// the player was not yet prepared, the earlier pending seek is kept instead.
			seekWhenPrepared = player.getCurrentPosition();
		}
		reset(false);
	}
}
