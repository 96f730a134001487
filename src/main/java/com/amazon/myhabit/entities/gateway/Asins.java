/*
 * Gives a HashMap from string keys to Asin objects a type name of its own, adding no members.
 */
package com.amazon.myhabit.entities.gateway;

import java.util.HashMap;

public class Asins extends HashMap<String, Asin> {
}
