/*
 * Tests the image cache manager: square-list images loaded from the stub server, then shown from
 * memory, then from the SD card once the memory is emptied; the size label and the clearing of the
 * cache folder; least-recently-used dropping at cachePoolNum; and one download shared by loads of
 * the same URL. Images are checked through ImageView drawables and their intrinsic widths, 160 for
 * a thumbnail and 48 for a head image in the stub's data.
 */
package com.pelvania.paike;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelvania.paike.activity.DetailActivity;
import com.pelvania.paike.activity.MainActivity;
import com.pelvania.paike.cache.AixiYouCacheMannager;
import com.pelvania.paike.cache.AixiYouCacheTools;
import com.pelvania.paike.start.AppStart;
import com.pelvania.paike.widget.AixiYouImageView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class ImageCacheTest extends AppTestCase {

	/**
	 * Null until a load has set the view's image.
	 */
	private static Drawable image(View row, int id) {
		return ((ImageView) row.findViewById(id)).getDrawable();
	}

	/** The image's width; 0 while the view has none yet, as a head image may still be loading. */
	private static int width(View row, int id) {
		Drawable d = image(row, id);
		return d == null ? 0 : d.getIntrinsicWidth();
	}

	@Test
	public void imagesComeFromTheServerThenFromMemoryAndAfterARestartFromTheSdCard() {
		final MainActivity main = square();
		final ListView list = AppStart.squerList(main);
		// Waits until both images of the first row have arrived, told apart by their widths.
		assertTrue(runUntil(() -> width(list.getChildAt(0), R.id.list_item_video_thum1) == 160
				&& width(list.getChildAt(0), R.id.list_item_head1) == 48));
		final Drawable thumb = image(list.getChildAt(0), R.id.list_item_video_thum1);
		// From here on the server is down, so every image shown must come from a cache.
		server.stop();
		// a second showing: at once, from memory
		View row = list.getAdapter().getView(0, null, list);
		// The very same Drawable object, so it came from memory and was not decoded again.
		assertSame(thumb, image(row, R.id.list_item_video_thum1));
		assertEquals(48, image(row, R.id.list_item_head1).getIntrinsicWidth());
		// a restart empties the memory; the images come back from the SD card
		AixiYouCacheMannager.getInstance().destroy();
		((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
		// destroy empties the memory and notifyDataSetChanged binds the row again; a new object of
		// width 160 with no server can only be decoded from the SD card.
		assertTrue(runUntil(() -> {
			Drawable d = image(list.getChildAt(0), R.id.list_item_video_thum1);
			return d != thumb && d.getIntrinsicWidth() == 160 && width(list.getChildAt(0), R.id.list_item_head1) == 48;
		}));
		// the detail's cover, from the SD card
		list.getChildAt(0).findViewById(R.id.list_item_layout1).performClick();
		Activity detail = open(DetailActivity.class);
		assertEquals(160, ((ImageView) detail.findViewById(R.id.detial_cover_bg)).getDrawable().getIntrinsicWidth());
	}

	@Test
	public void theCacheTellsItsSizeAndEmptiesAndFailsWithoutAnSdCard() throws Exception {
		// The label uses full-width parentheses; 3 << 19 = 1,572,864 bytes, that is 1.5 ×
		// 1,048,576, so it reads "（1.5M）".
		assertEquals("（0M）", AixiYouCacheMannager.getCacheSize());
		File dir = new File(AixiYouCacheTools.ConstantTool.IMAGE_CACHE_PATH);
		dir.mkdirs();
		Files.write(new File(dir, "a").toPath(), new byte[3 << 19]);
		assertEquals("（1.5M）", AixiYouCacheMannager.getCacheSize());
		final int[] errors = { 0 };
		// The listener counts error callbacks: none while the card is mounted, one after it is
		// removed.
		AixiYouCacheTools.SDCardTool.cleanCacheListener listener = () -> errors[0]++;
		AixiYouCacheMannager.cleanCache(listener);
		assertEquals(0, dir.list().length);
		assertEquals("（0M）", AixiYouCacheMannager.getCacheSize());
		assertEquals(0, errors[0]);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		AixiYouCacheMannager.cleanCache(listener);
		assertEquals(1, errors[0]);
	}

	@Test
	public void theMemoryCacheDropsTheLeastRecentlyUsedAtCachePoolNum() throws Exception {
		AixiYouCacheMannager m = AixiYouCacheMannager.getInstance();
		byte[] png = Files.readAllBytes(new File("res/drawable/default_bg.png").toPath());
		new File(AixiYouCacheTools.ConstantTool.IMAGE_CACHE_PATH).mkdirs();
		// Each file is written under the name createFileNameByPath gives its URL, then loaded,
		// which also puts it in memory; u0 is read just before the last load, so u1 becomes the
		// oldest and is the one dropped when cachePoolNum entries have been added.
		for (int i = 0; i < AixiYouCacheTools.BasicParams.cachePoolNum; i++) {
			if (i == AixiYouCacheTools.BasicParams.cachePoolNum - 1) {
				m.getImageFromCache("u0");
			}
			Files.write(new File(AixiYouCacheTools.ConstantTool.IMAGE_CACHE_PATH,
					AixiYouCacheTools.StringTool.createFileNameByPath("u" + i)).toPath(), png);
			assertNotNull(m.getImageFromLocation("u" + i));
		}
		assertNull(m.getImageFromCache("u1"));
		assertNotNull(m.getImageFromCache("u0"));
		assertNotNull(m.getImageFromCache("u2"));
		// a URL without a cached file gives no drawable
		assertNull(m.getImageFromLocation("u99"));
	}

	@Test
	public void oneTaskLoadsAUrlForAllItsViewsAndAFailedDownloadGivesNoDrawable() throws Exception {
		final byte[] png = Files.readAllBytes(new File("res/drawable/default_bg.png").toPath());
		final AtomicInteger failed = new AtomicInteger();
		HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Serves "/ok.png" with 200 and anything else with 404, counting the failing requests.
		images.createContext("/", x -> {
			boolean ok = x.getRequestURI().getPath().equals("/ok.png");
			failed.addAndGet(ok ? 0 : 1);
			// A length of -1 sends the 404 with no body.
			x.sendResponseHeaders(ok ? 200 : 404, ok ? png.length : -1);
			x.getResponseBody().write(ok ? png : new byte[0]);
			x.close();
		});
		images.start();
		try {
			final String url = "http://127.0.0.1:" + images.getAddress().getPort() + "/";
			final AixiYouCacheMannager m = AixiYouCacheMannager.getInstance();
			final AixiYouImageView a = new AixiYouImageView(RuntimeEnvironment.getApplication(), null);
			final AixiYouImageView b = new AixiYouImageView(RuntimeEnvironment.getApplication(), null);
			// Two views, one URL: both end with the same Drawable object.
			m.loadImage(url + "ok.png", a);
			m.loadImage(url + "ok.png", b);
			assertTrue(runUntil(() -> a.getDrawable() != null && b.getDrawable() != null));
			assertSame(a.getDrawable(), b.getDrawable());
			// two loads of a failing URL: one request, and no drawable
			final AixiYouImageView c = new AixiYouImageView(RuntimeEnvironment.getApplication(), null);
			// Two loads in a row of a failing URL; the 300 ms wait checks that no second request
			// arrives late.
			m.loadImage(url + "bad.png", c);
			m.loadImage(url + "bad.png", c);
			assertTrue(runUntil(() -> failed.get() == 1));
			Thread.sleep(300);
			assertEquals(1, failed.get());
			// once that task has ended, the URL loads again
			assertTrue(runUntil(() -> {
				m.loadImage(url + "bad.png", c);
				return failed.get() >= 2;
			}));
			// Neither failed download gave the view a drawable.
			assertNull(c.getDrawable());
		} finally {
			images.stop(0);
		}
	}
}
