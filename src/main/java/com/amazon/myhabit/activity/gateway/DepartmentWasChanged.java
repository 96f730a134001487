package com.amazon.myhabit.activity.gateway;

import android.app.Activity;

import com.amazon.myhabit.activity.events.ActivityEventDefaultImplementation;
import com.amazon.myhabit.entities.gateway.Department;

/**
 * Event sent when the user moves to another department tab.
 */
public final class DepartmentWasChanged<TActivity extends Activity> extends ActivityEventDefaultImplementation<TActivity> {
    private final Department department;

    public DepartmentWasChanged(final TActivity activity, final Department department) {
        super(activity);
        this.department = department;
    }

    /**
     * The department now shown.
     */
    public Department getDepartment() {
        return department;
    }

    @Override
    public String toString() {
        return String.format("Department in %s was changed to %s", activity, department);
    }
}
