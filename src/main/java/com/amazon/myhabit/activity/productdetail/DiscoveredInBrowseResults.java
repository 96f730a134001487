/*
 * Serializable record of where a product was found in browse results: the browsing target, the
 * search result it came from, its position counted with and without duplicates, and its UI page
 * and index on that page. Fields are final and set once by the constructor. It always answers
 * false to isFromDeepLinking.
 */
package com.amazon.myhabit.activity.productdetail;

import com.amazon.myhabit.browse.models.Browsable;
import com.amazon.myhabit.pojos.BrowseSearchResult;

/**
 * Records where in the browse results a product was found, so the position can be reported later.
 */
public final class DiscoveredInBrowseResults implements DiscoveryMethod {

    private static final long serialVersionUID = -7332140871420394120L;

    private final Browsable browsingTarget;
    private final BrowseSearchResult browseSearchResults;
    
    /**
     * Two position counts, one where duplicate items advance the position and one where they
     * don't; the constructor stores them as given and computes neither.
     */
    private final int itemPositionIncludingDuplicates;
    private final int itemPositionExcludingDuplicates;
    
    private final int pageNumberInUi;
    private final int productIndexInUiPage;

    public DiscoveredInBrowseResults(Browsable browsingTarget, BrowseSearchResult browseSearchResults, 
            int itemPositionIncludingDuplicates, int itemPositionExcludingDuplicates, int pageNumberInUi, int productIndexInUiPage) {

        this.browsingTarget = browsingTarget;
        this.browseSearchResults = browseSearchResults;
        
        this.itemPositionIncludingDuplicates = itemPositionIncludingDuplicates;
        this.itemPositionExcludingDuplicates = itemPositionExcludingDuplicates;
        
        this.pageNumberInUi = pageNumberInUi;
        this.productIndexInUiPage = productIndexInUiPage;
    }

    @Override
    public boolean isFromDeepLinking() { return false; }

    public Browsable getBrowsingTarget() {
        return browsingTarget;
    }

    /**
     * Reads the query id from the stored search result on each call, so browseSearchResults must
     * be non-null.
     */
    public String getQid() {
        return browseSearchResults.getQid();
    }

    public int getItemPositionIncludingDuplicates() {
        return itemPositionIncludingDuplicates;
    }

    public int getItemPositionExcludingDuplicates() {
        return itemPositionExcludingDuplicates;
    }

    public int pageNumberInUi() {
        return pageNumberInUi;
    }

    public int getProductIndexInUiPage() {
        return productIndexInUiPage;
    }
   
}
