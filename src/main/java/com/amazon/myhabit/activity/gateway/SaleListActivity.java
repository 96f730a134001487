/*
 * Shows one swipeable page per department of sale lists, with a tab strip that sits in the action
 * bar on tablets, and fills the pages from the shared sales list model on the application class.
 * On create it registers as an observer of that model and calls getAllSales. That method hides the
 * pager behind a loading view and either starts a refresh or, when none is started, builds the
 * pages at once through onSalesLoaded. Each onSalesLoaded builds a new adapter with one fragment
 * tab per department and reselects the department that was shown before. The department to show
 * comes from the intent extra, else a saved preference, else the first department. The observer is
 * removed in onDestroy, and dispatcher tasks for this activity are cancelled in onPause.
 */
package com.amazon.myhabit.activity.gateway;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.activity.BaseActivity;
import com.amazon.myhabit.activity.ViewWithLoadingMilestones;
import com.amazon.myhabit.activity.steps.ActivityLoadingStep;
import com.amazon.myhabit.activity.steps.LoadATFImages;
import com.amazon.myhabit.activity.steps.LoadAllImages;
import com.amazon.myhabit.activity.steps.LoadCFImages;
import com.amazon.myhabit.entities.gateway.Department;
import com.amazon.myhabit.image.QuarterdeckImageFetchListener;
import com.amazon.myhabit.logging.ImageLoadMetricMilestoneListener;
import com.amazon.myhabit.models.DepartmentKey;
import com.amazon.myhabit.services.dispatcher.ServiceDispatcherFactory;
import com.amazon.quarterdeck.R;
import com.astuetz.PagerSlidingTabStrip;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Behaviour splits on whether the instance is an ActiveSalesActivity (active and seasonal pages,
 * "Gateway" prefix) or any other subclass (upcoming pages, "Upcoming" prefix).
 */
public abstract class SaleListActivity extends BaseActivity implements SalesListModel.SalesObserver, ViewWithLoadingMilestones {

    /**
     * Intent extra holding a serialized DepartmentKey; it takes priority over every other source
     * in getInitiallySelectedDepartment.
     */
    public static final String DEPARTMENT_KEY_EXTRA_KEY = "departmentKey";
    /**
     * Department key string whose page uses ScheduledSalesFragment on the active screen.
     */
    public static final String SEASONAL_DEPARTMENT_KEY = "seasonal";
    /**
     * Argument key under which SaleListFragment.getSelectedDepartment reads its Department.
     */
    public static final String FRAGMENT_DEPARTMENT = "department";

    /**
     * Null until the first onSalesLoaded; while it is null, getSelectedDepartment falls back to
     * the initial choice.
     */
    protected GatewayPagerAdapter deptAdapter;
    protected ViewPager pager;
    /**
     * On tablets this is replaced by a strip inflated into the action bar, so the strip in the
     * layout is not the one bound to the pager.
     */
    PagerSlidingTabStrip tabs;

    @Override
    protected void onCreateWithMobileAppConfig(Bundle savedInstanceState) {
        super.onCreateWithMobileAppConfig(savedInstanceState);
        setContentView(R.layout.activity_with_viewpager);

        pager = (ViewPager)findViewById(R.id.pager);
        tabs = (PagerSlidingTabStrip)findViewById(R.id.tabs);

        // On tablets the tabs become the action bar's custom view, filling its full width and
        // height.
        if(isTablet()) {
            ActionBar bar = getSupportActionBar();
            ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT);

            bar.setDisplayShowCustomEnabled(true);

            tabs = (PagerSlidingTabStrip)getLayoutInflater().inflate(R.layout.viewpager_tabs, null);
            bar.setCustomView(tabs, layout);
        }

        // Registration comes before getAllSales so that a refresh started there reports back to
        // this activity.
        ApplicationEx.salesListModel.addObserver(this);
        getAllSales();
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        this.setIntent(newIntent);

