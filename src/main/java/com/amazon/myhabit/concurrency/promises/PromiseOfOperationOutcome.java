/*
 * Outcome-only promise contract: register callbacks for finishing, failure or success, and poll
 * the finished state.
 */
package com.amazon.myhabit.concurrency.promises;

public interface PromiseOfOperationOutcome {

	void whenFinishedDo(Promise.Action<OperationOutcomeKind> actionToExecuteWhenFinished);

	void ifFailedDo(Runnable actionToExecuteIfFailed);

	void ifSuccededDo(Runnable actionToExecuteIfSucceded);

	boolean isFinished();

	boolean isSuccessful();

	boolean isFailed();

}
