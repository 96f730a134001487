package com.amazon.myhabit.activity.productdetail;

import java.io.Serializable;

/**
 * Describes how the product detail page was opened.
 */
public interface DiscoveryMethod extends Serializable {

    /**
     * Browse discovery always answers false; a deep link is the other way in.
     */
    public boolean isFromDeepLinking();

}
