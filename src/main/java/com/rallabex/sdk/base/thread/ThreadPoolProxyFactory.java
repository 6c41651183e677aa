/*
 * Lazily creates one shared ThreadPoolProxy on first request, checking the field before and inside
 * a class-level lock so concurrent first calls build it once, with defaultCoreSize for both
 * constructor arguments.
 */
package com.rallabex.sdk.base.thread;

/**
 * Shared thread pools.
 */
public class ThreadPoolProxyFactory {
    private static ThreadPoolProxy normalThreadPoolProxy;

    public static ThreadPoolProxy getNormalThreadPoolProxy() {
        if (normalThreadPoolProxy == null) {
            synchronized (ThreadPoolProxyFactory.class) {
                if (normalThreadPoolProxy == null) {
                    normalThreadPoolProxy = new ThreadPoolProxy(ThreadPoolProxy.defaultCoreSize,
                            ThreadPoolProxy.defaultCoreSize);
                }
            }
        }
        return normalThreadPoolProxy;
    }
}
