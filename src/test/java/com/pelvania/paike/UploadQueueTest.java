/*
 * Drives the upload screen and my space's upload queue under Robolectric against the stub server,
 * and checks both what the user sees and what the server stores. The helpers build an upload
 * screen holding a clip and its texts, open its category and activity pickers and pass their
 * results back, and queue clips the way a user would, returning my space's upload rows. While the
 * queue tests hold the lock on the server's state, the server's handler, which takes the same
 * lock, cannot answer any request. That keeps rows waiting or sending long enough to inspect.
 * uploaded reads the server's videos under that lock as well.
 */
package com.pelvania.paike;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.*;

import com.pelvania.paike.activity.*;
import com.pelvania.paike.domain.UpLoadOP;
import com.pelvania.paike.util.PreferencesManager;
import com.pelvania.paike.widget.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.stream.Collectors;

import stubserver.State;

import static android.media.MediaMetadataRetriever.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The upload screen and the upload queue in my space. */
public class UploadQueueTest extends AppTestCase {

	private static UploadActivity uploadScreen(File f, String title, String desc) {
		// The screen is built with the file's path as its "url" extra, and then both text fields
		// are filled. Nothing is tapped yet, so no upload check has run.
		UploadActivity up = Robolectric.buildActivity(UploadActivity.class, new Intent().putExtra("url", f.getPath())).setup().get();
		((EditText) up.findViewById(R.id.upload_title)).setText(title);
		((EditText) up.findViewById(R.id.upload_content)).setText(desc);
		return up;
	}

	/** Taps upload; the button must be usable again. Gives the toast. */
	private static String refused(UploadActivity up) {
		View b = up.findViewById(R.id.upload_btn);
		b.performClick();
		// After a refusal the button must still be enabled, or the user could not try again on the
		// same screen.
		assertTrue(b.isEnabled());
		return toast();
	}

	@Test
	public void theUploadChecksComeInOrder() throws Exception {
		network(-1);
		// A title of a single space already gives the empty-title toast, although the description
		// is empty and the file is too large too, so the title is checked first.
		assertEquals(str(R.string.upload_title_empty), refused(uploadScreen(video("a.mp4", 501L << 20), " ", "")));
		assertEquals(str(R.string.upload_desc_empty), refused(uploadScreen(video("a.mp4", 501L << 20), "Trip", "")));
		// 501L << 20 is 501 MiB and is refused as too large. The next screen's 500L << 20, exactly
		// 500 MiB, gets past the size check to the network checks.
		assertEquals(str(R.string.file_toolarger_select_again), refused(uploadScreen(video("a.mp4", 501L << 20), "Trip", "Day")));
		UploadActivity up = uploadScreen(video("a.mp4", 500L << 20), "Trip", "Day");
		// With network(-1) the valid clip stops at the no-Wi-Fi toast. The same screen is reused,
		// which works because refused left its button usable.
		assertEquals(str(R.string.no_wifi), refused(up));
		network(ConnectivityManager.TYPE_MOBILE);
		// On a mobile network the refusal changes to the Wi-Fi-setting toast.
		assertEquals(str(R.string.no_wifi_Setting), refused(up));
		// None of the refusals added anything to the app's upload list.
		assertEquals(0, MyApplication.getInstance().getUploadList().size());
	}

