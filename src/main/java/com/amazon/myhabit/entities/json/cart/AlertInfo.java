/*
 * Holds one string, the token state from before an alert, set through the constructor or setter
 * and read back unchanged.
 */
package com.amazon.myhabit.entities.json.cart;

public class AlertInfo {
    private String previousTokenState;

    public String getPreviousTokenState() {
        return previousTokenState;
    }

    public void setPreviousTokenState(String previousTokenState) {
        this.previousTokenState = previousTokenState;
    }

    public AlertInfo(String prevTokenState) {
        this.previousTokenState = prevTokenState;
    }
}
