/*
 * Lazy singleton around a fixed pool of three threads that runs image tasks; destroyThreadPool
 * stops the pool and clears the instance, so the next getInstance builds a fresh pool.
 */
package com.pelvania.paike.cache.asyn;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载线程池（单例）
 */
public class AixiYouLocationImageThreadPool {

	private static AixiYouLocationImageThreadPool instance;
	private final ExecutorService pool = Executors.newFixedThreadPool(3);

	private AixiYouLocationImageThreadPool() {
	}

	public static synchronized AixiYouLocationImageThreadPool getInstance() {
		if (instance == null) {
			instance = new AixiYouLocationImageThreadPool();
		}
		return instance;
	}

	public void addNewTask(AixiYouImageTask task) {
		pool.execute(task);
	}

	/** 停止线程池，下次getInstance得到新的 */
	public void destroyThreadPool() {
		// shutdownNow interrupts running tasks and drops queued ones; the lock matches
		// getInstance's class lock, so no caller gets the stopped pool after this returns.
		pool.shutdownNow();
		synchronized (AixiYouLocationImageThreadPool.class) {
			instance = null;
		}
	}
}
