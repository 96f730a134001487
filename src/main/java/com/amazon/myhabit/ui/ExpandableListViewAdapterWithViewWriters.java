/*
 * Expandable list adapter that holds a list of groups, gets each group's children from the
 * subclass, and draws groups and children through two TypeBasedViewWriters. The constructor
 * registers the adapter as the list's expand and collapse listener and installs it as the adapter.
 * Through those listeners it keeps at most one group open: expanding a group collapses the one
 * recorded before. setGroups replaces the list, collapses the recorded group and refreshes, then
 * re-expands the first new group that the subclass judges equal to the previously open one. Group
 * views receive a GroupStatus that pairs the group with its expanded flag.
 */
package com.amazon.myhabit.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.amazon.myhabit.collections.Collections;

import java.util.ArrayList;
import java.util.List;

public abstract class ExpandableListViewAdapterWithViewWriters<TGroup, TChild> extends BaseExpandableListAdapter implements ExpandableListView.OnGroupExpandListener, ExpandableListView.OnGroupCollapseListener {
  /**
   * Marks that no group is recorded as expanded.
   */
  private static final int NO_GROUP_INDEX = -1;
  private List<TGroup> groups = new ArrayList<TGroup>();
  /**
   * Position of the group last expanded and not collapsed since; setGroups reads it to restore the
   * open group.
   */
  private int previouslyExpandedGroupIndex = NO_GROUP_INDEX;
  private final ExpandableListView view;
  private final TypeBasedViewWriter<? extends Enum<?>, GroupStatus<TGroup>> refinementGroupViewWriter;
  private final TypeBasedViewWriter<? extends Enum<?>, ? super TChild> childViewWriter;

  @TargetApi(9)
  public ExpandableListViewAdapterWithViewWriters(final ExpandableListView expandableListView, final TypeBasedViewWriter<? extends Enum<?>, GroupStatus<TGroup>> refinementGroupViewWriter, final TypeBasedViewWriter<? extends Enum<?>, ? super TChild> refinementViewWriter) {
    view = expandableListView;
    this.refinementGroupViewWriter = refinementGroupViewWriter;
    childViewWriter = refinementViewWriter;

    view.setOnGroupExpandListener(this);
    view.setOnGroupCollapseListener(this);

    // Over-scroll mode exists only from API level 9, so older releases skip this call.
    if (Build.VERSION.SDK_INT >= 9) {
      view.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    view.setAdapter(this);
  }

  @Override
  public int getGroupCount() {
    return groups.size();
  }

  @Override
  public int getChildrenCount(final int groupPosition) {
    final TGroup group = getGroup(groupPosition);
    return getChildren(group).size();
  }

  @Override
  public TGroup getGroup(final int groupPosition) {
    return groups.get(groupPosition);
  }

  @Override
  public TChild getChild(final int groupPosition, final int childPosition) {
    return getChildren(getGroup(groupPosition)).get(childPosition);
  }

  @Override
  public long getGroupId(final int groupPosition) {
    // Ids are plain positions, which is why hasStableIds reports false.
    return groupPosition;
  }

  @Override
  public long getChildId(final int groupPosition, final int childPosition) {
    return childPosition;
  }

  @Override
  public boolean hasStableIds() {
    return false;
  }

  @Override
  public View getGroupView(final int groupPosition, final boolean isExpanded, final View convertView, final ViewGroup parent) {
    return refinementGroupViewWriter.getView(convertView, getGroupExtendedModel(groupPosition, isExpanded), parent);
  }

  private GroupStatus<TGroup> getGroupExtendedModel(final int groupPosition, final boolean isExpanded) {
    return new GroupStatus<TGroup>(getGroup(groupPosition), isExpanded);
  }

  @Override
  public int getGroupType(final int groupPosition) {
    // The view type is the enum ordinal chosen by the group writer, using the list's current
    // expanded state. It must stay below getGroupTypeCount.
    return refinementGroupViewWriter.getViewType(getGroupExtendedModel(groupPosition, view.isGroupExpanded(groupPosition))).ordinal();
  }

  @Override
  public int getGroupTypeCount() {
    return refinementGroupViewWriter.getViewTypesCount();
  }

  @Override
  public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, final View convertView, final ViewGroup parent) {
    final TChild model = getChild(groupPosition, childPosition);
    final View view = childViewWriter.getView(convertView, model, parent);
    return view;
  }

  @Override
  public boolean isChildSelectable(final int groupPosition, final int childPosition) {
    return false;
  }

