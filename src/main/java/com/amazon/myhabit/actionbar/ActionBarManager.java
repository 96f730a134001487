package com.amazon.myhabit.actionbar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.activity.AccountActivity;
import com.amazon.myhabit.activity.BaseActivity;
import com.amazon.myhabit.activity.DebugActivity;
import com.amazon.myhabit.activity.categories.BrowseListForCategoriesActivity;
import com.amazon.myhabit.activity.gateway.ActiveSalesActivity;
import com.amazon.myhabit.activity.gateway.UpcomingSalesActivity;
import com.amazon.myhabit.browse.models.Browsable;
import com.amazon.myhabit.browse.models.BrowsableCategory;
import com.amazon.myhabit.browse.models.Category;
import com.amazon.myhabit.browse.models.RootCategory;
import com.amazon.myhabit.entities.gateway.Department;
import com.amazon.myhabit.events.external.UserAction;
import com.amazon.myhabit.logging.det.MetricLoggerFactory;
import com.amazon.myhabit.models.BrowseConfigModel;
import com.amazon.myhabit.pojos.BrowseDepartment;
import com.amazon.myhabit.pojos.BrowseNode;
import com.amazon.myhabit.sharing.ShareIconManager;
import com.amazon.myhabit.utils.StringUtil;
import com.amazon.myhabit.utils.Util;
import com.amazon.quarterdeck.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Manages the action bar and actions in response to items on it being selected.
 *
 */
public class ActionBarManager {

    /**
     * After navigation user needs a bit of time to observe what is happening, so use a delay
     * before closing nav drawer.
     */
    static final int CLOSE_DRAWER_DELAY = 500; // 0.5second

    enum SelectCategoryInitSource {
        Activity,
        Click,
    }

    DrawerLayout drawerLayout;
    BaseActivity parentActivity;
    LayoutInflater inflater;
    HideCustomViewDrawerToggle drawersToggle;

    private final BrowseConfigModel browseConfigModel;

    ViewGroup navDrawer;
    ViewGroup cartDrawer;

    public ActionBarManager(BaseActivity context, BrowseConfigModel browseConfigModel) {
        this.parentActivity = context;
        this.browseConfigModel = browseConfigModel;
    }

    /**
     * Initialize drawer navigation, with layout and behavior.
     */
    public void initializeDrawer() {
        initializeDrawer(null);
    }

    /**
     * Initialize drawer navigation, with layout and behavior.
     *
     * @param browseNode Optional BrowseNode indicating the currently active Browse or SubCategory
     *                   of an activity. If supplied, the NavDrawer will attempt to enter into the
     *                   Select Category layout.
     */
    public void initializeDrawer(BrowsableCategory<Department> browseNode) {
        // When the activity hides the action bar, no drawer fields are set. Methods that use
        // drawerLayout must only be called after the drawer is set up.
        if(parentActivity.isActionBarHidden()) { // Do not shows the left drawer layout on ActionBar
            setActionBarVisible(false);
        } else {
            disableActionBarTitle();

            inflater = (LayoutInflater) parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            drawerLayout = (DrawerLayout) parentActivity.findViewById(R.id.drawer_view);
            navDrawer = (ViewGroup) drawerLayout.findViewById(R.id.nav_drawer);
            cartDrawer = (ViewGroup) parentActivity.findViewById(R.id.right_drawer);

            // When the layout lacks the drawer views, this step stops before any toggle or
            // listener is attached. drawersToggle stays null, and the lifecycle callbacks check
            // for that.
            if (drawerLayout == null || navDrawer == null) {
                ApplicationEx.getCurrent().shouldNotHappen("Missing drawer views");
                return;
            }

            // Enable the app icon as the drawer toggle
            ActionBar supportActionBar = parentActivity.getSupportActionBar();
            supportActionBar.setHomeButtonEnabled(true);
            supportActionBar.setDisplayHomeAsUpEnabled(true);

            // ActionBarDrawerToggle ties together the the proper interactions
            // between the sliding drawer and the action bar app icon
            drawersToggle = new HideCustomViewDrawerToggle(parentActivity, drawerLayout);
            drawerLayout.setDrawerListener(drawersToggle);
            initNavDrawer(navDrawer, browseNode);
        }
    }

