/*
 * Represents a group of refinements of one type, such as size or brand, and tracks which of its
 * refinements are currently selected. addNewSelectedRefinement adds to the selection set, but in a
 * single-select group it first clears the other selections. clearCurrentlySelectedRefinement
 * removes one entry, and clearCurrentSelection asks each selected refinement to clear itself.
 * getDisplayCurrentSelection and numSelectedRefinementsV2 read the selection set;
 * numSelectedRefinements instead counts selected values across the full refinement list.
 */
package com.amazon.myhabit.pojos;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.callbacks.Function1;
import com.amazon.myhabit.callbacks.Function2;
import com.amazon.myhabit.collections.Collections;
import com.amazon.myhabit.print.CollectionPrinter;
import com.amazon.myhabit.utils.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RefinementGroupMobile implements Serializable, DisplayableWithCurrentSelection {

    private static final long serialVersionUID = 1L;
    private String groupType;
    private String displayName;
    private List<RefinementMobile> refinements = new ArrayList<RefinementMobile>();
    /**
     * A HashSet, so adding an already-selected refinement has no effect, and the insertion order
     * is lost; getCurrentlySelectedRefinementsSorted restores an order by index.
     */
    private Set<RefinementMobile> currentlySelectedRefinements = new HashSet<RefinementMobile>();
    private int index;
    private static final String SIZE_GROUP_TYPE = "Size";

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    private boolean isMultiselect() {
        // Only the Size group type, in any case, is single-select; every other type, including a
        // null one, allows several selections.
        return !SIZE_GROUP_TYPE.equalsIgnoreCase(groupType);
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public List<RefinementMobile> getRefinements() {
        return refinements;
    }

    public void setRefinements(List<RefinementMobile> refinements) {
        this.refinements = refinements;
    }

    public int numSelectedRefinements() {
        // Counts selected values across the whole refinement list, not the selection set; a null
        // list gives 0.
        int s = 0;
        if (refinements != null) {
            for (RefinementMobile rm : refinements) {
                for (TopLevelRefinementValue rvm : rm.getValues()) {
                    if (rvm.isSelected()) {
                        s++;
                    }
                }
            }
        }
        return s;
    }

    public int numSelectedRefinementsV2() {
        // Starts at 0 and adds each selected refinement's own count of selected values; two
        // selected refinements with 2 and 1 selected values give 3.
        return Collections.foldLeft(currentlySelectedRefinements, 0, new Function2<Integer, RefinementMobile, Integer>() {

            @Override public Integer call(Integer accumulatedSelectedRefinementsCount, RefinementMobile refinement) {
                return accumulatedSelectedRefinementsCount + refinement.getCurrentlySelectedValuesCount();
            }
        }) ;
    }

    @Override
    public String toString() {
        return "RefinementGroup [groupType=" + groupType + ", displayName=" + displayName + ", refinements="
                + refinements + "]";
    }

    @Override
    public String getDisplayCurrentSelection() {
        String currentSelection;
        // With one refinement the selection set is read directly; an empty set gives an empty string.
        if (refinements.isEmpty()) {
            currentSelection = "";
        } else if (refinements.size() == 1) {
            currentSelection = currentlySelectedRefinements.isEmpty() ? ""
                    : Collections.first(currentlySelectedRefinements).getDisplayCurrentSelection();
        } else {
            // With several refinements, each selected one is printed as "name: selection" in index
            // order, for example "Color: Red" and "Size: M"; CollectionPrinter decides how the
            // entries are joined.
            currentSelection = CollectionPrinter.print(
                    getCurrentlySelectedRefinementsSorted(), new Function1<RefinementMobile, String>() {
                @Override public String call(RefinementMobile currentlySelectedRefinement) {
                    return String.format("%s: %s", currentlySelectedRefinement.getDisplayName(),
                            currentlySelectedRefinement.getDisplayCurrentSelection());
                }
            });
        }
        return currentSelection;
    }

    private List<RefinementMobile> getCurrentlySelectedRefinementsSorted() {
        ArrayList<RefinementMobile> currentlySelectedRefinementsSorted = new ArrayList<RefinementMobile>(currentlySelectedRefinements);
        java.util.Collections.sort(currentlySelectedRefinementsSorted, new Comparator<RefinementMobile>() {
            @Override
            public int compare(RefinementMobile lhs, RefinementMobile rhs) {
                // Orders ascending by index, so indices 3 and 1 come out as 1 then 3.
                return lhs.getIndex() - rhs.getIndex();
            }
        });
        return currentlySelectedRefinementsSorted;
    }

    public void addNewSelectedRefinement(RefinementMobile newlySelectedRefinement) {
        if (isMultiselect()) {
            this.currentlySelectedRefinements.add(newlySelectedRefinement);
        } else {
            // Re-adding the current choice keeps it as it is. A different choice first asks the
            // existing selections to clear themselves, and is then added.
            if (!currentlySelectedRefinements.contains(newlySelectedRefinement)) {
                clearCurrentSelection();
                currentlySelectedRefinements.add(newlySelectedRefinement);
            }
        }
    }

    public void clearCurrentlySelectedRefinement(RefinementMobile refinementMobile) {
        // Removing a refinement that is not in the set is reported through shouldNotHappen instead
        // of throwing.
        if (!currentlySelectedRefinements.remove(refinementMobile)) {
            ApplicationEx.getCurrent().shouldNotHappen(
                "clearCurrentlySelectedRefinement was called for a refinement that wasn't currently selected. group: %s refinement: %s currently selected: %s",
                this, refinementMobile, currentlySelectedRefinements);
        }
    }

    public void clearCurrentSelection() {
        // Loops over a copy of the set, so the selection set can change while each refinement
        // clears itself without disturbing the loop.
        for (RefinementMobile currentlySelectedRefinement : Util.copySet(currentlySelectedRefinements)) {
            currentlySelectedRefinement.clearSelection();
        }
    }

    public Collection<RefinementMobile> getCurrentlySelectedRefinements() {
        // A read-only view, so any change to the selection must go through the add and clear
        // methods.
        return java.util.Collections.unmodifiableSet(currentlySelectedRefinements);
    }

    public boolean isCategory() {
        // Compares the group type ignoring case; a null group type gives false.
        return "Category".equalsIgnoreCase(groupType);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isBrand() {
        return "Brand".equalsIgnoreCase(groupType);
    }
}
