package com.amazon.myhabit.activity.gateway;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.collections.FilterElements;
import com.amazon.myhabit.entities.gateway.Department;
import com.amazon.myhabit.entities.gateway.SalePOJO;
import com.amazon.myhabit.entities.gateway.SalesAndMetadata;
import com.amazon.myhabit.handler.UiThreadHandlerFactory;
import com.amazon.myhabit.models.DepartmentKey;
import com.amazon.myhabit.sales.model.SaleModel;
import com.amazon.myhabit.services.BaseService;
import com.amazon.myhabit.services.GetAllPrivateSalesService;
import com.amazon.myhabit.services.GetPrivateSaleService;
import com.amazon.myhabit.utils.Util;
import com.amazon.quarterdeck.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Our model for our list of sales data.
 */
public class SalesListModel implements BaseService.Listener<SalesAndMetadata> {
	/**
	 * Observer for when our data gets refreshed.
	 */
	public interface SalesObserver {
		/**
		 * Called when our sales data loads or refreshes.
		 */
		void onSalesLoaded();
		
		/**
		 * Called when the sales data fails to load.
		 * 
		 * @param theException  The exception that caused our failure
		 */
		void onSalesLoadFailed(Exception theException);
	}
	
	public interface GetSaleListener {
		void gotSale(SalePOJO newSale);
		void failedToGetSale(Exception theException);
	}
	
	public interface GetSaleModelListener {
		void gotSale(SaleModel newSale);
		void failedToGetSale(Exception theException);
	}
	
	/**
	 * The current list of featured sales
	 */
	private Map<String, SalePOJO> featuredSales = new LinkedHashMap<String, SalePOJO>();
	
	/**
	 * The current list of upcoming sales
	 */
	private Map<String, SalePOJO> upcomingSales = new LinkedHashMap<String, SalePOJO>();
	
	/**
	 * The map of all the tabs that we can fill with data.
	 */
	private Map<DepartmentKey, Department> departments = new LinkedHashMap<DepartmentKey, Department>();
	
	private Map<DepartmentKey, Map<String, List<SalePOJO>>> cacheFeatured = new HashMap<DepartmentKey, Map<String,List<SalePOJO>>>();
	private Map<DepartmentKey, Map<String, List<SalePOJO>>> cacheUpcoming = new HashMap<DepartmentKey, Map<String,List<SalePOJO>>>();
	
	/**
	 * List of observers.  These observers are considered "weak", so they need to hold on to
	 * a reference of themselves to avoid them getting garbage collected.
	 */
	private Set<WeakReference<SalesObserver>> weakObservers = new HashSet<WeakReference<SalesObserver>>();
	
	/**
	 * The list of observers for updates for a single request to the back end.  Once onSalesLoaded or
	 * onSalesLoadFailed is called, these observers will be called (and will be removed from this list).
	 */
	private List<SalesObserver> strongObserverForSingleRequest = new ArrayList<SalesObserver>();
	
	/**
	 * If our data is currently being loaded, the service that is making the call.
	 */
	private GetAllPrivateSalesService requestBeingWaitedFor;
	
	/**
	 * If we've had a successful call to the service that returned sales, then this flag
	 * will be true.
	 */
	private boolean hasSaleData = false;
	
	
	private boolean hasPrimeSales;
	
	/** Timestamp of last attempt to retrieve sales and metadata. It can be successful or not. */
	private long lastRequestTimestamp = System.currentTimeMillis();
	
	/**
	 * How long we delay before trying to refresh everything.
	 */
	private static final int RELOAD_DELAY_MILLISECONDS = 3000;

	/**
	 * Delay before retrying after a failed load.
	 */
	private static final int REFRESH_DELAY_AFTER_FAILURE = 1*60*1000;
	
	/** Interval after which a refresh to get "soldout" status information is needed. */
	static final int REFRESH_FOR_SOLDOUT_UPDATES_DELAY = 3*60*1000;
	
	/**
	 * The runnable that gets run if we've exceeded our normal refresh time.
	 */
	private Runnable reloadRunnable = new Runnable() {
		@Override public void run() {
			reloadAllSales();
		}
	};
	
	/**
	 * 
	 * @return A unified list of all featured sale events not separated by department.
	 */
	public Collection<SalePOJO> getAllFeaturedSales() {
		return featuredSales.values();
	}
	