    void initNavDrawer(final ViewGroup navDrawer, BrowsableCategory<Department> browseNode) {
        // Initializes the root nodes of the nav drawer.
        // NOTE: For now, these nodes are static, so can just set up the OnClickListener here.
        LinearLayout rootLayout = (LinearLayout) navDrawer.findViewById(R.id.nav_drawer_root);
        for (int i = 0; i < rootLayout.getChildCount(); i++) {
            View navChild = rootLayout.getChildAt(i);
            if (navChild.isClickable()) {
                navChild.setOnClickListener(new RootNavClickListener());
            }
        }

        // Toggles the display of the root layout when the "back to root" button is pressed.
        View backToRootButton = navDrawer.findViewById(R.id.nav_drawer_back_to_root);
        backToRootButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                displayNavRootView();
            }
        });

        // The Select Category view is shown in its loading state right away, so an activity opened
        // on a category never shows the root list first.
        if(browseNode != null) {
            // As a "loading" state, prepare the Select Category view until data is loaded.
            initSelectCategoryLayout(null);
        }

        fetchBrowseConfigData(navDrawer, browseNode);

        // Display the Debug menu nav button only in debug mode.
        View debugMenuButton = navDrawer.findViewById(R.id.nav_drawer_debug);
        debugMenuButton.setVisibility(ApplicationEx.isDebug ? View.VISIBLE : View.GONE);
    }

    void fetchBrowseConfigData(final ViewGroup navDrawer, final BrowsableCategory<Department> browseNode) {
        browseConfigModel.getBrowseConfigData(new BrowseConfigModel.Listener() {
            @Override
            public void failure(Exception exception) {
                fetchBrowseDataError(browseNode);
            }

            @Override
            public void success(BrowseConfigModel.BrowseConfigData browseData) {
                // A null or empty department list is handled as a failure, so the retry view is
                // shown instead of an empty list.
                if (browseData == null || browseData.getDepartments() == null || browseData.getDepartments().isEmpty()) {
                    fetchBrowseDataError(browseNode);
                } else {
                    initNavDrawerWithBrowseData(navDrawer, browseNode, browseData);
                }
            }
        });
    }

    private void initNavDrawerWithBrowseData(ViewGroup navDrawer,
            BrowsableCategory<Department> browseNode, BrowseConfigModel.BrowseConfigData browseData) {
        initRootCategoryDepts(navDrawer, browseData);

        if (browseNode != null) {
            // After the nodes are initialized, check again if select category is currently enabled.
            initDrawerWithCategorySelection(browseNode, browseData);
        }
    }

    void initRootCategoryDepts(ViewGroup navDrawer, BrowseConfigModel.BrowseConfigData browseData) {
        // Initializes the root level department nodes of the nav drawer.
        LinearLayout browseLayout = (LinearLayout) navDrawer
                .findViewById(R.id.nav_drawer_browse_by_category_categories);

        // Existing entries are cleared first, so repeated fetches, such as a retry or onResume, do
        // not add duplicate departments.
        browseLayout.removeAllViews();
        for (BrowseDepartment dept : browseData.getDepartments()) {
            TextView deptEntry = (TextView) inflater.inflate(R.layout.nav_drawer_clickable, null);
            deptEntry.setText(dept.getDisplay());
            deptEntry.setOnClickListener(new BrowseDeptClickHandler(dept));
            browseLayout.addView(deptEntry);
        }

        navDrawer.findViewById(R.id.nav_drawer_browse_by_category_loading).setVisibility(View.GONE);
    }

    /**
     * This uses the navDrawer field, so initializeDrawer must have set it before the fetch
     * returns.
     */
    private void fetchBrowseDataError(BrowsableCategory<Department> browseNode) {
        MetricLoggerFactory.getInstance().addCounter("NavBrowseFetchFailed", 1);
        navDrawer.findViewById(R.id.nav_drawer_browse_by_category_loading).setVisibility(View.GONE);
        View rootRetryView = navDrawer.findViewById(R.id.nav_drawer_browse_by_category_retry);

        rootRetryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleCategoryRetryClick();
            }
        });
        rootRetryView.setVisibility(View.VISIBLE);

        // User should see the error state in the list view, so ensure that's what they're looking at
        if (browseNode != null) {
            // If the initialization is not complete and we get an error, switch back to root view.
            displayNavRootView();
        }
    }

    /**
     * Handle an attempt to initialize the nav drawer with a particular category selection.
     */
    void initDrawerWithCategorySelection(BrowsableCategory<Department> browseNode, BrowseConfigModel.BrowseConfigData browseData) {
        BrowseDepartment initDept = browseData.getBrowseDepartmentForBrowseCategory(browseNode);
        List<BrowseNode> pathToSelectedNode = null;

        if (initDept != null) {
            pathToSelectedNode = initDept.getPathToBrowseableCategory(browseNode);
        }

        // When the category cannot be found in the fetched config, the drawer falls back to the
        // root view instead of staying stuck on loading.
        if (initDept == null || pathToSelectedNode == null) {
            MetricLoggerFactory.getInstance().addCounter("NavFailedToInitWithCatSelection", 1);
            // Reset the nav drawer display.
            displayNavRootView();
        } else {
            // A path with a single leaf node has no parent to build breadcrumbs from. In that case
            // the department's top-level list is shown with that node highlighted.
            if (pathToSelectedNode.size() == 1 && pathToSelectedNode.get(0).isLeafNode()) {
                // Special case: top level browse node is leaf node, and there are no subnodes.
                initSelectBrowseDeptCategory(initDept, pathToSelectedNode.get(0));
            } else {
                initSelectCategoryForNodes(initDept, pathToSelectedNode,
                        SelectCategoryInitSource.Activity);
            }
        }
    }

    /**
     * Handle click event for top level department.
     */
    void handleBrowseByCatDeptClick(BrowseDepartment dept) {
        // Display Nav Drawer "Select Category"
        initSelectBrowseDeptCategory(dept, null);
    }

    void initSelectBrowseDeptCategory(BrowseDepartment dept, BrowseNode selectedNode) {
        LinearLayout categoryLayout = initSelectCategoryLayout(dept);

        for (BrowseNode node : dept.getCategories()) {
            TextView entry = (TextView) inflater.inflate(R.layout.nav_drawer_clickable, null);
            // The node is compared by reference, so selectedNode must be the same instance held in
            // dept.getCategories(). A null selectedNode highlights nothing.
            if (selectedNode == node) {
                // Special case where the top level category is both leaf and the selected node
                entry = inflateSelectCategoryBreadcrumbView();
            }
            entry.setText(getCategoryDisplayName(node));
            if (node.isLeafNode()) {
                entry.setOnClickListener(new LeafCategoryNodeClickHandler(dept, node));
            } else {
                entry.setOnClickListener(new ParentCategoryNodeClickHandler(dept, new ArrayList<BrowseNode>(Arrays
                        .asList(node))));
            }

            categoryLayout.addView(entry);
        }
    }

    /**
     * Prepare the UI for a Select Browse Node Category Layout by setting up the breadcrumb views.
     * @param dept The parent department, or null if it should be left incomplete in the UI layout.
     * @return The LinearLayout which will contain the remaining category layouts.
     */
    LinearLayout initSelectCategoryLayout(BrowseDepartment dept) {
        // Switch view to select category.
        drawerLayout.findViewById(R.id.nav_drawer_select_category_layout).setVisibility(View.VISIBLE);
        drawerLayout.findViewById(R.id.nav_drawer_root_layout).setVisibility(View.GONE);

        LinearLayout categoryLayout = (LinearLayout) drawerLayout
                .findViewById(R.id.nav_drawer_select_category_browse_nodes);
        // Any previous category entries are cleared so the layout can be rebuilt from scratch each
        // time it is shown.
        categoryLayout.removeAllViews();

        if (dept != null) {
            drawerLayout.findViewById(R.id.nav_drawer_select_category_loading).setVisibility(View.GONE);

            // Add breadcrumb view for department
            TextView deptView = inflateSelectCategoryBreadcrumbView();
            categoryLayout.addView(deptView);
            deptView.setText(dept.getDisplay());
            deptView.setOnClickListener(new BrowseDeptClickHandler(dept));
        } else {
            // Department view not yet initialized, display loading view.
            drawerLayout.findViewById(R.id.nav_drawer_select_category_loading).setVisibility(View.VISIBLE);
        }
        return categoryLayout;
    }

    private void handleParentBrowseNodeClick(BrowseDepartment dept, List<BrowseNode> pathToSelectedNode) {
        initSelectCategoryForNodes(dept, pathToSelectedNode, SelectCategoryInitSource.Click);
    }

    /**
     * Handle click event for a leaf browse node (No subCategories). Launch to the browse list for this category.
     */
    void handleBrowseLeafNodeClick(BrowseDepartment dept, final BrowseNode selectedNode) {
        MetricLoggerFactory.getInstance().addCounter("NavClick-CategoryLeaf", 1);

        if (parentActivity instanceof BrowseListForCategoriesActivity) {
            BrowseListForCategoriesActivity categoryActivity = (BrowseListForCategoriesActivity) parentActivity;
            Browsable browsable = categoryActivity.getBrowsingTarget();
            if (browsable instanceof BrowsableCategory) {
                BrowsableCategory browseCategory = (BrowsableCategory) browsable;
                // If the tapped leaf is already the current browse target, only the drawer closes.
                // This avoids starting a duplicate activity.
                if (selectedNode.getNodeID().equals(browseCategory.getNodeID())) {
                    // Nothing to do, should be the same node as the current browse activity.
                    closeNavDrawer();
                    return;
                }
            }
        }

        RootCategory rootCategory = new RootCategory(dept.getDepartment(),
                new Category(selectedNode.getDisplayName()));
        BrowsableCategory<Department> category = new BrowsableCategory<Department>(rootCategory, selectedNode.getNodeID(), null, null);
        // The drawer is re-initialized for the new category before the activity starts, so it
        // shows the new selection while the drawer is still visible.
        initializeDrawer(category);
        BrowseListForCategoriesActivity.startForBrowsable(parentActivity, category);

        // The drawer is reset and closed only after a delay, so the user can see the new selection
        // before it goes away.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                displayNavRootView();
                closeNavDrawer();
            }
        }, CLOSE_DRAWER_DELAY);
    }

    /**
     * Initialize a select browse node category layout based on a list of selected nodes.
     * @param dept The selected department
     * @param pathToSelectedNode The path of nodes from the departments top-level view to the selected node.
     * @param initSource The method by which the Select Category View is being initialized.
     */
    void initSelectCategoryForNodes(BrowseDepartment dept, List<BrowseNode> pathToSelectedNode,
            SelectCategoryInitSource initSource) {
        // The last element of the path is treated as the selected node, so the list must be
        // non-empty. This method may remove that element from the list the caller passed in.
        BrowseNode selectedNode = pathToSelectedNode.get(pathToSelectedNode.size() - 1);
        LinearLayout categoryLayout = initSelectCategoryLayout(dept);

        // selectedNode.isLeafNode() is checked because when clicked on a second level category
        // (which has subcategories), the breadcrumbs should show one more breadcrumb.
        BrowseNode lastParentNode = selectedNode;
        // For a leaf reached through a parent, the leaf drops out of the breadcrumbs and its
        // parent's children are listed instead. For example, with path [Shoes, Boots, Ankle] where
        // Ankle is a leaf, the breadcrumbs become Shoes > Boots and Ankle is shown among Boots'
        // subnodes.
        if (selectedNode.isLeafNode() && pathToSelectedNode.size() > 1) {
            pathToSelectedNode.remove(selectedNode);
            lastParentNode = pathToSelectedNode.get(pathToSelectedNode.size() - 1);
        }

        // Add breadcrumb views for the selected node path.
        ArrayList<BrowseNode> breadcrumbNodePath = new ArrayList<BrowseNode>();
        for (BrowseNode node : pathToSelectedNode) {
            // Breadcrumb view
            TextView entry = inflateSelectCategoryBreadcrumbView();
            entry.setText(node.getDisplayName());
            breadcrumbNodePath.add(node);

            // Both the selected node and its last parent open the browse list directly instead of
            // drilling further down. Every other breadcrumb reopens this view at its own depth.
            if (node == selectedNode || node == lastParentNode) {
                // Continue with the "Selected Browse Node" behavior and style for this category node.
                // Last parent or actually selected node.
                entry.setOnClickListener(new LeafCategoryNodeClickHandler(dept, node));
            } else {
                // The path is copied because breadcrumbNodePath keeps growing as the loop goes on.
                // Sharing the list would let every handler see the full path.
                entry.setOnClickListener(new ParentCategoryNodeClickHandler(dept, new ArrayList<BrowseNode>(
                        breadcrumbNodePath)));
            }

            categoryLayout.addView(entry);
        }

        // Add "View All" entry
        TextView leafEntry = (TextView) inflater.inflate(R.layout.nav_drawer_clickable, null);
        // The "View All" entry gets the breadcrumb style only when the activity opened the drawer
        // on a parent category. A user click on a parent keeps the plain style.
        if (initSource == SelectCategoryInitSource.Activity && selectedNode == lastParentNode) {
            leafEntry = inflateSelectCategoryBreadcrumbView();
        }

        CharSequence display = concatDisplayNameWithCount(
                StringUtil.getDisplayString(R.string.viewAllCategory), lastParentNode.getCount());
        leafEntry.setText(display);

        // Set onClickListener to go to the corresponding browse page.
        leafEntry.setOnClickListener(new LeafCategoryNodeClickHandler(dept, lastParentNode));
        categoryLayout.addView(leafEntry);

        if (lastParentNode.hasSubNodes()) {
            for (BrowseNode node : lastParentNode.getSubCatNodes()) {
                TextView entry = (TextView) inflater.inflate(R.layout.nav_drawer_clickable, null);
                if (node == selectedNode) {
                    // The selected node uses the breadcrumb style
                    entry = inflateSelectCategoryBreadcrumbView();
                }

                display = getCategoryDisplayName(node);

                entry.setText(display);
                // Clicking on a node (breadcrumb) on the drawer will take you to the corresponding subnode view
                ArrayList<BrowseNode> breadcrumbNodePath2 = new ArrayList<BrowseNode>(pathToSelectedNode);
                breadcrumbNodePath2.add(node);
                if (node.isLeafNode()) {
                    entry.setOnClickListener(new LeafCategoryNodeClickHandler(dept, node));
                } else {
                    entry.setOnClickListener(new ParentCategoryNodeClickHandler(dept, breadcrumbNodePath2));
                }

                categoryLayout.addView(entry);
            }
        }
    }

    private TextView inflateSelectCategoryBreadcrumbView() {
        TextView view = (TextView) inflater.inflate(R.layout.nav_drawer_clickable_breadcrumb, null);
        return view;
    }

    /**
     * Get the correct display name. (Those with items should be appended with amount of items in it.)
     */
    private CharSequence getCategoryDisplayName(BrowseNode node) {
        // Those with items should be appended with amount of items in it.
        return (node.isLeafNode()) ? concatDisplayNameWithCount(node.getDisplayName(), node.getCount()) : node.getDisplayName();
    }

    private SpannableStringBuilder concatDisplayNameWithCount(String displayName, long count) {
        CharSequence display = displayName + " (" + count + ")";
        SpannableStringBuilder ssb = new SpannableStringBuilder(display);

        // Color and shrink the count
        ForegroundColorSpan fcs = new ForegroundColorSpan(parentActivity.getResources().getColor(R.color.drawer_and_nav_count_text));
        // Both spans cover only the " (count)" suffix, which starts right after displayName. For
        // example, with "Shoes (12)" the spans run from index 5 to 10.
        ssb.setSpan(fcs, displayName.length(), ssb.length(), 0);
        ssb.setSpan(new RelativeSizeSpan(0.8f), displayName.length(), ssb.length(), 0);

        return ssb;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (drawersToggle != null) {
            drawersToggle.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Get the right drawer that contains shopping cart.
     *
     * @return The right drawer
     */
    public ViewGroup getRightDrawerList() {
        return cartDrawer;
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public void closeCartDrawer() {
        drawerLayout.closeDrawer(cartDrawer);
    }

    public void disableCartDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, cartDrawer);
    }

    protected void closeNavDrawer() {
        drawerLayout.closeDrawer(navDrawer);
    }

    /**
     * Open the right drawer.
     */
    public void openRightDrawer() {
        if (drawerLayout.isDrawerOpen(cartDrawer) == false) {
            toggleRightDrawer();
        }
    }

    public void toggleRightDrawer() {
        if (drawerLayout.isDrawerOpen(cartDrawer)) {
            drawerLayout.closeDrawer(cartDrawer);
        } else {
            // The nav drawer is closed first, so the two drawers are never open at once.
            drawerLayout.closeDrawer(navDrawer);
            MetricLoggerFactory.getInstance().addMetric("I", "Cart", "Start", "");
            drawerLayout.openDrawer(cartDrawer);
        }
    }

    public void toggleNavDrawer() {
        if (drawerLayout.isDrawerOpen(navDrawer)) {
            drawerLayout.closeDrawer(navDrawer);
        } else {
            // The cart drawer is closed first, so the two drawers are never open at once.
            drawerLayout.closeDrawer(cartDrawer);
            drawerLayout.openDrawer(navDrawer);
        }
    }

    /**
     * Handles the click event of the action bar to open/close the nav drawer.
     * @param item The menu item being clicked.
     */
    public void onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.cart) {
            toggleRightDrawer();
        } else if (item.getItemId() == android.R.id.home) {
            if (drawerLayout.isDrawerOpen(navDrawer)) {
                drawerLayout.closeDrawer(navDrawer);
            } else {
                // This mirrors toggleNavDrawer, so the home button never leaves both drawers open.
                drawerLayout.closeDrawer(cartDrawer);
                drawerLayout.openDrawer(navDrawer);
            }
        }
    }

    /**
     * Synchronize the state of the drawer indicators/affordance with the linked state of the drawer
     * layout. Called in similar manner to activity.onPostCreate so call this method from your Activity's
     * onPostCreate method.
     * @param savedInstanceState The savedInstanceState passed in via your Activity's onPostCreate.
     */
    public void onPostCreate(Bundle savedInstanceState) {
        if (drawersToggle != null) {
            // Sync the drawer state
            drawersToggle.syncState();
        }
    }

    public void disableActionBarTitle() {
        ActionBar actionBar = parentActivity.getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        // Displays narrower than 360dp use the smaller logo.
        actionBar.setLogo(getDisplayWidthInDP() < 360 ? R.drawable.small_logo_for_ab : R.drawable.logo_for_ab);
    }

    float getDisplayWidthInDP() {
        return Util.getDisplayWidthInDP(parentActivity);
    }

    public void setActionBarTitle(CharSequence title) {
        // Set title for tablet action bar.
        ActionBar actionBar = parentActivity.getSupportActionBar();
        if (actionBar.getCustomView() == null) {
            actionBar.setCustomView(R.layout.action_bar_title);
            actionBar.setDisplayShowCustomEnabled(true);
        }
        TextView viewById = (TextView) actionBar.getCustomView().findViewById(R.id.action_bar_title_text);
        viewById.setVisibility(View.GONE);

        // Set title for phone action bar.
        if (!parentActivity.isTablet()) {
            TextView alternativeTitle = (TextView) parentActivity.findViewById(R.id.action_bar_alternative_title);
            if(alternativeTitle != null) {
                alternativeTitle.setVisibility(View.GONE);
            }
            // On phones the title goes into the alternative title view instead of the custom view,
            // which stays hidden. If that view is absent, no title is shown.
            viewById = alternativeTitle;
        }
        // An empty or null title leaves the title views hidden.
        if(viewById != null && !TextUtils.isEmpty(title)) {
            viewById.setVisibility(View.VISIBLE);
            viewById.setText(title);
        }
    }

    public void setActionBarVisible(boolean visible) {
        // A NullPointerException, for example when the activity has no support action bar, is
        // swallowed and the visibility is left unchanged.
        try {
            if (visible) {
                parentActivity.getSupportActionBar().show();
            } else {
                parentActivity.getSupportActionBar().hide();
            }
        } catch (NullPointerException e) {
        }
    }

    class HideCustomViewDrawerToggle extends ActionBarDrawerToggle {
        HideCustomViewDrawerToggle(Activity activity, DrawerLayout drawerLayouts) {
            // The outer drawerLayout field is passed here, not the constructor argument, so that
            // field must already be assigned.
            super(activity, drawerLayout, //
                    R.drawable.ic_drawer, //
                    R.string.drawer_open, //
                    R.string.drawer_close);
        }

        @SuppressLint("NewApi")
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            super.onDrawerSlide(drawerView, slideOffset);
            View customView = parentActivity.getSupportActionBar().getCustomView();
            // Anything below fully open restores the custom view and the share item that
            // onDrawerOpened hid.
            if (slideOffset != 1) {
                if (getShareMenuItem() != null) {
                    getShareMenuItem().setEnabled(true);
                    getShareMenuItem().setVisible(true);
                }
                if (customView != null) {
                    customView.setVisibility(View.VISIBLE);
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // The custom title and share icon fade out as the drawer opens. For example, an
                // offset of 0.25 gives an alpha of 0.75. View.setAlpha needs Honeycomb or later.
                float alpha = 1 - slideOffset;
                if (customView != null) {
                    customView.setAlpha(alpha);
                }
                if (getShareMenuItem() != null) {
                    getShareMenuItem().getActionView().setAlpha(alpha);
                }
            }
        }

        public MenuItem getShareMenuItem() {
            return parentActivity instanceof ShareIconManager.ActivityWithShareIcon ? parentActivity.shareIconManager
                    .getShareMenuItem() : null;
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
            View customView = parentActivity.getSupportActionBar().getCustomView();
            if (customView != null) {
                customView.setVisibility(View.GONE);
                if (getShareMenuItem() != null) {
                    getShareMenuItem().setEnabled(false);
                    getShareMenuItem().setVisible(false);
                }
            }

            // Every drawer other than navDrawer is counted as the cart drawer.
            MetricLoggerFactory.getInstance().addCounter(
                    (drawerView == navDrawer ? "Nav" : "Cart") + "DrawerOpened", 1);

            if (drawerView == cartDrawer) {
                parentActivity.getCartManager().onDrawerOpen();
            }
        }
    }

    private class LeafCategoryNodeClickHandler implements OnClickListener {
        private BrowseDepartment dept;
        private BrowseNode node;

        public LeafCategoryNodeClickHandler(BrowseDepartment dept, BrowseNode node) {
            this.dept = dept;
            this.node = node;
        }

        @Override
        public void onClick(View v) {
            handleBrowseLeafNodeClick(dept, node);
        }
    }

    private class ParentCategoryNodeClickHandler implements OnClickListener {
        private BrowseDepartment dept;
        private List<BrowseNode> pathToSelectedNode;

        public ParentCategoryNodeClickHandler(BrowseDepartment dept, List<BrowseNode> pathToSelectedNode) {
            this.dept = dept;
            this.pathToSelectedNode = pathToSelectedNode;
        }

        @Override
        public void onClick(View v) {
            handleParentBrowseNodeClick(dept, pathToSelectedNode);
        }
    }

    private class BrowseDeptClickHandler implements OnClickListener {
        private BrowseDepartment dept;

        public BrowseDeptClickHandler(BrowseDepartment dept) {
            this.dept = dept;
        }

        @Override
        public void onClick(View v) {
            handleBrowseByCatDeptClick(dept);
        }
    }

    class RootNavClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.nav_drawer_events) {
                MetricLoggerFactory.getInstance().addCounter("NavClick-Gateway", 1);
                launchGateway();
            } else if (v.getId() == R.id.nav_drawer_upcoming) {
                MetricLoggerFactory.getInstance().addCounter("NavClick-Upcoming", 1);
                launchActivity(UpcomingSalesActivity.class);
            } else if (v.getId() == R.id.nav_drawer_account) {
                MetricLoggerFactory.getInstance().addCounter("NavClick-Account", 1);
                launchActivity(AccountActivity.class);
            } else if (v.getId() == R.id.nav_drawer_debug) {
                launchActivity(DebugActivity.class);
            } else {
                ApplicationEx.getCurrent().shouldNotHappen("Unexpected draw view click " + v);
            }
        }

        private void launchActivity(Class<? extends Activity> activityClass) {
            // The account screen is always relaunched, even when it is already showing. Other
            // screens only close the drawer.
            if (activityClass.isInstance(parentActivity) && activityClass != AccountActivity.class) {
                // Already there, so just close the nav drawer.
                closeNavDrawer();
            } else {
                Intent i = new Intent(parentActivity, activityClass);
                // CLEAR_TOP reuses an existing instance in the task and drops the activities above
                // it, so repeated navigation does not keep growing the back stack.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                parentActivity.startActivity(i);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closeNavDrawer();
                    }
                }, CLOSE_DRAWER_DELAY);
            }
        }

        private void launchGateway() {
            if (parentActivity instanceof ActiveSalesActivity) {
                // Already there, so just close the nav drawer.
                closeNavDrawer();
            } else {
                UserAction userAction = UserAction.actionIn(parentActivity);
                ActiveSalesActivity.start(parentActivity, userAction);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closeNavDrawer();
                    }
                }, CLOSE_DRAWER_DELAY);
            }
        }
    }

    void displayNavRootView() {
        drawerLayout.findViewById(R.id.nav_drawer_select_category_layout).setVisibility(View.GONE);
        drawerLayout.findViewById(R.id.nav_drawer_root_layout).setVisibility(View.VISIBLE);
    }

    private void handleCategoryRetryClick() {
        MetricLoggerFactory.getInstance().addCounter("NavClick-BrowseFetchRetry", 1);
        drawerLayout.findViewById(R.id.nav_drawer_browse_by_category_retry).setVisibility(View.GONE);
        // Show loading for Browse/Category
        drawerLayout.findViewById(R.id.nav_drawer_browse_by_category_loading).setVisibility(View.VISIBLE);
        // A null browse node is passed so that a successful retry only fills in the root
        // departments and does not enter category selection.
        fetchBrowseConfigData(navDrawer, null);
    }

    /**
     *  Refresh Browse Config. This method can only be used to update Category "Browse By" data.
     */
    public void onResume() {
        refreshBrowseConfig();
    }

    /**
     * The refresh runs only after the first mobile app config call has finished. A failed refresh
     * is ignored and the existing entries stay as they are.
     */
    void refreshBrowseConfig() {
        // Need drawerLayout != null because of the case that ActionBarManager is not initialized.
        if (drawerLayout != null
                && ApplicationEx.getCurrent().getMobileAppConfigFirstCallOutcome().isFinished()) {
            browseConfigModel.getBrowseConfigData(new BrowseConfigModel.Listener() {
                @Override
                public void success(BrowseConfigModel.BrowseConfigData browseData) {
                    // An empty or missing result leaves the current department list in place
                    // instead of clearing it.
                    if (browseData != null && browseData.getDepartments() != null && !browseData.getDepartments().isEmpty()) {
                        initRootCategoryDepts(navDrawer, browseData);
                    }
                }

                @Override
                public void failure(Exception exception) {
                }
            });
        }
    }
}
