/*
 * Holds browse page settings (sort options, a domain prefix and refinement strings), fixed at
 * construction and exposed through getters.
 */
package com.amazon.myhabit.models;

import com.amazon.myhabit.pojos.SortOption;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Config values to use the standard browse page implementation.
 */
public class SimpleBrowseConfigModel implements Serializable {

    private final List<SortOption> sortOptions;
    private final String domainPrefix;
    private final Map<String, HashMap<String, String>> refinementStrings;

    public SimpleBrowseConfigModel(List<SortOption> sortOptions, String domainPrefix,
                    Map<String, HashMap<String, String>> refinementStrings) {
        // Stored as a read-only view: callers cannot change it through getSortOptions, but changes
        // made to the passed list still show through. A null list throws here.
        this.sortOptions = Collections.unmodifiableList(sortOptions);
        this.domainPrefix = domainPrefix;
        // Kept as passed, so this map stays shared with the caller.
        this.refinementStrings = refinementStrings;
    }

    public List<SortOption> getSortOptions() {
        return sortOptions;
    }

    public String getDomainPrefix() {
        return domainPrefix;
    }

    public Map<String, HashMap<String, String>> getRefinementStrings() {
        return refinementStrings;
    }

}
