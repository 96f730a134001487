/*
 * Runs one HTTP service call on a background dispatcher, retries some failures, and reports the
 * outcome to an optional listener. run checks that the mobile app config call has succeeded, then
 * submits a BackgroundTask. Each attempt rebuilds the URL and the shared parameters list, executes
 * a fetcher and passes it to the subclass's processResult, which delivers its value through
 * postResultToUI. actionToTakeForException decides after each failure whether to try again. The
 * listener and context should be set before run, because the background thread reads them when it
 * posts.
 */
package com.amazon.myhabit.services;

import android.os.Handler;
import android.util.Log;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.android.SafeRunnable;
import com.amazon.myhabit.exception.HTTPOperationNotSuccessful;
import com.amazon.myhabit.logging.det.MetricLoggerFactory;
import com.amazon.myhabit.logging.det.MetricType;
import com.amazon.myhabit.network.HTTPFetcher;
import com.amazon.myhabit.print.CollectionPrinter;
import com.amazon.myhabit.services.dispatcher.ServiceDispatcherFactory;
import com.amazon.myhabit.validation.ArgumentsValidator;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class BaseService<TResult> {
	public static interface Listener<T> {
		void onServiceSuccess(String serviceName, Object context, T response);

		void onServiceFailed(String serviceName, Object context, Exception expection);
	}

	protected String serviceName;

	/**
	 * When null, both results and failures are dropped without notice.
	 */
	private Listener<? super TResult> serviceListener;

	private Object serviceContext;

	private static final int MAXIMUM_ATTEMPTS_COUNT = 6;
	
	public Listener<? super TResult> getServiceListener() {
		return serviceListener;
	}

	public void setServiceListener(Listener<? super TResult> serviceListener) {
		this.serviceListener = serviceListener;
	}

	public Object getServiceContext() {
		return serviceContext;
	}

	public void setServiceContext(Object serviceContext) {
		this.serviceContext = serviceContext;
	}

	protected String getServiceURL() {
		return getHost() + getServicePath();
	}

	private final String getHost() {
		// HTTPS is used only when the subclass returns true from shouldUseHttps and the app is not
		// a debug build; otherwise the plain host is used.
		return shouldUseHttps() && !ApplicationEx.isDebug ? Services.getSecureHost() : Services.getHost();
	}

	protected String getServicePath() {
		return ServiceLocator.getServicePath(serviceName);
	}

	private void buildParameters(HTTPFetcher request) {
		for (NameValuePair pair : parameters) {
			request.addParam(pair.getName(), pair.getValue());
		}
	}

	protected void addParameters() {
		addParameters(getParameters());
	}

	protected List<NameValuePair> getParameters() {
		return new ArrayList<NameValuePair>();
	}

	protected final void addParameter(String pName, String pValue) {
		parameters.add(new BasicNameValuePair(pName, pValue));
	}

	protected final void addParameters(List<NameValuePair> parametersToAdd) {
		parameters.addAll(parametersToAdd);
	}

	protected HTTPFetcher createFetcher(String serviceURL) {
		return new HTTPFetcher(serviceURL);
	}

	/**
	 * Cleared at the start of each attempt and filled again by addParameters.
	 */
	private List<NameValuePair> parameters = new ArrayList<NameValuePair>();
	/**
	 * The no-argument Android Handler binds to the Looper of the thread that first initializes
	 * this class, so every posted listener callback runs on that thread.
	 */
	static Handler handler = new Handler();

	/**
	 * metricSource must not be null. When the config call has not succeeded, onServiceFailed is
	 * called directly on the calling thread, not through handler, and nothing is submitted.
	 */
	public void run(Object serviceContext, String metricSource) {
		ArgumentsValidator.isNotNull("metricSource", metricSource);
		BackgroundTask backgroundTask = new BackgroundTask(metricSource);

		// Only MobileAppConfigService may run before the mobile app config call has succeeded.
		if (!ApplicationEx.getCurrent().getMobileAppConfigFirstCallOutcome().isSuccessful()	&& !(this instanceof MobileAppConfigService)) {
			ApplicationEx.getCurrent().shouldNotHappen("%s was called before mobile app config was ready: %s", this, backgroundTask.getCurrentTaskContext());
			if (this.serviceListener != null) {
				this.serviceListener.onServiceFailed(this.serviceName, serviceContext, new IllegalStateException("Service tried to execute before mobileAppConfig was ready"));
			}
		} else {
			ServiceDispatcherFactory.getInstance().submit(serviceContext, backgroundTask);
		}
	}

	protected final void makeServiceCall(HTTPFetcher request) throws Exception {
		Date serviceStart = new Date();
		request.execute(getRequestHTTPMethod());
		// The timer starts before execute, so it covers the whole request; if execute throws, no
		// timer is recorded.
		MetricLoggerFactory.getInstance().addTimer("RequestTime-" + getClass().getSimpleName(), serviceStart);
	}
	
	protected HTTPFetcher.RequestMethod getRequestHTTPMethod() {
		return HTTPFetcher.RequestMethod.GET;
	}

	protected final String getParameterPrinted() {
		return parameters != null ? CollectionPrinter.printCommaSeparated(parameters) : "NULL";
	}

	/**
	 * The null check happens now, but the listener field is read again when the posted Runnable
	 * runs on handler's thread.
	 */
	protected final void postResultToUI(final TResult result) {
		if (serviceListener != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					serviceListener.onServiceSuccess(serviceName, serviceContext, result);
				}
			});
		}
	}
	
	protected abstract void processResult(HTTPFetcher request) throws Exception;

	static enum ActionToTake {
		RetryAndLogException,
		DoNotRetry,
		RetryButDontLogException
	}

	/**
	 * Example: DeleteCartService with no entry in serviceErrorMetricName yields
	 * DeleteCartServiceError.
	 */
	protected String getMetricType() {
		String serviceName = getClass().getSimpleName();
		String configuredName = ServiceLocator.serviceErrorMetricName.get(serviceName);
		return configuredName != null ? configuredName : serviceName + "Error";
	}
	
	final class BackgroundTask extends SafeRunnable {
		private final String metricSource;
		private String serviceURL;
		
		public BackgroundTask(String metricSource) {
			this.metricSource = metricSource;
		}

		@Override
		public String getTaskName() {
			return BaseService.this.getClass().getSimpleName();
		}

		@Override
		public void unsafeRun() throws Exception {
			execute();
		}

		/**
		 * URL and parameters are rebuilt on every attempt.
		 */
		public void executeSingleTime() throws Exception {
			serviceURL = getServiceURL();
			parameters.clear();
			addParameters();

			HTTPFetcher request = createFetcher(serviceURL);
			buildParameters(request);
			makeServiceCall(request);

			processResult(request);
		}

		public ActionToTake shouldRetry(Exception exceptionThatHappened, int previousAttemptsCount) {
			return actionToTakeForException(exceptionThatHappened, previousAttemptsCount);
		}

		public String getServiceName() {
			return serviceName;
		}

		@Override
		protected String getCurrentTaskContext() {
			StringBuilder currentTaskContext = new StringBuilder();

			// serviceURL stays null until the first attempt starts, so the context that run logs
			// before submitting shows URL: null.
			currentTaskContext.append(String.format("URL: %s", serviceURL));
			if (parameters != null && parameters.size() > 0) {
				currentTaskContext.append(String.format(" parameters: %s", CollectionPrinter.printCommaSeparated(parameters)));
			}

			return currentTaskContext.toString();
		}

		@Override
		protected void onException(final Exception exception) {
			// Failures reach the listener on handler's thread, in the same way as results from
			// postResultToUI.
			if (serviceListener != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						serviceListener.onServiceFailed(serviceName, serviceContext, exception);
					}
				});
			}
		}

		@Override
		protected String getMetricType() {
			return BaseService.this.getMetricType();
		}

		@Override
		protected String getMetricSource() {
			return metricSource;
		}

		/**
		 * Example: server errors on attempts 0 and 1 are logged and retried; a third failure gets
		 * DoNotRetry, publishMetric reports attempts: 3 with the two logged exceptions, and the
		 * third is rethrown.
		 */
		public void execute() throws Exception {
			String serviceName = getServiceName();
			List<Exception> exceptionsSoFar = new ArrayList<Exception>();
			for(int attemptsCount = 0; attemptsCount < MAXIMUM_ATTEMPTS_COUNT; attemptsCount++) {
				try {
					if (attemptsCount > 0) {
						Log.d("AutomaticRetry", String.format("Retrying %s attempt: #%s", serviceName, attemptsCount + 1));
					}

					executeSingleTime();
					// Publishes only when an earlier failure was logged, so a first-try success,
					// or a success after an unlogged timeout, records nothing.
					publishMetric(exceptionsSoFar, MetricType.ServiceCallWasRetriedAndSucceded, attemptsCount, serviceName);
					return;
				} catch (Exception ex) {
					ActionToTake action = shouldRetry(ex, attemptsCount);
					switch(action) {
						case RetryAndLogException:
							// Deliberately falls through, so both retrying actions share the break
							// and only this one keeps the exception.
							exceptionsSoFar.add(ex);
						case RetryButDontLogException:
							//swallow exception
						break;						  	
						case DoNotRetry:
							publishMetric(exceptionsSoFar, MetricType.ServiceCallWasRetriedAndFailed, attemptsCount, serviceName);
							throw ex;
					}
				}
			}
			
			ApplicationEx.getCurrent().shouldNotHappen("%s got to be retried MAXIMUM_ATTEMPTS_COUNT times (%s)", serviceName, MAXIMUM_ATTEMPTS_COUNT);
		}
	}
	
	/**
	 * A socket timeout is retried silently only after attempt 0. Client errors are never retried.
	 * Server errors are retried while previousAttemptsCount is below 2, other HTTP failures only
	 * after the first attempt, and any other exception never. So every call ends within three
	 * attempts.
	 */
	private static ActionToTake actionToTakeForException(Exception exceptionThatHappened, int previousAttemptsCount) {
		ActionToTake action;
		if (exceptionThatHappened instanceof SocketTimeoutException && previousAttemptsCount < 1) {
			action = ActionToTake.RetryButDontLogException;
		}
		else if (exceptionThatHappened instanceof HTTPOperationNotSuccessful) {
			HTTPOperationNotSuccessful httpFailure = (HTTPOperationNotSuccessful) exceptionThatHappened;
			if (httpFailure.isClientError()) {
				action = ActionToTake.DoNotRetry;
			} else if (httpFailure.isServerError() && previousAttemptsCount < 2) {
				//server errors are retried on the first two attempts
				action = ActionToTake.RetryAndLogException;
			}
			else if (previousAttemptsCount < 1) {
				action = ActionToTake.RetryAndLogException;
			} else {
				action = ActionToTake.DoNotRetry;	
			}
		} else {
			action = ActionToTake.DoNotRetry;
		}

		return action;
	}

	public static boolean shouldAllowUserToRetry(Exception exception) {
		// Judges the failure as if it were the first attempt, so timeouts, server errors and other
		// non-client HTTP failures let the user retry.
		return actionToTakeForException(exception, 0) != ActionToTake.DoNotRetry;
	}
	
	protected boolean shouldUseHttps() {
		return false;
	}

	private static void publishMetric(List<Exception> exceptions, MetricType type, int failedAttemptsCount, String serviceName) {
		if (!exceptions.isEmpty()) {
			// failedAttemptsCount is the zero-based index of the last attempt, so adding one gives
			// the number of requests made.
			String metricSource = String.format("%s service: %s attempts: %s", type, serviceName, failedAttemptsCount + 1);
			MetricLoggerFactory.getInstance().publishEvent("Application", metricSource, MultipleExceptions.create(exceptions));
		}
	}

	public static boolean isConnectivityIssue(Exception failure) {
		return failure instanceof SocketTimeoutException || failure instanceof UnknownHostException;
	}
}
