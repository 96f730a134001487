/*
 * Holds one page of search results: the products, the refinement groups, the counts of returned
 * and total results, the requested page size and a qid string, each with a getter and setter.
 */
package com.amazon.myhabit.pojos;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BrowseSearchResult implements Serializable {

    private static final long serialVersionUID = 1L;
    private int numResults;
    private int numTotalResults;
    private List<ResultItemMobile> products;
    /**
     * Starts empty, unlike products, which stays null until setProducts is called.
     */
    private List<RefinementGroupMobile> refinementGroups = new ArrayList<RefinementGroupMobile>();
    private String qid;
    private int requestPageSize;


    
    /**
     * The counts are stored as int but returned as long, while the setters still take int.
     */
    public long getNumResults() {
        return numResults;
    }
    public void setNumResults(int numResults) {
        this.numResults = numResults;
    }
    public long getNumTotalResults() {
        return numTotalResults;
    }
    public void setNumTotalResults(int numTotalResults) {
        this.numTotalResults = numTotalResults;
    }
    public List<ResultItemMobile> getProducts() {
        return products;
    }
    public void setProducts(List<ResultItemMobile> products) {
        this.products = products;
    }
    public List<RefinementGroupMobile> getRefinementGroups() {
        return refinementGroups;
    }
    public void setRefinementGroups(List<RefinementGroupMobile> refinements) {
        this.refinementGroups = refinements;
    }
    @Override
    public String toString() {
        // Prints refinementGroups under the label refinements and leaves out qid and
        // requestPageSize.
        return "BrowseSearchResult [numResults=" + numResults + ", numTotalResults=" + numTotalResults
                + ", products=" + products + ", refinements=" + refinementGroups
                + "]";
    }
    public String getQid() {
        return qid;
    }
    public void setQid(String qid) {
        this.qid = qid;
    }
    public int getRequestPageSize() {
        return requestPageSize;
    }
    public void setRequestPageSize(int requestPageSize) {
        this.requestPageSize = requestPageSize;
    }
}
