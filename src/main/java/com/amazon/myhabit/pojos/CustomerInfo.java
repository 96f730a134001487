/*
 * Carries customer details: a public refcust value, a full name, and nested preferences for the
 * default department and shipping.
 */
package com.amazon.myhabit.pojos;

import java.io.Serializable;

public class CustomerInfo implements Serializable {
    
    private static final long serialVersionUID = 1L;

    public String refcust;

    private String fullName;

    /**
     * A non-static inner class, so each Preferences instance belongs to an enclosing CustomerInfo.
     */
    class Preferences {
    	String defaultDepartment;
    	String shippingPreference;
    }

    Preferences prefs;

    public String getRefCust() {
        return refcust;
    }

    public String getFullNames() {
        return fullName;
    }
    
    public String getDefaultDepartment(){
    	return prefs.defaultDepartment;
    }

    public String getShippingPreference(){
    	return prefs.shippingPreference;
    }
    
    public boolean isDomesticShipping(){
    	// Treats a missing preferences object or a missing shipping preference as domestic.
    	// Otherwise only "US" in any case counts, so "us" gives true and "CA" gives false.
    	return (prefs == null || prefs.shippingPreference == null || prefs.shippingPreference.equalsIgnoreCase("US"));
    }

    @Override
    public String toString() {
        return "Default Department: " + prefs.defaultDepartment + " Shipping Preference: " + prefs.shippingPreference + " Customer Reference: " + refcust + " Full Name: " + fullName;
    }
}
