package com.pelvania.paike.start;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.pelvania.paike.R;
import com.pelvania.paike.activity.MainActivity;
import com.pelvania.paike.widget.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * The start: Robolectric is the host. It starts the stub API server on this machine, lets Robolectric create
 * the application and the launcher activity, runs the looper until the square tab shows the first page of the
 * ranked list, prints the texts that the screen shows and saves a PNG of it under target/.
 */
public class AppStart {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Run.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Run {

		@Test
		public void start() throws Exception {
			StubServer server = AppHost.startServer();
			try {
				final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
				boolean shown = AppHost.runUntil(new Callable<Boolean>() {
					public Boolean call() {
						ListView list = squerList(main);
						return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
					}
				}, 20000);
				View root = main.getWindow().getDecorView();
				root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
				root.layout(0, 0, 480, 800);
				for (String text : AppHost.texts(root)) {
					System.out.println(text);
				}
				Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
				root.draw(new Canvas(bitmap));
				File png = new File("target/start.png");
				FileOutputStream out = new FileOutputStream(png);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
				System.out.println(shown ? "screen saved to " + png.getPath() : "the ranked list did not show");
				if (!shown) {
					throw new AssertionError("the ranked list did not show");
				}
			} finally {
				server.stop();
			}
		}
	}

	/** The square tab's list, once the square runs in the main screen's content. */
	public static ListView squerList(MainActivity main) {
		android.app.Activity child = main.getLocalActivityManager().getCurrentActivity();
		if (child == null) {
			return null;
		}
		PullToRefreshListView list = (PullToRefreshListView) child.findViewById(R.id.squer_list);
		return list == null ? null : list.getRefreshableView();
	}
}
