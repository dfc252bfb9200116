/*
 * Records up to ten minutes of camera video into a temporary file, moves it to a timestamped file
 * in the app's video folder, and passes its path to the upload preview screen. The surface
 * callbacks open the camera and build the filter gallery from its supported color effects. Taps on
 * the controls change flash, filter or camera facing by editing the shared Camera.Parameters.
 * Recording starts only while the accelerometer reports a tilted device, and it runs a
 * MediaRecorder over the unlocked camera while a handler ticks the on-screen timer each second. A
 * second tap, onPause, the time limit or the back dialog each end in stopRecorder.
 */
package com.pelvania.paike.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvania.paike.ActivityCenter;
import com.pelvania.paike.AppSetting;
import com.pelvania.paike.R;
import com.pelvania.paike.cache.AixiYouCacheTools;
import com.pelvania.paike.domain.Filter;
import com.pelvania.paike.util.DataUtils;
import com.pelvania.paike.util.LogUtils;
import com.pelvania.paike.util.SystemUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Serves as its own click listener for every control and as the accelerometer listener that
 * decides whether recording may start.
 */
public class TakeCamerActivity extends BaseActivity implements
		View.OnClickListener, SensorEventListener {

	/**
	 * Camera parameters shared by surfaceCreated, openCamer, setFilter and startRecorder. Each
	 * change is written back with mCamera.setParameters, and openCamer replaces the object with
	 * the newly opened camera's parameters.
	 */
	private Camera.Parameters parameters;
	/** 隐藏横屏提示消息 */
	private final int HIDE_LANDSCAPE_FLAG = 1000;
	/** 隐藏滤镜 */
	private final int LVJING_HIDDEN = 1002;

	/**
	 * Set in onBaseActivityCreate and cleared in onDestroy, so getInstance returns null outside
	 * that span.
	 */
	public static TakeCamerActivity mTakeCamerActivity;

	/** 横屏提示隐藏时间 */
	private final int HIDE_LANDSCAPE_TIME = 5000;
	// 开始拍摄按钮
	private ImageView startTakeBtn;
	// 滤镜按钮
	private ImageView lvJingBtn;
	// 退出按钮
	private ImageView backBtn;
	// 滤镜列表
	private ListView fileterList;
	// 横竖屏提示
	private ImageView landCamperFlag;
	// 切换前后置按钮
	private ImageView camerarear;

	private ImageView localVideo;

	private TextView timerView;

	private LinearLayout timer_layout;
	// 是否正在录制中
	private boolean isRecording = false;

	/**
	 * Set when a tap stops recording, so further taps on the record button do nothing; onResume
	 * clears it.
	 */
	private boolean isStop;

	/**
	 * True when the user confirmed leaving through the back dialog. saveVideo then deletes the
	 * finished clip and stopRecorder skips the upload screen.
	 */
	boolean isback;

	private SurfaceView mSurfaceView;

	private SurfaceHolder mSurfaceHolder;

	protected Camera mCamera;

	private boolean isFlashOpen = false;

	private ImageView flashBtn;

	/**
	 * Updated by onSensorChanged; the record button starts a recording only while this is true.
	 */
	private boolean isLandscape = false;
	// 当前是否为前置
	private boolean isFront = true;

	private MediaRecorder mMediaRecorder;

	/**
	 * Elapsed recording time kept by refreshTimeTask; stopRecorder resets both to zero.
	 */
	private int second = 0;

	private int minute = 0;

	protected boolean isPreview;

	/**
	 * Temporary output of the current recording in the temp folder. startRecorder deletes the
	 * previous one before creating the next, and saveVideo renames it into the video folder.
	 */
	private File mRecAudioFile;

	private File mRecVedioPath;

	private RelativeLayout lvjContainer;

	/**
	 * True while the filter list is open; toggled by the filter button and cleared by the
	 * LVJING_HIDDEN message.
	 */
	private boolean isShow = false;
	/**
	 * Guards the landscape hint, so a second tap while the hint is shown does not queue another
	 * hide message.
	 */
	private boolean isFlagShow = false;
	// 当前摄像头 高版本切换使用
	private int currentCamer = 8;

	private LinearLayout local_layout;

	private LinearLayout lujing_container_list;

	private List<Filter> filterList = new ArrayList<Filter>();

	private GridView filterGallery;

	private ScrollView scrollView;

	private FilterGalleryAdapter adapter;

	/**
	 * Path of the last saved clip, set by saveVideo and passed to the upload preview screen.
	 */
	public String playUrl;

	/**
	 * Position of the highlighted filter, read by the adapter's getView to pick the selected
	 * image.
	 */
	private int selectefilterPos = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Other keys, and back when not recording, go to the base class. While recording, the key
		// is consumed by returning true.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// When not recording, back behaves normally. While recording it asks first. Confirming
			// sets isback and finishes the activity, and onPause then stops recording with isback
			// true, so the clip is dropped. Cancelling or dismissing the question keeps the clip.
			if (!isRecording) {
				result = super.onKeyDown(keyCode, event);
			} else {
				AlertDialog dialog = new AlertDialog.Builder(this)
						.setTitle(mRes.getString(R.string.app_name))
						.setMessage(mRes.getString(R.string.cancel_camera))
						.setPositiveButton(
								getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
							int which) {
								isback = true;
								dialog.cancel();
								TakeCamerActivity.this.finish();

							}
						})
						.setNegativeButton(
								getResources().getString(R.string.cancle),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										isback = false;
										dialog.cancel();
									}
								}).create();
				dialog.show();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	public static TakeCamerActivity getInstance() {
		return mTakeCamerActivity;
	}

	/**
	 * 处理主线程消息
	 */
	private Handler mHandler = new Handler() {
		// Runs on the main thread. HIDE_LANDSCAPE_FLAG arrives five seconds after the hint is
		// shown, and LVJING_HIDDEN closes the filter list.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case HIDE_LANDSCAPE_FLAG:
				isFlagShow = false;
				landCamperFlag.setVisibility(View.GONE);
				break;
			case LVJING_HIDDEN:
				fileterList.setVisibility(View.GONE);
				scrollView.setVisibility(View.GONE);
				isShow = false;
				break;
			default:
				break;
			}

		}
	};

	/**
	 * 录制时间定时器
	 */
	private Runnable refreshTimeTask = new Runnable() {
		// Reschedules itself every second while minute is under 10. Example: at 0:59 the next tick
		// makes second 60, which becomes minute 1 and second 0. The 600th tick reaches 10:00,
		// shows a toast and calls stopRecorder instead of rescheduling.
		public void run() {
			second = second + 1;
			if (second >= 60) {
				minute = minute + 1;
				second = second % 60;
			}
			timerView.setText(DataUtils.format(minute) + ":"
					+ DataUtils.format(second));
			// 录像限制为10分限制
			if (minute >= 10) {
				SystemUtils.toast_short(TakeCamerActivity.this,
						mRes.getString(R.string.interrupt_camera));

				stopRecorder();
			} else {
				mHandler.postDelayed(refreshTimeTask, 1000);
			}
		}
	};
	// 传感器
	private SensorManager sm;

	/**
	 * 通过反射获取的 setDisplayOrientation 方法
	 */
	private Method setCameraDisplayOrientation;

	/**
	 * Fallback recording size. startRecorder replaces it with the preview size chosen for the
	 * surface.
	 */
	private int cameraWidth = 640;
	private int cameraHeight = 480;

	/** surface宽 **/
	private int surfaceWeight = 800;

	/** surface高.. **/
	private int surfaceHeight = 480;

	/** 滤镜列表 **/
	private List<String> colorEffect;

	/** 记录当前滤镜 **/
	private String currentFilter;

	/** previewSize 列表s */
	private List<Camera.Size> supportedPreviewSizes;
	/** 用于记录初始滤镜动画执行次数 **/
	private int initFilterNum = 0;
	/** 屏幕高 **/
	private int screenH;
	/** 屏幕宽 **/
	private int screenW;
	/**
	 * 记录当前屏幕dpi
	 */
	private int denisityDpi;

	/** 摄像机个数 **/
	private int camearNum;
	/** 滤镜容器 **/
	private LinearLayout linear;

	@Override
	protected void onBaseActivityCreate(Bundle savedInstanceState) {
		// Keeps the screen on during capture, records screen size and density for the filter strip
		// width, and creates the temp folder for recordings before wiring the UI. The camera
		// itself opens later, in surfaceCreated.
		setContentView(R.layout.take_camer);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mTakeCamerActivity = this;
		// 获取传感器对象
		sm = (SensorManager) getSystemService(SENSOR_SERVICE);

		Display mDisplay = getWindowManager().getDefaultDisplay();
		screenH = mDisplay.getHeight();
		screenW = mDisplay.getWidth();
		// 屏幕dpi
		DisplayMetrics metric = new DisplayMetrics();
		mDisplay.getMetrics(metric);
		denisityDpi = metric.densityDpi;// 屏幕密度dpi（120 / 160 / 240）
		mRecVedioPath = new File(AixiYouCacheTools.ConstantTool.DATA_PATH + "temp/");
		if (!mRecVedioPath.exists()) {
			mRecVedioPath.mkdirs();
		}
		fillUi();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-arms the record and local-video buttons, which taps disable, and resumes the
		// orientation tracking that onPause stops.
		isStop = false;
		startTakeBtn.setClickable(true);
		startTakeBtn.setEnabled(true);
		sm.registerListener(this, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
		localVideo.setClickable(true);
		localVideo.setEnabled(true);
		

	}

	@Override
	protected void onPause() {
		super.onPause();
		sm.unregisterListener(this);
		// Leaving the screen mid-recording ends the clip, and stopRecorder then finishes the
		// activity.
		if (isRecording) {
			startTakeBtn.setImageResource(R.drawable.rotate_camera_icon_1);
			stopRecorder();
		}
		
	}

	private void fillUi() {
		// Binds the views, turns the controls by 90 degrees and registers the surface callbacks
		// that own the camera's life: the camera opens when the surface appears and is released
		// when it goes.
		local_layout = (LinearLayout) findViewById(R.id.local_btn_layout);
		lujing_container_list = (LinearLayout) findViewById(R.id.lujing_container_list);
		fileterList = (ListView) findViewById(R.id.filter_list);
		timer_layout = (LinearLayout) findViewById(R.id.timer_layout);
		filterGallery = (GridView) findViewById(R.id.filter_gallery);
		scrollView = (ScrollView) findViewById(R.id.filter_scroll);
		adapter = new FilterGalleryAdapter(this);
		linear = (LinearLayout) findViewById(R.id.filter_linear);

		fileterList.setAdapter(adapter);
		timerView = (TextView) findViewById(R.id.video_timer);
		landCamperFlag = (ImageView) findViewById(R.id.take_camer_landscape);
		landCamperFlag.setVisibility(View.GONE);
		camerarear = (ImageView) findViewById(R.id.camerarear);
		camerarear.setOnClickListener(this);
		flashBtn = (ImageView) findViewById(R.id.open_flash);
		flashBtn.setOnClickListener(this);
		backBtn = (ImageView) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(this);
		localVideo = (ImageView) findViewById(R.id.take_camer_local_videos);
		localVideo.setOnClickListener(this);

		startTakeBtn = (ImageView) findViewById(R.id.take_camer);
		startTakeBtn.setOnClickListener(this);
		mSurfaceView = (SurfaceView) findViewById(R.id.take_camer_surface);
		lvJingBtn = (ImageView) findViewById(R.id.lujing);
		lvJingBtn.setOnClickListener(this);
		lvjContainer = (RelativeLayout) findViewById(R.id.lvjing_container);

		// Each call starts a 500 ms animation that leaves the view turned 90 degrees about its
		// centre.
		rotateView(lvJingBtn);
		rotateView(lvjContainer);
		rotateView(localVideo);
		rotateView(timer_layout);
		rotateView(flashBtn);
		rotateView(startTakeBtn);
		rotateView(backBtn);
		flashBtn.setVisibility(View.VISIBLE);

		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
			public void surfaceDestroyed(SurfaceHolder holder) {
				if (mCamera != null) {
					mCamera.stopPreview();
					mCamera.release();
					mCamera = null;
				}
				// Clearing the holder and recorder here means a recording cannot continue once the
				// surface is gone; surfaceCreated sets the holder again.
				mSurfaceHolder = null;
				if (mMediaRecorder != null) {
					mMediaRecorder.release();
				}
				mMediaRecorder = null;

			}

			public void surfaceCreated(SurfaceHolder holder) {
				try {
					mSurfaceHolder = holder;
					mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

					// 8 is the starting value, meaning no facing has been chosen yet. The first
					// creation opens the default camera and records it as back-facing; later
					// creations reopen whichever camera was last selected.
					if (currentCamer == 8) {
						mCamera = Camera.open();
						currentCamer = Camera.CameraInfo.CAMERA_FACING_BACK;
					} else {
						mCamera = Camera.open(currentCamer);
					}

					mCamera.stopPreview();
					// The method is looked up by reflection once and cached for openCamer and
					// setParameter too. If the lookup throws, the outer catch skips the rest of
					// the setup.
					if (setCameraDisplayOrientation == null) {
						setCameraDisplayOrientation = mCamera.getClass()
						.getMethod("setDisplayOrientation", new Class[]{int.class});
					}
					// Camera.getNumberOfCameras exists only from API level 9, so on older systems
					// camearNum stays 0 and the switch button is disabled.
					if (Integer.valueOf(AppSetting.OS_VERSION) > 8) {
						camearNum = Camera.getNumberOfCameras();

					}
					if (camearNum < 2) {
						camerarear.setEnabled(false);
					}

					parameters = mCamera.getParameters();
					// 获取当前闪光灯状态
					String flashMode = parameters.getFlashMode();
					/**
					 * 相机分辨率列表
					 */
					supportedPreviewSizes = parameters.getSupportedPreviewSizes();

					// Syncs the flash icon and isFlashOpen with the mode the camera reports; other
					// modes leave both unchanged.
					if (flashMode != null) {
						if (flashMode.equals(Camera.Parameters.FLASH_MODE_TORCH)) {
							flashBtn.setImageResource(R.drawable.filter_flash_close_down_icon);
							isFlashOpen = true;
						} else if (flashMode.equals(Camera.Parameters.FLASH_MODE_OFF)) {
							flashBtn.setImageResource(R.drawable.filter_flash_open_down_icon);
							isFlashOpen = false;
						}
					}
					/** 获取滤镜列表 **/
					colorEffect = parameters.getSupportedColorEffects();
					// The filter list is built only once, on the first surface creation. It keeps
					// only those supported effects that have an entry in AppSetting.filters; a
					// camera without effects (null list) gets none.
					if (filterList.size() == 0 && colorEffect != null) {// 只加载一次
						for (String color : colorEffect) {
							LogUtils.i(color);
							if (AppSetting.filters.containsKey(color)) {
								filterList.add(AppSetting.filters.get(color));
							}
						}

						/**
						 * 根据屏幕密度设置滤镜容器宽度
						 */
						if (filterList.size() > 0) {
							LogUtils.e("tag", "size === " + filterList.size());
							int weight;
							// Strip width in pixels grows with density. With 5 filters it is 500
							// above 300 dpi, 400 above 200 dpi and 300 otherwise.
							if (denisityDpi > 300) {
								weight = filterList.size() * 100;
							} else if (denisityDpi > 200) {
								weight = filterList.size() * 80;
							} else {
								weight = filterList.size() * 60;
							}
							linear
							.setLayoutParams(new FrameLayout.LayoutParams(
									weight,
									FrameLayout.LayoutParams.WRAP_CONTENT));
							linear.invalidate();
						}

						// One column per filter lays the gallery out as a single row.
						filterGallery.setNumColumns(filterList.size());
						adapter.addAll(filterList);
						adapter.notifyDataSetChanged();
					}

					// The first open adopts the camera's current effect. Later opens, after
					// switching cameras or returning to the screen, reapply the filter the user
					// picked.
					if (currentFilter == null) {
						currentFilter = parameters.getColorEffect();
					} else {
						parameters.setColorEffect(currentFilter);
					}
					parameters.setPictureFormat(ImageFormat.JPEG);
					parameters.set("jpeg-quality", 100); // 照片质量
					parameters.set("orientation", "portrait"); // 竖屏
					parameters.set("rotation", 90);// 旋转90度

					try {
						if (setCameraDisplayOrientation != null) {
							// Turns the preview 90 degrees; any failure is swallowed and the
							// preview stays unrotated.
							setCameraDisplayOrientation.invoke(mCamera, 90);
						}
					} catch (Exception e) {
					}

					mCamera.setParameters(parameters);
					mCamera.setPreviewDisplay(mSurfaceHolder); // 通过SurfaceView显示取景画面
					// isPreview marks a running preview; startRecorder stops the preview before
					// handing the camera to MediaRecorder.
					mCamera.startPreview();
					isPreview = true;

				} catch (Exception e) {
					e.printStackTrace();
					// Without a camera (busy or failed to open) recording cannot start.
					if (mCamera == null) {
						startTakeBtn.setEnabled(false);
					}
				}

			}

			@SuppressWarnings("deprecation")
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
				// The surface size becomes the target for getOptimalPreviewSize when recording
				// starts.
				surfaceWeight = width;// surface 宽
				surfaceHeight = height;
				mSurfaceHolder = holder;
				mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

			}
		});
		// 设置SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS表明该Surface
		// 不包含原生数据，Surface用到的数据由其他对象提供，在Camera图像预览中就使用该类型的Surface
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		fileterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int psotion,
					long arg3) {
				// Tapping a different row only moves the highlight, through the adapter refresh
				// below. The camera is touched only when the filter value differs, and the
				// comparison relies on currentFilter having been set by surfaceCreated.
				if (selectefilterPos != psotion) {
					selectefilterPos = psotion;
				}
				Filter filter = filterList.get(psotion);
				if (!currentFilter.equals(filter.getValue())) {
					currentFilter = filter.getValue();
					setFilter(true, isFlashOpen, true);
				}
				adapter.notifyDataSetChanged();

			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mTakeCamerActivity = null;
		release();

	}

	private void release() {
		// Stops and frees a recorder still alive at destroy. stopRecorder normally nulls it first,
		// which makes this do nothing.
		if (mMediaRecorder != null) {
			mMediaRecorder.stop();
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
	}

	/**
	 * 设置各种状态参数
	 * 
	 * @param isPortrait
	 *            , 是否竖屏
	 * @param isFlash
	 *            , 是否开启 flash
	 * @param isFilter
	 *            ,是否为滤镜切换
	 */
	public void setFilter(boolean isPortrait, boolean isFlash, boolean isFilter) {

		try {

			// Does nothing before a camera has supplied parameters. A flash change sets torch or
			// off and swaps the icon; a filter change applies currentFilter. The other setting
			// keeps whatever the shared parameters hold, and if the driver rejects the set, the
			// catch shows the flash-open icon.
			if (null != parameters) {
				parameters.setPictureFormat(ImageFormat.JPEG);
				parameters.set("jpeg-quality", 100); // 照片质量
				if (!isFilter) {
					if (!isFlash) {
						parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						flashBtn.setImageResource(R.drawable.filter_flash_open_down_icon);

					} else {
						parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
						flashBtn.setImageResource(R.drawable.filter_flash_close_down_icon);

					}

				} else {

					parameters.setColorEffect(currentFilter);

				}
				parameters.set("orientation", "portrait");
				parameters.set("rotation", 90);// 旋转90度
				mCamera.setParameters(parameters);
			}

		} catch (Exception e) {
			flashBtn.setImageResource(R.drawable.filter_flash_open_down_icon);
		}
	}

	public void openCamer(int flag, boolean isHorizontal) {

		// Releases the current camera before opening the one at index flag, so the device is free
		// for the other camera. The parameters are fetched fresh, so flash and filter choices are
		// not reapplied here, unlike in surfaceCreated.
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}

		try {
			mCamera = Camera.open(flag);
			parameters = mCamera.getParameters();
			parameters.setPictureFormat(ImageFormat.JPEG);
			parameters.set("jpeg-quality", 100); // 照片质量
			parameters.set("orientation", "portrait"); // 竖屏
			parameters.set("rotation", 90);// 旋转90度
			try {
				if (setCameraDisplayOrientation != null) {
					setCameraDisplayOrientation.invoke(mCamera, 90);
				}
			} catch (Exception e) {
			}

			mCamera.setParameters(parameters);
			mCamera.setPreviewDisplay(mSurfaceHolder); // 通过SurfaceView显示取景画面
			mCamera.startPreview();

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public void setParameter(Camera camera, boolean isHorzital) {
		// Reads the given camera's parameters and sets an 8 fps preview and the current filter.
		// Both branches rotate by 90 and differ only in the orientation key.
		Camera.Parameters param = camera.getParameters();
		param.setPreviewFrameRate(8);
		param.setColorEffect(currentFilter);
		param.setPictureFormat(ImageFormat.JPEG);
		param.set("jpeg-quality", 100); // 照片质量
		if (isHorzital) {
			param.set("orientation", "portrait"); // 竖屏
			param.set("rotation", 90);// 旋转90度
		} else {
			param.set("orientation", "landscape");
			param.set("rotation", 90);// 旋转90度
		}
		try {
			if (setCameraDisplayOrientation != null) {
				setCameraDisplayOrientation.invoke(mCamera, 90);
			}
		} catch (Exception e) {
		}

		camera.setParameters(param);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.open_flash:
			// Flash is frozen while recording. Otherwise each tap flips isFlashOpen and applies it
			// through setFilter.
			if (!isRecording) {
				if (isFlashOpen) {
					isFlashOpen = false;
				} else {
					isFlashOpen = true;
				}
				setFilter(true, isFlashOpen, false);

			}

			break;
		// 切换摄像头
		case R.id.camerarear:
			// When isFront is true the back camera is open, and the tap moves to the front one.
			// The front camera hides the flash button; switching back shows it and replays its 90
			// degree turn, because clearAnimation dropped it.
			if (isFront) {
				openCamer(Camera.CameraInfo.CAMERA_FACING_FRONT, true);
				flashBtn.clearAnimation();
				flashBtn.setVisibility(View.GONE);
				isFront = false;
				currentCamer = Camera.CameraInfo.CAMERA_FACING_FRONT;
			} else {
				openCamer(Camera.CameraInfo.CAMERA_FACING_BACK, true);
				flashBtn.setVisibility(View.VISIBLE);
				rotateView(flashBtn);
				isFront = true;
				currentCamer = Camera.CameraInfo.CAMERA_FACING_BACK;

			}
			break;
		case R.id.lujing:

			// Toggles the filter list and its scroll container together.
			if (isShow) {
				isShow = false;

				moveAnimation(300, fileterList);
				fileterList.setVisibility(View.GONE);
				scrollView.setVisibility(View.GONE);
			} else {
				isShow = true;
				fileterList.setVisibility(View.VISIBLE);
				scrollView.setVisibility(View.VISIBLE);
				moveAnimation(-300, fileterList);
			}

			break;
		case R.id.take_camer:
			// The button is disabled at once so repeated taps cannot start twice; each early exit
			// below re-enables it.
			startTakeBtn.setEnabled(false);
			startTakeBtn.setClickable(false);
			// 获取sd卡是否挂载以及剩余存储空间
			boolean sdCardExist = AixiYouCacheTools.SDCardTool.sdCardMounted();

			if (!sdCardExist) {
				SystemUtils.toast_short(getApplicationContext(),
						getResources().getString(R.string.no_sdcard));
				startTakeBtn.setEnabled(true);
				startTakeBtn.setClickable(true);
				return;
			}
			LogUtils.i((AixiYouCacheTools.SDCardTool.getAvailableSdCardSize() / 1024 / 1024)
					+ "----");
			// Recording is refused while getAvailableSdCardSize reports less than 30.
			if (AixiYouCacheTools.SDCardTool.getAvailableSdCardSize() < 30) {
				SystemUtils.toast_long(this, R.string.sdcard_available);
				startTakeBtn.setEnabled(true);
				startTakeBtn.setClickable(true);
				return;
			}
			// Recording needs a tilted device or one already running. In landscape, the first tap
			// starts recording and the next sets isStop and stops it. In portrait, the hint shows
			// for HIDE_LANDSCAPE_TIME, 5000 ms, and then the handler hides it.
			if (isLandscape || isRecording) {
				startTakeBtn.setImageResource(R.drawable.red_circle3);
				landCamperFlag.setVisibility(View.GONE);
				camerarear.setVisibility(View.GONE);
				timerView.setVisibility(View.VISIBLE);
				if (!isRecording && !isStop) {
					isRecording = true;
					local_layout.setVisibility(View.GONE);
					startRecorder();
				} else if (!isStop) {
					isStop = true;
					local_layout.setVisibility(View.VISIBLE);
					startTakeBtn.setImageResource(R.drawable.rotate_camera_icon_1);
					stopRecorder();

				}

			} else {

				if (!isFlagShow) {
					isFlagShow = true;
					landCamperFlag.setVisibility(View.VISIBLE);
					mHandler.sendEmptyMessageDelayed(HIDE_LANDSCAPE_FLAG,
							HIDE_LANDSCAPE_TIME);
				}
				startTakeBtn.setEnabled(true);
				startTakeBtn.setClickable(true);
			}
			break;
		case R.id.take_camer_local_videos:
			// Stays disabled until onResume, so a double tap cannot open the video list twice.
			localVideo.setClickable(false);
			localVideo.setEnabled(false);
			ActivityCenter.notifyMediaChange(this);
			ActivityCenter.gotoLocalVideoActivity(this);
			break;
		default:
			break;
		}
	}

	public void startRecorder() {
		LogUtils.i("<<---------supportsize-------"
				+ supportedPreviewSizes.size());
		// previewSize 调用
		if (supportedPreviewSizes != null && supportedPreviewSizes.size() > 0) {
			Camera.Size cs = getOptimalPreviewSize(supportedPreviewSizes,
					surfaceWeight, surfaceHeight);
			if (cs != null) {
				LogUtils.i("<<ppppppppppppppp-0------------->>" + cs.height);
				cameraHeight = cs.height;
				cameraWidth = cs.width;
			}
			if (cameraHeight == 432 && cameraWidth == 768) {
				cameraHeight = 480;
				cameraWidth = 800;
			}
		}

		try {

			boolean sdCardExist = AixiYouCacheTools.SDCardTool.sdCardMounted();
			if (!sdCardExist) {
				SystemUtils.toast_short(getApplicationContext(),
						getResources().getString(R.string.no_sdcard));
				startTakeBtn.setEnabled(true);
				return;
			}

			// 更换录制用临时文件

			if (null != mRecAudioFile && mRecAudioFile.exists()) {
				mRecAudioFile.delete();
			}
			mRecAudioFile = File.createTempFile("Vdedio", ".mp4", mRecVedioPath);
		} catch (IOException e) {
			isRecording = false;
			startTakeBtn.setEnabled(true);
			startTakeBtn.setClickable(true);
			return;
		}

		// Below API level 11, the filter controls are hidden while recording; stopRecorder shows
		// the button again.
		if (Integer.valueOf(AppSetting.OS_VERSION) < 11) {
			lvJingBtn.setVisibility(View.GONE);
			fileterList.setVisibility(View.GONE);

		}

		// A recorder kept from an earlier attempt is reset to its initial state instead of being
		// rebuilt.
		if (mMediaRecorder == null) {
			mMediaRecorder = new MediaRecorder();
		} else {
			mMediaRecorder.reset();
		}
		parameters.set("rotation", 0);
		// MediaRecorder can take the camera only after the preview is stopped and the camera is
		// unlocked from this process.
		mCamera.stopPreview();
		mCamera.unlock();
		LogUtils.i("<<----------------fdfdfdfdfdfd-------->>" + Build.MODEL);
		mMediaRecorder.setCamera(mCamera);
		// One device model gets explicit sources, an MPEG-4 container, default encoders and
		// 640x480. All others take the high-quality camcorder profile, which sets format, encoders
		// and size at once. In both paths the sources are set before the format or profile, the
		// order MediaRecorder requires.
		if (Build.MODEL.equals("GT-I9100")) {
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
			mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.DEFAULT);
			mMediaRecorder.setVideoSize(640, 480);
			mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
		} else {
			mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
			mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mMediaRecorder
			.setAudioSource(MediaRecorder.AudioSource.MIC);

			CamcorderProfile mProfile = CamcorderProfile
			.get(CamcorderProfile.QUALITY_HIGH);
			mMediaRecorder.setProfile(mProfile);
		}

		if ((null != mRecAudioFile.getAbsolutePath())
				&& (null != mMediaRecorder)) {
			mMediaRecorder.setOutputFile(mRecAudioFile.getAbsolutePath());

			try {

				mMediaRecorder.prepare();
				timerView.setVisibility(View.VISIBLE);
				mMediaRecorder.start();
				// The timer starts one second after the recorder, so its first tick shows one
				// second.
				mHandler.postDelayed(refreshTimeTask, 1000);
			} catch (Exception e) {
				// Nothing is recording: the unstarted recorder goes, so no stop() reaches it.
				mMediaRecorder.release();
				mMediaRecorder = null;
				isRecording = false;
				startTakeBtn.setEnabled(true);
				startTakeBtn.setClickable(true);
				return;
			}

			isRecording = true;

			try {
				// Blocks the calling thread for one second before the button is enabled again.
				Thread.sleep(1000);
			} catch (InterruptedException e) {

			}
			startTakeBtn.setEnabled(true);
			startTakeBtn.setClickable(true);
		} else {
			SystemUtils.toast_short(getApplicationContext(),
					mRes.getString(R.string.nosdcard));
		}

	}

	public void stopRecorder() {

		// Disables the button until the next onResume, restores the controls hidden during
		// recording, and cancels the pending timer tick before the recorder stops.
		startTakeBtn.setEnabled(false);
		startTakeBtn.setClickable(false);
		lvJingBtn.setVisibility(View.VISIBLE);
		timerView.setVisibility(View.GONE);
		camerarear.setVisibility(View.VISIBLE);

		mHandler.removeCallbacks(refreshTimeTask);
		if (mMediaRecorder != null) {
			mMediaRecorder.stop();
			mMediaRecorder.release();
			mMediaRecorder = null;
			mSurfaceHolder = null;
			second = 0;
			minute = 0;
			timerView.setText("");
			// saveVideo runs after stop so the temp file is complete; it sets the playUrl used
			// below.
			saveVideo();
			startTakeBtn.setBackgroundResource(R.drawable.red_circle3);

			ActivityCenter.notifyMediaChange(this);
			// Only an actual recording goes on from here. Unless the back dialog was confirmed,
			// the saved clip goes to the upload preview, and the activity finishes either way.
			if (isRecording) {
				isRecording = false;

				if (!isback) {
					ActivityCenter.gotoPreviewUpLoadActivity(this, playUrl, true);
				}

				finish();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (Sensor.TYPE_ACCELEROMETER != event.sensor.getType()) {
			return;
		}

		float[] values = event.values;
		float x = values[0];
		float y = values[1];

		// Only x and y are used, so cos is the share of gravity along the y axis. Upright portrait
		// (x 0, y 9.8) gives cos 1 and pitch 0; on its side (x 9.8, y 0) gives cos 0 and pitch 90;
		// upside down gives pitch 180. Since pitch stays between 0 and 180, landscape is reported
		// once cos falls below about 0.56, a tilt of roughly 56 degrees.
		double gravity = Math.sqrt(x * x + y * y);
		double cos = y / gravity;
		// 根据Y轴分量估算倾斜角度
		double pitch = 90 - 90 * cos;
		if (cos > 1) {
			cos = 1;
		} else if (cos < -1) {
			cos = -1;
		}
		double roll = Math.acos(cos);
		if (x < 2) {
			roll = Math.PI * 2 - roll;
		}
		double uiRoll = Math.PI / 2 * getWindowManager().getDefaultDisplay().getRotation();
		double diff = roll - uiRoll;
		if (pitch < -40 || pitch > 40) {
			isLandscape = true;
		} else {
			isLandscape = false;
		}
	}

	public Animation setRotateAnimation(float degress) {
		// Builds a 0 to 90 degree rotation about the view's centre in relative units, with no
		// duration set.
		return new RotateAnimation(0, 90,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
	}

	/**
	 * 显示滤镜
	 */

	class FilterGalleryAdapter extends BaseAdapter {

		/**
		 * The adapter keeps its own list, filled through addAll, and marks the row at
		 * selectefilterPos as selected.
		 */
		private Activity mContext = null;

		private List<Filter> filters = new ArrayList<Filter>();

		public FilterGalleryAdapter(Activity context) {
			this.mContext = context;
		}

		@Override
		public int getCount() {
			return filters.size();
		}

		@Override
		public Object getItem(int position) {
			return filters.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A single holder field reused across getView calls; during each call it points at the
		 * current row's holder.
		 */
		ViewHolder mViewHolder = null;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LogUtils.i("<---------fdfdfdfd--------------------");
			// New rows are inflated once and tagged with their holder; recycled rows reuse the
			// tagged holder.
			if (null == convertView) {

				mViewHolder = new ViewHolder();

				LayoutInflater infalter = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalter.inflate(R.layout.filter_gallery_item,
						null);

				mViewHolder.filter_name = (TextView) convertView
				.findViewById(R.id.filter_name);
				mViewHolder.filterImage = (ImageView) convertView
				.findViewById(R.id.filter_image);
				convertView.setTag(mViewHolder);

			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}

			Filter filter = filters.get(position);

			mViewHolder.filter_name.setText(filter.getName());
			if (selectefilterPos == position) {
				LogUtils.i("<<----------filter selected------------->>");
				mViewHolder.filterImage.setImageResource(filter
						.getSelectFilterBmp());
			} else {
				LogUtils.i(initFilterNum + "<<----------hahaha------------->>"
						+ filters.size() * 2);

				mViewHolder.filterImage.setImageResource(filter.getFilterBmp());
			}

			// The first filters.size() times 3 views built get the 90 degree turn, for example 12
			// calls with 4 filters. The count is never reset, so only early layout passes rotate
			// views.
			if (initFilterNum < filters.size() * 3) {
				initFilterNum++;
				rotateView(convertView);
				convertView.invalidate();
			}
			return convertView;
		}

		public void addAll(List<Filter> list) {
			filters.addAll(list);
			notifyDataSetChanged();
			return;

		};

		class ViewHolder {

			TextView filter_name;

			ImageView filterImage;

		}

		/***
		 * transform
		 * 
		 * @param view
		 */
		@SuppressWarnings("deprecation")
		private void rotateView(View view) {

			// Measures with unspecified specs to learn the view's own size before layout, then
			// pivots at its centre, so a 120 by 60 view turns about (60, 30). fillAfter keeps the
			// turned pose after the 500 ms.
			int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			view.measure(w, h);
			int width = view.getMeasuredWidth();
			int height = view.getMeasuredHeight();
			float px = width / 2.0f;
			float py = height / 2.0f;

			RotateAnimation rotateAnimation = new RotateAnimation(0, 90, px, py);

			rotateAnimation.setDuration(500);
			rotateAnimation.setFillAfter(true);

			view.startAnimation(rotateAnimation);
		}

	}

	protected void saveVideo() {
		String path = AixiYouCacheTools.ConstantTool.DATA_PATH + "video/";

		// The final name is the current time as yyyyMMddHHmmss plus .mp4, in the video folder,
		// which is created if missing. playUrl takes the full path in every case.
		String temp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());

		temp += ".mp4";
		playUrl = path + temp;
		File Path = new File(path);
		if (!Path.exists()) {
			Path.mkdirs();
		}
		LogUtils.i("<<--------------------fdfd=========save the videos:" + temp);
		File outfile = new File(path, temp);
		if (mRecAudioFile.exists()) {
			mRecAudioFile.renameTo(outfile);
		}

		// A clip abandoned through the back dialog is removed after the move.
		if (isback) {
			outfile.delete();
		}

	}

	/**
	 * 以控件中心为轴旋转90度
	 * 
	 * @param view
	 */
	private void rotateView(View view) {

		// Same steps as the adapter's copy: measure unspecified, pivot at the centre, hold the end
		// pose with fillAfter. Used on the controls in fillUi and on the flash button when it
		// reappears.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		view.measure(w, h);
		int width = view.getMeasuredWidth();
		int height = view.getMeasuredHeight();
		float px = width / 2.0f;
		float py = height / 2.0f;

		RotateAnimation rotateAnimation = new RotateAnimation(0, 90, px, py);

		rotateAnimation.setDuration(500);
		rotateAnimation.setFillAfter(true);

		view.startAnimation(rotateAnimation);
	}

	/**
	 * 滤镜列表动画
	 * 
	 * @param fromdelta
	 * @param view
	 */
	private void moveAnimation(float fromdelta, View view) {
	}

	/** ***从手机摄像头支持的预览尺寸列表中选择合适的预览尺寸** */
	public Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w,
			int h) {
		// The first pass keeps sizes whose width-to-height ratio is within 0.05 of the target and
		// takes the height nearest h. For an 800x480 surface (1.667), 640x480 (1.333) and 768x432
		// (1.778) are skipped, and 800x480 wins with difference 0. On a tie the earlier size
		// stays, because the test is strict.
		final double ASPECT_TOLERANCE = 0.05;
		double targetRatio = (double) w / h;
		if (sizes == null)
			return null;

		Camera.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;

		int targetHeight = h;

		// 尝试找到一个最好的适合显示界面的预览尺寸
		for (Camera.Size size : sizes) {
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
				continue;
			if (Math.abs(size.height - targetHeight) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.height - targetHeight);
			}
		}

		// 不能找到合适的预览尺寸，忽略长宽比
		if (optimalSize == null) {
			// With no ratio match, the second pass ignores shape and takes the height nearest h;
			// an empty list returns null.
			minDiff = Double.MAX_VALUE;
			for (Camera.Size size : sizes) {
				if (Math.abs(size.height - targetHeight) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
		}
		return optimalSize;
	}

}
