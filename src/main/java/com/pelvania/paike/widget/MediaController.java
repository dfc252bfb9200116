/*
 * Runs a floating playback controller for a video activity. It inflates a control layout with
 * play/pause, a seek bar, time labels, a vertical volume bar, a mute icon and a full-screen icon,
 * and shows it in its own panel window placed over an anchor view. show() attaches that window,
 * refreshes the controls and posts handler messages. A SHOW_PROGRESS loop moves the bar about once
 * a second while playing, and a delayed FADE_OUT calls hide(). Seek values are per-mille of a
 * total duration set from outside, volume goes straight to the music stream, and the views and a
 * player must be set before show() is called.
 */
package com.pelvania.paike.widget;

import static android.media.AudioManager.STREAM_MUSIC;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.pelvania.paike.R;
import com.pelvania.paike.activity.BasePlayActivity;
import com.pelvania.paike.util.LogUtils;

import java.lang.reflect.Method;
import java.util.Formatter;
import java.util.Locale;

public class MediaController extends FrameLayout {

	private MediaPlayerControl player;
	/**
	 * The owning activity; it supplies system services, close() for the full-screen icon, and the
	 * seek call made after a drag.
	 */
	private BasePlayActivity context;
	/**
	 * Auto-hide delay in milliseconds used by most calls to show().
	 */
	private static final int sDefaultTimeout = 3000;
	/**
	 * Handler message codes: FADE_OUT hides the window, and SHOW_PROGRESS refreshes the bar and
	 * then posts itself again.
	 */
	private static final int FADE_OUT = 1;
	private static final int SHOW_PROGRESS = 2;
	/**
	 * Set by show() once the window is due, and cleared by hide(); it is set even when the decor
	 * was not added because there was no window or the activity was finishing.
	 */
	private boolean showing;
	/**
	 * True while the user holds the seek thumb, so setProgress and the tick loop leave the bar
	 * alone.
	 */
	private boolean dragging;
	private View bottonControllerView;// 底部播放窗口控制
	private ImageButton pauseButton;
	private ImageView soundMateBtn;
	private ImageButton backButton;
	private ImageView fullImageView;// 全屏按钮
	private ImageView showEpisodeBtn;
	private ImageView soundImageView;
	private ProgressBar soundProgressBar;
	private TextView video_title;
	private View root;
	private LinearLayout episodeContainer;
	private HorizontalScrollView mHorizontalScrollView;

