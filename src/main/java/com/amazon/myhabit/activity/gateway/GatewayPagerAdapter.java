/*
 * Supplies one fragment page per department tab to a ViewPager and reacts to page selection. Tabs
 * are registered with addTab, and each page fragment is created from its tab's class with the
 * department in its arguments. Selecting a page saves that department's key in the default shared
 * preferences and publishes a DepartmentWasChanged event on the application bus.
 * getSelectedDepartment reads the department of the pager's current page back.
 */
package com.amazon.myhabit.activity.gateway;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.entities.gateway.Department;
import com.amazon.myhabit.events.external.UserAction;
import com.amazon.myhabit.events.internal.InternalEventDueToExternalEvent;
import com.amazon.myhabit.models.DepartmentKey;

import java.util.ArrayList;

public class GatewayPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

    // Suffix of the shared preference setting that contains the last department viewed
    static final String SHARE_PREF_DEPT_SUFFIX = "savedDept";

    /**
     * Immutable tab record: fragment class, creation arguments, and the department used for the
     * title and the selection.
     */
    static final class TabInfo {

        private final Class<?> clss;
        private final Bundle args;
        private final Department dept;

        public TabInfo(Class<?> clss, Bundle args, Department dept) {
            this.clss = clss;
            this.args = args;
            this.dept = dept;
        }
    }

    private final SaleListActivity saleListActivity;
    final ArrayList<TabInfo> tabInfos = new ArrayList<TabInfo>();
    private ViewPager pager;

    public GatewayPagerAdapter(SaleListActivity activity, ViewPager pager) {
        super(activity.getSupportFragmentManager());
        saleListActivity = activity;
        this.pager = pager;
    }

    @Override
    public CharSequence getPageTitle (int position) {
        return tabInfos.get(position).dept.getDisplayString();
    }

    public void addTab(Class<?> clss, Department dept) {
        Bundle args = new Bundle();
        // The page fragment receives its department through this "department" argument.
        args.putSerializable("department", dept);
        TabInfo info = new TabInfo(clss, args, dept);
        tabInfos.add(info);
    }

    @Override
    public Fragment getItem(int position) {
        TabInfo info = tabInfos.get(position);
        // Builds a new fragment by class name with the tab's arguments; FragmentStatePagerAdapter
        // can call this again for a page whose fragment it destroyed.
        return Fragment.instantiate(saleListActivity, info.clss.getName(), info.args);
    }

    @Override
    public int getCount() {
        return tabInfos.size();
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
        // nothing
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        // nothing
    }

    @Override
    public void onPageSelected(int position) {

        // Ignores positions beyond the registered tabs.
        if (position < tabInfos.size()) {
            deptChanged(tabInfos.get(position).dept);
        }
    }

    private void deptChanged(Department dept) {
        saveSelectedDepartment(dept.getDepartmentKey());
        ApplicationEx.getCurrent();
        ApplicationEx.bus.publish(InternalEventDueToExternalEvent.create(
                                                   new DepartmentWasChanged<>(saleListActivity, dept),
                                                   UserAction.actionIn(saleListActivity, UserAction.unknownAction())));
    }

    // save currently selected dept.
    @SuppressLint("NewApi")
    void saveSelectedDepartment(DepartmentKey dept) {
        SharedPreferences prefs = sharedPreferences();
        // The key is the activity's prefix followed by "savedDept", so each list activity keeps
        // its own saved department.
        SharedPreferences.Editor editor = prefs.edit().putString(saleListActivity.activityNamePrefix() + SHARE_PREF_DEPT_SUFFIX, dept.getTextualRepresentation());

        // apply writes asynchronously and exists from API 9; older versions fall back to the
        // blocking commit.
        if (Build.VERSION.SDK_INT >= 9) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    SharedPreferences sharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(saleListActivity);
    }

    public DepartmentKey getSelectedDepartment() {
        // Returns null before any tab is added; otherwise it takes the pager's current item as an
        // index into the tabs.
        return tabInfos.isEmpty() ? null : tabInfos.get(pager.getCurrentItem()).dept.getDepartmentKey();
    }
}
