/*
 * Robolectric tests that drive the camera screen, its preview and upload hand-offs, and the
 * local-video grid against faked hardware and storage. Before a test taps anything, the helpers
 * register shadow cameras, a camcorder profile and an accelerometer, send a sideways gravity
 * reading, and set the external storage's free space. The nested RefusingRecorder and BusyCamera
 * shadows replace MediaRecorder.prepare and the no-argument Camera.open for single tests through
 * @Config. Media is an in-memory content provider registered under the "media" authority, and menu
 * drives the grid's long-press dialog. The tests share the shadows' static registries and the
 * files under DATA_PATH + "video/", which the recording tests count.
 */
package com.pelvania.paike;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.*;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.*;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.*;
import android.widget.*;

import com.pelvania.paike.activity.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;

import static com.pelvania.paike.cache.AixiYouCacheTools.ConstantTool.DATA_PATH;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Recording, the preview screen and the local videos. */
public class RecordingTest extends AppTestCase {

	/**
	 * Reads the "url" extra a screen was started with, so a test can check which file a hand-off
	 * names.
	 */
	private static String url(Activity a) {
		return a.getIntent().getStringExtra("url");
	}

	/** Cameras 0 (back) and up, with some colour effects and a torch, an accelerometer; gives camera 0's parameters. */
	private static Camera.Parameters device(int cameras) {
		Camera.Parameters p = null;
		// Counting down registers camera 0 last, so p ends up holding camera 0's parameters;
		// facing is set to the id, and 0 and 1 are CAMERA_FACING_BACK and CAMERA_FACING_FRONT. For
		// example, device(2) registers camera 1, then camera 0.
		for (int i = cameras - 1; i >= 0; i--) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = i;
			ShadowCamera.addCameraInfo(i, info);
			// The filters test later reads effect and flash changes from p, so it relies on this
			// being the same parameters object the screen gets when it opens the camera.
			p = Camera.open(i).getParameters();
			// "effect-values" is the key that getSupportedColorEffects reads, so these four names
			// are the effects the camera claims to support.
			p.set("effect-values", "none,mono,emboss,sepia");
			p.setColorEffect("none");
			p.setFlashMode("off");
		}
		// Registers a profile for camera 0 at quality 1, the value of
		// CamcorderProfile.QUALITY_HIGH; the remaining arguments are plain test values.
		ShadowCamcorderProfile.addProfile(0, 1, ShadowCamcorderProfile.createProfile(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11));
		// "sensor" is the value of Context.SENSOR_SERVICE; the accelerometer added here is the one
		// that getDefaultSensor finds in landscape.
		shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService("sensor"))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		return p;
	}

	/** The screen's surface comes up; gives the camera that the screen opened. */
	private static Camera surface(TakeCamerActivity cam) throws Exception {
		surface((SurfaceView) cam.findViewById(R.id.take_camer_surface), true);
		// Reads the screen's private camera field by reflection; it is null when opening failed,
		// as aBusyCameraOffersNoRecording expects.
		Field f = TakeCamerActivity.class.getDeclaredField("mCamera");
		f.setAccessible(true);
		return (Camera) f.get(cam);
	}

	/** The phone held on its side: gravity along the screen's x axis. */
	private static void landscape() {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService("sensor");
		// Sends the reading straight to the registered listeners, so it only reaches a screen that
		// has already subscribed.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { 9.8f, 0, 0 }).build());
	}

	private static void freeMb(int mb) {
		// Arguments are the total, free and available block counts; at the shadow's default
		// 4096-byte block, mb * 256 blocks is mb MiB. For example, 30 gives 7680 blocks, which is
		// 31,457,280 bytes.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, mb * 256, mb * 256);
	}

	@Test
	public void theCameraTabRecordsInLandscapeAndOpensThePreview() throws Exception {
		device(1);
		MainActivity main = signedIn().get();
		main.findViewById(R.id.livechannel_radio).performClick();
		TakeCamerActivity cam = open(TakeCamerActivity.class);
		assertTrue(shadowOf(surface(cam)).isPreviewing());
		// With a single camera, the switch-camera button starts disabled.
		assertFalse(cam.findViewById(R.id.camerarear).isEnabled());
		View take = cam.findViewById(R.id.take_camer);
		freeMb(30);
		take.performClick();
		// No accelerometer reading has arrived yet, so the tap shows the turn-sideways prompt
		// instead of recording.
		assertEquals(View.VISIBLE, cam.findViewById(R.id.take_camer_landscape).getVisibility());
		landscape();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		take.performClick();
		assertEquals(str(R.string.no_sdcard), toast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 29 MB free is refused and 30 MB starts recording, which places the free-space threshold
		// between them.
		freeMb(29);
		take.performClick();
		assertEquals(str(R.string.sdcard_available), toast());
		freeMb(30);
		take.performClick();
		// Advancing the main looper's clock by 2.1 s lets the timer tick twice, giving "00:02".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertEquals("00:02", text(cam, R.id.video_timer));
		// back, and the question dismissed with the back key: the clip is still kept
		cam.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Dismissing the question with back leaves recording running, so the next tap stops it and
		// hands the clip to the preview.
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		take.performClick();
		// Exactly one file is in the folder, and the preview receives its full path while the
		// camera screen finishes.
		String[] kept = new File(DATA_PATH + "video/").list();
		assertEquals(1, kept.length);
		assertEquals(DATA_PATH + "video/" + kept[0], url(open(PreviewUploadActivity.class)));
		assertTrue(cam.isFinishing());
	}

	@Test
	public void backWhileRecordingAsksAndOkDropsTheClip() throws Exception {
		device(1);
		ActivityController<TakeCamerActivity> c = Robolectric.buildActivity(TakeCamerActivity.class).setup();
		TakeCamerActivity cam = c.get();
		surface(cam);
		landscape();
		freeMb(100);
		cam.findViewById(R.id.take_camer).performClick();
		cam.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str(R.string.cancel_camera), shadowOf(ask).getMessage().toString());
		// The positive button confirms the cancel question.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(cam.isFinishing());
		// The folder is checked only after the screen is torn down; an empty folder and no started
		// screen show that the clip was dropped, unlike the back-key case.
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
		// Four effects are supported but only three filter titles are listed; the third list entry
		// (position 2) sets "sepia".
		assertEquals(Arrays.asList(str(R.string.filter11), str(R.string.filter12), str(R.string.filter15)),
				titles(filters, R.id.filter_name));
		filters.performItemClick(null, 2, 2);
		assertEquals("sepia", p.getColorEffect());
		View flash = cam.findViewById(R.id.open_flash), rear = cam.findViewById(R.id.camerarear);
		// Each tap on flash toggles the mode between "torch" and "off".
		flash.performClick();
		assertEquals("torch", p.getFlashMode());
		flash.performClick();
		assertEquals("off", p.getFlashMode());
		// Switching to camera 1 hides the flash button, and switching back to camera 0 shows it
		// again.
		rear.performClick();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertEquals(View.GONE, flash.getVisibility());
		rear.performClick();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertEquals(View.VISIBLE, flash.getVisibility());
	}

	@Test
	public void thePreviewsOkOpensTheUploadAndRetakeTheCamera() throws Exception {
		// fromTakeCamer marks the preview as coming from the camera; the same intent builds both
		// preview screens below.
		Intent i = new Intent().putExtra("url", video("clip.mp4", 1000).getPath()).putExtra("fromTakeCamer", true);
		PreviewUploadActivity p = Robolectric.buildActivity(PreviewUploadActivity.class, i).setup().get();
		p.findViewById(R.id.ok).performClick();
		// OK passes the same path on to the upload screen and closes the preview; retake reopens
		// the camera screen and closes it too.
		assertEquals(url(p), url(open(UploadActivity.class)));
		assertTrue(p.isFinishing());
		p = Robolectric.buildActivity(PreviewUploadActivity.class, i).setup().get();
		p.findViewById(R.id.retake).performClick();
		open(TakeCamerActivity.class);
		assertTrue(p.isFinishing());
	}

	/** A recorder that refuses the profile. */
	@Implements(MediaRecorder.class)
	public static class RefusingRecorder extends ShadowMediaRecorder {
		@Implementation
		protected void prepare() {
			// Every call to prepare throws, so each attempt to start recording fails once the
			// recorder has been configured.
			throw new IllegalStateException("profile not supported");
		}
	}

	@Test
	@Config(shadows = RefusingRecorder.class)
	public void aRecordingThatCannotStartLeavesTheNextTapToStartAgain() throws Exception {
		device(1);
		TakeCamerActivity cam = Robolectric.buildActivity(TakeCamerActivity.class).setup().get();
		surface(cam);
		landscape();
		freeMb(100);
		View take = cam.findViewById(R.id.take_camer);
		// no temporary file can be made in the temp folder
		File temp = new File(DATA_PATH + "temp");
		// Replacing the "temp" folder with a plain file of the same name makes creating a
		// temporary file inside it fail.
		temp.delete();
		temp.createNewFile();
		take.performClick();
		// After the failed start, the take button stays enabled so it can be tapped again.
		assertTrue(take.isEnabled());
		temp.delete();
		temp.mkdirs();
		// With the folder restored, both taps still hit the refusing recorder; the screen must
		// neither finish nor start the preview.
		take.performClick();
		take.performClick();
		assertFalse(cam.isFinishing());
		assertNull(shadowOf(cam).getNextStartedActivity());
	}

	/** A camera that another app holds. */
	@Implements(Camera.class)
	public static class BusyCamera extends ShadowCamera {
		@Implementation
		protected static Camera open() {
			// Only the no-argument open is replaced, and device() is not called, so the screen
			// keeps no camera and the take button stays disabled.
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	@Test
	@Config(shadows = BusyCamera.class)
	public void aBusyCameraOffersNoRecording() throws Exception {
		TakeCamerActivity cam = Robolectric.buildActivity(TakeCamerActivity.class).setup().get();
		assertNull(surface(cam));
		assertFalse(cam.findViewById(R.id.take_camer).isEnabled());
	}

	/** Stand-in for the device's media provider: MediaStore's video and video-thumbnail tables, in memory. */
	public static class Media extends ContentProvider {
		/**
		 * A null path gives an in-memory database that lives as long as this provider instance.
		 */
		private SQLiteDatabase db = SQLiteDatabase.create(null);

		public boolean onCreate() {
			// Each URI's last path segment selects the table: ".../video/media" maps to media and
			// ".../video/thumbnails" maps to thumbnails.
			db.execSQL("create table media(_id integer primary key, _data text, duration integer)");
			db.execSQL("create table thumbnails(_data text, video_id integer)");
			return true;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			// Passes the projection, selection, arguments and order through to the table, with no
			// grouping.
			return db.query(u.getLastPathSegment(), p, s, a, null, null, o);
		}

		public Uri insert(Uri u, ContentValues v) {
			// Appends the new row id to the URI; SQLiteDatabase.insert returns -1 on failure, and
			// that is appended as well.
			return ContentUris.withAppendedId(u, db.insert(u.getLastPathSegment(), null, v));
		}

		public int delete(Uri u, String s, String[] a) {
			return db.delete(u.getLastPathSegment(), s, a);
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			// Updates are ignored, and 0 rows are reported.
			return 0;
		}

		public String getType(Uri u) {
			return null;
		}
	}

	/** Long-presses the grid's cell and picks the menu's item; gives the menu's labels. */
	private static List<String> menu(GridView grid, int cell, int item) {
		// Idling after the long press lets the dialog show; idling after the click lets the chosen
		// item's action run before the caller checks its result.
		grid.getChildAt(cell).performLongClick();
		idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		List<String> labels = new ArrayList<String>();
		// Labels are collected from the dialog's list adapter through toString before the click,
		// so they describe the menu as it was offered.
		for (int i = 0; i < d.getListView().getAdapter().getCount(); i++) {
			labels.add(d.getListView().getAdapter().getItem(i).toString());
		}
		shadowOf(d).clickOnItem(item);
		idle();
		return labels;
	}

	@Test
	public void theLocalButtonListsTheDevicesVideos() throws Exception {
		// Registers Media under the "media" authority, which MediaStore's video URIs use.
		Robolectric.setupContentProvider(Media.class, "media");
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		String[] paths = { video("a.mp4", 10).getPath(), video("b.mp4", 10).getPath() };
		for (int i = 0; i < 2; i++) {
			ContentValues v = new ContentValues();
			v.put("_data", paths[i]);
			// Durations are in milliseconds: 65000 ms is 65 s, shown as 00:01:05, and 3723000 ms
			// is 1 h 2 min 3 s, shown as 01:02:03.
			v.put("duration", i == 0 ? 65000 : 3723000);
			cr.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
		}
		TakeCamerActivity cam = Robolectric.buildActivity(TakeCamerActivity.class).setup().get();
		// a camera without colour effects still shows its picture
		assertTrue(shadowOf(surface(cam)).isPreviewing());
		cam.findViewById(R.id.take_camer_local_videos).performClick();
		LocalVideoActivity local = open(LocalVideoActivity.class);
		GridView grid = (GridView) local.findViewById(R.id.myGrid);
		// The grid fills asynchronously, so the test polls until both cells exist.
		assertTrue(runUntil(() -> grid.getChildCount() == 2));
		assertEquals("00:01:05", text(grid.getChildAt(0), R.id.video_duration));
		assertEquals("01:02:03", text(grid.getChildAt(1), R.id.video_duration));
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals(paths[0], url(open(UploadActivity.class)));
		// Menu positions are 0 publish, 1 play, 2 delete and 3 cancel; this call picks play on the
		// second video.
		assertEquals(Arrays.asList(str(R.string.publish), str(R.string.play), str(R.string.delete), str(R.string.cancle)),
				menu(grid, 1, 1));
		PreviewUploadActivity play = open(PreviewUploadActivity.class);
		assertEquals(paths[1], url(play));
		// The default given is true, so this only passes if the screen explicitly sends
		// fromTakeCamer as false.
		assertFalse(play.getIntent().getBooleanExtra("fromTakeCamer", true));
		menu(grid, 1, 0);
		assertEquals(paths[1], url(open(UploadActivity.class)));
		assertTrue(cam.isFinishing());
		// Delete removes the file, the grid cell and the provider's row.
		menu(grid, 1, 2);
		assertFalse(new File(paths[1]).exists());
		assertEquals(1, grid.getAdapter().getCount());
		Cursor c = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		assertEquals(1, c.getCount());
		c.close();
	}

	@Test
	public void optimalPreviewSizeKeepsTheRatioThenTheNearestHeightFirstOneOnTies() {
		// The activity is built but not set up, so the size calculation runs on an instance with
		// no lifecycle.
		TakeCamerActivity cam = Robolectric.buildActivity(TakeCamerActivity.class).get();
		// The opened camera serves only as the enclosing instance that Size's constructor
		// requires.
		Camera c = Camera.open();
		List<Camera.Size> sizes = Arrays.asList(c.new Size(640, 480), c.new Size(854, 480), c.new Size(1280, 768),
				c.new Size(800, 480), c.new Size(800, 480));
		// The target ratio is 800/480 ≈ 1.667; 800x480 (twice) and 1280x768 match it, the height
		// 480 is nearest, and the first of the two equal objects wins, which is why the test uses
		// assertSame.
		assertSame(sizes.get(3), cam.getOptimalPreviewSize(sizes, 800, 480));
		// No size has the 1000/400 = 2.5 ratio, so the nearest height wins: 640, 854 and 800 are
		// each 80 away, and the first of these, index 0, is returned.
		assertSame(sizes.get(0), cam.getOptimalPreviewSize(sizes, 1000, 400));
		assertNull(cam.getOptimalPreviewSize(null, 800, 480));
	}
}
