/*
 * Unchecked Error raised when a contract check fails, carrying the formatted description.
 */
package com.amazon.myhabit.contracts;

public class ContractWasNotUpheld extends Error {

	private static final long serialVersionUID = -4311753432479514664L;

	public ContractWasNotUpheld(String description) {
		super(description);
	}

}
