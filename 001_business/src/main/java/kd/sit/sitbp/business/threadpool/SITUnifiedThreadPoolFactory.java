/*
 * Runs submitted tasks in the background on one single-thread executor per task-type key, so tasks
 * with the same key run one at a time in submission order while different keys run side by side.
 * Each task first puts the caller's request context and operation context on the worker thread.
 * Exceptions a task throws are logged rather than passed back to the caller.
 */
package kd.sit.sitbp.business.threadpool;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 统一线程池：每种任务类型一个单线程队列，任务在调用方的请求上下文与操作上下文中执行
 */
public final class SITUnifiedThreadPoolFactory {

    private static final Log logger = LogFactory.getLog(SITUnifiedThreadPoolFactory.class);

    /**
     * The only instance, because the constructor is private.
     */
    public static final SITUnifiedThreadPoolFactory SERVICE = new SITUnifiedThreadPoolFactory();

    /**
     * Maps each task-type key to its executor, created lazily by execute.
     */
    private final Map<String, ExecutorService> pools = new ConcurrentHashMap<>();

    private SITUnifiedThreadPoolFactory() {
    }

    public void execute(Runnable task, String taskTypeKey, RequestContext requestContext,
                        OperationContext operationContext) {
        // computeIfAbsent on the concurrent map creates at most one executor per key, even when
        // callers race. Executors are never removed or shut down here.
        ExecutorService pool = pools.computeIfAbsent(taskTypeKey, key -> Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "sit-unified-" + key);
            // Daemon threads do not keep the JVM from exiting.
            thread.setDaemon(true);
            return thread;
        }));
        pool.execute(() -> {
            // The context is set on every run because the executor's one thread is reused for
            // later tasks of the same key.
            RequestContext.copyAndSet(requestContext);
            OperationContext.set(operationContext);
            try {
                task.run();
            } catch (Exception e) {
                logger.error(e);
            }
        });
    }
}
