/*
 * Subclass that adds nothing to the base content provider's behaviour.
 */
package com.amazon.myhabit.db;

public class BuyVipContentProvider extends MyHabitContentProvider {
}
