/*
 * Serializable state of one child product, exposed only through getters as three int flags.
 */
package com.amazon.myhabit.entities.gateway;

import java.io.Serializable;

/**
 * The state of a child product (one variation) of a sale, from the sale's "cAsins" map. Each flag
 * is 1 when set.
 */
public class cAsin implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * These are ints rather than booleans, so callers compare them with 1 instead of reading true
     * or false.
     */
    private int soldOut;
    private int allReserved;
    private int blackListed;

    public int getSoldOut() {
        return soldOut;
    }

    public int getAllReserved() {
        return allReserved;
    }

    public int getBlackListed() {
        return blackListed;
    }
}
