package com.amazon.myhabit.concurrency.promises;

public interface Promise<TP, TR> extends PromiseOfOperationOutcome {
	/**
	 * The action runs once with the final state, either immediately or when the promise finishes.
	 */
	void whenResolvedOrRejectedDo(Action<Promise.State<TP, TR>> actionToExecuteWhenResolvedOrRejected);
	void ifResolvedDo(Action<TP> actionToExecuteIfResolved);
	void ifRejectedDo(Action<TR> actionToExecuteIfRejected);
	TP promisedOrNullIfNotResolved();
	TR rejectionOrNullIfNotRejected();
	/**
	 * Shortcut for isResolved() || isRejected()
	 * @return true if the promised has been finished, be it successful or not
	 */
	boolean isResolvedOrRejected();
	/**
	 * @return true if the promised has finished with a result
	 */
	boolean isResolved();
	/**
	 * @return true if the promised is finished without a result
	 */
	boolean isRejected();

	/**
	 * Read-only view of a promise's state. Calling ifResolvedDo or ifRejectedDo runs the action
	 * only in the matching state.
	 */
	public static interface State<TP, TR> {
		String name();
		TP promisedOrNullIfNotResolved();
		void ifResolvedDo(Action<TP> actionToExecuteIfResolved);
		TR rejectionOrNullIfNotRejected();
		void ifRejectedDo(Action<TR> actionToExecuteIfRejected);
		boolean isResolved();
		boolean isRejected();
	}
	
	/**
	 * Adds transitions. Finished states throw IllegalStateException from both resolveWith and
	 * rejectWith.
	 */
	public static interface PromiseMutableState<TP, TF> extends State<TP, TF> {
		void resolveWith(TP promised);
		void rejectWith(TF rejection);
		boolean isResolvedOrRejected();
	}
	
	/**
	 * Single-method callback used throughout the promise classes.
	 */
	public static interface Action<T> {
		void execute(T object);
	}
}
