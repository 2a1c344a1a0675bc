/*
 * Base class for a background work queue. Each instance starts its own HandlerThread and posts
 * work to that thread's Handler. Pending items sit in a list guarded by a fair read/write lock.
 * Subclasses use the scheduled and running flags, set under that lock, so that only one drain task
 * is posted at a time.
 */
package com.up.ads.analysis.session.worker;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class AsyncQueue<T> {

	protected Handler handler;

	/** 使用线程安全的读写锁 **/
	private ReadWriteLock rwLock = new ReentrantReadWriteLock(true);
	private Lock readLock = rwLock.readLock();
	private Lock writeLock = rwLock.writeLock();

	/** 用于存储需要执行的任务* */
	protected List<T> items = new ArrayList<>();

	public boolean scheduled;
	public boolean running;

	public AsyncQueue() {
		// Every new instance starts a separate named thread, and all posted work runs on its
		// looper.
		HandlerThread handlerThread = new HandlerThread("alydbsession");
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper());
	}

	/** 加读锁 **/
	protected void lockRead() {
		readLock.lock();
	}

	/** 解锁读锁 **/
	protected void unlockRead() {
		readLock.unlock();
	}

	/** 加写锁 **/
	protected void lockWrite() {
		writeLock.lock();
	}

	/** 解锁写锁 **/
	protected void unlockWrite() {
		writeLock.unlock();
	}

}
