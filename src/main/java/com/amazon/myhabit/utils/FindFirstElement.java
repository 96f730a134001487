package com.amazon.myhabit.utils;

import java.util.Collection;

/**
 * Finds the first element of a collection that passes a test and hands it to the given logic;
 * if no element passes, the logic is told so and decides the result.
 */
public final class FindFirstElement<TElement> {

	/** 
	 * Error code for when no such element was found.
	 */ 
	public final static int NoSuchElementErrorCode = -1;
	
	/**
	 * Search logic that reports the outcome through return values instead of exceptions.
	 */
	public static interface NonThrowLogic<TElement, TResult> {
		/** 
		 * This method is where you implement your logic.
		 */
		boolean test(TElement element);
		
		/**
		 * @param element The first element that passed the test.
		 */
		TResult elementWasFound(TElement element);
		
		/**
		 * @return The result when no element passed the test.
		 */
		TResult elementWasNotFound(Collection<TElement> collectionToSearch);
	}
	
	static public <TElement,TResult> TResult findAndDo(Collection<TElement> collectionToSearch, NonThrowLogic<TElement, TResult> logic)
	{
		// Elements are tested in iteration order, so for unordered collections "first" depends on
		// the collection; the search stops at the first match.
		for (TElement element : collectionToSearch)
		{
			if (logic.test(element))
			{
				return logic.elementWasFound(element);
			}
		}
		
		// Also reached for an empty collection.
		return logic.elementWasNotFound(collectionToSearch);
	}
}
