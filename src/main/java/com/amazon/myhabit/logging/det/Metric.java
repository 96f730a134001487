/*
 * Holds one immutable log entry and turns it to and from a single text line. createMetric stamps
 * the entry with ApplicationEx.SERVER_TIME and puts the session id in front of the info. sanitize
 * percent-encodes the info so it cannot add separators. toString writes the line, and fromString
 * splits such a line back into fields.
 */
package com.amazon.myhabit.logging.det;

import com.amazon.myhabit.ApplicationEx;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class Metric {

	private final String timeStamp;
	private final String domain;
	private final String logLevel;
	private final int logLevelValue;
	private final String source;
	private final String event;
	private final String eventInfo;

	private Metric(String pTimeStamp, String pDomain, String pLogLevel, String pSource,
			String pEvent, String pEventInfo) {
		timeStamp = pTimeStamp;
		domain = pDomain;
		logLevel = pLogLevel;
		// The numeric level is worked out once here, so buffer eviction can compare levels without
		// reading the letter again; a null level throws NullPointerException.
		logLevelValue = mapToLogLevelValue(pLogLevel);
		source = pSource;
		event = pEvent;
		eventInfo = pEventInfo;

	}
	public static Metric createMetric(String pLogLevel, String pSource, String pEvent,
			String pEventInfo, String pDomain) {
		// Info is always sanitized and prefixed, so an info of "a b" becomes "info=a%20b" and a
		// null info becomes "info=".
		String infoText = "info=" + sanitize(pEventInfo);

		String sessionId = ApplicationEx.sessionId();
		sessionId = "SID=" + sessionId;
		String sessionInfo = infoText.length() > 0 ? sessionId + "," + infoText : sessionId;
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe; the
		// pattern gives a two-digit year, month and day, a colon, then the 24-hour time, with no
		// spaces.
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd:HHmmss", Locale.US);
		Date date = new Date(ApplicationEx.SERVER_TIME);
		String pFormatDate = sdf.format(date);
		Metric metricObj = new Metric(pFormatDate, pDomain, pLogLevel, pSource, pEvent, sessionInfo);
		return metricObj;
	}

	/*
	 * Percent-encodes the characters used as separators in the metric line format.
	 */
	public static String sanitize(String info) {
		return info != null ? info
				.replaceAll("%", "%25")
				.replaceAll("\r\n", "%0A")
				.replaceAll("\n", "%0A")
				.replaceAll("=", "%3D")
				.replaceAll(":", "%3A")
				.replaceAll(",", "%2C")
				.replaceAll(" ", "%20")
			: "";
	}

	@Override
	public String toString() {

		// Produces "time domain: level source:event:info:"; fromString relies on the time having
		// no spaces, since it finds fields by splitting on spaces.
		String metricsString = "";
		metricsString += timeStamp + " ";
		metricsString += domain + ": ";
		metricsString += logLevel + " ";
		metricsString += source + ":";
		metricsString += event + ":";
		metricsString += eventInfo + ":";
		return metricsString;
	}
	public static Metric fromString(String pString) {

		// Expects exactly the toString layout: field 1 loses its trailing colon, and field 3 split
		// on colons gives source, event and info, because split drops the trailing empty piece.
		// sanitize encodes spaces and colons in the info text so they cannot shift these fields.
		String[] split = pString.split(" ");
		String time = split[0];
		String domain = split[1].substring(0, split[1].length() - 1);
		String type = split[2];
		String[] messageEvents = split[3].split(":");
		Metric metric = new Metric(time, domain, type, messageEvents[0], messageEvents[1],
				messageEvents[2]);
		return metric;
	}
	public String getLogLevel() {
		return logLevel;
	}
	private int mapToLogLevelValue(String pLogLevel) {
		int logLevelValue = 0;
		logLevelValue = pLogLevel.equals("I") ? 1 : pLogLevel.equals("W") ? 2 : pLogLevel
				.equals("E") ? 3 : 4;
		return logLevelValue;
	}
	public int getLogLevelValue() {
		return logLevelValue;
	}
	public String getSource() {
		return source;
	}
	public String getEvent() {
		return event;
	}
	public String getEventInfo() {
		return eventInfo;
	}
}
