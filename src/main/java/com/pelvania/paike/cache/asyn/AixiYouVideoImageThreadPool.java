package com.pelvania.paike.cache.asyn;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 视频缩略图线程池（单例）
 */
public class AixiYouVideoImageThreadPool {

	private static AixiYouVideoImageThreadPool instance;
	private final ExecutorService pool = Executors.newFixedThreadPool(2);

	private AixiYouVideoImageThreadPool() {
	}

	public static synchronized AixiYouVideoImageThreadPool getInstance() {
		if (instance == null) {
			instance = new AixiYouVideoImageThreadPool();
		}
		return instance;
	}

	/** 停止线程池，下次getInstance得到新的 */
	public void destroyThreadPool() {
		pool.shutdownNow();
		synchronized (AixiYouVideoImageThreadPool.class) {
			instance = null;
		}
	}
}
