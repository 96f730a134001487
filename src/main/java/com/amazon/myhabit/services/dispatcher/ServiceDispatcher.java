package com.amazon.myhabit.services.dispatcher;

/**
 * Implementations decide when and on which thread a task runs; callers must not assume the task
 * has finished when submit returns.
 */
public interface ServiceDispatcher {
    /**
     * Executes the given task at some time in the future.
     * 
     * @param context task submitted on behalf of this context. When null is passed,
     *                no binding will happen and task cannot be cancelled using
     *        {@link ServiceDispatcher#cancelAllTasksForActivity(Object)}.
     *        In many cases, the context is the activity associated with the task.
     * @param r the task to submit
     */
    void submit(Object context, final Runnable r);
 
    /**
     * Tasks submitted by this context to this dispatcher will be cancelled.
     * <p>
     * Cancellation is best effort. Cancellation may be ineffective if Future.cancel() returns false.
     * 
     * @param context the context to cancel tasks for
     */
    public void cancelAllTasksForActivity(final Object context);
}
