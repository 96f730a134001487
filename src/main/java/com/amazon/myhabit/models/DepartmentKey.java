/*
 * Value type for a department key whose string is lower-cased once at construction. Equality,
 * hashing, the outlet check and text output all use the lower-cased form, so "Outlet" and "OUTLET"
 * become equal keys that both report isOutlet.
 */
package com.amazon.myhabit.models;

import java.io.Serializable;
import java.util.Locale;

/**
 * Wraps a department key, stored lower-cased.
 */
public final class DepartmentKey implements Serializable {

    private static final long serialVersionUID = 6653547169680774025L;
    private static final String OUTLET_KEY = "outlet";
    private final String key;

    public DepartmentKey(String departmentKeyString) {
        super();
        // Locale.US keeps the lower-casing the same whatever the device locale; a null argument
        // throws here.
        this.key = departmentKeyString.toLowerCase(Locale.US);
    }

    public boolean isOutlet() {
        return OUTLET_KEY.equals(key);
    }

    public String getTextualRepresentation() {
        return key;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The hash depends only on key, matching equals; for a key k it is 31 + k.hashCode().
        result = prime * result + ((key == null) ? 0 : key.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        DepartmentKey other = (DepartmentKey)obj;
        if (this.key == null) {
            if (other.key != null)
                return false;
        } else if (!this.key.equals(other.key))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return key;
    }
}
