package com.amazon.myhabit.entities;

/**
 * Holds the state of a token.
 */
public class Token {

	/**
	 * Public and unset until assigned, so it may be null.
	 */
	public TokenState state;

}