	private OnClickListener fullListeren = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			context.close();

		}
	};
	/**
	 * Chooses which icon updateFullPlay shows; setFullScreen and doFullResume write it.
	 */
	public boolean fullScreen = false;
	/**
	 * 暂停按钮
	 */
	private OnClickListener pauseListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			doPauseResume();
			show(sDefaultTimeout);
		}
	};

	private SeekBar progress;
	private TextView currentTime;
	private TextView totalTime;
	/**
	 * Static, so it is shared by every controller instance; in this class only doPauseResume
	 * writes it.
	 */
	public static boolean isPaused = true;
	public static boolean isDLNAMode = false;
	/**
	 * Total length in milliseconds; setProgress uses it as the divisor in place of the player's
	 * own duration.
	 */
	private int totalDuration;
	/**
	 * Milliseconds that come before the part now playing; it is added to the player's position for
	 * both the bar and the current-time label.
	 */
	private int currentVideosBeforePostion;
	/**
	 * Scratch buffer behind formatter; stringForTime empties it before each format.
	 */
	StringBuilder formatBuilder;
	Formatter formatter;
	/**
	 * Level the mute button restores; it is read at view setup and updated by touches on the
	 * volume bar.
	 */
	private int savedVolume = 0;

	// 进度拖动监听
	private OnSeekBarChangeListener seekListener = new OnSeekBarChangeListener() {

		// Seek target in milliseconds, taken from the thumb position.
		private int realProgress = 0;

		public void onStartTrackingTouch(SeekBar bar) {
			// A one-hour timeout keeps the controller up for the whole drag; onStopTrackingTouch
			// puts back the normal delay.
			show(3600000);
			dragging = true;
			// Ticks are stopped so the bar does not pull the thumb away from the finger.
			mHandler.removeMessages(SHOW_PROGRESS);
			// Divides before multiplying: with totalDuration 125500 and thumb 400 this gives 125 *
			// 400 = 50000 ms.
			realProgress = totalDuration / 1000 * bar.getProgress();
		}

		public void onProgressChanged(SeekBar bar, int progress,
				boolean fromuser) {
			if (fromuser) {
				realProgress = totalDuration / 1000 * progress;
				LogUtils.i(totalDuration + "==================" + progress
						+ "<<-----------seektoposotion----==" + realProgress);
			}
		}

		public void onStopTrackingTouch(SeekBar bar) {
			dragging = false;
			updatePausePlay();
			// The seek goes through the activity with the last user-chosen position; if the thumb
			// was not moved since the touch began this is where the bar stood then.
			context.getSkipVideoInfo(realProgress);
			show(sDefaultTimeout);
			mHandler.sendEmptyMessage(SHOW_PROGRESS);
		}
	};

	private AudioManager audioManager;

	public void setTotalDuration(int totalDuration) {
		this.totalDuration = totalDuration;
	}

	/**
	 * Converts the per-mille bar back to milliseconds, using long so that, for example, 7200000 *
	 * 1000 does not overflow an int; returns 0 before the bar exists.
	 */
	public int getCurrentPositon() {
		return progress == null ? 0 : (int) ((long) totalDuration
				* progress.getProgress() / 1000);
	}

	public void setBeforePostion(int beforePosition) {
		this.currentVideosBeforePostion = beforePosition;
	}

	public LinearLayout getEpisodeContainer() {
		return episodeContainer;
	}

	public HorizontalScrollView getEpisodeScrollView() {
		return mHorizontalScrollView;
	}

	/**
	 * Used when the controller is inflated from XML: root is this, so onFinishInflate binds the
	 * child views, and no floating window is built.
	 */
	public MediaController(BasePlayActivity mContext, AttributeSet attrs) {
		super(mContext, attrs);
		root = this;
		context = mContext;
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * Builds the floating window at once; the views come later from setAnchorView.
	 */
	public MediaController(BasePlayActivity context, boolean paramBoolean) {
		super(context);
		this.context = context;
		this.audioManager = ((AudioManager) this.context
				.getSystemService(Context.AUDIO_SERVICE));
		initFloatingWindow();
	}

	public MediaController(BasePlayActivity mContext) {
		super(mContext);
		context = mContext;
		this.audioManager = ((AudioManager) this.context
				.getSystemService(Context.AUDIO_SERVICE));
		initFloatingWindow();
	}

	/**
	 * Binds views only when root is already set, which in the shown code is only the XML
	 * constructor.
	 */
	@Override
	public void onFinishInflate() {
		if (root != null) {
			initControllerView(root);
		}
	}

	private View decor;
	private WindowManager windowManager;
	private Window window;

	/**
	 * Makes a bare window with no title that holds this view over a transparent background, and
	 * attaches it through the WindowManager each time show() runs.
	 */
	private void initFloatingWindow() {
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		window = makeWindow(context);
		window.setWindowManager(windowManager, null, null);
		window.requestFeature(Window.FEATURE_NO_TITLE);
		decor = window.getDecorView();
		// A touch that reaches the decor itself hides a visible controller; it returns false so
		// the event is not consumed.
		decor.setOnTouchListener(mTouchListener);
		window.setContentView(this);
		window.setBackgroundDrawableResource(android.R.color.transparent);

		// While the media controller is up, the volume control keys should
		// affect the media stream type
		window.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Taking focus lets key events reach dispatchKeyEvent and onKeyDown while the window is
		// up.
		setFocusable(true);
		setFocusableInTouchMode(true);
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
		requestFocus();
	}

	private OnTouchListener mTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (showing) {
					hide();
				}
			}
			return false;
		}
	};

	/**
	 * Builds the floating window by reflection: PolicyManager, or PhoneWindow where that class is
	 * gone (SDK 23+); any other failure is printed and null is returned.
	 */
	private Window makeWindow(Context context) {
		try {
			Class<?> clazz = Class
					.forName("com.android.internal.policy.PolicyManager");
			Method method = clazz.getMethod("makeNewWindow", Context.class);

			return (Window) method.invoke(null, context);
		} catch (ClassNotFoundException e) {
			try {
				return (Window) Class.forName("com.android.internal.policy.PhoneWindow")
						.getConstructor(Context.class).newInstance(context);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void setMediaPlayer(MediaPlayerControl player) {

		this.player = player;
		updatePausePlay();
	}

	/**
	 * Throws away any earlier children and inflates the control layout again; the anchor gives
	 * show() its position and width.
	 */
	public void setAnchorView(View view) {
		anchor = view;
		android.widget.FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);

		removeAllViews();
		View root = makeControllerView();
		addView(root, frameParams);
	}

	protected View makeControllerView() {
		// Inflated with no parent; setAnchorView adds it with MATCH_PARENT params.
		root = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.play_controller, null);
		initControllerView(root);
		return root;
	}

	private View anchor;

	/**
	 * Consumes every touch on the views it guards, so taps on the control bars are not passed up
	 * to the parent views.
	 */
	private OnTouchListener shieldTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	};

	/**
	 * Looks up each control in v, attaches its listener, and sets the volume bar and mute icon
	 * from the current music-stream level.
	 */
	private void initControllerView(View v) {
		bottonControllerView = v
				.findViewById(R.id.video_play_bottom_controll);

		if (fullImageView != null) {
			fullImageView = null;
		}
		if (bottonControllerView != null) {
			bottonControllerView.setOnTouchListener(shieldTouchListener);
		}
		LinearLayout soundlayout = (LinearLayout) v
				.findViewById(R.id.soundlayout);
		if (soundlayout != null) {
			soundlayout.setOnTouchListener(shieldTouchListener);
		}
		fullImageView = (ImageView) v.findViewById(R.id.video_play_full);
		if (fullImageView != null) {
			fullImageView.setOnClickListener(fullListeren);
		}
		soundMateBtn = (ImageView) v.findViewById(R.id.mute);
		// Unlike most views here, the mute view is used with no null check, so the layout must
		// contain it.
		soundMateBtn.setOnClickListener(soundMuteListener);
		soundProgressBar = (ProgressBar) v.findViewById(R.id.volume_verseekbar);

		if (soundProgressBar != null) {
			LogUtils.i("<<---------is seekbar----->>");
			soundProgressBar.setMax(audioManager
					.getStreamMaxVolume(STREAM_MUSIC));
			soundProgressBar.setProgress(audioManager
					.getStreamVolume(STREAM_MUSIC));
			savedVolume = audioManager.getStreamVolume(STREAM_MUSIC);
			if (savedVolume == 0) {
				soundMateBtn.setImageResource(R.drawable.mute);
			}

			// Vertical volume bar: map the touch height to a volume level
			soundProgressBar.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int progress = 0;
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_MOVE:
					case MotionEvent.ACTION_UP:
						// Maps touch height to volume, with the top at maximum: max 15, height 300
						// and y 100 give 15 - 5 = 10.
						progress = soundProgressBar.getMax()
								- (int) (soundProgressBar.getMax()
										* event.getY() / soundProgressBar
										.getHeight());
						savedVolume = progress;
						soundProgressBar
								.setProgress(progress);
						audioManager.setStreamVolume(STREAM_MUSIC,
								progress, 0);
						LogUtils.i("Progress", "" + progress);
						if (savedVolume == 0) {
							soundMateBtn.setImageResource(R.drawable.mute);
						} else {
							soundMateBtn.setImageResource(R.drawable.volume);
						}

						break;
					}
					return true;
				}
			});
		}

		soundImageView = (ImageView) v.findViewById(R.id.video_play_sound_icon);
		if (soundImageView != null) {
			soundImageView.setOnClickListener(soundListener);
		}
		pauseButton = (ImageButton) v.findViewById(R.id.video_play_pause);
		if (pauseButton != null) {
			pauseButton.requestFocus();
			pauseButton.setOnClickListener(pauseListener);
		}
		progress = (SeekBar) v.findViewById(R.id.video_play_seekbar);

		if (progress != null) {
			if (progress instanceof SeekBar) {
				progress.setOnSeekBarChangeListener(seekListener);
			}
			// The seek bar works in per-mille of totalDuration.
			progress.setMax(1000);
		}

		totalTime = (TextView) v.findViewById(R.id.video_play_totalTime);
		currentTime = (TextView) v.findViewById(R.id.video_play_currentTime);
		formatBuilder = new StringBuilder();
		// Formatter for stringForTime, so this setup must run before any time is formatted.
		formatter = new Formatter(formatBuilder, Locale.getDefault());
	}

	/**
	 * 设置title
	 * 
	 * @param title
	 */
	public void setVideoTitle(String title) {
		if (video_title != null && title != null) {
			video_title.setText(title);
		}
	}

	/**
	 * 
	 * 显示音量调整栏
	 */
	private OnClickListener soundListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			show(sDefaultTimeout);
		}
	};

	private OnClickListener finishListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	private OnClickListener showTVList = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	/**
	 * 静音
	 */
	private OnClickListener soundMuteListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int currentVolume = audioManager
					.getStreamVolume(STREAM_MUSIC);
			if (currentVolume == 0) {
				audioManager.setStreamVolume(STREAM_MUSIC, savedVolume, 0);
				soundProgressBar.setProgress(savedVolume);
				soundMateBtn.setImageResource(R.drawable.volume);
			} else {
				audioManager.setStreamVolume(STREAM_MUSIC, 0, 0);
				soundProgressBar.setProgress(0);
				soundMateBtn.setImageResource(R.drawable.mute);
			}

		}
	};

	/**
	 * Same as show(int) with the default timeout, then sets the volume bar to the stream level
	 * again.
	 */
	public void show() {
		show(sDefaultTimeout);
		soundProgressBar.setProgress(audioManager
				.getStreamVolume(STREAM_MUSIC));
	}

	/**
	 * Disables controls the player reports it cannot handle; IncompatibleClassChangeError from a
	 * player lacking those methods is ignored.
	 */
	private void disableUnsupportedButtons() {
		try {
			if (pauseButton != null && !player.canPause()) {
				pauseButton.setEnabled(false);
			}
			if (backButton != null && !player.canSeekForward()) {
				backButton.setEnabled(false);
			}
		} catch (IncompatibleClassChangeError ex) {

		}
	}

	/**
	 * Attaches the window only on the first call while hidden and anchored. Every call resyncs
	 * volume and play icons, starts a progress tick and, unless timeout is 0, restarts the
	 * fade-out countdown.
	 */
	public void show(int timeout) {
		if (!showing && anchor != null) {
			setProgress();
			if (pauseButton != null) {
				pauseButton.requestFocus();
			}
			disableUnsupportedButtons();

			int[] location = new int[2];

			anchor.getLocationOnScreen(location);

			WindowManager.LayoutParams p = new WindowManager.LayoutParams();
			p.gravity = Gravity.TOP;
			p.width = anchor.getWidth();
			p.height = LayoutParams.WRAP_CONTENT;
			p.x = 0;
			// With top gravity, y is taken from the anchor's screen top plus its height and
			// p.height.
			p.y = location[1] + anchor.getHeight() - p.height;
			p.format = PixelFormat.TRANSLUCENT;
			p.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
			p.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
			p.token = null;
			p.windowAnimations = 0;
			// The decor is not added while the activity is finishing, since adding a window then
			// can fail.
			if (window != null && context != null
					&& context instanceof Activity) {
				Activity activity = (Activity) context;
				if (!activity.isFinishing()) {
					windowManager.addView(decor, p);
				}
			}
			showing = true;
		}
		
		// 显示音量调整栏
		int currentVolume = audioManager
				.getStreamVolume(STREAM_MUSIC);
		soundProgressBar.setProgress(currentVolume);
		if(currentVolume == 0){
			soundMateBtn.setImageResource(R.drawable.mute);
		}else{
			soundMateBtn.setImageResource(R.drawable.volume);
		}
		
		updatePausePlay();

		mHandler.sendEmptyMessage(SHOW_PROGRESS);

		// With timeout 0 no new fade-out is posted and any one already pending is left as it is.
		Message msg = mHandler.obtainMessage(FADE_OUT);
		if (timeout != 0) {
			mHandler.removeMessages(FADE_OUT);
			mHandler.sendMessageDelayed(msg, timeout);
		}
	}

	public boolean isShowing() {
		return showing;
	}

	/**
	 * Does nothing until an anchor is set; it stops the tick loop and takes the decor off screen.
	 */
	public void hide() {

		if (anchor == null) {
			return;
		}

		if (showing) {
			try {
				mHandler.removeMessages(SHOW_PROGRESS);
				windowManager.removeView(decor);
			} catch (IllegalArgumentException ex) {

			}
			showing = false;
		}
	}

	/**
	 * Formats milliseconds as HH:MM:SS, for example 3725000 gives 01:02:05; the hours are not
	 * wrapped.
	 */
	private String stringForTime(int timeMs) {
		int totalSeconds = timeMs / 1000;

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		formatBuilder.setLength(0);
		return formatter.format("%02d:%02d:%02d", hours, minutes, seconds)
				.toString();
	}

	/**
	 * Moves the bar and labels from the player unless a drag is under way, and returns the
	 * player's own position, which the handler uses for timing.
	 */
	private int setProgress() {
		if (player == null || dragging) {
			return 0;
		}
		int position = player.getCurrentPosition();
		int duration = player.getDuration();
		duration = this.totalDuration;

		if (progress != null) {
			if (duration > 0) {

				// The bar shows overall progress: position 30000, offset 60000 and total 180000
				// give 90000000 / 180000 = 500.
				long pos = (position * 1000L + currentVideosBeforePostion * 1000L)
						/ duration;
				progress.setProgress((int) pos);
			}
			int percent = player.getBufferPercentage();
			// Buffer percent scaled to the 1000-step bar: 50 becomes 500.
			progress.setSecondaryProgress(percent * 10);
		}

		if (totalTime != null)
			totalTime.setText(stringForTime(totalDuration));
		if (currentTime != null)
			currentTime
					.setText(stringForTime(currentVideosBeforePostion + position));

		return position;
	}

	/**
	 * Any touch on the controller keeps it up for another default timeout, and returns false so
	 * the touch is not consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		show(sDefaultTimeout);
		return false;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent ev) {
		show(sDefaultTimeout);
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int action = event.getKeyCode();
		boolean defResult = true;
		// Volume keys are consumed here: they step the music stream, and the bar is resynced with
		// the new level.
		switch (keyCode) {
		case KeyEvent.KEYCODE_HEADSETHOOK:
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
		case KeyEvent.KEYCODE_SPACE:
			// Only the first press toggles playback; auto-repeats just keep the controller
			// showing.
			if (event.getRepeatCount() == 0) {
				doPauseResume();
			}
			show(sDefaultTimeout);
			if (pauseButton != null) {
				pauseButton.requestFocus();
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audioManager.adjustStreamVolume(STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
			int currentVolume = audioManager.getStreamVolume(STREAM_MUSIC);
			soundProgressBar.setMax(audioManager
					.getStreamMaxVolume(STREAM_MUSIC));
			soundProgressBar.setProgress(currentVolume);
			if(currentVolume == 0){
				soundMateBtn.setImageResource(R.drawable.mute);
			}else{
				soundMateBtn.setImageResource(R.drawable.volume);
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			audioManager.adjustStreamVolume(STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
			soundProgressBar.setMax(audioManager
					.getStreamMaxVolume(STREAM_MUSIC));
			soundProgressBar.setProgress(audioManager
					.getStreamVolume(STREAM_MUSIC));
			currentVolume = audioManager.getStreamVolume(STREAM_MUSIC);
			if(currentVolume == 0){
				soundMateBtn.setImageResource(R.drawable.mute);
			}else{
				soundMateBtn.setImageResource(R.drawable.volume);
			}
			break;
		default:
			defResult = super.onKeyDown(keyCode, event);
			break;
		}
		return defResult;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		boolean defReslut = true;
		if (event.getRepeatCount() == 0
				&& (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
						|| keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_SPACE)) {
			defReslut = super.dispatchKeyEvent(event);
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
			if (player.isPlaying()) {
				player.pause();
				updatePausePlay();
			}

		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP) {

			defReslut = super.dispatchKeyEvent(event);

		} else if (keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_MENU) {

			hide();

		} else {

			show(sDefaultTimeout);
			defReslut = super.dispatchKeyEvent(event);
		}
		return defReslut;
	}

	public boolean getFullScreen() {
		return fullScreen;
	}

	public void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
		updateFullPlay(fullScreen);
	}

	/**
	 * The player toggles the screen mode and returns the new state, which sets the icon.
	 */
	private void doFullResume() {
		fullScreen = player.toggleScreen();
		updateFullPlay(fullScreen);

	}

	private void updateFullPlay(boolean fullScreen) {
		if (root != null && fullImageView != null) {
			if (!fullScreen) {
				fullImageView.setImageResource(R.drawable.fullscreen);
			} else {
				fullImageView.setImageResource(R.drawable.zoomin);
			}
		}
	}

	/**
	 * Needs player to be set whenever the pause button exists, because it calls isPlaying with no
	 * null check.
	 */
	private void updatePausePlay() {
		if (root == null || pauseButton == null)
			return;

		if (player.isPlaying()) {
			pauseButton.setBackgroundResource(R.drawable.player_pause);
		} else {
			pauseButton.setBackgroundResource(R.drawable.player_play);
		}
	}

	/**
	 * Toggles by the player's current state and records the result in the static isPaused.
	 */
	private void doPauseResume() {
		if (player.isPlaying()) {
			player.pause();
			isPaused = true;
		} else {
			isPaused = false;
			player.start();

		}
		updatePausePlay();
	}

	/**
	 * Passes the state to each bound control, then disables again any the player cannot support.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		if (fullImageView != null) {
			fullImageView.setEnabled(enabled);
		}
		if (soundImageView != null) {
			soundImageView.setEnabled(enabled);
		}
		if (pauseButton != null) {
			pauseButton.setEnabled(enabled);
		}
		if (backButton != null) {
			backButton.setEnabled(enabled);
		}
		if (progress != null) {
			progress.setEnabled(enabled);
		}
		disableUnsupportedButtons();
		super.setEnabled(enabled);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int pos;
			switch (msg.what) {
			case FADE_OUT:
				hide();
				break;
			// Loops only while the controller is showing, the user is not dragging and the player
			// is playing; show() starts it again later.
			case SHOW_PROGRESS:
				pos = setProgress();
				if (!dragging && showing && player.isPlaying()) {
					msg = obtainMessage(SHOW_PROGRESS);
					// Delay lines up with the next whole second of playback: position 12345 waits
					// 655 ms.
					sendMessageDelayed(msg, 1000 - (pos % 1000));
				}
				break;
			}
		}
	};

	/**
	 * Contract the controller drives; getCurrentPosition is taken relative to the current part,
	 * since setProgress adds the offset itself.
	 */
	public interface MediaPlayerControl {
		void start();

		/**
		 * 视频按全屏或小屏
		 */
		boolean toggleScreen();

		void pause();

		int getDuration();

		int getCurrentPosition();

		void seekTo(int pos);

		boolean isPlaying();

		int getBufferPercentage();

		boolean canPause();

		boolean canSeekBackward();

		boolean canSeekForward();

	}

	public void showEpisodesItems() {
		if (showEpisodeBtn != null) {
			showEpisodeBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 增加音量
	 */
	private void adjustRaiseSound() {

		int mVolumeUpAndDown = 1;
		int origionVolume = audioManager.getStreamVolume(STREAM_MUSIC);
		int maxVolume = audioManager.getStreamMaxVolume(STREAM_MUSIC);

		if (origionVolume < maxVolume) {
			audioManager.setStreamVolume(STREAM_MUSIC, origionVolume
					+ mVolumeUpAndDown, 0);
			savedVolue = audioManager.getStreamVolume(STREAM_MUSIC);
		}

	}

	private int savedVolue = 0;

	/**
	 * Applies every change to the music stream, including changes made in code, but records only
	 * user changes in savedVolue; start and stop stretch or reset the auto-hide.
	 */
	private OnSeekBarChangeListener soundChangeListener = new OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar bar, int progress,
				boolean fromuser) {
			if (fromuser)
				savedVolue = progress;
			audioManager.setStreamVolume(STREAM_MUSIC, progress, 0);
			adjustSoundDrawable();
		}

		@Override
		public void onStartTrackingTouch(SeekBar bar) {
			show(3600000);
		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			show(sDefaultTimeout);
		}
	};

	public void adjustSoundDrawable() {
	}

	/**
	 * Resyncs the volume bar with the stream's current maximum and level, and does nothing before
	 * the bar is bound.
	 */
	public void adjustVolumeSeekBar() {
		if (soundProgressBar != null && audioManager != null) {
			soundProgressBar.setMax(audioManager
					.getStreamMaxVolume(STREAM_MUSIC));
			soundProgressBar.setProgress(audioManager
					.getStreamVolume(STREAM_MUSIC));
		}
	}

}
