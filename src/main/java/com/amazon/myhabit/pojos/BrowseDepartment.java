/*
 * Represents one browse department and its category tree as read from JSON through Gson. Setting
 * the categories drops top-level nodes whose count is not positive. getDepartment and
 * getDepartmentFunction convert it to a Department. getPathToBrowseableCategory searches the tree
 * for a node id and returns the chain of nodes leading to it.
 */
package com.amazon.myhabit.pojos;

import com.amazon.myhabit.browse.models.BrowsableCategory;
import com.amazon.myhabit.callbacks.Function1;
import com.amazon.myhabit.collections.FilterElements;
import com.amazon.myhabit.entities.gateway.Department;
import com.amazon.myhabit.models.DepartmentKey;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class BrowseDepartment {

    /**
     * Gson fills this from the JSON field named raw instead of key.
     */
    @SerializedName("raw")
    private DepartmentKey key;
    private String url;
    private String display;
    private List<BrowseNode> categories;
    
    public DepartmentKey getKey() {
        return key;
    }
    public void setKey(String key) {
        this.key = new DepartmentKey(key);
    }
    public String getDisplay() {
        return display;
    }
    public void setDisplay(String display) {
        this.display = display;
    }
    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    public List<BrowseNode> getCategories() {
        return categories;
    }
    public void setCategories(List<BrowseNode> categories) {
        // Only top-level nodes are filtered; sub-category nodes with a zero count are kept. For
        // example, nodes with counts 3, 0 and 2 leave two nodes. A node whose count was never set
        // keeps BrowseNode's default of 1 and survives the filter.
        this.categories = FilterElements.filter(categories, new FilterElements.LogicForFilter<BrowseNode>() {

            @Override
            public boolean shouldKeep(BrowseNode element) {
                return element.getCount() > 0;
            }
        });
    }

    public Department getDepartment() {
        Department department = new Department(this.key, this.display);
        return department;
    }

    public static Function1<BrowseDepartment, Department> getDepartmentFunction() {
        return new Function1<BrowseDepartment,Department>() {
            @Override public Department call(BrowseDepartment browseDepartment) {
                return browseDepartment.getDepartment();
            }
        };
    }
    
    @Override
    public String toString() {
        return key.toString();
    }

    public List<BrowseNode> getPathToBrowseableCategory(BrowsableCategory<Department> browseNode) {
        List<BrowseNode> pathToSelectedNode = null;
        // Tries each top-level category in order and stops at the first subtree that contains the
        // id; the result is null if no subtree does or the list is empty.
        for (BrowseNode node : getCategories()) {
            pathToSelectedNode = getPathForNodeId(browseNode.getNodeID(), node, new ArrayList<BrowseNode>());
            if (pathToSelectedNode != null) break;
        }
        return pathToSelectedNode;
    }

    // depth-first search; returns the path from the root node down to the matching node, or null
    private List<BrowseNode> getPathForNodeId(String nodeId, BrowseNode node, List<BrowseNode> parents) {
        // Each recursive call gets its own copy of the path, so nodes from a dead-end branch never
        // end up in a sibling's path. For example, searching for C under A→B→C returns [A, B, C].
        parents.add(node);
        if (node.getNodeID().equals(nodeId)) return parents;
        if (!node.hasSubNodes()) return null;
        for (BrowseNode child : node.getSubCatNodes()) {
            List<BrowseNode> result = getPathForNodeId(nodeId, child, new ArrayList<BrowseNode>(parents));
            if (result != null) return result;
        }
        return null;
    }
}
