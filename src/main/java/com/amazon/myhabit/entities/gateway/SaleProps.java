/*
 * Serializable display data of a sale, grouped into a phone-gateway part (Mobile) and a primary
 * part with images, title and description, all under one shared prefix. Every field has only a
 * getter, so an unset map or object reads back as null. Callers must check for null before they
 * index the maps.
 */
package com.amazon.myhabit.entities.gateway;

import java.io.Serializable;
import java.util.Map;

/**
 * Display data of a sale. Image maps hold names relative to the prefix, keyed by image kind
 * ("sale", "smallSale", "heroSmall").
 */
public class SaleProps implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Images for the phone gateway.
     */
    public static class Mobile implements Serializable {
        /**
         * The nested classes carry their own version ids because they are serialized along with
         * the outer object.
         */
        private static final long serialVersionUID = 1L;

        private Map<String, String> imgs;

        public Map<String, String> getImgs() {
            return imgs;
        }
    }

    /**
     * Images and texts shown for the sale.
     */
    public static class Primary implements Serializable {
        private static final long serialVersionUID = 1L;

        private Map<String, String> imgs;
        private String title;
        private String desc;

        public Map<String, String> getImgs() {
            return imgs;
        }

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }
    }

    /**
     * Common base for every image name in both maps, so a full image location is this prefix
     * joined with a map value.
     */
    private String prefix;
    private Mobile mobile;
    private Primary primary;

    public String getPrefix() {
        return prefix;
    }

    public Mobile getMobile() {
        return mobile;
    }

    public Primary getPrimary() {
        return primary;
    }
}
