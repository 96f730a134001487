package com.amazon.myhabit.image;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Represents size buckets from which images can be produced.
 * The class must have at least 3 buckets (medium, large, xlarge) and optionally a 'small' bucket.
 */
class SizeBuckets {
    /**
     * -1 means "no small bucket"; a real size of -1 could not be told apart.
     */
    final int small;
    final int medium;
    final int large;
    final int xlarge;

    public SizeBuckets(int small, int medium, int large, int xlarge) {
        this.small = small;
        this.medium = medium;
        this.large = large;
        this.xlarge = xlarge;
    }

    /**
     * Creates the buckets without a 'small' bucket.
     * @param medium
     * @param large
     * @param xlarge
     */
    public SizeBuckets(int medium, int large, int xlarge) {
        this(-1, medium, large, xlarge);
    }

    public List<Integer> asList() {
        // Ordered smallest first: e.g. (100, 200, 400, 800) gives [100, 200, 400, 800], while
        // (200, 400, 800) gives [200, 400, 800].
        final List<Integer> l = new ArrayList<Integer>(Arrays.asList(medium, large, xlarge));
        if (small != -1) {
            l.add(0, small);
        }
        return l;
    }

    public List<Integer> asListWithoutXLarge() {
        final List<Integer> l = new ArrayList<Integer>(Arrays.asList(medium, large));
        if (small != -1) {
            l.add(0, small);
        }
        return l;
    }
}
