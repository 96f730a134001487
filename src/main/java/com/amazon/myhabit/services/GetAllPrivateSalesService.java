/*
 * Downloads all private sales, drops sales that are null or lack a start or end, and fails with
 * ServiceException when the sales key is missing or no sale has sale props. Each remaining sale's
 * ASIN URLs get the sale prefix added in front, and each ASIN receives the sale's departments. The
 * cleaned list then replaces the parsed one before the result is posted.
 */
package com.amazon.myhabit.services;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.entities.gateway.Asin;
import com.amazon.myhabit.entities.gateway.SalePOJO;
import com.amazon.myhabit.entities.gateway.SalesAndMetadata;
import com.amazon.myhabit.exception.ServiceException;
import com.amazon.myhabit.json.JsonToaster;
import com.amazon.myhabit.logging.det.MetricLoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GetAllPrivateSalesService extends BaseServiceWithStreamingFetcher<SalesAndMetadata> {
	public GetAllPrivateSalesService() {
		this.serviceName = ServiceLocator.GetAllPrivateSalesService;
	}

	@Override
	protected void processResult(InputStream in, int maxAgeSeconds) throws IOException, ServiceException {
		// Recorded before parsing, so it is updated even when parsing or validation throws.
		ApplicationEx.latestGetAllPrivateServiceCallTimeStamp = ApplicationEx.getCurrent().getServerTimeStamp();

		SalesAndMetadata mJSON;
		try {
			mJSON = JsonToaster.INSTANCE.parse(in, SalesAndMetadata.class);
		} finally {
			// The base class closes the stream again after this method returns.
			in.close();
		}

		List<SalePOJO> sales = mJSON.getSales();

		sales = removeBadSales(sales);
		sanityCheckData(sales);

		preprocessSalesData(sales);

		mJSON.setSales(sales);
		postResultToUI(mJSON);
	}

	/**
	 * Not repeatable on the same data: with prefix p and url u, a first call gives pu and a second
	 * gives ppu.
	 */
	public static void preprocessSalesData(List<SalePOJO> sales) {
		for (SalePOJO sale : sales) {
			if (sale.getAsins() != null) {
				for (Map.Entry<String, Asin> entry : sale.getAsins().entrySet()) {
					entry.getValue().setUrl(sale.getPrefix() + entry.getValue().getUrl());
					entry.getValue().setDepartmentList(sale.getDepartments());
				}
			}
		}
	}
	
	private List<SalePOJO> removeBadSales(List<SalePOJO> sales) {
		// a missing sales key is reported by sanityCheckData
		if (sales == null) {
			return null;
		}
		List<SalePOJO> goodSales = new ArrayList<SalePOJO>();
		
		for( SalePOJO sale : sales ){
			if(sale == null) {
				ApplicationEx.getCurrent().shouldNotHappen("GAPSS: null sale"); 
				continue;
			}
			
			if(sale.getStart() == null) {
				ApplicationEx.getCurrent().shouldNotHappen("GAPSS: null start: ", sale.getId()); 
				continue;
			}
			
	 		if(sale.getEnd() == null) {
				ApplicationEx.getCurrent().shouldNotHappen("GAPSS: null end: ", sale.getId());
				continue;
			}
			
			goodSales.add(sale);
		}
		return goodSales;
	}

	private void sanityCheckData(List<SalePOJO> sales) throws ServiceException {
		if(sales == null){
			MetricLoggerFactory.getInstance().addMetric("E", "Application", "GetAllPrivateSalesDataIntegrityError", "");
			throw new ServiceException("Sales key was not present");
		}

		int validSales = 0;
		for(SalePOJO sale : sales) {
			// Null sales were already removed upstream; one sale with sale props is enough to
			// pass.
			if(sale != null && sale.hasSaleProps()) { 
				validSales++;
			}
		}

		if(validSales == 0){
			MetricLoggerFactory.getInstance().addMetric("E", "Application", "GetAllPrivateSalesDataIntegrityError", "");
			throw new ServiceException("All sales missing saleprops");
		}
	}
}
