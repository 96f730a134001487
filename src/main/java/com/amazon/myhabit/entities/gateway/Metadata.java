/*
 * Gateway metadata holding the department list. It has no setter, so an unfilled instance returns
 * null.
 */
package com.amazon.myhabit.entities.gateway;

import java.util.List;

public class Metadata {
    /**
     * In the order the tabs are shown.
     */
    private List<Department> departments;

    public List<Department> getDepartments() {
        return departments;
    }
}
