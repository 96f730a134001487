/*
 * Marks the given product's units as RETURNED in the cart over HTTPS and posts the CartToken from
 * the response to the listener.
 */
package com.amazon.myhabit.services;

import com.amazon.myhabit.entities.Product;
import com.amazon.myhabit.entities.json.cart.CartToken;
import com.amazon.myhabit.exception.ServiceException;
import com.amazon.myhabit.json.JsonToaster;

import java.io.IOException;
import java.io.InputStream;

public class DeleteCartService extends BaseServiceWithStreamingFetcher<CartToken> {
	private Product mProductToUpdate;
	
	public DeleteCartService(Product pProduct) {
		this.serviceName = ServiceLocator.DeleteCartService;
		this.mProductToUpdate = pProduct;
	}

	@Override
	protected boolean shouldUseHttps() {
		return true;
	}
	
	@Override
	protected void addParameters() {
		addParameter("state", "RETURNED");
		addParameter("asin", mProductToUpdate.getBuyableAsin());
		addParameter("privateSaleID", mProductToUpdate.getPrivateSaleID());
		addParameter("units", mProductToUpdate.getUnits()+"");
	}

	@Override
	protected void processResult(InputStream in, int maxAgeSeconds) throws IOException, ServiceException {
		ResultJson mJSON = JsonToaster.INSTANCE.parse(in, ResultJson.class);
		postResultToUI(mJSON.token);
	}

	/**
	 * Parsing target: only the token field of the response body is kept.
	 */
	private static class ResultJson {
		CartToken token;
	}
}
