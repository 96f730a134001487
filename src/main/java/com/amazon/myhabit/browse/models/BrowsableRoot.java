/*
 * Browse target for a sale as a whole, wrapping the sale and delegating department key and text to
 * it; it never reports itself as a category.
 */
package com.amazon.myhabit.browse.models;

import com.amazon.myhabit.models.DepartmentKey;

public final class BrowsableRoot<T extends Sale> implements Browsable {
    private static final long serialVersionUID = -1927245676384143859L;

    private T root;

    public BrowsableRoot(T root) {
        this.root = root;
    }

    public T getRoot() {
        return root;
    }

    @Override
    public String toString() {
        return String.format("%s", this.root);
    }

    @Override
    public boolean isBrowsingSaleCategory() {
        return false;
    }

    @Override
    public boolean isBrowsingDepartmentCategory() {
        return false;
    }

    @Override
    public boolean isBrowsingSale() {
        // True for any non-null root, since T is bounded by Sale; a null root gives false.
        return (root instanceof Sale);
    }

    @Override
    public DepartmentKey getDepartmentKey() {
        return root.getDepartmentKey();
    }

    @Override
    public String getDisplayName() {
        return String.format("%s", this.root);
    }

}
