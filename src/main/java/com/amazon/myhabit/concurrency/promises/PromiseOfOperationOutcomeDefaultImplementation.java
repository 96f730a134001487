/*
 * Implements the success-only and failure-only callbacks on top of whenFinishedDo, so a subclass
 * supplies only whenFinishedDo and the state queries.
 */
package com.amazon.myhabit.concurrency.promises;

public abstract class PromiseOfOperationOutcomeDefaultImplementation implements PromiseOfOperationOutcome {

	@Override
	public void ifSuccededDo(final Runnable actionToExecuteIfSucceded) {
		whenFinishedDo(new Promise.Action<OperationOutcomeKind>() {

			@Override
			public void execute(OperationOutcomeKind operationOutcomeKind) {
				// Every kind other than OperationSucceded is skipped, so this runnable sees
				// successes only.
				if(operationOutcomeKind == OperationOutcomeKind.OperationSucceded) actionToExecuteIfSucceded.run();
			}
			
		});
	}

	@Override
	public void ifFailedDo(final Runnable actionToExecuteIfFailed) {
		whenFinishedDo(new Promise.Action<OperationOutcomeKind>() {
			
			@Override
			public void execute(OperationOutcomeKind operationOutcomeKind) {
				if(operationOutcomeKind == OperationOutcomeKind.OperationFailed) actionToExecuteIfFailed.run();
			}

		});
	}

}