        // getInitiallySelectedDepartment now reads the intent just set, so the tab changes only
        // when the new intent names a department other than the current one.
        if (this.getInitiallySelectedDepartment() != this.getSelectedDepartment()) {
            selectDepartmentTab(this.getInitiallySelectedDepartment());
        }

        // The return value is ignored here; any new data arrives through the observer callbacks.
        ApplicationEx.salesListModel.startRefreshIfNeccesary();
    }

    @Override
    public void onResume() {
        super.onResume();
        ApplicationEx.salesListModel.startRefreshIfNeccesary();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ApplicationEx.salesListModel.removeObserver(this);
    }

    @Override
    protected void onPause() {
        // Pending dispatcher tasks tied to this activity are cancelled before the superclass pause
        // runs.
        ServiceDispatcherFactory.getInstance().cancelAllTasksForActivity(this);
        super.onPause();
    }

    /**
     * Priority: the intent extra, then the preference "<prefix>savedDept" (for example
     * "GatewaysavedDept" on the active screen), then the first department's key, and null when the
     * model has no departments.
     */
    DepartmentKey getInitiallySelectedDepartment() {
        return getIntent().getSerializableExtra(DEPARTMENT_KEY_EXTRA_KEY) != null ?
               (DepartmentKey) getIntent().getSerializableExtra(DEPARTMENT_KEY_EXTRA_KEY) :
               sharedPreferences().contains(activityNamePrefix() + "savedDept") ?
               new DepartmentKey(sharedPreferences().getString(activityNamePrefix() + "savedDept", null)):
                   getDepartments() == null || getDepartments().isEmpty() ?
                   null :
                   getDepartments().get(0).getDepartmentKey();
    }

    SharedPreferences sharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    List<Department> getDepartments() {
        return ApplicationEx.salesListModel.getDepartments();
    }

    /**
     * Runs on every load notification; the selection is captured first because
     * getSelectedDepartment reads from the old adapter, which is replaced below.
     */
    @Override
    public void onSalesLoaded() {
        tabs.setVisibility(View.VISIBLE);
        pager.setVisibility(View.VISIBLE);

        hideViewById(R.id.loading);

        DepartmentKey deptToSelect = getSelectedDepartment();

        deptAdapter = createGatewayPageAdapter();
        final List<Department> departments = getDepartments();

        // Starts by keeping one page on each side of the current one. On devices with a memory
        // class above 48, the limit is raised after 300 ms to the department count, for example 5
        // with five departments, so every page stays built.
        pager.setOffscreenPageLimit(1);
        if(hasLargeMemory()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pager.setOffscreenPageLimit(departments.size());
                }
            }, 300);
        }

        // Tabs follow the model's department order, which selectDepartmentTab relies on to turn a
        // key into a pager index.
        for (int i = 0; i < departments.size(); i++) {
            Department dept = departments.get(i);

            Class<?> clss = selectFragmentClass(dept);
            deptAdapter.addTab(clss, dept);
        }

        pager.setAdapter(deptAdapter);
        tabs.setViewPager(pager);
        // The adapter listens for page changes, which is how its getSelectedDepartment tracks the
        // current tab.
        tabs.setOnPageChangeListener(deptAdapter);

         selectDepartmentTab(deptToSelect);
    }

    /**
     * Linear search by key equality; when nothing matches, including a null key, the current page
     * stays as it is.
     */
    private void selectDepartmentTab(DepartmentKey departmentKey) {
        final List<Department> departments = getDepartments();

        for (int i = 0; i < departments.size(); i++) {
            Department dept = departments.get(i);
            if (dept.getDepartmentKey().equals(departmentKey)) {
                pager.setCurrentItem(i);
                break;
            }
        }
    }

    /**
     * On the active screen the "seasonal" department gets ScheduledSalesFragment and every other
     * department gets ActiveSalesFragment; any other subclass gets UpcomingSalesFragment for all
     * pages.
     */
    Class<?> selectFragmentClass(final Department dept) {
        if (this instanceof ActiveSalesActivity) {
            return SEASONAL_DEPARTMENT_KEY.equals(dept.getKey().toString()) ? ScheduledSalesFragment.class : ActiveSalesFragment.class;
        } else {
            return UpcomingSalesFragment.class;
        }
    }

    GatewayPagerAdapter createGatewayPageAdapter() {
        return new GatewayPagerAdapter(this, pager);
    }

    @Override
    public void onSalesLoadFailed(Exception ex) {
        showDialogForException(ex);
    }

    /**
     * Only the positive button of the dialog with id 1 reruns the load; other ids are ignored.
     */
    @Override
    public void onAlertDialogPositiveButton(int id) {
        if (id == 1) {
            getAllSales();
        }
    }

    @Override
    public void onAlertDialogNegativeButton(int id) {
    }

    /**
     * If the model starts no refresh, the pages are built at once from its current data; otherwise
     * the loading view stays up until the model notifies this observer.
     */
    public void getAllSales() {
        pager.setVisibility(View.GONE);
        showViewById(R.id.loading);

        if (!ApplicationEx.salesListModel.startRefreshIfNeccesary()) {
            onSalesLoaded();
        }
    }

    public String getSaleIds() {
        return null;
    }

    /**
     * Before the first load this uses the initial choice; afterwards it uses the tab the adapter
     * reports.
     */
    public DepartmentKey getSelectedDepartment() {
        return deptAdapter == null ? getInitiallySelectedDepartment() : deptAdapter.getSelectedDepartment();
    }


    @Override
    public String toString() {
        // A null key gives a placeholder label in place of a department name.
        DepartmentKey selectedDepartmenyKeyOrNull = getSelectedDepartment();
        return String.format("%s's %s",
                (selectedDepartmenyKeyOrNull != null ? selectedDepartmenyKeyOrNull.toString() : "onCreate() not called yet (prototype phone)"), activityNamePrefix());
    }

    /**
     * Used both as the preference key prefix and in toString.
     */
    String activityNamePrefix() {
        return this instanceof ActiveSalesActivity ? "Gateway" : "Upcoming";
    }

    protected void onSaveInstanceState(Bundle outState) {

    }

    /*** For latency instrumentation ***/

    private LoadATFImages loadAtfImages() {
        return new LoadATFImages(this);
    }

    private LoadCFImages loadCfImages() {
        return new LoadCFImages(this);
    }

    /**
     * The memory class is in megabytes; a value above 48 counts as large and enables keeping all
     * pages.
     */
    private boolean hasLargeMemory() {
        ActivityManager am = (ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE);
        return am.getMemoryClass() > 48;
    }


    private LoadAllImages loadAllImagesStep() {
        return new LoadAllImages(this);
    }

    /**
     * Each call builds new step objects, so every returned set holds exactly one fresh step.
     */
    @Override
    public Set<ActivityLoadingStep> atfSteps() {
        return new HashSet<ActivityLoadingStep>(Arrays.asList(loadAtfImages()));
    }

    @Override
    public Set<ActivityLoadingStep> cfSteps() {
        return new HashSet<ActivityLoadingStep>(Arrays.asList(loadCfImages()));
    }

    @Override
    public Set<ActivityLoadingStep> pageLoadSteps() {
        return new HashSet<ActivityLoadingStep>(Arrays.asList(loadAllImagesStep()));
    }

    /**
     * Only the initially selected department gets a latency listener.
     */
    public QuarterdeckImageFetchListener getLatencyListener(DepartmentKey dept) {
        // Builds the listener from fresh step instances and the triggeringEvent field; any other
        // department, or a null key, gets null.
        return dept != null && dept.equals(getInitiallySelectedDepartment()) ?
        new ImageLoadMetricMilestoneListener(loadAtfImages(), loadCfImages(), loadAllImagesStep(), triggeringEvent) :
        null;
    }
}
