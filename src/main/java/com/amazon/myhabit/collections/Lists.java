/*
 * Builds a mutable ArrayList holding exactly one element, which may be null.
 */
package com.amazon.myhabit.collections;

import java.util.ArrayList;
import java.util.List;

public final class Lists {
	public static <T> List<T> with(T onlyElement) {
		final ArrayList<T> list = new ArrayList<T>();
		list.add(onlyElement);
		return list;
	}	
}
