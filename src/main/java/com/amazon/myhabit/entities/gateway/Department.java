/*
 * Pairs a DepartmentKey with its display text. Equality and hashing look only at the key, so two
 * departments with the same key and different texts are equal and count as one in sets and map
 * keys.
 */
package com.amazon.myhabit.entities.gateway;

import com.amazon.myhabit.activity.categories.HasDepartmentKey;
import com.amazon.myhabit.callbacks.Function1;
import com.amazon.myhabit.models.DepartmentKey;

import java.io.Serializable;

public final class Department implements Serializable, HasDepartmentKey {
    private static final long serialVersionUID = -1622785101116346569L;
    private String displayString;
    private DepartmentKey key;

    /**
     * Leaves key null, so setKey must run before hashCode is called on this object, or before it
     * is passed to another department's equals; both dereference the key.
     */
    public Department() {
    }

    public Department(final DepartmentKey key, final String displayString) {
        this.key = key;
        this.displayString = displayString;
    }

    public void setDisplayString(final String displayString) {
        this.displayString = displayString;
    }

    public String getDisplayString() {
        return displayString;
    }

    public void setKey(final DepartmentKey key) {
        this.key = key;
    }

    public DepartmentKey getKey() {
        return key;
    }

    @Override
    public String toString() {
        return displayString + "    " + key;
    }

    @Override
    public boolean equals(final Object otherObject) {
        return (otherObject instanceof Department && ((Department) otherObject).key.equals(key));
    }

    @Override
    public int hashCode() {
        return Department.class.hashCode() ^ key.hashCode();
    }

    @Override
    public DepartmentKey getDepartmentKey() {
        return getKey();
    }

    /**
     * Builds a new function object on each call. The function reads getDisplayString and throws
     * NullPointerException for a null department.
     */
    public static Function1<Department, String> getDisplayStringFunction() {
        return new Function1<Department, String>() {
            @Override
            public String call(final Department department) {
                return department.getDisplayString();
            }
        };
    }
}
