/*
 * Serializable holder for one parent product of a sale: its URL and the departments it is listed
 * under.
 */
package com.amazon.myhabit.entities.gateway;

import com.amazon.myhabit.models.DepartmentKey;

import java.io.Serializable;
import java.util.List;

/**
 * A parent product of a sale, from the sale's "asins" map.
 */
public class Asin implements Serializable {
    /**
     * A fixed version id keeps serialized instances readable as long as the fields keep their
     * shape.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Arrives relative to the sale's prefix; GetAllPrivateSalesService makes it absolute.
     */
    private String url;
    /**
     * Only settable; nothing here reads it back.
     */
    private List<DepartmentKey> departmentList;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDepartmentList(List<DepartmentKey> departmentList) {
        this.departmentList = departmentList;
    }
}
