/*
 * Holds browse configuration: departments, sort options, a prefix and domain, a subcategory level
 * and per-key refinement settings, each with a plain getter and setter. ResultWithMaxAge pairs a
 * config with a max age in seconds.
 */
package com.amazon.myhabit.pojos;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BrowseConfig {
    /**
     * Starts as an empty list, so it can be iterated before anything sets it. departments and
     * refinementConfig have no such default and stay null until set.
     */
    private List<HashMap<String, String>> sortOptions = new ArrayList<HashMap<String, String>>();
    private List<BrowseDepartment> departments;
    private String prefix;
    private String domain;
    private int subCatLevel;
    /**
     * Maps each key to its own map of string settings.
     */
    private HashMap<String, HashMap<String, String>> refinementConfig;

    public HashMap<String, HashMap<String, String>> getRefinementConfig() {
        return refinementConfig;
    }

    public void setRefinementConfig(HashMap<String, HashMap<String, String>> refinementConfig) {
        this.refinementConfig = refinementConfig;
    }

    public int getSubCatLevel() {
        return subCatLevel;
    }

    public void setSubCatLevel(int subCatLevel) {
        this.subCatLevel = subCatLevel;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public List<BrowseDepartment> getDepartments() {
        return departments;
    }

    public void setDepartments(List<BrowseDepartment> departments) {
        this.departments = departments;
    }

    public List<HashMap<String, String>> getSortOptions() {
        return sortOptions;
    }

    public void setSortOptions(List<HashMap<String, String>> sortOptions) {
        this.sortOptions = sortOptions;
    }

    @Override
    public String toString() {
        // refinementConfig is left out of the printed form.
        return "BrowseConfig [subCatLevel=" + subCatLevel + ", prefix=" + prefix + ", domain=" + domain
                + ", departments=" + departments + ", sortOptions=" + sortOptions + "]";
    }

    /**
     * Both fields are final, but the BrowseConfig it holds can still be changed through that
     * object's setters.
     */
    public static class ResultWithMaxAge {
        public final BrowseConfig config;
        public final int maxAgeSeconds;

        public ResultWithMaxAge(BrowseConfig config, int maxAgeSeconds) {
            this.config = config;
            this.maxAgeSeconds = maxAgeSeconds;
        }
    }
}