	/**
	 * 
	 * @return A unified list of all upcoming sale events not separated by department.
	 */
	public Collection<SalePOJO> getAllUpcomingSales() {
		return upcomingSales.values();
	}
	
	/**
	 * 
	 * @return The map of all the department key to all department objects.
	 */
	public Map<DepartmentKey, Department> getDepartmentKeyToDepartmentMap() {
		return departments;
	}
	
	/**
	 * 
	 * @return A list of all the departments we can display.
	 */
	public List<Department> getDepartments() {
		return new ArrayList<Department>(departments.values());
	}
	
	public Map<String, List<SalePOJO>> getFeaturedSalesForDepartment(Department dept) {
		return getSalesForDepartment(dept, true);
	}
	
	public Map<String, List<SalePOJO>> getFeaturedSalesForDepartment(DepartmentKey deptKey) {
		return getSalesForDepartment(deptKey, true);
	}
	
	public Map<String, List<SalePOJO>> getUpcomingSalesForDepartment(Department dept) {
		return getSalesForDepartment(dept, false);
	}
	
	/**
	 * 
	 * @param theObserver  The new observer for refreshing our sales.
	 */
	public void addObserver(SalesObserver theObserver) {
		// Observers are held weakly, so the caller must keep its own reference or it stops being
		// notified.
		this.weakObservers.add(new WeakReference<SalesObserver>(theObserver));
		Iterator<WeakReference<SalesObserver>> it = weakObservers.iterator();
		while (it.hasNext()) {
			WeakReference<SalesObserver> obRef = it.next();
			SalesObserver so = obRef.get();
			// At most one cleared reference is dropped per call, so the set can only shrink one
			// stale entry at a time.
			if (so == null) {
				//get rid of the weak reference so it doesn't grow
				it.remove();
				break;
			}
		}
	}

	/**
	 *
	 * @param theObserver  Remove the observer form our list.
	 */
	public void removeObserver(SalesObserver theObserver) {
		if (theObserver != null) {
			Iterator<WeakReference<SalesObserver>> it = weakObservers.iterator();
			while (it.hasNext()) {
				WeakReference<SalesObserver> obRef = it.next();
				SalesObserver so = obRef.get();
				// Every cleared reference is dropped, along with every entry equal to the given
				// observer.
				if ((so == null) || (so.equals(theObserver))) {
					it.remove(); //get rid of the weak reference so it doesn't grow
				}
			}
		}
	}

	/** Empties out all of our sales. */
	public void clearAllSales() {
		featuredSales.clear();
		upcomingSales.clear();
		
		departments.clear();
		cacheFeatured.clear();
		cacheUpcoming.clear();
		
		hasSaleData = false;
	}
	
	/**
	 * If we aren't currently waiting for any other sales requests, then reload all the sales.
	 */
	public void reloadAllSales() {
		// Only one full load runs at a time; callers arriving during a load get its result through
		// the observers.
		if (!isWaiting()) {
			requestBeingWaitedFor = createGetAllPrivateSalesService();
			requestBeingWaitedFor.setServiceListener(this);
			requestBeingWaitedFor.run(null, "Gateway");
		}
	}
	
	/**
	 * creates a new request to load the list of sales.
	 * 
	 * @return A new request object to load the list of sales.
	 */
	protected GetAllPrivateSalesService createGetAllPrivateSalesService(){
		return new GetAllPrivateSalesService();
	}
	
	/**
	 * 
	 * @return If the model is currently waiting for new data
	 */
	public boolean isWaiting() {
		return (requestBeingWaitedFor != null);
	}
	
	/**
	 * Notifies the listener when the sales are refreshed. The sales will be
	 * refreshed immediately if the sales list is not loaded or the list is
	 * expired.
	 * 
	 * @param listener
	 *            Gets notified when sales have been refreshed
	 */
	public void notifyOnSalesRefreshed(SalesObserver listener) {
		// The listener is called synchronously when no refresh is needed, and otherwise later from
		// onServiceSuccess or onServiceFailed.
		if (isRefreshRequired()) {
			strongObserverForSingleRequest.add(listener);
			reloadAllSales();
		} else {
			listener.onSalesLoaded();
		}
	}
	
