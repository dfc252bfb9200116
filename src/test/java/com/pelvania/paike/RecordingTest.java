package com.pelvania.paike;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvania.paike.activity.LocalVideoActivity;
import com.pelvania.paike.activity.MainActivity;
import com.pelvania.paike.activity.PreviewUploadActivity;
import com.pelvania.paike.activity.TakeCamerActivity;
import com.pelvania.paike.activity.UploadActivity;
import com.pelvania.paike.domain.RespMessage;
import com.pelvania.paike.domain.User;
import com.pelvania.paike.util.PreferencesManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.pelvania.paike.cache.AixiYouCacheTools.ConstantTool.DATA_PATH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7, jobs 1-3: recording, the preview screen and the local videos. */
public class RecordingTest extends AppTestCase {

	static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Signs the seeded user in as the login screen stores it, and opens the main screen. */
	static MainActivity signedInMain() throws Exception {
		HttpApiV2 api = new HttpApiV2();
		RespMessage r = api.logIn("paike@example.com", "paike123");
		User u = api.getUserInfo(r.getUser_id());
		u.setUserid(r.getUser_id());
		u.setAccessToken(r.getAccess_token());
		u.setExpire_in(System.currentTimeMillis() + 3600000);
		u.setUsername("paike@example.com");
		PreferencesManager.getInstance().setUser(u);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The activity that {@code from} started, which must be {@code cls}, started as the app starts it. */
	static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup();
	}

	static File video(String name, long length) throws Exception {
		File f = new File(DATA_PATH + "video/" + name);
		f.getParentFile().mkdirs();
		RandomAccessFile r = new RandomAccessFile(f, "rw");
		r.setLength(length);
		r.close();
		return f;
	}

