/*
 * Identifies a browse node within a root category: a non-empty node id, an optional search
 * constraint and reftag hint, and optionally a parent node for nested browsing. Display name,
 * department key and the sale and department checks all delegate to the RootCategory and the root
 * it wraps, so most of these calls need a non-null root category.
 */
package com.amazon.myhabit.browse.models;

import android.text.TextUtils;

import com.amazon.myhabit.activity.categories.HasDepartmentKey;
import com.amazon.myhabit.entities.gateway.Department;
import com.amazon.myhabit.models.DepartmentKey;

public class BrowsableCategory<TRoot extends HasDepartmentKey> implements Browsable {
    private static final long serialVersionUID = 7616327015900383791L;

    private final RootCategory<TRoot> rootCategory;
    private final BrowsableCategory<TRoot> parentBrowsableCategory;

    private final String nodeId;
    /**
     * Only the root-category constructor sets this; nodes built from a parent keep it null.
     */
    private String constraint;

    /**
     * Used to generate reftag for the category search request
     */
    private final String reftagHint;

    public BrowsableCategory(RootCategory<TRoot> rootCategory, String nodeId, String constraint, String reftagHint) {
        // A null or empty node id is rejected with IllegalArgumentException in both field-setting
        // constructors.
        if (TextUtils.isEmpty(nodeId)) {
            throw new IllegalArgumentException();
        }
        this.rootCategory = rootCategory;
        this.nodeId = nodeId;
        this.constraint = constraint;
        this.reftagHint = reftagHint;
        parentBrowsableCategory = null;
    }
    
    /**
     * Child-node constructor: links to its parent and leaves constraint and reftag hint null; the
     * root category is passed separately rather than taken from the parent.
     */
    public BrowsableCategory(BrowsableCategory<TRoot> parentBrowsableCategory, String nodeId, RootCategory<TRoot> rootCategory) {
        if (TextUtils.isEmpty(nodeId)) {
            throw new IllegalArgumentException();
        }
        this.rootCategory = rootCategory;
        this.nodeId = nodeId;
        reftagHint = null;
        this.parentBrowsableCategory = parentBrowsableCategory;
    }
    
    public BrowsableCategory(RootCategory<TRoot> rootCategory, String nodeId) {
        this(rootCategory, nodeId, null, null);
    }

    public RootCategory<TRoot> getRootCategory() {
        return rootCategory;
    }
    
    public BrowsableCategory<TRoot> getParentBrowsableCategory() {
        return parentBrowsableCategory;
    }

    public String getNodeID() {
        return nodeId;
    }

    public String getConstraint() {
        return constraint;
    }

    public TRoot getRoot() {
        return rootCategory.getRoot();
    }

    @Override
    public String getDisplayName() {
        // A null root category yields an empty string, while a null category name becomes the text
        // "null" through the %s format.
        return String.format("%s", rootCategory == null ? "" : rootCategory.getDisplayName());
    }

    @Override
    public String toString() {
        return String.format("%s(@%s)", rootCategory, nodeId);
    }

    @Override
    public boolean isBrowsingSaleCategory() {
        return (rootCategory.getRoot() instanceof Sale);
    }

    @Override
    public boolean isBrowsingDepartmentCategory() {
        return (rootCategory.getRoot() instanceof Department);
    }

    @Override
    public boolean isBrowsingSale() {
        // A category is never the sale itself; BrowsableRoot answers true for that case.
        return false;
    }

    @Override
    public DepartmentKey getDepartmentKey() {
        return rootCategory.getDepartmentKey();
    }

    /**
     * Get the hint that is used to generate reftag for the category search requests
     */
    public String getReftagHint() {
        return reftagHint;
    }
}
