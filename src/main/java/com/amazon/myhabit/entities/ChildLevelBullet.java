/*
 * Immutable name and value pair for one variation's attribute. Both fields are fixed in the
 * constructor and only read through the getters.
 */
package com.amazon.myhabit.entities;

/**
 * A bullet that belongs to one variation (child asin), such as its material or dimensions: the
 * attribute's name and its display text.
 */
public class ChildLevelBullet {

    private final String name;
    private final String value;

    public ChildLevelBullet(final String name, final String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
