package com.pelvania.paike;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvania.paike.activity.LoginActivity;
import com.pelvania.paike.activity.MainActivity;
import com.pelvania.paike.cache.AixiYouCacheTools;
import com.pelvania.paike.start.AppHost;
import com.pelvania.paike.start.AppStart;
import com.pelvania.paike.util.PreferencesManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.State;
import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app against a fresh stub server, with a mounted, empty SD card and no saved settings. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		// PreferencesManager keeps the first application in a static field; each test has a new one.
		Field instance = PreferencesManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		server = AppHost.startServer();
		delete(new File(AixiYouCacheTools.ConstantTool.DATA_PATH));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected static boolean runUntil(Callable<Boolean> condition) {
		return AppHost.runUntil(condition, 10000);
	}

	protected static void idle() {
		shadowOf(getMainLooper()).idle();
	}

	protected static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The texts of the given views in every row of the list, row by row, empty ones left out. */
	protected static List<String> titles(ListView list, int... ids) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			for (int id : ids) {
				CharSequence t = ((TextView) row.findViewById(id)).getText();
				if (t.length() > 0) {
					texts.add(t.toString());
				}
			}
		}
		return texts;
	}

	/** The intent of the next activity the app started, which must be a {@code cls}. */
	protected static Intent next(Class<?> cls) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The next activity the app started, which must be a {@code cls}, built with that intent. */
	protected static <T extends Activity> T open(Class<T> cls) {
		return Robolectric.buildActivity(cls, next(cls)).setup().get();
	}

	/** The tab's activity that the main screen shows. */
	protected static Activity current(MainActivity main) {
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/** The main screen, once the square tab shows its first rows. */
	protected static MainActivity square() {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(runUntil(() -> AppStart.squerList(main) != null && AppStart.squerList(main).getChildCount() > 0));
		return main;
	}

	/** Types the email and password into the login screen and taps login. */
	protected static void logIn(Activity login, String email, String password) {
		((EditText) login.findViewById(R.id.username)).setText(email);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
	}

	/** Signs in through the login screen against the stub, as the user does. */
	protected static void signIn(String email, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		logIn(login, email, password);
		assertTrue(runUntil(login::isFinishing));
	}

	/** The seeded user signed in, and the main screen opened. */
	protected static ActivityController<MainActivity> signedIn() {
		signIn("paike@example.com", "paike123");
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** n approved videos of the seeded user on the server, titled prefix + i, newest first; gives their titles in that order. */
	protected List<String> addVideos(int n, String prefix) {
		List<String> titles = new ArrayList<String>();
		synchronized (server.state()) {
			for (int i = 0; i < n; i++) {
				State.Video v = new State.Video();
				v.uuid = "p" + i;
				v.owner = "1001";
				v.category = "96";
				v.status = "approved";
				v.title = prefix + i;
				v.description = v.tags = "";
				v.time = System.currentTimeMillis() - i * 60000L;
				server.state().videos.put(v.uuid, v);
				titles.add(v.title);
			}
		}
		return titles;
	}

	/** A file of that length in the app's video folder. */
	protected static File video(String name, long length) throws Exception {
		File f = new File(AixiYouCacheTools.ConstantTool.DATA_PATH + "video/" + name);
		f.getParentFile().mkdirs();
		RandomAccessFile r = new RandomAccessFile(f, "rw");
		r.setLength(length);
		r.close();
		return f;
	}

	/** The active network becomes one of that type, or none for a negative type. */
	protected static void network(int type) {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService("connectivity"))
				.setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** A finger drags down the view by dy pixels. */
	protected static void drag(View v, int dy) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 20, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, 20 + dy * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 50, 20 + dy, 0));
	}

	/** The device makes (or takes away) the view's surface. */
	protected static void surface(SurfaceView v, boolean created) {
		for (SurfaceHolder.Callback c : shadowOf(v).getFakeSurfaceHolder().getCallbacks()) {
			if (created) {
				c.surfaceCreated(v.getHolder());
			} else {
				c.surfaceDestroyed(v.getHolder());
			}
		}
	}

	private static void delete(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				delete(f);
			}
		}
		file.delete();
	}
}
