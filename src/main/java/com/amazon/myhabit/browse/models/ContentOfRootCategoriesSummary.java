/*
 * Groups a browsable sale root with the content summaries of its categories, and answers the
 * department key from that root so it can serve wherever a HasDepartmentKey is expected.
 */
package com.amazon.myhabit.browse.models;

import com.amazon.myhabit.activity.categories.HasDepartmentKey;
import com.amazon.myhabit.models.DepartmentKey;

import java.io.Serializable;
import java.util.List;

public class ContentOfRootCategoriesSummary<TRoot extends Sale> implements Serializable, HasDepartmentKey {
    private static final long serialVersionUID = 1816388970906359776L;

    private final BrowsableRoot<TRoot> root;
    /**
     * Stored and returned as the same list reference it was given; each entry summarizes one
     * category under this root.
     */
    private final List<ContentsOfBrowsableSummary<BrowsableCategory<TRoot>>> categoryContentsSummary;

    public ContentOfRootCategoriesSummary(BrowsableRoot<TRoot> root, List<ContentsOfBrowsableSummary<BrowsableCategory<TRoot>>> categoryContentsSummary) {
        this.root = root;
        this.categoryContentsSummary = categoryContentsSummary;
    }

    public List<ContentsOfBrowsableSummary<BrowsableCategory<TRoot>>> getCategoryContentsSummary() {
        return categoryContentsSummary;
    }

    public BrowsableRoot<TRoot> getRoot() {
        return root;
    }

    @Override
    public DepartmentKey getDepartmentKey() {
        return root.getDepartmentKey();
    }

}
