/*
 * Serializable browse target that reports whether it is a sale, sale category or department
 * category, with its department key and display name.
 */
package com.amazon.myhabit.browse.models;

import com.amazon.myhabit.models.DepartmentKey;

import java.io.Serializable;

public interface Browsable extends Serializable {
    boolean isBrowsingSale();
    boolean isBrowsingSaleCategory();
    boolean isBrowsingDepartmentCategory();
    DepartmentKey getDepartmentKey();
    String getDisplayName();
}
