package com.quanonor.sdk.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程工具类；
 * 后台任务在固定大小的线程池中执行，结果回到主线程。
 */
public class BTSDKThreadUtils {

    /**
     * One pool per size, created on first use and kept for the life of the process.
     */
    private static final Map<Integer, ExecutorService> FIXED_POOLS = new HashMap<>();
    private static Handler sMainHandler;

    /**
     * Runs task.doInBackground() on the fixed pool of this size; its result goes to onSuccess, or
     * its exception to onFail, both posted to the main thread.
     */
    public static <T> void executeByFixed(int size, final Task<T> task) {
        // Tasks of one size share one pool; past size concurrent tasks, the rest queue.
        // newFixedThreadPool refuses a size of 0 or less.
        getFixedPool(size).execute(() -> {
            try {
                final T result = task.doInBackground();
                getMainHandler().post(() -> task.onSuccess(result));
            } catch (final Throwable t) {
                getMainHandler().post(() -> task.onFail(t));
            }
        });
    }

    /**
     * Synchronized because HashMap is not thread-safe, and two callers must not create two pools
     * of the same size.
     */
    private static synchronized ExecutorService getFixedPool(int size) {
        ExecutorService pool = FIXED_POOLS.get(size);
        if (pool == null) {
            pool = Executors.newFixedThreadPool(size);
            FIXED_POOLS.put(size, pool);
        }
        return pool;
    }

    private static synchronized Handler getMainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }

    public static abstract class Task<T> {

        public abstract T doInBackground();

        public abstract void onSuccess(T result);

        public abstract void onFail(Throwable t);

        public abstract void onCancel();
    }
}
