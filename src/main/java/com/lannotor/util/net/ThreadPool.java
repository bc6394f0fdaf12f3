/*
 * Runs submitted tasks on ten fixed worker threads; extra tasks queue until one frees.
 */
package com.lannotor.util.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {

	private ExecutorService exe;
	
	public ThreadPool() {
		exe = Executors.newFixedThreadPool(10);
	}

	public void addThreads(Runnable runnable) {
		exe.execute(runnable);
	}
}