	/**
	 * Starts a reload of the sales if a refresh is required.
	 * 
	 * @return Whether a refresh was started.
	 */
	public boolean startRefreshIfNeccesary() {
		boolean refreshWasStarted = false;
		
		if (isRefreshRequired()) {
			reloadAllSales();
			refreshWasStarted = true;
		}
		
		return refreshWasStarted;
	}
	
	/**
	 * checks every sale end date and start date to get a minimum next sale change 
	 */
	public long getTimeUntilNextSaleChange() {
		// Zero means no sale has a start or end still in the future; callers treat zero as
		// "nothing to schedule".
		long nextSaleChangeDelay = 0;
		long nowTime = ApplicationEx.getCurrent().getServerTimeStamp();
		
		for (SalePOJO eachSale : getAllSaleEventsList()) {
			long startDelay = eachSale.getStart().getTime() - nowTime;
			long endDelay = eachSale.getEnd().getTime() - nowTime;
			
			// Only future changes count. The smallest positive delay over all starts and ends
			// wins; with now at 1000, a start at 4000 and an end at 2500 give 1500.
			if ((startDelay > 0) &&
				((nextSaleChangeDelay == 0) || (startDelay < nextSaleChangeDelay))) {
				nextSaleChangeDelay = startDelay;
			}
			
			if ((endDelay > 0) &&
				((nextSaleChangeDelay == 0) || (endDelay < nextSaleChangeDelay))) {
				nextSaleChangeDelay = endDelay;
			}
		}
		
		return nextSaleChangeDelay;
	}

	public boolean isSaleStartingWithinWindow(float windowPast, float windowFuture) {
		
		for(SalePOJO s : getAllSaleEventsList()){
			// Whole seconds between each sale's start and the time of the latest full sales call,
			// compared against the window bounds.
			long secondsDiff = ((s.getStart().getTime() - ApplicationEx.latestGetAllPrivateServiceCallTimeStamp)/1000);
			if(secondsDiff <= windowFuture && secondsDiff >= windowPast){
				return true;
			}
		}
		
		return false;
	}
	
	List<SalePOJO> getAllSaleEventsList(){
		List<SalePOJO> allSaleEvents = new ArrayList<SalePOJO>();
		// These fields can be replaced through the setters, so null is checked before reading
		// them.
		if (featuredSales != null) {
			allSaleEvents.addAll(featuredSales.values());
		}
		
		if (upcomingSales != null) {
			allSaleEvents.addAll(upcomingSales.values());
		}
		return allSaleEvents;
	}
	
	private Map<String, List<SalePOJO>> getSalesForDepartment(Department theDept, boolean featured) {
		return getSalesForDepartment(theDept.getKey(), featured);
	}

