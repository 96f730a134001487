package com.amazon.myhabit.browse.models;

import com.amazon.myhabit.utils.StringUtil;
import com.amazon.quarterdeck.R;

import java.util.List;

/**
 * Represents a node that contains the content summary of a parent category's ViewAll 
 * Example: Clothing -> Unisex Clothing -> View all (T-shirts etc)
 * The "View All (T-shirts etc)" node would be represented by this object (If it was selected)
 * 
 * @param <TBrowsable> The parent browsable object this "View All" category is anchored to (ie: Unisex Clothing category)
 * 
 * This ContentsOfBrowsableSummary represents the "View All" node under the "Sub-categories /Browse by" list
 */
public class ContentsOfViewAllSummary<TBrowsable extends Browsable> implements ContentsOfBrowsableSummary<TBrowsable> {
    /**
     * Every field except the display name and the View All flag comes from the wrapped summary.
     */
    private static final long serialVersionUID = -3826858093247166386L;
    
    // Some fields of this object is populated by the category/subcategory's we're anchored to
    // ie: The parent category "Unisex Clothing" determines the 'browsable'
    // The subCategory's are from the "T-shirts etc" list
    ContentsOfBrowsableSummary<TBrowsable> browsableCategoryContent;

    /**
     * The wrapped summary must not be null, since every getter except two reads from it.
     */
    public ContentsOfViewAllSummary(ContentsOfBrowsableSummary<TBrowsable> browsableCategoryContent) {
        this.browsableCategoryContent = browsableCategoryContent;
    }

    @Override
    public TBrowsable getBrowsable() {
        return browsableCategoryContent.getBrowsable();
    }

    @Override
    public String getNodeID() {
        return browsableCategoryContent.getNodeID();
    }

    @Override
    public String getConstraint() {
        return browsableCategoryContent.getConstraint();
    }

    @Override
    public long getCount() {
        return browsableCategoryContent.getCount();
    }

    @Override
    public String getDisplayName() {
        // This is a *new* object not based on any response data, so the display name comes from a string
        return StringUtil.getDisplayString(R.string.viewAllCategory);
    }

    @Override
    public List<ContentsOfBrowsableSummary<TBrowsable>> getSubCategories() {
        return browsableCategoryContent.getSubCategories();
    }

    // Return true because this object was added to Browsable list 
    @Override
    public boolean isViewAll() {
        return true;
    }
}
