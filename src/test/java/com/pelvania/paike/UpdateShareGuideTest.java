/*
 * Tests the about screen's version display and update check, the update download in
 * DownloadAsyncTask with its notification and install intent, and the square's forced upgrade at
 * start-up when there is no SD card. They also cover sharing from the detail screen and the
 * new-features guide. DownloadAsyncTask.state is static and gates whether a download starts, so it
 * is reset to WAIT around every test. Each test sets the stub server's version and upgrade code
 * before the check that reads them. assertInstallOffered waits for the FINISH state, then compares
 * the downloaded file byte for byte with the server's apk.
 */
package com.pelvania.paike;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import com.pelvania.paike.activity.AboutActivity;
import com.pelvania.paike.activity.DetailActivity;
import com.pelvania.paike.activity.DownloadAsyncTask;
import com.pelvania.paike.activity.MainActivity;
import com.pelvania.paike.activity.SettingActivity;
import com.pelvania.paike.start.AppHost;
import com.pelvania.paike.start.AppStart;
import com.pelvania.paike.util.UIUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static java.nio.file.attribute.PosixFilePermission.OTHERS_READ;
import static java.nio.file.attribute.PosixFilePermission.OTHERS_WRITE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class UpdateShareGuideTest extends AppTestCase {

	/**
	 * The shared application supplies system services and records the activities the app starts.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	@After
	public void noDownload() {
		// Runs before and after each test; a RUNNING or FINISH left over from one test would
		// change whether the next one starts a download.
		DownloadAsyncTask.state = DownloadAsyncTask.WAIT;
	}

	/** About as the settings screen opens it */
	private AboutActivity about() {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.setting_about).performClick();
		return open(AboutActivity.class);
	}

	/** the server offers this version; "check update" is tapped; the dialog that answers */
	private AlertDialog check(AboutActivity about, String version, String upgrade) {
		server.state().version = version;
		server.state().upgrade = upgrade;
		// The test waits for a dialog other than the one seen before the tap, so the result
		// answers this tap and not an earlier check.
		final Dialog old = ShadowDialog.getLatestDialog();
		about.findViewById(R.id.btn_checkupdate).performClick();
		assertTrue(runUntil(() -> ShadowDialog.getLatestDialog() != old));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** the install offer once the download is done: the file it names holds the server's apk */
	private void assertInstallOffered(File where) throws Exception {
		assertTrue(runUntil(() -> DownloadAsyncTask.state == DownloadAsyncTask.FINISH));
		// The install offer is the next activity started: a VIEW intent with the apk MIME type,
		// pointing at aixiyou_paike.apk in the given folder.
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(new File(where, "aixiyou_paike.apk"), new File(install.getData().getPath()));
		// The expected bytes are fetched fresh from the stub server's paike-1.1.apk.
		byte[] apk = new URL(server.url() + "media/app/paike-1.1.apk").openStream().readAllBytes();
		assertArrayEquals(apk, Files.readAllBytes(new File(where, "aixiyou_paike.apk").toPath()));
	}

	@Test
	public void aboutShowsTheVersionAndAnswersTheServersUpgradeCode() {
		final AboutActivity about = about();
		// The installed version is 1.0; with the server still at 1.0, the check answers with the
		// current-version toast instead of a dialog.
		assertEquals("V1.0", text(about, R.id.version));
		about.findViewById(R.id.btn_checkupdate).performClick();
		assertTrue(runUntil(() -> str(R.string.current_version).equals(toast())));

		// Upgrade code "1" offers an optional upgrade: the plain title, upgrade and later buttons;
		// later closes the dialog and leaves the screen open.
		AlertDialog d = check(about, "1.1", "1");
		assertEquals(str(R.string.new_version), shadowOf(d).getTitle().toString());
		assertEquals(str(R.string.upgread_version), d.getButton(BUTTON_POSITIVE).getText().toString());
		assertEquals(str(R.string.later_update), d.getButton(BUTTON_NEGATIVE).getText().toString());
		d.getButton(BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(d.isShowing() || about.isFinishing());

		// forced: while a download runs, "upgrade" starts none; cancelling closes the screen
		DownloadAsyncTask.state = DownloadAsyncTask.RUNNING;
		d = check(about, "1.1", "2");
		assertEquals(str(R.string.new_version) + "(1.1)", shadowOf(d).getTitle().toString());
		// With state RUNNING, the upgrade button posts no notification and the screen stays open.
		d.getButton(BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, shadowOf(notifications()).size());
		assertFalse(about.isFinishing());
		// Back on the forced dialog cancels it, and that finishes the about screen.
		check(about, "1.1", "2").onBackPressed();
		idle();
		assertTrue(about.isFinishing());
	}

	@Test
	public void upgradeDownloadsTheServersApkToTheSdCardWithProgressAndOffersTheInstall() throws Exception {
		AboutActivity about = about();
		check(about, "1.1", "1").getButton(BUTTON_POSITIVE).performClick();
		// Runs one queued main-thread task, so the progress notification is posted before it is
		// read.
		shadowOf(getMainLooper()).runOneTask();
		Notification n = shadowOf(notifications()).getNotification(DownloadAsyncTask.NOTIFICATION_ID);
		assertEquals(R.layout.notification_updata_layout, n.contentView.getLayoutId());
		// Applies the notification's RemoteViews to a real view so its texts can be read.
		View shown = n.contentView.apply(about, null);
		assertEquals(str(R.string.camera_v) + "1.1", text(shown, R.id.app_name));
		assertEquals("0%", text(shown, R.id.progress_text));
		assertInstallOffered(Environment.getExternalStorageDirectory());
		// a server that sends no length (chunked) still gets the download to its end and the install offered
		byte[] apk = new URL(server.url() + "media/app/paike-1.1.apk").openStream().readAllBytes();
		// Port 0 binds any free port; a response length of 0 in sendResponseHeaders makes the body
		// chunked, with no Content-Length.
		HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		chunked.createContext("/", x -> {
			x.sendResponseHeaders(200, 0);
			x.getResponseBody().write(apk);
			x.close();
		});
		chunked.start();
		// The first download left the state at FINISH, so it is reset to WAIT before a second task
		// may run.
		DownloadAsyncTask.state = DownloadAsyncTask.WAIT;
		new DownloadAsyncTask(about, "http://127.0.0.1:" + chunked.getAddress().getPort() + "/a.apk", "1.1").execute();
		assertInstallOffered(Environment.getExternalStorageDirectory());
		chunked.stop(0);
	}

	@Test
	public void squaresStartUpCheckForcesTheUpgradeIntoTheAppFolderWithoutSdCard() throws Exception {
		server.state().version = "1.1";
		server.state().upgrade = "2";
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// The square is started with storage removed and the server asking for version 1.1 with
		// upgrade code "2".
		Robolectric.buildActivity(MainActivity.class).setup();
		// the square's waiting dialog is an AlertDialog too: wait for the one with a title
		assertTrue(runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().length() > 0));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str(R.string.new_version) + "(1.1)", shadowOf(d).getTitle().toString());
		d.getButton(BUTTON_POSITIVE).performClick();
		// Without an SD card, the apk goes to the app's private "updata" folder instead of
		// external storage.
		assertInstallOffered(app.getDir("updata", Context.MODE_PRIVATE));
		File apk = new File(app.getDir("updata", Context.MODE_PRIVATE), "aixiyou_paike.apk");
		// the installer may read the apk; no other app may write it
		assertFalse(AppHost.runUntil(() -> Files.getPosixFilePermissions(apk.toPath()).contains(OTHERS_WRITE), 1000));
		assertTrue(Files.getPosixFilePermissions(apk.toPath()).contains(OTHERS_READ));
	}

	@Test
	public void detailsShareOpensTheChooserWithTheVideosTitleAndLink() {
		// Row 0's left cell is the most played approved video.
		View row = AppStart.squerList(square()).getAdapter().getView(0, null, null);
		row.findViewById(R.id.list_item_layout1).performClick();
		DetailActivity detail = open(DetailActivity.class);
		detail.findViewById(R.id.btn_share).performClick();
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String top = server.state().videos.values().stream().filter(v -> "approved".equals(v.status))
				.max((a, b) -> a.plays - b.plays).get().uuid;
		// The shared text is the title, a newline, then the server URL followed by "v/", the
		// video's uuid and ".html".
		assertEquals(text(row, R.id.list_item_title1) + "\n" + server.url() + "v/" + top + ".html",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void newFeaturesGuideShowsItsPagesAndClosingOpensTheMainScreen() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		UIUtil.showNewFeaturesDialog(about);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		Gallery pages = (Gallery) d.findViewById(R.id.newfeatures_gallery);
		int[] guides = { R.drawable.guide01, R.drawable.guide02, R.drawable.guide03 };
		// The guide has three pages, each showing its guide drawable in order.
		assertEquals(guides.length, pages.getAdapter().getCount());
		for (int i = 0; i < guides.length; i++) {
			ImageView pic = (ImageView) pages.getAdapter().getView(i, null, pages).findViewById(R.id.newfeatures_pic);
			assertEquals(guides[i], shadowOf(pic.getDrawable()).getCreatedFromResId());
		}
		// Tapping the middle page keeps the guide open and starts nothing; tapping the last page
		// closes it and opens the main screen.
		pages.performItemClick(null, 1, 1);
		assertTrue(d.isShowing());
		assertNull(shadowOf(app).getNextStartedActivity());
		pages.performItemClick(null, 2, 2);
		idle();
		assertFalse(d.isShowing());
		next(MainActivity.class);
		// back closes it too
		UIUtil.showNewFeaturesDialog(about);
		ShadowDialog.getLatestDialog().onBackPressed();
		idle();
		next(MainActivity.class);
	}

	@Test
	public void downloadRefreshesItsNotificationOnlyPastFourPointsAndRefusesAnEmptyUrl() throws Exception {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// An empty or null URL makes the constructor throw UpdataAppException.
		for (String url : new String[] { "", null }) {
			try {
				new DownloadAsyncTask(about, url, "1.1");
				fail();
			} catch (DownloadAsyncTask.UpdataAppException expected) {
			}
		}
		DownloadAsyncTask task = new DownloadAsyncTask(about, server.url() + "media/app/paike-1.0.apk", "1.1");
		// The protected callbacks are called by reflection so progress can be fed step by step
		// without a real download.
		Method pre = DownloadAsyncTask.class.getDeclaredMethod("onPreExecute");
		Method update = DownloadAsyncTask.class.getDeclaredMethod("onProgressUpdate", Integer[].class);
		pre.setAccessible(true);
		update.setAccessible(true);
		pre.invoke(task);
		// progress reached, then the percentage the notification shows
		int[] steps = { 4, 0, 5, 5, 9, 5, 10, 10 };
		for (int i = 0; i < steps.length; i += 2) {
			// The progress field is set before each call, matching the value passed to
			// onProgressUpdate.
			task.progress = steps[i];
			update.invoke(task, (Object) new Integer[] { steps[i] });
			idle();
			Notification n = shadowOf(notifications()).getNotification(DownloadAsyncTask.NOTIFICATION_ID);
			assertEquals(steps[i + 1] + "%", text(n.contentView.apply(about, null), R.id.progress_text));
		}
	}
}
