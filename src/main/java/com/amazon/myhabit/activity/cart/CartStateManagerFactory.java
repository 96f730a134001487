/*
 * Lazily creates one CartStateManager and hands that same instance to every caller.
 */
package com.amazon.myhabit.activity.cart;

public class CartStateManagerFactory {
    private static CartStateManager instance;

    public static CartStateManager getInstance() {
        // The first call builds the manager; later calls reuse it, so all callers share one cart
        // state.
        if (instance == null) {
            instance = new CartStateManager();
        }
        return instance;
    }

}
