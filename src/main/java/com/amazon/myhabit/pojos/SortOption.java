/*
 * Immutable triple of a sort parameter, its display text and a ref-tag hint, all fixed at
 * construction and read only through getters.
 */
package com.amazon.myhabit.pojos;

import java.io.Serializable;

public class SortOption implements Serializable {
	private final String sortParam;
	private final String display;
	private final String refTagHint;

	public SortOption(String sortParam, String display, String refTagHint) {
		this.sortParam = sortParam;
		this.display = display;
		this.refTagHint = refTagHint;
	}

	public String getSortParam() {
		return sortParam;
	}

	public String getDisplay() {
		return display;
	}

	public String getRefTagHint() {
		return refTagHint;
	}

}
