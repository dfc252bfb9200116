package com.pelvania.paike;

import android.app.ActivityThread;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvania.paike.activity.DetailActivity;
import com.pelvania.paike.activity.NetPlayActivity;
import com.pelvania.paike.activity.PreviewUploadActivity;
import com.pelvania.paike.domain.VideoInfo;
import com.pelvania.paike.util.DataUtils;
import com.pelvania.paike.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** v103 plays in three segments of 40, 40 and 20 s. */
public class PlaybackTest extends AppTestCase {

	/** Frames take no time: the clock moves only as the test lets the video play. */
	@Before
	public void stillFrames() {
		ShadowChoreographer.setFrameDelay(Duration.ZERO);
	}

	private DataSource segment(int i) {
		return DataSource.toDataSource(server.url() + "media/video/v103/" + i + ".mp4");
	}

	/** The detail screen of v103 as the search list opens it, with the decoder's media info for its segments. */
	private ActivityController<DetailActivity> detail() throws Exception {
		VideoInfo info = new HttpApiV2().getSearchVideoList("竹椅", 10, 1).getVideos().get(0);
		for (int i = 0; i < 3; i++) {
			ShadowMediaPlayer.addMediaInfo(segment(i), new MediaInfo(server.state().videos.get("v103").segments.get(i) * 1000, 0));
		}
		final ActivityController<DetailActivity> c = Robolectric.buildActivity(DetailActivity.class,
				new Intent().putExtra("videoinfo", info)).setup();
		surface(c.get(), true);
		assertTrue(runUntil(() -> text(c.get(), R.id.duration).length() > 0));
		return c;
	}

	private static void idle(double seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
	}

	/** A finger drags the bar to progress p. */
	private static void drag(SeekBar bar, int p) {
		SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
		l.onStartTrackingTouch(bar);
		bar.setProgress(p);
		l.onProgressChanged(bar, p, true);
		l.onStopTrackingTouch(bar);
	}

	private static void touch(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** The full-screen controller's window while it is shown, else null. */
	private static View controller() {
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication()
				.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			if (v.findViewById(R.id.video_play_seekbar) != null) {
				return v;
			}
		}
		return null;
	}

	@Test
	public void detailPlaysTheSegmentsInlineAndSeeksAcrossThem() throws Exception {
		DetailActivity d = detail().get();
		SeekBar bar = d.findViewById(R.id.detial_play_seekbar);
		View cover = d.findViewById(R.id.detial_cover_bg), play = d.findViewById(R.id.detial_play_btn);
		assertEquals("00:01:40", text(d, R.id.duration));
		assertEquals(100, bar.getMax());
		play.performClick();
		idle(10);
		assertEquals(GONE, cover.getVisibility());
		assertEquals(GONE, play.getVisibility());
		assertEquals(10, bar.getProgress());
		assertEquals("00:00:10", text(d, R.id.currenttime));
		// the second segment follows the first one's end
		idle(35);
		assertEquals(45, bar.getProgress());
		// into the last segment, then back into the first
		drag(bar, 90);
		idle(5);
		assertEquals(95, bar.getProgress());
		drag(bar, 20);
		idle(3);
		assertEquals(23, bar.getProgress());
		// a tap on the video shows the button, which pauses: the progress stops
		d.findViewById(R.id.detial_video_cover).performClick();
		play.performClick();
		idle(5);
		assertEquals(23, bar.getProgress());
		assertEquals("00:00:23", text(d, R.id.currenttime));
		d.findViewById(R.id.detial_video_cover).performClick();
		play.performClick();
		idle(80);
		// after the last segment the cover and the play button come back
		assertEquals(VISIBLE, cover.getVisibility());
		assertEquals(VISIBLE, play.getVisibility());
		assertEquals(0, bar.getProgress());
		// a player error shows play_error, whose OK closes the screen
		ShadowMediaPlayer.getMediaInfo(segment(0)).scheduleErrorAtOffset(5000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		play.performClick();
		idle(6);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str(R.string.play_error), shadowOf(dialog).getTitle());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(d.isFinishing());
	}

	/** The detail's button opens the full screen; the device stops the detail and takes its surface away. */
	private static Intent fullScreen(ActivityController<DetailActivity> dc) {
		dc.get().findViewById(R.id.showFullScreen).performClick();
		dc.pause();
		surface(dc.get(), false);
		dc.stop();
		return shadowOf(dc.get()).getNextStartedActivity();
	}

	/** The full screen's result reaches the restarted detail, whose surface the device then makes anew. */
	private static void back(ActivityController<DetailActivity> dc, Intent i, NetPlayActivity n) {
		assertTrue(n.isFinishing());
		dc.restart();
		shadowOf(dc.get()).receiveResult(i, shadowOf(n).getResultCode(), shadowOf(n).getResultIntent());
		dc.resume();
		surface(dc.get(), true);
	}

