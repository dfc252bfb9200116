/*
 * Eager singleton that lets callers shut down each pool the same way; its destroyThreadPool does
 * nothing.
 */
package com.pelvania.paike.cache.asyn;

/**
 * 网络图片线程池（单例）：图片与缩略图的任务都在 AixiYouLocationImageThreadPool 中运行，这里没有线程要停止
 */
public class AixiYouNetImageThreadPool {

	private static final AixiYouNetImageThreadPool instance = new AixiYouNetImageThreadPool();

	public static AixiYouNetImageThreadPool getInstance() {
		return instance;
	}

	public void destroyThreadPool() {
	}
}
