/*
 * Base for a selectable refinement value that carries an ID, display name, count and sort index,
 * and keeps its selected flag in step with the owning RefinementMobile. setSelected and
 * setRefinement both push selection into RefinementMobile.valueSelectionChanged, so a value may be
 * selected before or after it is attached. Identity is class plus ID.
 */
package com.amazon.myhabit.pojos;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.utils.Util;

import java.io.Serializable;

public abstract class RefinementValue implements Serializable {
	private static final long serialVersionUID = 4828042212301730880L;
	
	private String ID;
	private String displayName;
	private long count;
	private boolean isSelected;
	private RefinementMobile refinement;
	/**
	 * Defaults to the largest int, so a value never given an index sorts after values with
	 * non-negative indexes in RefinementMobile's sorted selection.
	 */
	private int index = Integer.MAX_VALUE;

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}

	public boolean isSelected() {
		return isSelected;
	}
	
	public void setSelected(boolean isSelected) {
		// Only a real change notifies the refinement. This guard ends the callback chain when
		// valueSelectionChanged itself calls setSelected(false) on another value.
		if(this.isSelected != isSelected) {
			this.isSelected = isSelected;

			if(refinement!=null) {
				refinement.valueSelectionChanged(this, isSelected);
			}
		}
	}
	
	public RefinementMobile getRefinement() {
		if(refinement==null) {
			ApplicationEx.getCurrent().shouldNotHappen("The refinement of %s was asked but was null", this);
		}
		
		return refinement;
	}
	
	public void setRefinement(RefinementMobile refinementMobile) {
		// Reassignment is reported through shouldNotHappen but still goes ahead.
		if(this.refinement != null) {
			ApplicationEx.getCurrent().shouldNotHappen("The refinement of %s was reassigned from %s to %s", this, this.refinement, refinementMobile);
		}
		
		this.refinement = refinementMobile;
		
		// A value that was already selected before attachment is announced to the new refinement
		// here.
		if(isSelected) { refinement.valueSelectionChanged(this, true); }
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
	
	public abstract boolean hasChildren();

	// ---------------------- Object overrides -----------------------

	@Override
	public String toString() {
		return displayName;
	}

	@Override
	public int hashCode() {
		// Mixing in the class hash matches equals, which also requires the same class.
		return Util.safeHashCode(ID) ^ this.getClass().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		
		if(this == obj) {
			result = true;
		} else if(obj == null || getClass() != obj.getClass()) {
			result = false;
		} else {
			RefinementValue other = (RefinementValue) obj;
			result = Util.safeEquals(ID, other.getID());
		}
		
		return result;
	}
}
