/*
 * Combines a collection of outcome promises into one outcome that succeeds when every input has
 * succeeded and fails at the first input failure. The constructor hooks a completion callback onto
 * each input. Those callbacks update two atomic counters and settle an inner
 * ManuallyManagedPromise, to which whenFinishedDo hands every listener. The isFinished and
 * isSuccessful flags are written alongside each settlement.
 */
package com.amazon.myhabit.concurrency.promises;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicLong;

public final class PromiseOfComposedOperationOutcome extends PromiseOfOperationOutcomeDefaultImplementation {

	private final ManuallyManagedPromise<Void, Void> composedPromise = new ManuallyManagedPromise<Void, Void>();
	private final AtomicLong resolvedPromisesCount = new AtomicLong(0);
	private final AtomicLong rejectedPromisesCount = new AtomicLong(0);
	/**
	 * Held by reference, not copied; its size() is reread on every success and serves as the
	 * success target.
	 */
	private final Collection<PromiseOfOperationOutcome> promises;
	private boolean isFinished = false;
	private boolean isSuccessful = false;
	
	public PromiseOfComposedOperationOutcome(Collection<PromiseOfOperationOutcome> promises) {
		this.promises = promises;
		// With no inputs no callback would ever fire, so the composite succeeds immediately.
		if(!promises.isEmpty()) {
			addCallbacksToPromises();
		} else {
			this.composedPromise.resolveWith(null);
			isFinished = true;
			isSuccessful = true;
		}
	}

	private void addCallbacksToPromises() {
		for(PromiseOfOperationOutcome promise : promises) {
			addCallback(promise);
		}
	}

	private void addCallback(PromiseOfOperationOutcome promise) {
		promise.whenFinishedDo(new Promise.Action<OperationOutcomeKind>() {

			@Override
			public void execute(OperationOutcomeKind operationOutcomeKind) {
				if(operationOutcomeKind == OperationOutcomeKind.OperationSucceded) promiseWasResolved(); else promiseWasFailed();
			}

		});
	}
	
	private void promiseWasFailed() {
		// getAndIncrement returns 0 only for the first failure, so later failures don't reject
		// again.
		if(rejectedPromisesCount.getAndIncrement() == 0) {
			composedPromise.rejectWith(null);
			isFinished = true;
			isSuccessful = false;
		}
	}

	private void promiseWasResolved() {
		// With three inputs, successes count 1, 2, 3 and only the third resolves the composite.
		if(resolvedPromisesCount.incrementAndGet() == promises.size()) {
			composedPromise.resolveWith(null);
			isFinished = true;
			isSuccessful = true;
		}
	}
	
	@Override
	public void whenFinishedDo(Promise.Action<OperationOutcomeKind> actionToExecuteWhenFinished) {
		composedPromise.whenFinishedDo(actionToExecuteWhenFinished);
	}

	@Override
	public boolean isFinished() {
		return isFinished;
	}

	@Override
	public boolean isSuccessful() {
		return isSuccessful;
	}

	@Override
	public boolean isFailed() {
		return isFinished && !isSuccessful;
	}
	
}
