/*
 * Names the four visibility states of an animated view, including both directions of an animation
 * in progress.
 */
package com.amazon.myhabit.activity.productdetail;

public enum AnimatedViewVisibilityState {
    BeingHidden,
    AnimatedTowardsBeingHidden,
    AnimatedTowardsBeingShown,
    BeingShown
}