	/**
	 * Groups one department's featured or upcoming sales into sections keyed by a shared end time
	 * (featured) or start time (upcoming).
	 */
	private Map<String, List<SalePOJO>> getSalesForDepartment(final DepartmentKey deptKey, final boolean featured) {
		Map<String, List<SalePOJO>> returnValue;

		//prevent doing a bunch of extra work by caching the results.
		Map<DepartmentKey, Map<String, List<SalePOJO>>> cache = (featured) ? cacheFeatured : cacheUpcoming;
		Map<String, List<SalePOJO>> cachedEntry = cache.get(deptKey);

		if (cachedEntry != null) {
			// A copy of the cached outer map; the section lists are the cached instances.
			returnValue = new LinkedHashMap<String, List<SalePOJO>>(cachedEntry);
		} else {
			Collection<SalePOJO> fullSaleList;
			if (featured) {
				fullSaleList = getAllFeaturedSales();
			} else {
				fullSaleList = getAllUpcomingSales();
			}

			List<Long> boundaryTimeList = new ArrayList<Long>();

			List<SalePOJO> deptSaleList = FilterElements.filter(fullSaleList, new FilterElements.LogicForFilter<SalePOJO>() {
				@Override
				public boolean shouldKeep(SalePOJO sale) {
					return sale.getDepartments().contains(deptKey);
				}
			});

			Comparator<SalePOJO> comparator = new Comparator<SalePOJO>() {
				@Override
				public int compare(SalePOJO object1, SalePOJO object2) {					
					//sort by start date, latest first on the featured tab and earliest first on the upcoming tab
					long result = 0;
					
					if (featured) {
						// Featured sales sort latest start first, so a sale starting at 2000 comes
						// before one starting at 1000; upcoming sales sort the other way.
						result = object2.getStart().getTime() - object1.getStart().getTime();
					} else {
						result = object1.getStart().getTime() - object2.getStart().getTime();
					}
					
					//if the start times are equal, sort by priority instead
					if (result == 0) {
						// Ties on start time fall back to the priority for this department, lower
						// value first.
						result = object1.getPriority(deptKey) - object2.getPriority(deptKey);
					}
					
					// The start-time difference is a long and can exceed the int range, so only
					// its sign is returned; a plain cast could flip the order for sales far apart
					// in time.
					return Long.signum(result);
				}
			};

			Collections.sort(deptSaleList, comparator);

			//get all the individual times that a sale either ends (featured) or start (upcoming)
			for (int ctr = 0; ctr < deptSaleList.size(); ctr++) {
				long boundaryTime;
				if (featured) {
					boundaryTime = deptSaleList.get(ctr).getEnd().getTime();	
				} else {
					boundaryTime = deptSaleList.get(ctr).getStart().getTime();
				}
				
				// This is a linear scan of a list, so the loop costs O(n²) in the number of sales;
				// it runs only when the cache has no entry.
				if (!boundaryTimeList.contains(boundaryTime)) {
					boundaryTimeList.add(boundaryTime);
				}
			}

			Map<String, List<SalePOJO>> saleGroupMap = new LinkedHashMap<String, List<SalePOJO>>();
			//group the sales by each boundary time
			for (int ctr = 0; ctr < boundaryTimeList.size(); ctr++) {
				Long boundaryTimeForBucket = boundaryTimeList.get(ctr);
				List<SalePOJO> section = new ArrayList<SalePOJO>();

				for (int ctr2 = 0; ctr2 < deptSaleList.size(); ctr2++) {
					long boundaryTimeOfThisSale;
					if (featured) {
						boundaryTimeOfThisSale = deptSaleList.get(ctr2).getEnd().getTime();
					} else {
						boundaryTimeOfThisSale = deptSaleList.get(ctr2).getStart().getTime();
					}
					
					if (boundaryTimeOfThisSale == boundaryTimeForBucket) {
						section.add(deptSaleList.get(ctr2));
					}
				}

				// Keys are the boundary time in milliseconds as a decimal string. Each sale lands
				// in exactly one section, and sections keep the sorted order.
				saleGroupMap.put(boundaryTimeForBucket.toString(), section);
			}
			
			// The cache holds the grouping until clearAllSales runs, so sales changed through the
			// setters are not regrouped while an entry exists.
			cache.put(deptKey, saleGroupMap);
			// Callers get a fresh outer map, so adding or removing sections does not touch the
			// cache. The section lists inside are shared with the cache.
			returnValue = new LinkedHashMap<String, List<SalePOJO>>(saleGroupMap);
		}

		return returnValue;
	}

	/**
	 * @return Whether the sales are missing, outdated or due for a refresh of sold-out information.
	 */
	public boolean isRefreshRequired() {
		// Any one of these reasons triggers a reload: no data yet, a featured sale already ended,
		// an upcoming sale already started, or the sold-out interval has passed.
		return !hasSaleData() || isExpiredSales() || isNewFeaturedSales() || isRefreshOfSoldOutInformationNeeded();
	}
	boolean isRefreshOfSoldOutInformationNeeded() {
		// Uses device time, while the expiry checks use server time.
		boolean lastCheckTooLongAgo = lastRequestTimestamp + REFRESH_FOR_SOLDOUT_UPDATES_DELAY < System.currentTimeMillis();
		return lastCheckTooLongAgo;
	}
	/**
	 * True when an upcoming sale has already started, meaning it should now be shown as featured.
	 */
	boolean isNewFeaturedSales(){
		long nowTime = ApplicationEx.getCurrent().getServerTimeStamp();
		for(SalePOJO element : getAllUpcomingSales()){
			if(element.getStart().getTime() < nowTime)
				return true;
		}
		return false;
	}

	boolean isExpiredSales() {
		long nowTime = ApplicationEx.getCurrent().getServerTimeStamp();
		
		for (SalePOJO element : getAllFeaturedSales()) {
			if (element.getEnd().getTime() < nowTime) {
				return true;
			}
		}
		
		return false;
	}

