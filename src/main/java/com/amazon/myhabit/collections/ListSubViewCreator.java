package com.amazon.myhabit.collections;

import java.util.List;

public final class ListSubViewCreator<T> {
	private final List<T> list;
	private final int firstElementInclusiveIndex;
	private final int lastElementOrGreaterExclusiveIndex;

	private ListSubViewCreator(
			List<T> list,
			int firstElementInclusiveIndex,
			int lastElementOrGreaterExclusiveIndex) {

		this.list = list;
		this.firstElementInclusiveIndex = firstElementInclusiveIndex;
		this.lastElementOrGreaterExclusiveIndex = lastElementOrGreaterExclusiveIndex;
	}
	
	/**
	 * Return a view of a list containing at most (i.e. only the first) maximumElementsCount elements.
	 * In case the list contains less than maximumElementsCount will return a view of all existing elements.
	 * 
	 * @param list A list to create a sub view of
	 * @param maximumElementsCount Maximum size of the first part of the list that will be in the view
	 * @return A sublist view of the original list containing at most maximumElementsCount atop the list
	 */
	public static <T> List<T> atMostTop(List<T> list, int maximumElementsCount) {
		final int firstElementInclusiveIndex = 0;
		final int lastElementOrGreaterExclusiveIndex = maximumElementsCount;
		return new ListSubViewCreator<T>(
				list,
				firstElementInclusiveIndex, 
				lastElementOrGreaterExclusiveIndex).sublist();
	}
	
	/**
	 * This is a view backed by the original list, so changes to either show in the other.
	 */
	private List<T> sublist() {
		return list.subList(firstElementInclusiveIndex, validAfterSubviewEndIndex());
	}
	
	/**
	 * Clamps the end to the list size. For example, a size of 3 with a maximum of 5 gives an end
	 * of 3. A negative maximum makes subList throw.
	 */
	private int validAfterSubviewEndIndex() {
		return Math.min(lastElementOrGreaterExclusiveIndex, list.size());
	}
}
