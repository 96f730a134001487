/*
 * Pairs a root object carrying a department key with a Category; the display name comes from the
 * category and the department key from the root, so both must be set before those calls.
 */
package com.amazon.myhabit.browse.models;

import com.amazon.myhabit.activity.categories.HasDepartmentKey;
import com.amazon.myhabit.models.DepartmentKey;

import java.io.Serializable;

public class RootCategory<TRoot extends HasDepartmentKey> implements Serializable {
    private static final long serialVersionUID = -1927245676384143859L;

    private TRoot root;
    private Category category;

    public RootCategory(TRoot root, Category category) {
        this.root = root;
        this.category = category;
    }

    public TRoot getRoot() {
        return root;
    }

    public Category getCategory() {
        return category;
    }

    public String getDisplayName() {
        return category.getDisplayName();
    }

    @Override
    public String toString() {
        // With a category named "Shoes", prints "Shoes in " followed by the root's department key.
        return String.format("%s in %s", category, root.getDepartmentKey());
    }

    public DepartmentKey getDepartmentKey() {
        return getRoot().getDepartmentKey();
    }
}
