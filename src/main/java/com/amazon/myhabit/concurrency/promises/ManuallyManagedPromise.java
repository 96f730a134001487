/*
 * Promise whose outcome is set from outside through resolveWith or rejectWith. While the state is
 * waiting, registered actions are queued. A resolve or reject swaps in a Resolved or Rejected
 * state and drains the queue, and later registrations run at once. A second resolve or reject
 * meets a finished state, which throws IllegalStateException.
 */
package com.amazon.myhabit.concurrency.promises;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public final class ManuallyManagedPromise<TP, TR>
extends PromiseDefaultImplementation<TP, TR>  {
	/**
	 * Actions waiting for the outcome; the list is emptied when the state first finishes.
	 */
	final Collection<Action<Promise.State<TP, TR>>> actionsToExecuteWhenResolvedOrRejected = new ArrayList<Action<State<TP, TR>>>();

	private PromiseMutableState<TP, TR> state = new WaitingForBeingResolvedOrRejected();
	
	public void resolveWith(TP promised) {
		// Locking on this makes the state change and the drain atomic with respect to
		// registration, so no action is queued after the drain. Actions run while the lock is
		// held.
		synchronized (this) {
			state.resolveWith(promised);
		}
	}

	public void rejectWith(TR rejection) {
		synchronized (this) {
			state.rejectWith(rejection);
		}
	}

	@Override
	public TP promisedOrNullIfNotResolved() {
		return state.promisedOrNullIfNotResolved();
	}
	
	@Override
	public TR rejectionOrNullIfNotRejected() {
		return state.rejectionOrNullIfNotRejected();
	}
	
	@Override
	public void whenResolvedOrRejectedDo(Action<Promise.State<TP, TR>> actionToExecuteWhenResolvedOrRejected) {
		synchronized (this) {
			// Already finished: runs the action now, on the caller's thread, instead of queueing
			// it.
			if(state.isResolvedOrRejected()) {
				executeAction(actionToExecuteWhenResolvedOrRejected);
			} else {
				actionsToExecuteWhenResolvedOrRejected.add(actionToExecuteWhenResolvedOrRejected);
			}
		}
	}

	@Override
	public boolean isResolvedOrRejected() {
		return state.isResolvedOrRejected();
	}

	@Override
	public boolean isResolved() {
		return state.isResolved();
	}

	@Override
	public boolean isRejected() {
		return state.isRejected();
	}
	
	private void executeActions() {
		final Iterator<Action<State<TP, TR>>> iterator = actionsToExecuteWhenResolvedOrRejected.iterator();
		while(iterator.hasNext()) {
			final Action<State<TP, TR>> action = iterator.next();
			executeAction(action);
			// Each action is removed after it runs, so each runs once. An action that registers
			// another one here sees the finished state, and that action runs directly instead of
			// being added to this list.
			iterator.remove();
		}
	}

	private void executeAction(
			Action<State<TP, TR>> actionToExecuteWhenResolvedOrRejected) {
		actionToExecuteWhenResolvedOrRejected.execute(state);
	}

	/**
	 * Copies a finished state: a resolved one goes through resolveWith, and any other goes through
	 * rejectWith.
	 */
	public void changeStateTo(Promise.State<TP, TR> promiseState) {
		if(promiseState.isResolved()) {
			resolveWith(promiseState.promisedOrNullIfNotResolved());
		} else {
			rejectWith(promiseState.rejectionOrNullIfNotRejected());
		}
	}
	
	@Override
	public String toString() {
		return state.toString();
	}

	private final class WaitingForBeingResolvedOrRejected implements PromiseMutableState<TP, TR> {
		@Override
		public String name() {
			return "Waiting to be resolved or rejected";
		}

		@Override
		public void resolveWith(TP promised) {
			// The state is replaced before the actions run, so each action receives the finished
			// state.
			state = new PromiseDefaultImplementation.Resolved<TP, TR>(promised);
			executeActions();
		}

		@Override
		public void rejectWith(TR rejection) {
			state = new PromiseDefaultImplementation.Rejected<TP, TR>(rejection);
			executeActions();
		}

		@Override
		public TP promisedOrNullIfNotResolved() {
			return null;
		}

		@Override
		public void ifResolvedDo(
				Action<TP> actionToExecuteIfResolved) {
			// Do nothing;
		}

		@Override
		public TR rejectionOrNullIfNotRejected() {
			return null;
		}

		@Override
		public void ifRejectedDo(Action<TR> actionToExecuteIfRejected) {
			// Do nothing;
		}

		@Override
		public boolean isResolved() {
			return false;
		}

		@Override
		public boolean isRejected() {
			return false;
		}

		@Override
		public boolean isResolvedOrRejected() {
			return false;
		}

		@Override
		public String toString() {
			return name();
		}
	}
}
