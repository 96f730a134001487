/*
 * Combines a list of promises into one promise of their values. The constructor registers a
 * callback on each child. Resolutions are counted until they match the list size, and the first
 * rejection rejects the whole. An inner ManuallyManagedPromise holds the outcome, and two flags
 * mirror it for the status queries.
 */
package com.amazon.myhabit.concurrency.promises;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public final class ComposedPromise<TP, TF>
extends PromiseDefaultImplementation<List<TP>, TF> {
	private final ManuallyManagedPromise<List<TP>, TF> composedPromise = new ManuallyManagedPromise<List<TP>, TF>();
	private final List<Promise<TP, TF>> promises;
	
	/**
	 * Atomic counters, so callbacks arriving on different threads each count exactly once.
	 */
	private final AtomicLong resolvedPromisesCount = new AtomicLong(0);
	private final AtomicLong rejectedPromisesCount = new AtomicLong(0);
	
	private boolean isResolved = false;
	private boolean isRejected = false;

	public static <TP, TF> ComposedPromise<TP, TF> alreadyResolved() {
		return new ComposedPromise<TP, TF>(new ArrayList<Promise<TP, TF>>());
	}
	/**
	 * An empty list resolves at once to an empty list, because no callback would ever fire.
	 */
	public ComposedPromise(List<Promise<TP, TF>> promises) {
		this.promises = promises;
		if(promises.isEmpty()) {
			composedPromise.resolveWith(new ArrayList<TP>());
			isResolved = true;
		} else {
			// Children that have already finished run their callback during this call; the field
			// initializers have already set the counters by then.
			addCallbacksToPromises();
		}
	}
	
	@Override
	public void whenResolvedOrRejectedDo(
			Action<State<List<TP>, TF>> actionToExecuteWhenResolvedOrRejected) {
		composedPromise.whenResolvedOrRejectedDo(actionToExecuteWhenResolvedOrRejected);
	}

	@Override
	public List<TP> promisedOrNullIfNotResolved() {
		return composedPromise.promisedOrNullIfNotResolved();
	}
	
	@Override
	public TF rejectionOrNullIfNotRejected() {
		return composedPromise.rejectionOrNullIfNotRejected();
	}

	@Override
	public boolean isResolvedOrRejected() {
		return isResolved || isRejected;
	}

	@Override
	public boolean isResolved() {
		return isResolved;
	}

	@Override
	public boolean isRejected() {
		return isRejected;
	}
	
	private void addCallbacksToPromises() {
		for(final Promise<TP, TF> promise : promises) {
			addCallback(promise);
		}
	}

	private void addCallback(final Promise<TP, TF> promise) {
		final Action<State<TP, TF>> callback = new Action<State<TP, TF>>() {
			@Override
			public void execute(final State<TP, TF> promise) {
				// The parameter is the child's finished state, which shadows the outer promise
				// variable.
				if(promise.isResolved())
					promiseWasResolved(promise.promisedOrNullIfNotResolved());
				else
					promiseWasRejected(promise.rejectionOrNullIfNotRejected());
			}
		};
		promise.whenResolvedOrRejectedDo(callback);
	}
	
	private void promiseWasRejected(TF rejection) {
		// Only the rejection that moves the counter from 0 rejects the composite; later rejections
		// are ignored.
		final long rejectedPromisesCountBefore = rejectedPromisesCount.getAndIncrement();
		if(rejectedPromisesCountBefore == 0) {
			composedPromise.rejectWith(rejection);
			isRejected = true;
		}
	}

	private void promiseWasResolved(TP promised) {
		// With three children, the third resolution makes the count 3 and resolves the composite;
		// a rejection keeps the count below the size.
		if(resolvedPromisesCount.incrementAndGet() == promises.size()) {
			composedPromise.resolveWith(allPromised());
			isResolved = true;
		}
	}

	private List<TP> allPromised() {
		// Values follow the order of the input list, not the order in which the children resolved.
		final List<TP> allPromised = new ArrayList<TP>();
		for(Promise<TP, TF> promise : promises) {
			allPromised.add(promise.promisedOrNullIfNotResolved());
		}
		return allPromised;
	}
	public List<Promise<TP, TF>> getPromises() {
		return promises;
	}
}
