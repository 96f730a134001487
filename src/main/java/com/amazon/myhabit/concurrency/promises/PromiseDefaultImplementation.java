/*
 * Base class for promises. It builds outcome-based and conditional callbacks on top of
 * whenResolvedOrRejectedDo, which subclasses supply. It also defines the finished states: Resolved
 * and Rejected share a base that reports them finished and throws IllegalStateException on any
 * further resolve or reject. ManuallyManagedPromise relies on this to refuse a second outcome.
 */
package com.amazon.myhabit.concurrency.promises;

public abstract class PromiseDefaultImplementation<TP, TR>
extends PromiseOfOperationOutcomeDefaultImplementation
implements Promise<TP, TR> {
	@Override
	public void whenFinishedDo(final Action<OperationOutcomeKind> actionToExecuteWhenFinished) {
		// Maps the finished state to an outcome kind: resolved gives OperationSucceded, and
		// anything else gives OperationFailed.
		whenResolvedOrRejectedDo(new Action<Promise.State<TP,TR>>() {
			@Override
			public void execute(Promise.State<TP,TR> promiseState) {
				actionToExecuteWhenFinished.execute(promiseState.isResolved()? OperationOutcomeKind.OperationSucceded : OperationOutcomeKind.OperationFailed);
			}
		});
	}
	/**
	 * The outcome queries delegate to the promise queries: finished means resolved or rejected,
	 * successful means resolved, and failed means rejected.
	 */
	@Override
	public boolean isFinished() {
		return isResolvedOrRejected();
	}
	@Override
	public boolean isSuccessful() {
		return isResolved();
	}
	@Override
	public boolean isFailed() {
		return isRejected();
	}

	@Override
	public void ifResolvedDo(final Action<TP> actionToExecuteIfResolved) {
		// Wraps the action so it runs only when the finished state is resolved, receiving the
		// promised value; a rejected outcome skips it.
		final Action<State<TP, TR>> actionToExecuteIfFinished =
				new Action<Promise.State<TP,TR>>() {
			@Override
			public void execute(Promise.State<TP,TR> promiseState) {
				if(promiseState.isResolved())
					actionToExecuteIfResolved.execute(promiseState.promisedOrNullIfNotResolved());
			}
		};
		whenResolvedOrRejectedDo(actionToExecuteIfFinished);
	}
	@Override
	public void ifRejectedDo(final Action<TR> actionToExecuteIfRejected) {
		// Mirrors ifResolvedDo: the action runs only on a rejected outcome and receives the
		// rejection value.
		final Action<Promise.State<TP,TR>> actionToExecuteIfRejectedFinished =
				new Action<Promise.State<TP,TR>>() {
			@Override
			public void execute(Promise.State<TP,TR> promiseState) {
				if(promiseState.isRejected())
					actionToExecuteIfRejected.execute(promiseState.rejectionOrNullIfNotRejected());
			}
		};
		whenResolvedOrRejectedDo(actionToExecuteIfRejectedFinished);
	}
	
	/**
	 * Behaviour shared by finished states: they count as finished and refuse any attempt to set
	 * another outcome.
	 */
	private static abstract class AlreadyResolvedOrRejected<TP, TR>
	implements PromiseMutableState<TP, TR> {

		@Override
		public void resolveWith(TP promised) {
			throwInvalidStateException("be resolved", promised);
		}
		@Override
		public void rejectWith(TR failure) {
			throwInvalidStateException("be failed", failure);
		}
		private void throwInvalidStateException(
				String actionName,
				Object argument)
		throws IllegalStateException {
			// actionName is joined into the format, then name() and the argument fill the
			// placeholders. For example, rejectWith("timeout") on a Resolved state gives "A future
			// that was Resolved was tried to be failed with timeout".
			final String format = "A future that was %s was tried to " + actionName + " with %s";
			final String message = String.format(
					format,
					name(),
					argument);
			throw new IllegalStateException(message);
		}
		@Override
		public boolean isResolvedOrRejected() {
			return true;
		}
	}
	/**
	 * Finished state with a final promised value; ifResolvedDo runs its action at once and
	 * ifRejectedDo does nothing.
	 */
	public static final class Resolved<TP, TR> extends AlreadyResolvedOrRejected<TP, TR> {
		private final TP promised;
		public Resolved(TP promised) {
			this.promised = promised;
		}

		@Override
		public String name() {
			return "Resolved";
		}
		@Override
		public TP promisedOrNullIfNotResolved() {
			return promised;
		}
		@Override
		public void ifResolvedDo(Action<TP> actionToExecuteWhenResolved) {
			actionToExecuteWhenResolved.execute(promised);
		}

		@Override
		public TR rejectionOrNullIfNotRejected() {
			return null;
		}
		@Override
		public void ifRejectedDo(Action<TR> actionToExecuteWhenFailed) {
			// Do nothing
		}
		
		@Override
		public boolean isResolved() {
			return true;
		}
		@Override
		public boolean isRejected() {
			return false;
		}
		
		@Override
		public String toString() {
			return String.format("Resolved to %s", promised);
		}
	}
	/**
	 * Finished state with a final rejection value; the counterpart of Resolved.
	 */
	public static final class Rejected<TP, TR> extends AlreadyResolvedOrRejected<TP, TR> {
		private final TR rejection;
		public Rejected(TR rejection) {
			this.rejection = rejection;
		}

		@Override
		public String name() {
			// This name appears in the IllegalStateException message, while toString reads
			// "Rejected due to".
			return "Failed";
		}
		@Override
		public TP promisedOrNullIfNotResolved() {
			return null;
		}
		@Override
		public void ifResolvedDo(Action<TP> actionToExecuteWhenResolved) {
			// Do nothing
		}

		@Override
		public TR rejectionOrNullIfNotRejected() {
			return rejection;
		}
		@Override
		public void ifRejectedDo(Action<TR> actionToExecuteWhenFailed) {
			actionToExecuteWhenFailed.execute(rejection);
		}
		
		@Override
		public boolean isResolved() {
			return false;
		}

		@Override
		public boolean isRejected() {
			return true;
		}
		
		@Override
		public String toString() {
			return String.format("Rejected due to %s", rejection);
		}
	}
}