	/** The picker that the upload screen's row opens, built with that intent. */
	private static <T extends Activity> T pick(UploadActivity up, int row, Class<T> cls) {
		up.findViewById(row).performClick();
		// The row tap must have started the picker for a result. The picker is then built from
		// that exact intent, so it gets the extras the upload screen sent.
		Intent i = shadowOf(up).getNextStartedActivityForResult().intent;
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** Taps the picker's button and hands its result back to the upload screen. */
	private static void back(UploadActivity up, Activity picker, int button) {
		picker.findViewById(button).performClick();
		// receiveResult matches the picker's intent against the upload screen's request and
		// delivers the picker's result code and data to its onActivityResult.
		shadowOf(up).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	private long uploaded(String title) {
		// The server handler takes the same lock, so the video map is never read while an upload
		// is adding to it.
		synchronized (server.state()) {
			return server.state().videos.values().stream().filter(v -> title.equals(v.title)).count();
		}
	}

	@Test
	public void theUploadScreenFillsItsRowsQueuesAndSwitchesToMySpace() throws Exception {
		MainActivity main = signedIn().get();
		// Wi-Fi-only is turned off, so the network refusals seen in theUploadChecksComeInOrder do
		// not stop this upload.
		PreferencesManager.getInstance().setUploadWifiOnly(false);
		String path = video("trip.mp4", 3000).getAbsolutePath();
		Bitmap frame = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
		frame.eraseColor(0xff336699);
		// For this path the retriever shadow reports 320x240 and 2000 ms, and gives the solid
		// frame at 1000000 µs, which is 1 s. The cover check below expects exactly this frame.
		ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_VIDEO_WIDTH, "320");
		ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_VIDEO_HEIGHT, "240");
		ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_DURATION, "2000");
		ShadowMediaMetadataRetriever.addFrame(path, 1000000, frame);
		// The camera and local-video screens are started first, so the test can check afterwards
		// that the upload finishes them too.
		TakeCamerActivity cam = Robolectric.buildActivity(TakeCamerActivity.class).setup().get();
		LocalVideoActivity local = Robolectric.buildActivity(LocalVideoActivity.class).setup().get();
		UploadActivity up = uploadScreen(new File(path), "Trip", "A day out");
		assertTrue(frame.sameAs(((BitmapDrawable) up.findViewById(R.id.image_cover).getBackground()).getBitmap()));
		// Row layout_9 in the category picker gives the cars label. The server later records this
		// choice as category "128".
		back(up, pick(up, R.id.category, CategoryActivity.class), R.id.layout_9);
		assertEquals(str(R.string.cars), text(up, R.id.categri_text));
		ActivityActivity act = pick(up, R.id.activity, ActivityActivity.class);
		LinearLayout acts = (LinearLayout) act.findViewById(R.id.activity_root);
		// The activity rows appear after loading, so the test waits for three of them before
		// tapping one.
		assertTrue(runUntil(() -> acts.getChildCount() == 3));
		acts.getChildAt(1).performClick();
		back(up, act, R.id.btn_join);
		// Child 1 shows activities.get(1), so the rows follow the server's list order. Joining
		// hides the activity_text hint.
		assertEquals(server.state().activities.get(1).name, text(up, R.id.active));
		assertEquals(View.GONE, up.findViewById(R.id.activity_text).getVisibility());
		// Reopening the picker and declining resets the row to the square default and brings the
		// hint back.
		back(up, pick(up, R.id.activity, ActivityActivity.class), R.id.btn_nojoin);
		assertEquals(str(R.string.squer_active), text(up, R.id.active));
		assertEquals(View.VISIBLE, up.findViewById(R.id.activity_text).getVisibility());
		up.findViewById(R.id.upload_btn).performClick();
		// A single upload tap finishes the upload screen, the camera screen and the local-video
		// screen, and main then shows my space.
		assertTrue(runUntil(up::isFinishing));
		assertTrue(local.isFinishing() && cam.isFinishing());
		assertTrue(current(main) instanceof MySpaceActivity);
		// The upload runs in the background, so the test waits until the server holds exactly one
		// video titled Trip.
		assertTrue(runUntil(() -> uploaded("Trip") == 1));
		State.Video v = server.state().videos.values().stream().filter(w -> "Trip".equals(w.title)).findFirst().get();
		// The server received the cars category, the typed description, status "none" (awaiting
		// review) and all 3000 bytes of the file.
		assertEquals(Arrays.asList("128", "A day out", "none", 3000), Arrays.asList(v.category, v.description, v.status, v.data.length));
	}

	/** Queues a new clip as the user does: camera tab, local videos, the clip, its texts, upload. Gives my space's upload rows. */
	private static LinearLayout queue(ActivityController<MainActivity> main, String title, long length) throws Exception {
		// Registers RecordingTest's media provider under the "media" authority, so the local-video
		// grid can find the clip inserted below.
		Robolectric.setupContentProvider(RecordingTest.Media.class, "media");
		ContentValues clip = new ContentValues();
		clip.put("_data", video(title + ".mp4", length).getPath());
		clip.put("duration", 1000);
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, clip);
		// The live-channel radio opens the camera screen. Main is paused and stopped while
		// covered, then restarted and resumed once the upload screen has closed.
		main.get().findViewById(R.id.livechannel_radio).performClick();
		TakeCamerActivity cam = open(TakeCamerActivity.class);
		main.pause().stop();
		cam.findViewById(R.id.take_camer_local_videos).performClick();
		GridView grid = (GridView) open(LocalVideoActivity.class).findViewById(R.id.myGrid);
		// The grid fills in the background, so the test waits for the single clip before tapping
		// it.
		assertTrue(runUntil(() -> grid.getChildCount() == 1));
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		UploadActivity up = open(UploadActivity.class);
		((EditText) up.findViewById(R.id.upload_title)).setText(title);
		((EditText) up.findViewById(R.id.upload_content)).setText("about " + title);
		up.findViewById(R.id.upload_btn).performClick();
		// The upload tap must close both the upload screen and the camera screen before main is
		// brought back.
		assertTrue(runUntil(() -> up.isFinishing() && cam.isFinishing()));
		main.restart().resume();
		return uploading(main.get());
	}

	/** My space's uploading tab, tapped; gives its rows. */
	private static LinearLayout uploading(MainActivity main) {
		Activity space = current(main);
		// The caller expects the current page to be my space. The row container is looked up after
		// the tab has been tapped.
		space.findViewById(R.id.my_upload_videos).performClick();
		return (LinearLayout) space.findViewById(R.id.upload_list);
	}

	private static View notice(NotificationManager nm) {
		// Inflates notification 0's custom content view. apply builds a new view on each call, so
		// callers call notice again to read fresh values.
		return shadowOf(nm).getNotification(0).contentView.apply(RuntimeEnvironment.getApplication(), null);
	}

	private static String status(LinearLayout rows, int i) {
		return text(rows.getChildAt(i), R.id.upload_status);
	}

	@Test
	public void theQueueRunsOneAtATimeThroughTabSwitchesAndFinishedVideosAwaitReview() throws Exception {
		ActivityController<MainActivity> main = signedIn();
		PreferencesManager.getInstance().setUploadWifiOnly(false);
		LinearLayout rows;
		synchronized (server.state()) {
			// Both clips are queued while the lock is held. One is 3 << 20 bytes (3 MiB) and Two
			// is 3000 bytes, and no upload can be answered yet.
			queue(main, "One", 3 << 20);
			rows = queue(main, "Two", 3000);
			// Row 0 shows a percentage while row 1 still waits, so only one upload runs at a time.
			assertTrue(runUntil(() -> rows.getChildCount() == 2 && status(rows, 0).endsWith("%")));
			assertEquals("One", text(rows.getChildAt(0), R.id.upload_title));
			assertEquals(str(R.string.wait), status(rows, 1));
			// square, then my space again: the rows and the queue stay
			main.get().findViewById(R.id.channel_radio).performClick();
			main.get().findViewById(R.id.download_radio).performClick();
			// After the square and back, the uploading tab must return the very same container,
			// not a rebuilt one.
			assertSame(rows, uploading(main.get()));
			assertEquals(2, rows.getChildCount());
			// the notification shows the uploader, the bytes sent of all, the bar and the speed
			NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService("notification");
			// The handler reads the whole request body before it waits for the lock, so One's 3
			// MiB can be sent in full and shown as 3.0M/3.0M while its answer is held.
			assertTrue(runUntil(() -> "3.0M/3.0M".equals(text(notice(nm), R.id.progress_text))));
			View n = notice(nm);
			assertEquals("拍客小王", text(n, R.id.progress_username));
			assertEquals(100, ((ProgressBar) n.findViewById(R.id.content_view_progress)).getProgress());
			// The speed must be a whole number starting with 1 to 9, followed by k.
			assertTrue(text(n, R.id.netspeed).matches("[1-9][0-9]*k"));
		}
		// Once the lock is released both uploads are answered. The test waits for Two to be stored
		// and for the rows to empty.
		assertTrue(runUntil(() -> uploaded("Two") == 1 && rows.getChildCount() == 0));
		// The server's video map is a LinkedHashMap in insertion order, so One before Two shows
		// the order in which they were stored.
		assertEquals(Arrays.asList("One", "Two"), server.state().videos.values().stream().map(v -> v.title)
				.filter(t -> t.equals("One") || t.equals("Two")).collect(Collectors.toList()));
		MySpaceActivity space = (MySpaceActivity) current(main.get());
		assertEquals(View.VISIBLE, space.findViewById(R.id.upload_no_data).getVisibility());
		assertEquals(str(R.string.upload_success), toast());
		space.findViewById(R.id.my_upload_video).performClick();
		ListView list = ((PullToRefreshListView) space.findViewById(R.id.myspace_upload_list)).getRefreshableView();
		int h = list.getHeaderViewsCount();
		// The list begins with h header rows, so two entries exist only once the adapter counts at
		// least h + 2.
		assertTrue(runUntil(() -> list.getAdapter().getCount() >= h + 2));
		for (int i = h; i < h + 2; i++) {
			// Each of the first two entries after the headers must show the awaiting-review label.
			assertEquals(str(R.string.video_noe), text(list.getAdapter().getView(i, null, list), R.id.approvestatus));
		}
	}

	private static void cancel(LinearLayout rows, int i) {
		rows.getChildAt(i).findViewById(R.id.upload_cancle_container).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// idle() runs before the caller counts the rows, so the dialog's removal of the row has
		// already been done.
		idle();
	}

	@Test
	public void aCancelledRowStopsAndTheFirstsCancelStartsTheNext() throws Exception {
		ActivityController<MainActivity> main = signedIn();
		PreferencesManager.getInstance().setUploadWifiOnly(false);
		LinearLayout rows;
		synchronized (server.state()) {
			// the server, held on this request, reads no other: the first clip stays half sent
			new Thread(() -> {
				// The JDK server is given no executor here, so it runs handlers on its one
				// dispatcher thread. This request's handler waits on the lock there, and that
				// stops every later request.
				try {
					new URL(server.url() + "api/rank").openStream().close();
				} catch (Exception e) {
				}
			}).start();
			// A BLOCKED thread named HTTP-Dispatcher shows that the rank request's handler is
			// waiting for the lock. The exception from the request is ignored because only the
			// blocking matters.
			assertTrue(runUntil(() -> Thread.getAllStackTraces().keySet().stream()
					.anyMatch(t -> t.getName().startsWith("HTTP-Dispatcher") && t.getState() == Thread.State.BLOCKED)));
			// One is 64L << 20 bytes (64 MiB), large enough to still be sending when it is
			// cancelled. Two and Three are tiny.
			queue(main, "One", 64L << 20);
			queue(main, "Two", 2000);
			rows = queue(main, "Three", 2000);
			assertTrue(runUntil(() -> rows.getChildCount() == 3 && status(rows, 0).endsWith("%")));
			// Cancelling the last row removes only that row, and Two keeps waiting.
			cancel(rows, 2);
			assertEquals(2, rows.getChildCount());
			assertEquals(str(R.string.wait), status(rows, 1));
			// Cancelling the row that is sending removes it and starts the next waiting row, Two.
			cancel(rows, 0);
			assertEquals(1, rows.getChildCount());
			assertEquals("Two", text(rows.getChildAt(0), R.id.upload_title));
			assertTrue(runUntil(() -> status(rows, 0).endsWith("%")));
		}
		// After the lock is released, the test waits until no thread has an UpLoadOP frame on its
		// stack. Only then can no upload still reach the server before the counts are taken.
		assertTrue(runUntil(() -> rows.getChildCount() == 0 && Thread.getAllStackTraces().values().stream()
				.noneMatch(s -> Arrays.stream(s).anyMatch(f -> f.getClassName().equals(UpLoadOP.class.getName())))));
		// Only Two was stored. One was cancelled while sending, and Three was cancelled before it
		// started.
		assertEquals(Arrays.asList(0L, 1L, 0L), Arrays.asList(uploaded("One"), uploaded("Two"), uploaded("Three")));
		// the app closed and opened again while uploads wait: the new my space shows them; the first ends
		// while the second's cancel dialog is open, and confirming it cancels the second, not the third
		final LinearLayout again;
		synchronized (server.state()) {
			queue(main, "Four", 2000);
			queue(main, "Five", 64L << 20);
			queue(main, "Six", 2000);
			// Four and Six are small and Five is 64 MiB. Main is destroyed while all three wait
			// behind the lock.
			main.pause().stop().destroy();
			MainActivity reopened = Robolectric.buildActivity(MainActivity.class).setup().get();
			reopened.findViewById(R.id.download_radio).performClick();
			again = uploading(reopened);
			// A MainActivity built from scratch still lists the three rows, so the queue outlives
			// the activity that created it.
			assertEquals(3, again.getChildCount());
			// The cancel dialog is opened on row 1, which is Five, and left open while the lock is
			// released.
			again.getChildAt(1).findViewById(R.id.upload_cancle_container).performClick();
		}
		AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
		// Four finishes and its row goes away, so Five moves to index 0 and Six to index 1 while
		// the dialog is still open.
		assertTrue(runUntil(() -> uploaded("Four") == 1 && again.getChildCount() == 2));
		// Confirming must cancel Five, the row the dialog was opened for, even though index 1 now
		// holds Six.
		second.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(runUntil(() -> again.getChildCount() == 0 && uploaded("Six") == 1));
		// Six was uploaded after the cancel, and Five never reached the server.
		assertEquals(0, uploaded("Five"));
	}
}
