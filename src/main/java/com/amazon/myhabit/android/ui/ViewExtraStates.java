package com.amazon.myhabit.android.ui;

import android.content.Context;
import android.view.View;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * {@code ViewExtraStates} provides a mechanism for {@link View}s to change their appearance when
 * required.
 */
public class ViewExtraStates {

    /**
     * A set is used, so setting a state twice counts once and triggers only one refresh.
     */
    private final Set<Integer> states = new HashSet<Integer>();

    private final View view;

    /**
     * Instantiates a new {@code ViewExtraStates} object associated with the specified {@code view}.
     */
    public ViewExtraStates(View view) {
        this.view = view;
    }

    /**
     * Called when one of the new states is enabled or disabled.
     * <p/>
     * Subclasses that override this method must call through to the superclass' implementation.
     */
    protected void stateWasChanged() {
        // Android then calls onCreateDrawableState again, so the view picks up the new states.
        view.refreshDrawableState();
    }

    /**
     * To be invoked from the inheriting {@link android.view.View#onCreateDrawableState(int)}
     * <p/>
     * Subclasses that override this method must call through to the superclass' implementation.
     */
    public int[] onCreateDrawableState(int[] drawableState) {
        // The caller must have asked the super implementation for getAdditionalExtraSpace extra
        // slots, or the merge has no room for every state.
        return mergeConditionalDrawableState(drawableState, states);
    }

    /**
     * Merges each of the given state IDs into the {@code drawableState} array.
     * 
     * @param drawableState
     *            the drawable state to merge into; it must have enough empty space for all states
     * @param stateResourceIds
     *            the raw view state IDs to merge
     * @return the merged array of drawable state IDs
     */
    static int[] mergeConditionalDrawableState(int[] drawableState, Collection<Integer> stateResourceIds) {
        // Each id is merged on its own into the first zero slot of the array, which is updated in
        // place; the states come out in set order, which is unspecified.
        for (int stateResourceId : stateResourceIds) {
            Helper.mergeDrawableStates(drawableState, new int[] { stateResourceId });
        }

        return drawableState;
    }

    /**
     * Returns the size of the empty space to add to the drawable state.
     * 
     * @param regular
     *            the additional number of states intended to be enabled
     * @return the size of the empty space to add to the drawable state
     */
    public int getAdditionalExtraSpace(int regular) {
        // Example: with two states set and regular being 3, the view must reserve 5 extra slots.
        return states.size() + regular;
    }

    /**
     * Sets the specified view state.
     * 
     * @param stateResourceId
     *            the raw view state ID to set
     */
    public void set(int stateResourceId) {
        // A refresh happens only when the set really changes.
        if (this.states.add(stateResourceId)) {
            stateWasChanged();
        }
    }

    /**
     * Unsets the specified view state.
     * 
     * @param stateResourceId
     *            the raw view state ID to unset
     */
    public void unset(int stateResourceId) {
        // Removing a state that is not set does nothing and does not refresh.
        if (this.states.remove(stateResourceId)) {
            stateWasChanged();
        }
    }

    /**
     * Sets or clears the specified view state.
     * 
     * @param stateResourceId
     *            the raw view state ID to set or clear
     * @param value
     *            whether to set {@code stateResourceId} or clear it
     */
    public void set(int stateResourceId, boolean value) {
        if (value) {
            set(stateResourceId);
        } else {
            unset(stateResourceId);
        }
    }

    /**
     * Detects whether a given view state matches the current set of states.
     * 
     * @param stateResourceId
     *            the raw view state ID to test
     * @return true if the state is set; false if it is not set
     */
    public boolean contains(int stateResourceId) {
        return this.states.contains(stateResourceId);
    }

    // Helper lets us use protected methods in android.view.View, but
    // only when used in this widget.

    private static final class Helper extends View {

        public Helper(Context context) {
            super(context);
        }

        /**
         * Subclassing View is what makes the protected static merge reachable from this class.
         */
        public static int[] mergeDrawableStates(int[] baseState, int[] additionalState) {
            return View.mergeDrawableStates(baseState, additionalState);
        }
    }
}
