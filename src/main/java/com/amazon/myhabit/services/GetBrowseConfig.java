/*
 * Fetches the browse configuration, reports any department that arrives with no categories,
 * removes categories whose count is zero or below, and posts the config with the response's max
 * age. The empty-department check runs before the pruning, so a department that loses all its
 * categories to pruning is not reported.
 */
package com.amazon.myhabit.services;

import com.amazon.myhabit.collections.FilterElements;
import com.amazon.myhabit.json.JsonToaster;
import com.amazon.myhabit.logging.det.MetricLoggerFactory;
import com.amazon.myhabit.logging.det.MetricType;
import com.amazon.myhabit.pojos.BrowseConfig;
import com.amazon.myhabit.pojos.BrowseDepartment;
import com.amazon.myhabit.pojos.BrowseNode;
import com.amazon.myhabit.print.CollectionPrinter;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

public class GetBrowseConfig extends BaseServiceWithStreamingFetcher<BrowseConfig.ResultWithMaxAge> {
	public static final int DEFAULT_MAXAGE_SECONDS = 60;

	public GetBrowseConfig() {
		this.serviceName = ServiceLocator.BrowseConfigService;
	}
	
	/**
	 * Not an override of anything in the base service; it supplies the source of the
	 * empty-department error.
	 */
	protected String getMetricSource() {
		return "Categories";
	}

	@Override
	protected String getMetricType() {
		// Replaces the base class's ServiceLocator lookup, so every error from this service uses
		// the same type.
		return "BrowseDataError";
	}

	@Override
	protected void processResult(InputStream in, int maxAgeSeconds) throws IOException {
		BrowseConfig mJSON = JsonToaster.INSTANCE.parse(in, BrowseConfig.class);

		validateAllDepartmentHaveCategories(mJSON);

		removeEmptyCategories(mJSON);

		postResultToUI(new BrowseConfig.ResultWithMaxAge(mJSON, maxAgeSeconds));
	}

	private void removeEmptyCategories(BrowseConfig mJSON) {
		for (BrowseDepartment dpt : mJSON.getDepartments()) {
			Iterator<BrowseNode> iterator = dpt.getCategories().iterator();
			while (iterator.hasNext()) {
				BrowseNode category = iterator.next();
				// Example: categories with counts 5, 0 and -1 leave only the first.
				if (category.getCount() <= 0L) {
					iterator.remove();
				}
			}
		}
	}

	private void validateAllDepartmentHaveCategories(BrowseConfig configPojo) {
		List<BrowseDepartment> departmentsWithNoCategories = FilterElements.filter(configPojo.getDepartments(), new FilterElements.LogicForFilter<BrowseDepartment>() {
			@Override
			public boolean shouldKeep(BrowseDepartment element) {
				// The filter keeps the departments with an empty category list, which are the ones
				// to report.
				return element.getCategories().isEmpty();
			}
		});

		if (!departmentsWithNoCategories.isEmpty()) {
			MetricLoggerFactory.getInstance().publishError(getMetricSource(), MetricType.EmptyDeptError, String.format("There are some departments without categories: %s", CollectionPrinter.printCommaSeparated(departmentsWithNoCategories)));
		}
	}
}
