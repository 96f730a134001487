/*
 * Serializable category name used as the display text of root categories; the no-argument
 * constructor gives an empty name, while the named one rejects null or empty input.
 */
package com.amazon.myhabit.browse.models;

import android.text.TextUtils;

import java.io.Serializable;

public class Category implements Serializable {
    private static final long serialVersionUID = 7616327015900383791L;

    private String name;

    public Category() {
        this.name = "";
    }
    
    public Category(String name) {
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException();
        }
        this.name = name;
    }
    
    public String getDisplayName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
