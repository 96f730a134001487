/*
 * Serializable pairing of a gateway sale with the department it is listed under; isActive and
 * toString read from the wrapped sale.
 */
package com.amazon.myhabit.sales.model;

import com.amazon.myhabit.entities.gateway.SalePOJO;
import com.amazon.myhabit.models.DepartmentKey;

import java.io.Serializable;

public class SaleModel implements Serializable {
	private static final long serialVersionUID = -1987157182183911302L;
	private final DepartmentKey departmentKey;
	private final SalePOJO sale;

	public SaleModel(DepartmentKey departmentKey, SalePOJO sale) {
		this.departmentKey= departmentKey;
		this.sale= sale;
	}
	
	public SalePOJO getSale() {
		return sale;
	}

	public DepartmentKey getDepartmentKey() {
		return departmentKey;
	}
	
	@Override
	public String toString() {
		// Needs a non-null sale; the result looks like Coats [@17 in X], where X is the department
		// key's own string form.
		return String.format("%s [@%s in %s]", sale.getTitle(), sale.getId(), departmentKey);
	}

	public boolean isActive() {
		return getSale().isActive();
	}
}