	/**
	 * A device with these cameras (0 back, 1 front), each with some colour effects and a torch, an accelerometer and a
	 * recording profile; gives the back camera's parameters.
	 */
	private static Camera.Parameters device(int cameras) {
		Camera.Parameters p = null;
		for (int i = cameras - 1; i >= 0; i--) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = i;
			ShadowCamera.addCameraInfo(i, info);
			p = Camera.open(i).getParameters();
			p.set("effect-values", "none,mono,emboss,sepia");
			p.setColorEffect("none");
			p.set("flash-mode-values", "off,torch");
			p.setFlashMode("off");
		}
		ShadowCamcorderProfile.addProfile(0, 1, ShadowCamcorderProfile.createProfile(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11));
		shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService("sensor"))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		return p;
	}

	/** The screen's surface comes up, as the window would bring it. */
	private static Camera surface(TakeCamerActivity cam) throws Exception {
		SurfaceView v = (SurfaceView) cam.findViewById(R.id.take_camer_surface);
		for (SurfaceHolder.Callback c : shadowOf(v).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(v.getHolder());
		}
		Field f = TakeCamerActivity.class.getDeclaredField("mCamera");
		f.setAccessible(true);
		return (Camera) f.get(cam);
	}

	/** The phone held with gravity (x, y) in the screen's plane. */
	private static void hold(float x, float y) {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService("sensor");
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { x, y, 0 }).build());
	}

	private static void freeMb(int mb) {
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, mb * 256, mb * 256);
	}

	@Test
	public void theCameraTabRecordsInLandscapeAndOpensThePreview() throws Exception {
		device(1);
		MainActivity main = signedInMain();
		main.findViewById(R.id.livechannel_radio).performClick();
		TakeCamerActivity cam = next(main, TakeCamerActivity.class).get();
		assertTrue(shadowOf(surface(cam)).isPreviewing());
		assertFalse(cam.findViewById(R.id.camerarear).isEnabled());
		View take = cam.findViewById(R.id.take_camer), hint = cam.findViewById(R.id.take_camer_landscape);
		freeMb(30);
		take.performClick();
		assertEquals(View.VISIBLE, hint.getVisibility());
		hold(9.8f, 0);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		take.performClick();
		assertEquals(str(R.string.no_sdcard), toast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		freeMb(29);
		take.performClick();
		assertEquals(str(R.string.sdcard_available), toast());
		freeMb(30);
		take.performClick();
		assertEquals(1, new File(DATA_PATH + "temp/").list().length);
		TextView timer = (TextView) cam.findViewById(R.id.video_timer);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertEquals(View.VISIBLE, timer.getVisibility());
		assertEquals("00:02", timer.getText().toString());
		take.performClick();
		String[] kept = new File(DATA_PATH + "video/").list();
		assertEquals(1, kept.length);
		Intent preview = shadowOf(cam).getNextStartedActivity();
		assertEquals(PreviewUploadActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals(DATA_PATH + "video/" + kept[0], preview.getStringExtra("url"));
		assertTrue(cam.isFinishing());
	}

	@Test
	public void backWhileRecordingAsksAndOkDropsTheClip() throws Exception {
		device(1);
		ActivityController<TakeCamerActivity> c = Robolectric.buildActivity(TakeCamerActivity.class).setup();
		TakeCamerActivity cam = c.get();
		surface(cam);
		hold(9.8f, 0);
		freeMb(100);
		cam.findViewById(R.id.take_camer).performClick();
		cam.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str(R.string.cancel_camera), shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(cam.isFinishing());
		c.pause().stop().destroy();
		assertEquals(0, new File(DATA_PATH + "video/").list().length);
		assertNull(shadowOf(cam).getNextStartedActivity());
	}

	@Test
	public void filtersFlashAndTheSecondCamera() throws Exception {
		Camera.Parameters p = device(2);
		TakeCamerActivity cam = Robolectric.buildActivity(TakeCamerActivity.class).setup().get();
		surface(cam);
		cam.findViewById(R.id.lujing).performClick();
		ListView filters = (ListView) cam.findViewById(R.id.filter_list);
		assertEquals(View.VISIBLE, filters.getVisibility());
		String[] names = new String[filters.getAdapter().getCount()];
		for (int i = 0; i < names.length; i++) {
			names[i] = ((TextView) filters.getAdapter().getView(i, null, filters).findViewById(R.id.filter_name)).getText().toString();
		}
		assertEquals(Arrays.asList(str(R.string.filter11), str(R.string.filter12), str(R.string.filter15)), Arrays.asList(names));
		filters.performItemClick(null, 2, 2);
		assertEquals("sepia", p.getColorEffect());
		View flash = cam.findViewById(R.id.open_flash);
		flash.performClick();
		assertEquals("torch", p.getFlashMode());
		flash.performClick();
		assertEquals("off", p.getFlashMode());
		View rear = cam.findViewById(R.id.camerarear);
		assertTrue(rear.isEnabled());
		rear.performClick();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertEquals(View.GONE, flash.getVisibility());
		rear.performClick();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertEquals(View.VISIBLE, flash.getVisibility());
	}

	@Test
	public void thePreviewsOkOpensTheUploadAndRetakeTheCamera() throws Exception {
		Intent i = new Intent().putExtra("url", video("clip.mp4", 1000).getPath()).putExtra("fromTakeCamer", true);
		PreviewUploadActivity p = Robolectric.buildActivity(PreviewUploadActivity.class, i).setup().get();
		p.findViewById(R.id.ok).performClick();
		assertEquals(i.getStringExtra("url"), next(p, UploadActivity.class).get().getIntent().getStringExtra("url"));
		assertTrue(p.isFinishing());
		p = Robolectric.buildActivity(PreviewUploadActivity.class, i).setup().get();
		p.findViewById(R.id.retake).performClick();
		next(p, TakeCamerActivity.class);
		assertTrue(p.isFinishing());
	}

	/** Stand-in for the device's media provider: MediaStore's video and video-thumbnail tables, in memory. */
	public static class Media extends ContentProvider {
		private SQLiteDatabase db;

		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("create table media(_id integer primary key, _data text, duration integer)");
			db.execSQL("create table thumbnails(_data text, video_id integer)");
			return true;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return db.query(u.getLastPathSegment(), p, s, a, null, null, o);
		}

		public Uri insert(Uri u, ContentValues v) {
			return ContentUris.withAppendedId(u, db.insert(u.getLastPathSegment(), null, v));
		}

		public int delete(Uri u, String s, String[] a) {
			return db.delete(u.getLastPathSegment(), s, a);
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}

		public String getType(Uri u) {
			return null;
		}
	}

	@Test
	public void theLocalButtonListsTheDevicesVideos() throws Exception {
		Robolectric.setupContentProvider(Media.class, "media");
		String[] paths = { video("a.mp4", 10).getPath(), video("b.mp4", 10).getPath() };
		int[] ms = { 65000, 3723000 };
		for (int i = 0; i < 2; i++) {
			ContentValues v = new ContentValues();
			v.put("_data", paths[i]);
			v.put("duration", ms[i]);
			RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
		}
		TakeCamerActivity cam = Robolectric.buildActivity(TakeCamerActivity.class).setup().get();
		cam.findViewById(R.id.take_camer_local_videos).performClick();
		final LocalVideoActivity local = next(cam, LocalVideoActivity.class).get();
		final GridView grid = (GridView) local.findViewById(R.id.myGrid);
		assertTrue(runUntil(() -> grid.getAdapter() != null && grid.getChildCount() == 2));
		assertEquals("00:01:05", ((TextView) grid.getChildAt(0).findViewById(R.id.video_duration)).getText().toString());
		assertEquals("01:02:03", ((TextView) grid.getChildAt(1).findViewById(R.id.video_duration)).getText().toString());
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals(paths[0], next(local, UploadActivity.class).get().getIntent().getStringExtra("url"));
		assertEquals(Arrays.asList(str(R.string.publish), str(R.string.play), str(R.string.delete), str(R.string.cancle)),
				menu(grid, 1, 1));
		Intent play = shadowOf(local).getNextStartedActivity();
		assertEquals(PreviewUploadActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(paths[1], play.getStringExtra("url"));
		assertFalse(play.getBooleanExtra("fromTakeCamer", true));
		menu(grid, 1, 0);
		assertEquals(paths[1], next(local, UploadActivity.class).get().getIntent().getStringExtra("url"));
		assertTrue(cam.isFinishing());
		menu(grid, 1, 2);
		assertFalse(new File(paths[1]).exists());
		assertEquals(1, grid.getAdapter().getCount());
		Cursor c = local.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		assertEquals(1, c.getCount());
		c.close();
	}

	/** Long-presses the grid's cell and picks the menu's item; gives the menu's labels. */
	private static List<String> menu(GridView grid, int cell, int item) {
		grid.getChildAt(cell).performLongClick();
		idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < d.getListView().getAdapter().getCount(); i++) {
			labels.add(d.getListView().getAdapter().getItem(i).toString());
		}
		shadowOf(d).clickOnItem(item);
		idle();
		return labels;
	}

	@Test
	public void optimalPreviewSize() {
		TakeCamerActivity cam = Robolectric.buildActivity(TakeCamerActivity.class).get();
		Camera c = Camera.open();
		List<Camera.Size> sizes = Arrays.asList(c.new Size(640, 480), c.new Size(854, 480), c.new Size(1280, 768),
				c.new Size(800, 480), c.new Size(800, 480));
		assertTrue(sizes.get(3) == cam.getOptimalPreviewSize(sizes, 800, 480));
		assertTrue(sizes.get(0) == cam.getOptimalPreviewSize(sizes, 1000, 400));
		assertNull(cam.getOptimalPreviewSize(null, 800, 480));
	}
}
