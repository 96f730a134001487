/*
 * Runs submitted tasks on a fixed pool of four worker threads fed by an unbounded queue, and files
 * each task's Future under its context so that all of a context's tasks can be cancelled together.
 * submit hands the task to the pool first and then records its Future, pruning finished Futures
 * from that context's list on every later submit. cancelAllTasksForActivity cancels each listed
 * Future without interrupting running threads, then drops the context's entry. Contexts are held
 * weakly, so a context referenced nowhere else can lose its entry.
 */
package com.amazon.myhabit.services.dispatcher;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A multi-threaded implementation of {@link ServiceDispatcher}
 */
public enum ServiceDispatcherMultiThreaded implements ServiceDispatcher {
    INSTANCE;
    
    /**
     * Number of threads in the pool
     */
    private static final int THREAD_POOL_SIZE = 4;
    
    private final Map<Object, List<Future<?>>> taskMap = new WeakHashMap<Object, List<Future<?>>>();
    private final ThreadPoolExecutor threadPoolExecutor;
    
    private ServiceDispatcherMultiThreaded() {
        // Core and max sizes are equal, so the pool stays at four threads; with an unbounded
        // queue, extra tasks wait in line instead of adding threads or being rejected.
        threadPoolExecutor = new ThreadPoolExecutor(THREAD_POOL_SIZE, // core pool size
                                                    THREAD_POOL_SIZE, // max pool size, same as core pool size
                                                    100_000L, // keepAliveTime
                                                    TimeUnit.MILLISECONDS, // unit
                                                    new LinkedBlockingQueue<Runnable>()); // workQueue
    }
    
    @Override
    public void submit(final Object context, final Runnable r) {
        // The task runs even when context is null; a null context only means no Future is kept for
        // cancellation.
        Future<?> task = threadPoolExecutor.submit(r);
        if (context != null) {
            List<Future<?>> taskList = taskMap.get(context);
            if (taskList == null) {
                taskList = new ArrayList<Future<?>>();
                taskMap.put(context, taskList);
            } else {
                // Pruning keeps a long-lived context's list from growing: with two done Futures
                // and one running, a new submit leaves two entries.
                Iterator<Future<?>> it = taskList.iterator();
                while (it.hasNext()) {
                    Future<?> f = it.next();
                    if (f.isDone()) {
                        // only remove tasks we know that are completed
                        it.remove();
                    }
                }
            }
            taskList.add(task);
        }
    }
    
    @Override
    public void cancelAllTasksForActivity(final Object context) {
        List<Future<?>> taskList = taskMap.get(context);
        if (taskList != null) {
            for (Future<?> future : taskList) {
                // A task still queued will not run; one already running finishes.
                future.cancel(false); // Do not interrupt thread; cancellation is best effort.
            }
        }
        taskMap.remove(context);
    }
}
