/*
 * Watches one sale until it turns active, then notifies a listener once. start subscribes to the
 * shared sales list model. Every load outcome, success or failure, triggers a lookup of the sale
 * by department key and id, and the answer arrives in gotSale.
 */
package com.amazon.myhabit.catalog;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.activity.gateway.SalesListModel;
import com.amazon.myhabit.sales.model.SaleModel;

public class SaleBecomesActiveMonitor
implements 	SalesListModel.GetSaleModelListener, SalesListModel.SalesObserver {
	private final SaleModel saleToMonitor;
	/**
	 * Set to null after notifying, so any later gotSale call does nothing.
	 */
	private Listener listener;

	public SaleBecomesActiveMonitor(SaleModel saleToMonitor,
			Listener listener) {
		this.saleToMonitor = saleToMonitor;
		this.listener = listener;
	}
	
	protected void checkIfSaleIsActive() {
		ApplicationEx.salesListModel.getSale(saleToMonitor.getDepartmentKey(), saleToMonitor.getSale().getId(), this);
	}
	
	@Override
	public void gotSale(SaleModel sale) {
		if(sale.isActive()) {
			if(listener != null) {
				// Unsubscribes before notifying; a lookup already in flight can still reach
				// gotSale, and the null check then ignores it.
				stop();
				listener.saleHasBecomeActive(sale);
				listener = null;
			}
		}
	}
	@Override
	public void failedToGetSale(Exception e) {
	}
	public void start() {
		ApplicationEx.salesListModel.addObserver(this);
		ApplicationEx.salesListModel.startRefreshIfNeccesary();
	}
	public void stop() {
		ApplicationEx.salesListModel.removeObserver(this);
	}
	@Override
	public void onSalesLoaded() {
		checkIfSaleIsActive();
	}
	@Override
	public void onSalesLoadFailed(Exception e) {
		checkIfSaleIsActive();
	}
	public static interface Listener {
		void saleHasBecomeActive(SaleModel activeSale);
	}
}
