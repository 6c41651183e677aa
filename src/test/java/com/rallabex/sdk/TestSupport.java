package com.rallabex.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import com.rallabex.sdk.base.thread.ThreadPoolProxy;
import com.rallabex.sdk.base.thread.ThreadPoolProxyFactory;
import com.rallabex.stub.BackendServer;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/** Shared test steps: the backend stand-in, waiting for background work, the throttles. */
public final class TestSupport {

    private static boolean started;

    private TestSupport() {
    }

    /** Starts the backend stand-in once and clears its state. */
    public static void server() {
        if (!started) {
            BackendServer.start();
            started = true;
        }
        BackendServer.reset();
    }

    /** Runs the main looper until no pool task is left and nothing is posted. */
    public static void settle() {
        try {
            Field field = ThreadPoolProxy.class.getDeclaredField("mExecutor");
            field.setAccessible(true);
            ThreadPoolProxy proxy = ThreadPoolProxyFactory.getNormalThreadPoolProxy();
            long end = System.nanoTime() + 20_000_000_000L;
            while (System.nanoTime() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (idle((ThreadPoolExecutor) field.get(proxy))) {
                    Thread.sleep(20);
                    if (idle((ThreadPoolExecutor) field.get(proxy)) && shadowOf(Looper.getMainLooper()).isIdle()) {
                        return;
                    }
                }
                Thread.sleep(10);
            }
            throw new AssertionError("background work did not finish");
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean idle(ThreadPoolExecutor executor) {
        return executor == null || (executor.getActiveCount() == 0 && executor.getQueue().isEmpty());
    }

    /**
     * As if the clock moved on: the SDK's classes read the JVM's clock, not Robolectric's, so the
     * request times that WanRequest's and PayImpl's 3 s throttles keep in the SDK's preferences (its
     * only long values) are moved back instead.
     */
    public static void later(int seconds) {
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("wan_game_info", 0);
        SharedPreferences.Editor editor = sp.edit();
        for (Map.Entry<String, ?> e : sp.getAll().entrySet()) {
            if (e.getValue() instanceof Long) {
                editor.putLong(e.getKey(), (Long) e.getValue() - seconds * 1000L);
            }
        }
        editor.commit();
    }
}
