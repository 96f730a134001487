/*
 * Promise resolved from construction onward: it never rejects and reports itself finished and
 * resolved. It runs each registered action at once, on the calling thread, with a new Resolved
 * state.
 */
package com.amazon.myhabit.concurrency.promises;

public final class AlreadyResolvedPromise<TP, TF>
extends PromiseDefaultImplementation<TP, TF> {
	private final TP promised;
	
	public AlreadyResolvedPromise(TP promised) {
		this.promised = promised;
	}

	@Override
	public void whenResolvedOrRejectedDo(
			Action<State<TP, TF>> actionToExecuteWhenFinished) {

		// No queue of waiting actions is kept because the outcome is fixed.
		actionToExecuteWhenFinished.execute(
				new PromiseDefaultImplementation.Resolved<TP, TF>(promised));
	}

	@Override
	public TP promisedOrNullIfNotResolved() {
		return promised;
	}
	
	@Override
	public TF rejectionOrNullIfNotRejected() {
		return null;
	}

	@Override
	public boolean isResolvedOrRejected() {
		return true;
	}

	@Override
	public boolean isResolved() {
		return true;
	}

	@Override
	public boolean isRejected() {
		return false;
	}
}
