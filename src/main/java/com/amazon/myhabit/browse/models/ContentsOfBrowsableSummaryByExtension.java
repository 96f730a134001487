/*
 * Content summary for one browse category: holds the category, an item count and a list of child
 * summaries, answering node id, constraint and display name from the category, so those calls need
 * a non-null category. Child entries share the same summary type, so nested lists form a tree.
 */
package com.amazon.myhabit.browse.models;

import com.amazon.myhabit.activity.categories.HasDepartmentKey;

import java.util.ArrayList;
import java.util.List;

public class ContentsOfBrowsableSummaryByExtension<TRoot extends HasDepartmentKey> implements
        ContentsOfBrowsableSummary<BrowsableCategory<TRoot>> {
    private static final long serialVersionUID = 7499383410437860434L;

    private final BrowsableCategory<TRoot> browsable;
    private final long count;
    /**
     * Kept by reference; the two-argument constructor starts it as an empty ArrayList rather than
     * null, so callers can iterate without a null check.
     */
    private List<ContentsOfBrowsableSummary<BrowsableCategory<TRoot>>> subCategories;

    public ContentsOfBrowsableSummaryByExtension(BrowsableCategory<TRoot> browsable, long count, List<ContentsOfBrowsableSummary<BrowsableCategory<TRoot>>> subCategories) {
        this.browsable = browsable;
        this.count = count;
        this.subCategories = subCategories;
    }

    public ContentsOfBrowsableSummaryByExtension(BrowsableCategory<TRoot> target, long count) {
        this(target, count, new ArrayList<ContentsOfBrowsableSummary<BrowsableCategory<TRoot>>>());
    }

    @Override
    public BrowsableCategory<TRoot> getBrowsable() {
        return browsable;
    }

    @Override
    public String getNodeID() {
        return browsable.getNodeID();
    }

    @Override
    public String getConstraint() {
        return browsable.getConstraint();
    }

    @Override
    public long getCount() {
        return count;
    }

    @Override
    public String getDisplayName() {
        return browsable.getDisplayName();
    }

    @Override
    public String toString() {
        // Prints the category's text followed by the count in brackets, so a count of 12 ends in
        // "[#12]".
        return String.format("%s[#%s]", browsable, count);
    }

    @Override
    public List<ContentsOfBrowsableSummary<BrowsableCategory<TRoot>>> getSubCategories() {
        return subCategories;
    }

    // This object was created from an API call, and is not a user selection from the previous screen (ie node selected from Clothing -> View All (-Unisex Clothing))
    @Override
    public boolean isViewAll() {
        return false;
    }
}
