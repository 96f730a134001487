/*
 * Enumerates four availability states: in a member's cart, sold out, suspended or available.
 */
package com.amazon.myhabit.pojos;

public enum AsinGroupStatus {
    InMembersCart, SoldOut, Suspended, Available;
}
