/*
 * Holds one price as three strings: an amount, a currency symbol and a ready-to-show display form,
 * any of which may be null or empty depending on how it was built; toString is the only logic.
 */
package com.amazon.myhabit.entities;

public class Price {
    private String amount;
    private String symbol;
    /**
     * Protected, unlike the other two fields, so subclasses can read and set it directly.
     */
    protected String display;

    @Override
    public String toString() {
        return "Price [amount=" + this.amount + ", symbol=" + this.symbol + ", display=" + this.display + "]";
    }

    public Price(String pAmount, String pSymbol, String pDisplay) {
        this.amount = pAmount;
        this.symbol = pSymbol;
        this.display = pDisplay;
    }

    public String getAmount() {
        return this.amount;
    }

    public void setAmount(String pAmount) {
        this.amount = pAmount;
    }

    public String getSymbol() {
        return this.symbol;
    }

    public void setSymbol(String pSymbol) {
        this.symbol = pSymbol;
    }

    public String getDisplay() {
        return this.display;
    }

    public void setDisplay(String pDisplay) {
        this.display = pDisplay;
    }
}
