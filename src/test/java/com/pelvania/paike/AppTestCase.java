package com.pelvania.paike;

import com.pelvania.paike.cache.AixiYouCacheTools;
import com.pelvania.paike.start.AppHost;
import com.pelvania.paike.util.PreferencesManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stubserver.StubServer;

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
