/*
 * Features with tracked hints; each constant's name is its storage key.
 */
package com.amazon.myhabit.features;

public enum Feature {
    UpcomingSalePreview,
    FeatureForTests;
}