	private static void surface(DetailActivity d, boolean created) {
		surface((VideoView) d.findViewById(R.id.detial_videoview), created);
	}

	private static NetPlayActivity netPlay(Intent i) {
		NetPlayActivity n = Robolectric.buildActivity(NetPlayActivity.class, i).setup().get();
		idle(0.5);
		return n;
	}

	private static String controllerText(int id) {
		return ((TextView) controller().findViewById(id)).getText().toString();
	}

	@Test
	public void fullScreenGoesOnFromTheDetailAndReturnsItsPosition() throws Exception {
		ActivityController<DetailActivity> dc = detail();
		DetailActivity d = dc.get();
		SeekBar bar = d.findViewById(R.id.detial_play_seekbar);
		View cover = d.findViewById(R.id.detial_cover_bg);
		d.findViewById(R.id.detial_play_btn).performClick();
		idle(10);
		Intent i = fullScreen(dc);
		assertEquals(Arrays.asList("v103", 10, true), Arrays.asList(i.getStringExtra("uuid"),
				i.getIntExtra("position", 0), i.getBooleanExtra("isplaying", false)));
		// it was playing, so the full screen plays by itself from there
		NetPlayActivity n = netPlay(i);
		VideoView video = n.findViewById(R.id.videoview);
		assertTrue(runUntil(video::isPlaying));
		idle(2);
		// a touch shows the controller, which hides after 3 s
		touch(video);
		assertEquals(Arrays.asList("00:00:12", "00:01:40"), Arrays.asList(controllerText(R.id.video_play_currentTime),
				controllerText(R.id.video_play_totalTime)));
		assertEquals(R.drawable.player_pause, shadowOf(controller().findViewById(R.id.video_play_pause).getBackground())
				.getCreatedFromResId());
		idle(3);
		assertNull(controller());
		// the controller's seek, per mille of the whole video, lands 10 s into the second segment, and its
		// bar and time count that segment's offset
		touch(video);
		SeekBar seek = controller().findViewById(R.id.video_play_seekbar);
		drag(seek, 500);
		idle(2);
		assertEquals(520, seek.getProgress());
		assertEquals("00:00:52", controllerText(R.id.video_play_currentTime));
		// paused, its full-screen button returns to the detail, which stays paused there under the cover
		controller().findViewById(R.id.video_play_pause).performClick();
		controller().findViewById(R.id.video_play_full).performClick();
		Intent r = shadowOf(n).getResultIntent();
		assertEquals(Arrays.asList(52000, false, true), Arrays.asList(r.getIntExtra("back_position", 0),
				r.getBooleanExtra("isFinish", true), r.getBooleanExtra("isPaused", false)));
		back(dc, i, n);
		idle(3);
		assertEquals(52, bar.getProgress());
		assertEquals(VISIBLE, cover.getVisibility());
		// not playing, the full screen waits for its play button; back returns, and the detail plays on
		i = fullScreen(dc);
		assertFalse(i.getBooleanExtra("isplaying", true));
		n = netPlay(i);
		video = n.findViewById(R.id.videoview);
		assertFalse(video.isPlaying());
		n.findViewById(R.id.play_btn).performClick();
		assertTrue(runUntil(video::isPlaying));
		idle(4);
		touch(video);
		n.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(56000, shadowOf(n).getResultIntent().getIntExtra("back_position", 0));
		back(dc, i, n);
		idle(3);
		assertEquals(59, bar.getProgress());
		assertEquals(GONE, cover.getVisibility());
		assertEquals(GONE, d.findViewById(R.id.loading).getVisibility());
		// playing again, a seek into another segment plays on there, and on after the user leaves and comes back
		drag(bar, 90);
		idle(2);
		assertEquals(92, bar.getProgress());
		surface(dc.pause().get(), false);
		surface(dc.stop().restart().resume().get(), true);
		idle(2);
		assertEquals(94, bar.getProgress());
	}

	@Test
	public void returningToTheDetailPlaysOnOnlyWhatLeavingPaused() throws Exception {
		ActivityController<DetailActivity> dc = detail();
		DetailActivity d = dc.get();
		SeekBar bar = d.findViewById(R.id.detial_play_seekbar);
		VideoView video = d.findViewById(R.id.detial_videoview);
		View play = d.findViewById(R.id.detial_play_btn);
		play.performClick();
		idle(5);
		// left while playing, it plays on when the user comes back
		surface(dc.pause().get(), false);
		surface(dc.stop().restart().resume().get(), true);
		idle(2);
		assertTrue(video.isPlaying());
		assertEquals(7, bar.getProgress());
		// paused with the button, it stays paused across the next leave and return
		d.findViewById(R.id.detial_video_cover).performClick();
		play.performClick();
		surface(dc.pause().get(), false);
		surface(dc.stop().restart().resume().get(), true);
		idle(3);
		assertFalse(video.isPlaying());
		assertEquals(7, bar.getProgress());
	}

