/*
 * The two outcomes a finished operation reports: success or failure.
 */
package com.amazon.myhabit.concurrency.promises;

public enum OperationOutcomeKind {
	OperationSucceded,
	OperationFailed,
}
