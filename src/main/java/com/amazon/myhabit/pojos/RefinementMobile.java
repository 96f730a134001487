/*
 * Holds one filter refinement (its identifying strings, its top-level values and its owning group)
 * and tracks which of its values are currently selected. Selection arrives from
 * RefinementValue.setSelected, which calls valueSelectionChanged. That method updates the selected
 * set, allows one choice when isMultiselect is false, and tells the group when the refinement
 * gains a selection or loses its last one. getDisplayCurrentSelection prints the selected values
 * ordered by their index. equals and hashCode use only the identifying strings and isMultiselect,
 * so selection state never affects identity.
 */
package com.amazon.myhabit.pojos;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.collections.Collections;
import com.amazon.myhabit.print.CollectionPrinter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RefinementMobile implements Serializable, DisplayableWithCurrentSelection {
	private static final long serialVersionUID = 1L;
	
	private String ID;
	private String nodeID;
	private String displayName;
	private String groupName;
	private String shortID;
	private int index;
	private boolean isMultiselect;
	
	private List<TopLevelRefinementValue> values;
	private RefinementGroupMobile group;

	/**
	 * Callers of getCurrentlySelectedValues share this live set. Membership uses
	 * RefinementValue.equals, which compares class and ID.
	 */
	private Set<RefinementValue> currentlySelectedValues = new HashSet<RefinementValue>();

	public boolean isMultiselect() {
		return isMultiselect;
	}

	public void setMultiselect(boolean isMultiselect) {
		this.isMultiselect = isMultiselect;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getNodeID() {
		return nodeID;
	}

	public void setNodeID(String nodeID) {
		this.nodeID = nodeID;
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getShortID() {
		return shortID;
	}

	public void setShortID(String shortID) {
		this.shortID = shortID;
	}
	
	public List<TopLevelRefinementValue> getValues() {
		return values;
	}

	// -------------------- Object overrides -----------------------
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((ID == null) ? 0 : ID.hashCode());
		result = prime * result + ((displayName == null) ? 0 : displayName.hashCode());
		result = prime * result + ((groupName == null) ? 0 : groupName.hashCode());
		result = prime * result + (isMultiselect ? 1231 : 1237);
		result = prime * result + ((nodeID == null) ? 0 : nodeID.hashCode());
		result = prime * result + ((shortID == null) ? 0 : shortID.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		RefinementMobile other = (RefinementMobile) obj;
		if (ID == null) {
			if (other.ID != null)
				return false;
		} else if (!ID.equals(other.ID))
			return false;
		if (displayName == null) {
			if (other.displayName != null)
				return false;
		} else if (!displayName.equals(other.displayName))
			return false;
		if (groupName == null) {
			if (other.groupName != null)
				return false;
		} else if (!groupName.equals(other.groupName))
			return false;
		if (isMultiselect != other.isMultiselect)
			return false;
		if (nodeID == null) {
			if (other.nodeID != null)
				return false;
		} else if (!nodeID.equals(other.nodeID))
			return false;
		if (shortID == null) {
			if (other.shortID != null)
				return false;
		} else if (!shortID.equals(other.shortID))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "RefinementMobile [ID=" + ID + ", nodeID=" + nodeID + ", displayName=" + displayName + ", groupName="
				+ groupName + ", shortID=" + shortID + ", values=" + values + "]";
	}

	/**
	 * RefinementValue.setSelected calls this only when a value's flag actually changes. In
	 * single-select mode, deselecting the previous value calls back into this method with
	 * isSelected false, which removes that value. If the set is then empty the group is told to
	 * clear this refinement, and afterwards the new value is added and the group is told again.
	 * Example: with A selected and B chosen, the order is A removed, group cleared, B added, group
	 * notified.
	 */
	public void valueSelectionChanged(RefinementValue value, boolean isSelected) {
		if(isSelected) {
			if(!isMultiselect && !currentlySelectedValues.isEmpty()) {
				RefinementValue previousSelection = Collections.first(currentlySelectedValues);
				if(!value.equals(previousSelection)) {
					previousSelection.setSelected(false);
				}
			}
			currentlySelectedValues.add(value);

			if(group!=null) {
				group.addNewSelectedRefinement(this);
			}
		} else {
			// A false return means the value was not in the set. This is reported through
			// shouldNotHappen and processing goes on.
			if(!currentlySelectedValues.remove(value)) {
				ApplicationEx.getCurrent().shouldNotHappen("A refinement value was unselected, but it didn't appear as selected in the refinement. refinement: %s value: %s currentlySelectedValues: %s", this, value, CollectionPrinter.printCommaSeparated(currentlySelectedValues));
			}

			if(currentlySelectedValues.isEmpty()) {
				if(group!=null) {
					group.clearCurrentlySelectedRefinement(this);
				}
			}
		}
	}

	public boolean isAnyValueCurrentlySelected() {
		return !currentlySelectedValues.isEmpty();
	}
	
	@Override
	public String getDisplayCurrentSelection() {
		return CollectionPrinter.printCommaSeparated(getCurrentlySelectedValuesSorted());
	}

	/**
	 * A HashSet has no stable order, so the set is copied into a list and sorted ascending by each
	 * value's index. For example, indexes 3, 0, 1 print as 0, 1, 3.
	 */
	private List<RefinementValue> getCurrentlySelectedValuesSorted() {
		ArrayList<RefinementValue> currentlySelectedValuesSorted = new ArrayList<RefinementValue>(currentlySelectedValues);
		java.util.Collections.sort(currentlySelectedValuesSorted, new Comparator<RefinementValue>() {
			@Override
			public int compare(RefinementValue lhs, RefinementValue rhs) {
				return lhs.getIndex() - rhs.getIndex();
			}
		});
		return currentlySelectedValuesSorted;
	}

	/**
	 * Values selected before the group was attached are registered with it here.
	 */
	public void setGroup(RefinementGroupMobile group) {
		this.group = group;
		
		if(!currentlySelectedValues.isEmpty()) {
			this.group.addNewSelectedRefinement(this);
		}
	}

	/**
	 * Each setSelected(false) calls back into valueSelectionChanged, which removes the value from
	 * the field's set, so the loop walks the list from Collections.asList rather than the set
	 * itself. The group is cleared through that callback once the last value goes.
	 */
	public void clearSelection() {
		List<RefinementValue> currentlySelectedValues = Collections.asList(this.currentlySelectedValues);
		
		for(RefinementValue value : currentlySelectedValues) {
			value.setSelected(false);
		}
	}

	public int getCurrentlySelectedValuesCount() {
		return currentlySelectedValues.size();
	}

	/**
	 * Delegates to the group, so setGroup must have been called first.
	 */
	public boolean isCategory() {
		return group.isCategory();
	}

	public RefinementGroupMobile getGroup() {
		return group;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setValues(List<TopLevelRefinementValue> newValues) {
		this.values = newValues;
	}
	
	/**
	 * Returns the live set of the currently selected values, not a copy.
	 * @return a set of the currently selected values
	 */
	public Set<RefinementValue> getCurrentlySelectedValues() {
		return currentlySelectedValues;
	}
	

}
