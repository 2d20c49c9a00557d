/*
 * Holds a shared fixed-size pool for parallel queries whose submit captures the caller's
 * RequestContext and installs a copy on the pool thread before running the task.
 */
package kd.sit.sitbp.business.threadpool;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.context.RequestContext;

/**
 * 薪酬个税线程池：提交任务时把调用方的请求上下文带入池线程
 */
public final class SITThreadPoolFactory {

    /**
     * Eight daemon threads named sit-multithreaded-query-1, -2 and so on; further tasks wait in
     * the executor's unbounded queue.
     */
    private static final ContextThreadPool MULTITHREADED_QUERY_THREADPOOL =
            new ContextThreadPool("sit-multithreaded-query", 8);

    private SITThreadPoolFactory() {
    }

    /**
     * 分批并行查询线程池
     */
    public static ContextThreadPool getMultithreadedQueryThreadpool() {
        return MULTITHREADED_QUERY_THREADPOOL;
    }

    public static final class ContextThreadPool {

        private final ExecutorService executor;

        ContextThreadPool(String name, int size) {
            AtomicInteger seq = new AtomicInteger();
            this.executor = Executors.newFixedThreadPool(size, runnable -> {
                Thread thread = new Thread(runnable, name + "-" + seq.incrementAndGet());
                // Daemon threads don't keep the JVM alive at shutdown.
                thread.setDaemon(true);
                return thread;
            });
        }

        public <T> Future<T> submit(Callable<T> task) {
            // Read on the submitting thread; inside the lambda it would read the pool thread's
            // context instead.
            RequestContext ctx = RequestContext.get();
            return executor.submit(() -> {
                // Pool threads are reused, so the context is set for every task rather than once
                // per thread.
                RequestContext.copyAndSet(ctx);
                return task.call();
            });
        }
    }
}
