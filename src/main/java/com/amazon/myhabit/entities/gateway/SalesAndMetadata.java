/*
 * Holds a list of sales, their metadata and a flag for prime sales. The flag is a stored value set
 * on its own, not computed from the badges of the listed sales.
 */
package com.amazon.myhabit.entities.gateway;

import java.util.List;

public class SalesAndMetadata {
    private List<SalePOJO> sales;

    private boolean hasPrimeSales;
    private Metadata metadata;

    public List<SalePOJO> getSales() {
        return sales;
    }

    public void setSales(List<SalePOJO> sales) {
        this.sales = sales;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }

    public boolean hasPrimeSales() {
        return hasPrimeSales;
    }

    public void setHasPrimeSales(boolean hasPrimeSales) {
        this.hasPrimeSales = hasPrimeSales;
    }
}