  @Override
  public int getChildType(final int groupPosition, final int childPosition) {
    return childViewWriter.getViewType(getChild(groupPosition, childPosition)).ordinal();
  }

  @Override
  public int getChildTypeCount() {
    return childViewWriter.getViewTypesCount();
  }

  public ExpandableListViewAdapterWithViewWriters(final Activity activity, final int expandableListViewResourceId, final TypeBasedViewWriter<? extends Enum<?>, GroupStatus<TGroup>> refinementGroupViewWriter,
      final TypeBasedViewWriter<? extends Enum<?>, ? super TChild> refinementViewWriter) {
    this((ExpandableListView) activity.findViewById(expandableListViewResourceId), refinementGroupViewWriter, refinementViewWriter);
  }

  @Override
  public void onGroupExpand(final int groupPosition) {
    // Example: group 2 is open and the user expands 5. collapseGroup(2) fires onGroupCollapse(2),
    // which clears the index, and the index then becomes 5. Expanding the already recorded group
    // collapses nothing.
    if (previouslyExpandedGroupIndex != NO_GROUP_INDEX && previouslyExpandedGroupIndex != groupPosition) {
      view.collapseGroup(previouslyExpandedGroupIndex);
    }
    previouslyExpandedGroupIndex = groupPosition;

  }

  public int getCurrentlySelectedGroupIndex() {
    return previouslyExpandedGroupIndex;
  }

  public void resetCurrentlySelectedGroupIndex() {
    // The collapse fires onGroupCollapse, which clears the index only when it matches; the
    // assignment below clears it in every case.
    view.collapseGroup(previouslyExpandedGroupIndex);
    previouslyExpandedGroupIndex = NO_GROUP_INDEX;
  }

  @Override
  public void onGroupCollapse(final int groupPosition) {
    // Collapsing any group other than the recorded one leaves the record unchanged.
    if (previouslyExpandedGroupIndex == groupPosition) {
      previouslyExpandedGroupIndex = NO_GROUP_INDEX;
    }
  }

  protected abstract boolean compareGroups(TGroup group1, TGroup group2);
  
  protected abstract List<? extends TChild> getChildren(TGroup group);

  public void setGroups(final List<TGroup> groups) {
    final int currentlySelectedGroupIndex = getCurrentlySelectedGroupIndex();
    final TGroup currentlySelectedGroup;
    // The old group object is captured before the list is replaced, and only if its index is
    // inside the old list.
    if (currentlySelectedGroupIndex != NO_GROUP_INDEX && currentlySelectedGroupIndex < getGroupCount()) {
      currentlySelectedGroup = getGroup(currentlySelectedGroupIndex);
    } else {
      currentlySelectedGroup = null;
    }
    this.groups = Collections.asList(groups);
    // Collapses the old open position before the adapter announces the new data.
    resetCurrentlySelectedGroupIndex();
    notifyDataSetChanged();
    if(currentlySelectedGroup != null) {
      int index = 0;
      // The loop walks the argument list and expands at the first match. Example: the old open
      // group matches the element at index 1 of [A, B], so group 1 is expanded and onGroupExpand
      // records 1.
      for (final TGroup newGroup : groups) {
        if(compareGroups(currentlySelectedGroup, newGroup)) {
          view.expandGroup(index);
          break;
        }
        index++;
      }
    }
  }

  public boolean expandGroup(final int groupPos) {
    return view.expandGroup(groupPos);
  }

  public void invalidateViews() {
    view.invalidateViews();
  }

  public boolean collapseGroup(final int groupPosition) {
    return view.collapseGroup(groupPosition);
  }
  
  public ExpandableListView getView() {
    return view;
  }

  public static final class GroupStatus<TGroup> {
    public final TGroup group;
    public final boolean isExpanded;

    public GroupStatus(TGroup group, boolean isExpanded) {
      this.group = group;
      this.isExpanded = isExpanded;
    }
  }

  public void collapseAllGroups() {
    // -1 matches no position, so every group is collapsed.
    int invalidGroupPosition = -1;
    collapseAllGroupsExcept(invalidGroupPosition);
  }

  public void collapseAllGroupsExcept(int excludedGroupPosition) {
    for (int i = 0; i < this.getGroupCount(); i++) {
      if (i != excludedGroupPosition) {
        // Each collapse fires onGroupCollapse, which clears the recorded index if that group was
        // the one recorded.
        this.view.collapseGroup(i);
      }
    }
  }
}
