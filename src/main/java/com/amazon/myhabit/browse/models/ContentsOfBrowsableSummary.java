package com.amazon.myhabit.browse.models;

import java.io.Serializable;
import java.util.List;

public interface ContentsOfBrowsableSummary<TBrowsable extends Browsable> extends Serializable {
    TBrowsable getBrowsable();

    String getNodeID();

    String getConstraint();

    long getCount();

    String getDisplayName();

    List<ContentsOfBrowsableSummary<TBrowsable>> getSubCategories();
    
    /**
     * Returns true <code>if this node was added from a user selection on the previous screen</code> (i.e. "View All")<br>
     * <code>Otherwise, false</code> (i.e. "regular browse node category")
     */
    boolean isViewAll();
}
