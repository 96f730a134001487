/*
 * Identifies one sale by its key and department and acts as a browse root; both values are stored
 * exactly as given, with no checks.
 */
package com.amazon.myhabit.browse.models;

import com.amazon.myhabit.activity.categories.HasDepartmentKey;
import com.amazon.myhabit.models.DepartmentKey;

import java.io.Serializable;

public class Sale implements Serializable, HasDepartmentKey {
    private static final long serialVersionUID = -8390362853514643191L;

    private DepartmentKey departmentKey;
    private String saleKey;

    public Sale(DepartmentKey department, String saleId) {
        this.departmentKey = department;
        this.saleKey = saleId;
    }

    public String getSaleKey() {
        return saleKey;
    }

    @Override
    public String toString() {
        // Formats as the sale key with the department key in brackets, so key "s1" gives "s1["
        // plus the department key plus "]".
        return String.format("%s[%s]", saleKey, departmentKey);
    }

    @Override
    public DepartmentKey getDepartmentKey() {
        return this.departmentKey;
    }
}
