/*
 * Builds and runs a paged browse/search request for a browsable target (a sale, a sale category or
 * a department category), then post-processes the parsed result before handing it to the UI.
 * Callers set up the request through the constructor, addRefinementParam and setPageNumber. Later,
 * addParameters turns constraints, paging, refinement parameters and target-specific values into
 * query parameters. When the response streams back, processResult parses it, numbers and links the
 * refinement groups, refinements and values, marks the selected category value, and settles the
 * case where the server marks more than one subcategory as selected. The refinementParameters map
 * is read by both phases: it feeds the request and decides selection in the response.
 */
package com.amazon.myhabit.services;

import android.text.TextUtils;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.browse.models.Browsable;
import com.amazon.myhabit.browse.models.BrowsableCategory;
import com.amazon.myhabit.browse.models.BrowsableRoot;
import com.amazon.myhabit.browse.models.Sale;
import com.amazon.myhabit.entities.gateway.Department;
import com.amazon.myhabit.json.JsonToaster;
import com.amazon.myhabit.logging.Reftags;
import com.amazon.myhabit.models.DepartmentKey;
import com.amazon.myhabit.pojos.BrowseSearchResult;
import com.amazon.myhabit.pojos.RefinementGroupMobile;
import com.amazon.myhabit.pojos.RefinementMobile;
import com.amazon.myhabit.pojos.TopLevelRefinementValue;
import com.amazon.myhabit.pojos.TopLevelRefinementValue.SecondLevelRefinementValue;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class GetBrowseSearchResult extends BaseServiceWithStreamingFetcher<BrowseSearchResult> {
    private final static String TAG = GetBrowseSearchResult.class.getSimpleName();

    public static final String SUPERCATEGORY_PARAMETER_NAME = "node";
    private static final String CATEGORY_REFINEMENT_PARAMETER_NAME = "sr_n";
    private static final String SALE_ID_PARAMETER_NAME = "sale";
    private static final String DEPARTMENT_KEY_PARAMETER_NAME = "dept";
    private static final String INCLUDE_SOLDOUT_PARAMETER_NAME = "soldout";
    private static final String DEPARTMENT_CATEGORY_PARAMETER_NAME = SUPERCATEGORY_PARAMETER_NAME;

    /**
     * Sentinel for pageSize: when it is set, addParameters sends no pageSize parameter at all.
     */
    private final static int USE_DEFAULT_PAGE_SIZE = -1;

    /**
     * Read once at construction and appended to the service path by getServicePath.
     */
    private String reftag;

    private final String constraints;
    private int pageNumber = 1;
    private int pageSize;
    private Browsable browsingTarget;
    /**
     * Filled by addRefinementParam, where a repeated name overwrites the earlier value. Values are
     * URL-encoded when sent, and the "sr_n" and "node" entries also decide which response values
     * end up selected.
     */
    private Map<String, String> refinementParameters = new HashMap<String, String>();

    public GetBrowseSearchResult(Browsable browsingTarget, String constraints, int pageSize) {
        this.serviceName = ServiceLocator.BrowseSearchResultService;
        this.browsingTarget = browsingTarget;
        this.constraints = constraints;
        this.pageSize = pageSize;
        this.reftag = Reftags.getReftagFromPreviousEventIfAny();
    }

    public GetBrowseSearchResult(Browsable browsingTarget, String constraints) {
        this(browsingTarget, constraints, USE_DEFAULT_PAGE_SIZE);
    }

    protected String getMetricSource() {
        return "Search";
    }

    @Override
    protected String getMetricType() {
        return "SearchResultError";
    }

    @Override
    protected String getServicePath() {
        return Reftags.addOptionalReftagToPath(super.getServicePath(), reftag);
    }

    /**
     * The refinement-group pass must run first, because it collects the selected subcategories and
     * sets each one's supercategory link, and postprocessSelectedSubcategories depends on both.
     */
    @Override
    protected void processResult(InputStream is, int contentSize) throws IOException {
        BrowseSearchResult bsr = JsonToaster.INSTANCE.parse(is, BrowseSearchResult.class);
        List<SecondLevelRefinementValue> selectedSubcategories = postprocessRefinementGroups(bsr);
        postprocessSelectedSubcategories(bsr, selectedSubcategories);

        postResultToUI(bsr);
    }

    /**
     * Leaves at most one subcategory selected when the server selected several. It keeps the first
     * one whose supercategory ID equals the "node" refinement parameter. For example, with node=12
     * and selected children of values 7 and 12, only the child of 12 stays selected.
     */
    void postprocessSelectedSubcategories(BrowseSearchResult bsr,
            List<SecondLevelRefinementValue> selectedSubcategories) {
        // Zero or one selected subcategory needs no correction.
        if (selectedSubcategories.size() > 1) {
            String correctSupercategoryId = refinementParameters.get(SUPERCATEGORY_PARAMETER_NAME);
            if (correctSupercategoryId != null) {
                boolean foundCorrectSelectedSubcategory = false;
                for (SecondLevelRefinementValue subcategory: selectedSubcategories) {
                    // Every candidate is cleared before matching, so only the first match is left
                    // selected.
                    subcategory.setSelected(false);
                    if (correctSupercategoryId.equals(subcategory.getSupercategory().getID())) {
                        if (!foundCorrectSelectedSubcategory) {
                            subcategory.setSelected(true);
                            foundCorrectSelectedSubcategory = true;
                        } else {
                            ApplicationEx.getCurrent().shouldNotHappen("We found more than one subcategory " +
                                    "with the expected parent node while executing: %s with response: %s", this, bsr);
                        }
                    }
                }
                if (!foundCorrectSelectedSubcategory) {
                    ApplicationEx.getCurrent().shouldNotHappen("We didn't find the subcategory " +
                            "with the expected parent node while executing: %s with response: %s", this, bsr);
                    // Fallback when nothing matched: the first collected subcategory is
                    // reselected, so the list never ends with none selected.
                    selectedSubcategories.get(0).setSelected(true);
                }
            } else {
                // Without a "node" parameter there is no way to choose, so all the selected
                // subcategories stay selected.
                ApplicationEx.getCurrent().shouldNotHappen("We have two selected subcategories, " +
                        "but we don't have the supercategory parameter name: %s response: %s", this, bsr);
            }
        }
    }

    /**
     * Group indexes count across the whole response, refinement indexes restart in each group, and
     * value indexes restart in each refinement. Returns the subcategories the server sent as
     * selected, in response order.
     */
    List<SecondLevelRefinementValue> postprocessRefinementGroups(BrowseSearchResult bsr) {
        List<SecondLevelRefinementValue> selectedSubcategories = new ArrayList<SecondLevelRefinementValue>();
        int groupIndex = 0;
        for (RefinementGroupMobile refinementGroup : bsr.getRefinementGroups()) {
            boolean isCategoryGroup = refinementGroup.isCategory();
            refinementGroup.setIndex(groupIndex++);

            int refinementIndex = 0;
            for (RefinementMobile refinement : refinementGroup.getRefinements()) {
                refinement.setIndex(refinementIndex);

                int valueIndex = 0;
                for (TopLevelRefinementValue value : refinement.getValues()) {
                    // Top-level values and their children share one index sequence. A value with
                    // two children gets 0, the children get 1 and 2, and the next value gets 3.
                    valueIndex = postprocessRefinementValue(selectedSubcategories, isCategoryGroup, refinement,
                            valueIndex, value);
                }

                refinement.setGroup(refinementGroup);
                refinementIndex++;
            }
        }
        return selectedSubcategories;
    }

    private int postprocessRefinementValue(List<SecondLevelRefinementValue> selectedSubcategories,
            boolean isCategoryGroup, RefinementMobile refinement, int valueIndex, TopLevelRefinementValue value) {
        value.setRefinement(refinement);
        value.setIndex(valueIndex++);

        for (SecondLevelRefinementValue subcategory : value.getChildValues()) {
            postprocessSubcategory(selectedSubcategories, refinement, valueIndex++, value, subcategory);
        }

        String selectedCategoryNodeId = refinementParameters.get(CATEGORY_REFINEMENT_PARAMETER_NAME);
        // Only top-level values in a category group are matched against "sr_n",
        // case-insensitively. Subcategories keep whatever selection the server sent.
        if (isCategoryGroup && selectedCategoryNodeId != null && selectedCategoryNodeId.equalsIgnoreCase(value.getID())) {
            value.setSelected(true);
        }
        return valueIndex;
    }

    private void postprocessSubcategory(List<SecondLevelRefinementValue> selectedSubcategories,
            RefinementMobile refinement, int valueIndex, TopLevelRefinementValue value,
            SecondLevelRefinementValue subcategory) {
        subcategory.setRefinement(refinement);
        subcategory.setIndex(valueIndex);
        subcategory.setSupercategory(value);
        if (subcategory.isSelected()) {
            selectedSubcategories.add(subcategory);
        }
    }

    /**
     * Only stored here; the pair is sent when addParameters runs.
     */
    public void addRefinementParam(String name, String value) {
        refinementParameters.put(name, value);
    }

    /**
     * Requires browsingTarget to be a department BrowsableCategory, since the cast fails
     * otherwise. With a parent, "node" is the parent's ID and "sr_n" the target's own ID. A
     * top-level category sends its own ID as "node". The root's department key is always added.
     */
    public void addDepartmentCategoryParameters() {
        BrowsableCategory<Department> browsingTargetAsCategory =
            (BrowsableCategory<Department>)browsingTarget;
        BrowsableCategory<Department> parentBrowsableCategory =
            browsingTargetAsCategory.getParentBrowsableCategory();
        if (parentBrowsableCategory != null) {
            addParameter(DEPARTMENT_CATEGORY_PARAMETER_NAME, parentBrowsableCategory.getNodeID());
            addParameter(CATEGORY_REFINEMENT_PARAMETER_NAME, browsingTargetAsCategory.getNodeID());
        } else {
            addParameter(DEPARTMENT_CATEGORY_PARAMETER_NAME, browsingTargetAsCategory.getNodeID());
        }
        addDepartmentParameter(browsingTargetAsCategory.getRoot().getKey());
    }

    private void addDepartmentParameter(DepartmentKey departmentKey) {
        addParameter(DEPARTMENT_KEY_PARAMETER_NAME, departmentKey.getTextualRepresentation());
    }

    /**
     * Requires browsingTarget to be a sale BrowsableRoot.
     */
    public void addSaleParameters() {
        addSaleParameters(((BrowsableRoot<Sale>)browsingTarget).getRoot());
    }

    /**
     * Sends the sale's department key, its sale key, and soldout=true.
     */
    private void addSaleParameters(Sale saleId) {
        addDepartmentParameter(saleId.getDepartmentKey());
        addParameter(SALE_ID_PARAMETER_NAME, saleId.getSaleKey());
        addParameter(INCLUDE_SOLDOUT_PARAMETER_NAME, "true");
    }

    /**
     * Same parameters as a sale, plus "sr_n" set to the browsed category's node ID.
     */
    private void addSaleCategoryParameters() {
        BrowsableCategory<Sale> browsingCategory =
            (BrowsableCategory<Sale>)browsingTarget;
        addSaleParameters(browsingCategory.getRoot());
        addParameter(CATEGORY_REFINEMENT_PARAMETER_NAME, browsingCategory.getNodeID());
    }

    @Override
    protected void addParameters() {
        if (!TextUtils.isEmpty(constraints)) {
            String[] parts = constraints.split("&");
            for (String constraint : parts) {
                String[] pair = constraint.split("=");
                // Pieces without exactly one '=' are dropped, so "a=1&b&c=2=3" yields only a=1.
                // These values are sent as written, without URL encoding.
                if (pair.length == 2) {
                    addParameter(pair[0], pair[1]);
                }
            }
        }
        if (pageSize != USE_DEFAULT_PAGE_SIZE) {
            addParameter("pageSize", Integer.toString(pageSize));
        }
        // Defaults to 1 unless setPageNumber changed it.
        addParameter("pageNum", Integer.toString(pageNumber));

        // add refinement parameters
        boolean browsingDepartmentCategory = browsingTarget.isBrowsingDepartmentCategory();
        Iterator<Entry<String, String>> iterator = refinementParameters.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> e = iterator.next();
            // A "soldout" refinement is sent only when browsing a department category. The sale
            // paths below add soldout=true themselves.
            if (!browsingDepartmentCategory && e.getKey().equals(INCLUDE_SOLDOUT_PARAMETER_NAME)) {
                continue;
            }
            String value = e.getValue();
            try {
                value = URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                ApplicationEx.getCurrent().shouldNotHappen("URLEncoding to UTF-8 failed");
            }
            addParameter(e.getKey(), value);
        }

        // add parameters needed by the sale/category being browsed
        if (browsingTarget.isBrowsingSale()) {
            addSaleParameters();
        } else if (browsingTarget.isBrowsingSaleCategory()) {
            addSaleCategoryParameters();
        } else {
            addDepartmentCategoryParameters();
        }
    }

    public void setPageNumber(int page) {
        // Page numbers start at 1, so zero and negative values are rejected.
        if (page < 1) throw new IllegalArgumentException();
        pageNumber = page;
    }
}