	@Test
	public void theFullScreenControllerOnAVideoOfAnHour() throws Exception {
		// a touch screen: the controller, not its buttons, holds the focus
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
		List<Integer> segments = server.state().videos.get("v103").segments;
		synchronized (server.state()) {
			segments.set(0, 1800);
			segments.set(1, 1800);
		}
		for (int i = 0; i < 3; i++) {
			ShadowMediaPlayer.addMediaInfo(segment(i), new MediaInfo(segments.get(i) * 1000, 0));
		}
		NetPlayActivity n = netPlay(new Intent().putExtra("uuid", "v103").putExtra("isplaying", true));
		VideoView video = n.findViewById(R.id.videoview);
		assertTrue(runUntil(video::isPlaying));
		touch(video);
		SeekBar seek = controller().findViewById(R.id.video_play_seekbar);
		drag(seek, 900);
		idle(20);
		touch(video);
		int p = seek.getProgress();
		assertTrue(p > 900);
		// a touch on the thumb that does not move it leaves the video where it is
		SeekBar.OnSeekBarChangeListener l = shadowOf(seek).getOnSeekBarChangeListener();
		l.onStartTrackingTouch(seek);
		l.onStopTrackingTouch(seek);
		idle(1);
		assertEquals(p, seek.getProgress());
		// a volume key steps the music stream, and the controller's bar shows the new level
		AudioManager audio = (AudioManager) n.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		controller().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(4, ((ProgressBar) controller().findViewById(R.id.volume_verseekbar)).getProgress());
		// back hands over the position, past 2^31 / 1000 ms
		n.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(3620 * p, shadowOf(n).getResultIntent().getIntExtra("back_position", 0));
	}

	@Test
	public void anEmptyPlayInfoShowsGetUrlErrorAndClosesTheFullScreen() {
		synchronized (server.state()) {
			server.state().videos.get("v103").segments.clear();
		}
		NetPlayActivity n = Robolectric.buildActivity(NetPlayActivity.class,
				new Intent().putExtra("uuid", "v103")).setup().get();
		n.findViewById(R.id.play_btn).performClick();
		assertTrue(runUntil(n::isFinishing));
		assertEquals(str(R.string.get_url_error), toast());
		// a caller that was playing, and a tap within the first half second: the delayed start loads nothing more
		n = Robolectric.buildActivity(NetPlayActivity.class,
				new Intent().putExtra("uuid", "v103").putExtra("isplaying", true)).setup().get();
		n.findViewById(R.id.play_btn).performClick();
		idle(0.5);
		assertTrue(runUntil(n::isFinishing));
	}

	@Test
	public void previewPlaysAndPausesOnATapAndClosesForAMissingFile() throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), "DCIM/preview.mp4");
		f.getParentFile().mkdirs();
		new FileOutputStream(f).close();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new MediaInfo(5000, 0));
		PreviewUploadActivity p = Robolectric.buildActivity(PreviewUploadActivity.class,
				new Intent().putExtra("url", f.getPath())).setup().get();
		idle(0);
		VideoView video = p.findViewById(R.id.edit_videoview);
		View tap = p.findViewById(R.id.image_cover), icon = p.findViewById(R.id.play_icon);
		tap.performClick();
		assertTrue(video.isPlaying());
		assertEquals(GONE, icon.getVisibility());
		idle(2);
		tap.performClick();
		assertFalse(video.isPlaying());
		assertEquals(VISIBLE, icon.getVisibility());
		assertEquals(2000, video.getCurrentPosition());
		icon.performClick();
		idle(4);
		// played to its end
		assertEquals(VISIBLE, icon.getVisibility());
		// a finger's tap on the picture that moves a little plays it once more
		video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 11, 11, 0));
		video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 11, 11, 0));
		idle(0);
		assertTrue(video.isPlaying());
		assertEquals(GONE, icon.getVisibility());

		p = Robolectric.buildActivity(PreviewUploadActivity.class,
				new Intent().putExtra("url", f.getPath() + ".gone")).setup().get();
		assertTrue(p.isFinishing());
		assertEquals(str(R.string.play_url_error), toast());
	}

	@Test
	public void aSegmentsEdgeSecondBelongsToTheSegmentItEnds() {
		List<Integer> d = Arrays.asList(40, 40, 20);
		assertEquals(0, DataUtils.getCurrentVideos(40999, d));
		assertEquals(40000, DataUtils.getCurrentVideoSeekTOPosition(40999, d));
		assertEquals(1, DataUtils.getCurrentVideos(41000, d));
		assertEquals(1000, DataUtils.getCurrentVideoSeekTOPosition(41000, d));
		assertEquals(80000, DataUtils.getCurrentVideosPostionBefore(2, d));
		assertEquals(100000, DataUtils.getVideoDuration(d));
	}
}
