package com.pelvania.paike.cache.asyn;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片线程池（单例）
 */
public class AixiYouNetImageThreadPool {

	private static AixiYouNetImageThreadPool instance;
	private final ExecutorService pool = Executors.newFixedThreadPool(2);

	private AixiYouNetImageThreadPool() {
	}

	public static synchronized AixiYouNetImageThreadPool getInstance() {
		if (instance == null) {
			instance = new AixiYouNetImageThreadPool();
		}
		return instance;
	}

	/** 停止线程池，下次getInstance得到新的 */
	public void destroyThreadPool() {
		pool.shutdownNow();
		synchronized (AixiYouNetImageThreadPool.class) {
			instance = null;
		}
	}
}