	private void setupReloadAtNextSaleChange() {
		// When a refresh is already due, reload at once instead of scheduling.
		boolean salesNeedToBeRefreshed = isRefreshRequired();

		if (salesNeedToBeRefreshed) {
			reloadAllSales();
		} else {
			// Waits at most the sold-out interval (3 minutes). The extra 3 seconds past the sale
			// change lets the boundary pass before reloading.
			long nextRefreshTime = Math.min(REFRESH_FOR_SOLDOUT_UPDATES_DELAY, ApplicationEx.salesListModel.getTimeUntilNextSaleChange());
			if (nextRefreshTime > 0)
				scheduleNextRefresh(nextRefreshTime + RELOAD_DELAY_MILLISECONDS);
		}
	}

	/**
	 * @param delayTime time in ms until the next refresh should occur.
	 */
	protected void scheduleNextRefresh(long delayTime) {
		// Removing first keeps only one pending reload, so repeated scheduling moves the reload
		// instead of stacking several.
		UiThreadHandlerFactory.getInstance().removeCallbacks(reloadRunnable);
		UiThreadHandlerFactory.getInstance().postDelayed(reloadRunnable, delayTime);
	}
	
	@Override
	public void onServiceSuccess(String serviceName, Object serviceContext,
			SalesAndMetadata result) {
		// The request is cleared before anything else so a reload started below or by an observer
		// is not blocked by isWaiting.
		requestBeingWaitedFor = null;
		lastRequestTimestamp = System.currentTimeMillis();
		// This clears the grouping caches too, so groups are rebuilt from the new data.
		clearAllSales();
		
		List<SalePOJO> salesList = result.getSales();
		List<Department> departmentList = result.getMetadata().getDepartments();

		departments = new LinkedHashMap<DepartmentKey, Department>();
		hasPrimeSales = result.hasPrimeSales();
		for (Department element : departmentList) {
			this.departments.put(element.getKey(), element);
		}

		// populate the featured sales
		featuredSales = new LinkedHashMap<String, SalePOJO>();
		upcomingSales = new LinkedHashMap<String, SalePOJO>();

		final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ApplicationEx.getAppContext());
		boolean showConfigEntriesByDefault = ApplicationEx.getAppContext().getResources().getBoolean(R.bool.showOutletDepartment);
		boolean showOutlet = sharedPreferences.getBoolean("showOutlet", showConfigEntriesByDefault);
		if (!showOutlet) {
			Department department = departments.get(new DepartmentKey("outlet"));
			if (department != null) {
				departments.remove(department.getKey());
			}
		}

		if (ApplicationEx.isBuyvip) {
			for (Department department : departments.values()) {
				if ("casa e tecnologia".equals(department.getDisplayString().toLowerCase(Locale.US))) {
					department.setDisplayString("Casa");
					break;
				}
			}
		}


		for (SalePOJO s : salesList) {
			if (s.dataType != SalePOJO.SaleType.Upcoming) {
				featuredSales.put(s.getId(), s);
			} else {
				upcomingSales.put(s.getId(), s);
			}
		}

		// An empty response leaves hasSaleData false, so the next isRefreshRequired check asks for
		// a reload again.
		if(!salesList.isEmpty())
			hasSaleData = true;

		// Runs before observers are notified, so a reload may already be in flight when they are
		// called.
		setupReloadAtNextSaleChange();

		// Iterates over a copy, so observers may add or remove themselves during the callback.
		for (WeakReference<SalesObserver> soRef : Util.copySet(weakObservers)) {
			SalesObserver so = soRef.get();
			if (so != null) {
				so.onSalesLoaded();
			}
		}

