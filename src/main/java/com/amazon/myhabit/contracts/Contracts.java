/*
 * Static checks that throw ContractWasNotUpheld with a formatted message when a condition is
 * false.
 */
package com.amazon.myhabit.contracts;

public class Contracts {

	public static void assertPrecondition(boolean isPreconditionSatisfied, String description) {
		// The description is passed as a format argument, so any percent signs in it are printed
		// literally.
		assertTrue(isPreconditionSatisfied, "A precondition wasn't satisfied: %s", description);
	}

	public static void assertTrue(boolean isContractBeingUpheld, String messagePattern, Object...arguments) {
		if(!isContractBeingUpheld) throw new ContractWasNotUpheld(String.format(messagePattern, arguments));
	}

}
