/*
 * Wraps a ThreadPoolExecutor that is built lazily on the first execute, submit or remove call, and
 * rebuilt once it has been shut down or terminated. Each public method first runs the
 * double-checked initialisation and then forwards to the executor.
 */
package com.rallabex.sdk.base.thread;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolProxy {

    /**
     * Processor count plus one; for example, 9 on an 8-core device.
     */
    public static int defaultCoreSize = Runtime.getRuntime().availableProcessors() + 1;
    private ThreadPoolExecutor mExecutor;
    /**
     * This default is always overwritten by the constructor.
     */
    private int corePoolSize = Runtime.getRuntime().availableProcessors() + 1;
    private int maxPoolSize = Integer.MAX_VALUE;

    public ThreadPoolProxy(int corePoolSize, int maxPoolSize) {
        this.corePoolSize = corePoolSize;
        this.maxPoolSize = maxPoolSize;
    }

    /**
     * 初始化线程池
     */
    private void initThreadPoolExecutor() {
        if (mExecutor == null || mExecutor.isShutdown() || mExecutor.isTerminated()) {
            // Locks on the class object, so every proxy instance shares one lock. The second check
            // stops two threads from each building an executor.
            synchronized (ThreadPoolProxy.class) {
                if (mExecutor == null || mExecutor.isShutdown() || mExecutor.isTerminated()) {

                    //1、空闲线程存活时间
                    long keepAliveTime = 60L;
                    //2、时间单位
                    TimeUnit unit = TimeUnit.SECONDS;
                    //3、任务队列
                    BlockingQueue<Runnable> workQueue = new LinkedBlockingDeque<>();
                    //4、创建线程的工厂类
                    ThreadFactory threadFactory = Executors.defaultThreadFactory();
                    //5、任务拒绝策略
                    RejectedExecutionHandler handler = new ThreadPoolExecutor.DiscardPolicy();

                    // The queue is unbounded, so the pool never grows past corePoolSize threads
                    // and extra tasks wait in the queue instead. Keep-alive therefore applies only
                    // to threads above the core count. A corePoolSize greater than maxPoolSize
                    // makes this constructor throw IllegalArgumentException. DiscardPolicy drops
                    // rejected tasks silently instead of throwing.
                    mExecutor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
                }
            }
        }
    }

    public void execute(Runnable task) {
        initThreadPoolExecutor();
        mExecutor.execute(task);
    }

    public Future<?> submit(Runnable task) {
        initThreadPoolExecutor();
        return mExecutor.submit(task);
    }

    /**
     * Removes only a task still waiting in the queue; a running task is unaffected. Calling this
     * before any task has been submitted also builds the executor.
     */
    public void remove(Runnable task) {
        initThreadPoolExecutor();
        mExecutor.remove(task);
    }


}
