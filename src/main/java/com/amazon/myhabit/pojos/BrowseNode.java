/*
 * Describes one node of a category tree: its id, display name, constraints, hints, a count and its
 * child nodes. The static allAsContentsOfBrowsableSummary walks a list of nodes recursively and
 * turns each node into a ContentsOfBrowsableSummaryByExtension, whose children are built from that
 * node's sub-category nodes. Top-level categories are rooted at the department, and each deeper
 * category is built from its parent's category, so the result mirrors the node tree.
 */
package com.amazon.myhabit.pojos;

import com.amazon.myhabit.browse.models.BrowsableCategory;
import com.amazon.myhabit.browse.models.Category;
import com.amazon.myhabit.browse.models.ContentsOfBrowsableSummary;
import com.amazon.myhabit.browse.models.ContentsOfBrowsableSummaryByExtension;
import com.amazon.myhabit.browse.models.RootCategory;
import com.amazon.myhabit.callbacks.Function1;
import com.amazon.myhabit.collections.MapElements;
import com.amazon.myhabit.entities.gateway.Department;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BrowseNode implements Serializable {

    private static final long serialVersionUID = 1L;
    private String nodeID;
    private String displayName;

    private String constraints;
    private String refTagHint;
    private String sizeChart;
    /**
     * Defaults to 1, so a node whose count is never set counts as non-empty and passes the
     * positive-count filter in BrowseDepartment.
     */
    private long count = 1;
    /**
     * Starts empty, but setSubCatNodes may store null, which hasSubNodes treats the same as having
     * no children.
     */
    private List<BrowseNode> subCatNodes = new ArrayList<BrowseNode>();

    public BrowseNode() {
    }

    public BrowseNode(String displayName, String NodeID) {
        this.displayName = displayName;
        this.nodeID = NodeID;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getNodeID() {
        return nodeID;
    }

    public void setNodeID(String nodeID) {
        this.nodeID = nodeID;
    }

    public String getConstraints() {
        return constraints;
    }

    public void setConstraints(String constraints) {
        this.constraints = constraints;
    }

    public String getRefTagHint() {
        return refTagHint;
    }

    public void setRefTagHint(String refTagHint) {
        this.refTagHint = refTagHint;
    }

    public String getSizeChart() {
        return sizeChart;
    }

    public void setSizeChart(String sizeChart) {
        this.sizeChart = sizeChart;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public List<BrowseNode> getSubCatNodes() {
        return subCatNodes;
    }

    public void setSubCatNodes(List<BrowseNode> subCatNodes) {
        this.subCatNodes = subCatNodes;
    }

    public boolean hasSubNodes() {
        return this.subCatNodes != null && !this.subCatNodes.isEmpty();
    }

    public boolean isLeafNode() {
        return !this.hasSubNodes();
    }

    /**
     * With no parent, this builds a top-level category from the department plus this node's
     * constraints and refTagHint. With a parent, it builds from the parent category, and
     * constraints and refTagHint are not passed.
     */
    private BrowsableCategory<Department> extractBrowsableCategory(Department department,
            BrowsableCategory<Department> topLevelBrowsableCategory) {
        return topLevelBrowsableCategory != null ?
                 new BrowsableCategory<Department>(topLevelBrowsableCategory, getNodeID(), new RootCategory(department, new Category(getDisplayName()))) :
                 new BrowsableCategory<Department>(new RootCategory(department, new Category(getDisplayName())), getNodeID(), getConstraints(), refTagHint);
    }

    public static List<ContentsOfBrowsableSummary<BrowsableCategory<Department>>> allAsContentsOfBrowsableSummary(final Department department, List<BrowseNode> browseNodes) {
        // Passing a null parent makes the first level use the top-level form in
        // extractBrowsableCategory.
        return allAsContentsOfBrowsableSummary(department, null, browseNodes);
    }

    private static List<ContentsOfBrowsableSummary<BrowsableCategory<Department>>> allAsContentsOfBrowsableSummary(final Department department,
            final BrowsableCategory<Department> topLevelBrowsableCategory, List<BrowseNode> browseNodes) {
        return
        MapElements.mapAll(browseNodes, new Function1<BrowseNode, ContentsOfBrowsableSummary<BrowsableCategory<Department>>>() {

            @Override
            public ContentsOfBrowsableSummaryByExtension<Department> call(BrowseNode browseNode) {
                return browseNode.asContentsOfBrowsableSummary(department, topLevelBrowsableCategory);
            }
        });
    }

    private ContentsOfBrowsableSummaryByExtension<Department> asContentsOfBrowsableSummary(Department department, BrowsableCategory<Department> topLevelBrowsableCategory) {
        BrowsableCategory<Department> extractBrowsableCategory = extractBrowsableCategory(department, topLevelBrowsableCategory);
        // The category built for this node becomes the parent handed to its children, so the
        // recursion goes as deep as the tree. Each summary carries only this node's own count.
        return new ContentsOfBrowsableSummaryByExtension<Department>(extractBrowsableCategory, getCount(), allAsContentsOfBrowsableSummary(department, extractBrowsableCategory, getSubCatNodes()));
    }
}
