/*
 * Lets a type expose the DepartmentKey it is tied to.
 */
package com.amazon.myhabit.activity.categories;

import com.amazon.myhabit.models.DepartmentKey;

public interface HasDepartmentKey {
    DepartmentKey getDepartmentKey();
}