		// Single-request observers are notified once and then removed. Any added during the
		// callbacks are not in the copy and stay for the next load.
		Set<SalesObserver> observersToNotify = Util.copySet(strongObserverForSingleRequest);
		for (SalesObserver so : observersToNotify) {
			so.onSalesLoaded();
		}
		strongObserverForSingleRequest.removeAll(observersToNotify);
	}

	@Override
	public void onServiceFailed(String serviceName, Object serviceContext, Exception serviceResult) {
		// A failure does not change lastRequestTimestamp or the cached sales. Observers still see
		// the old data, and another attempt follows after one minute.
		scheduleNextRefresh(REFRESH_DELAY_AFTER_FAILURE);

		requestBeingWaitedFor = null;

		for (WeakReference<SalesObserver> soRef : Util.copySet(weakObservers)) {
			SalesObserver so = soRef.get();
			if (so != null) {
				so.onSalesLoadFailed(serviceResult);
			}
		}
		Set<SalesObserver> observersToNotify = Util.copySet(strongObserverForSingleRequest);
		for (SalesObserver so : observersToNotify){
			so.onSalesLoadFailed(serviceResult);
		}
		strongObserverForSingleRequest.removeAll(observersToNotify);
	}

	protected void setFeaturedSales(Map<String, SalePOJO> featuredSales) {
		this.featuredSales = featuredSales;
	}

	public boolean hasSaleData() {
		return hasSaleData;
	}

	public void getSale(final DepartmentKey departmentKey, String saleId, final GetSaleModelListener listener) {
		getSale(saleId, new GetSaleListener() {
			@Override
			public void gotSale(SalePOJO newSale) {
				listener.gotSale(new SaleModel(departmentKey, newSale));
			}

			@Override
			public void failedToGetSale(Exception theException) {
				listener.failedToGetSale(theException);
			}
		});
	}

	/**
	 * Cached featured and upcoming sales are used first. A miss goes to the network; results found
	 * that way are not added to the cache.
	 */
	public void getSale(String saleId, GetSaleListener listener) {
		SalePOJO newSale = featuredSales.get(saleId);
		
		if (newSale == null) {
			newSale = upcomingSales.get(saleId);
		}
		
		if (newSale != null) {
			listener.gotSale(newSale);
		} else {
			getSaleWithAsins(saleId, listener);
		}
	}

	void setUpcomingSales(Map<String, SalePOJO> upcomingSales) {
		this.upcomingSales = upcomingSales;
	}

	/**
	 * Resets the model with no requests in flight.
	 */
	public void reset() {
		clearAllSales();
		requestBeingWaitedFor = null;
	}

	/**
	 * Resets the model and reloads all the sales.
	 */
	public void resetAndReload() {
		reset();
		reloadAllSales();
	}

	/**
	 * Get a single sale whose data also contains asins of the sale items. 
	 * Typically used on a sale landing page.
	 * 
	 * @param saleId
	 *            The id of the sale to look up
	 * @param listener
	 *            Gets notified when the sale has been retrieved
	 */
	public void getSaleWithAsins(final String saleId, final GetSaleListener listener) {
		GetPrivateSaleService getPrivateSaleServiceRequest = createGetPrivateSaleService(saleId);
		getPrivateSaleServiceRequest.setServiceListener(new BaseService.Listener<SalePOJO>() {

			@Override
			public void onServiceFailed(String serviceName, Object serviceContext, Exception serviceResult) {
				listener.failedToGetSale(serviceResult);
			}

			@Override
			public void onServiceSuccess(String serviceName, Object serviceContext, SalePOJO result) {
				listener.gotSale(result);
			}
		});
		getPrivateSaleServiceRequest.run(null, "Application");
		
	}
	
	/**
	 * creates a new request to load the information of one sales event which includes which items belong to the event
	 * 
	 * @return A new request object to load the information of one sales event with event items.
	 */
	protected GetPrivateSaleService createGetPrivateSaleService(String saleId) {
		return new GetPrivateSaleService(saleId);
	}
	
	public void getSaleWithAsins(final DepartmentKey departmentKey, String privateSaleId,
			final GetSaleModelListener listener) {
	getSaleWithAsins(privateSaleId, new GetSaleListener() {
			@Override
			public void gotSale(SalePOJO newSale) {
				listener.gotSale(new SaleModel(departmentKey, newSale));
			}
			
			@Override
			public void failedToGetSale(Exception theException) {
				listener.failedToGetSale(theException);
			}
		});
	}

	public void setLastRequestTimestamp(long lastUpdateTimeStamp) {
		this.lastRequestTimestamp = lastUpdateTimeStamp;
	}

	public long getLastRequestTimestamp() {
		return lastRequestTimestamp;
	}

	public boolean hasPrimeSales() {
		return hasPrimeSales;
	}
}
