/*
 * Something that can show both its name and a text form of its current selection.
 */
package com.amazon.myhabit.pojos;

public interface DisplayableWithCurrentSelection {

    String getDisplayCurrentSelection();
    String getDisplayName();
}
