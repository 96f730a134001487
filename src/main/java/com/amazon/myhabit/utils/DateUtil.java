/*
 * Date and time helpers: duration text, a ten-minute offset, display formatting chosen by
 * marketplace with the pattern and an "at" word taken from string resources, and fixed-pattern UTC
 * parsing and formatting that mirror each other.
 */
package com.amazon.myhabit.utils;

import com.amazon.quarterdeck.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {

	 /**
     * Formats a duration as mm:ss.
     */
    public static String getFormattedTimeString(long milliseconds)
    {
        // Hours are dropped: 3,725,000 ms is 3725 s, giving 5 seconds and 62 % 60 = 2 minutes, so
        // the result is "02:05".
        int seconds = (int) (milliseconds / 1000) % 60 ;
        int minutes = (int) ((milliseconds / (1000 * 60)) % 60);

        String secondsStr = seconds < 10 ? "0" + seconds : Integer.toString(seconds);
        String minutesStr = minutes < 10 ? "0" + minutes : Integer.toString(minutes);

        return minutesStr + ":" + secondsStr;
    }

    public static long getTime(long startTimeStamp) {
    	  Date startTime = new Date(startTimeStamp);
          Calendar cal = Calendar.getInstance();
          cal.setTime(startTime);
          // Moves the instant back ten minutes through a Calendar in the default time zone;
          // 600,000 returns 0.
          cal.add(Calendar.MINUTE, -10);
          return cal.getTimeInMillis();
	}
    
	static public String formatDate(long timeStamp, String marketplace)
	{
		String formatStr = StringUtil.getDisplayString(R.string.sales_date_format);
		return formatDate(timeStamp, marketplace, formatStr);
	}
	
	static public String formatLongDate(long timeStamp, String marketplace)
	{
		String formatStr =  StringUtil.getDisplayString(R.string.sales_date_long_format);
		return formatDate(timeStamp, marketplace, formatStr);
	}
	
	static private String formatDate(long timeStamp, String marketplace, String formatStr)
	{

		Date date = new Date(timeStamp);
		String formattedDate = null;
		String atStr = StringUtil.getDisplayString(R.string.sales_date_at);
		// US, DE, ES and IT have their own locales; any other marketplace uses the default locale.
		if("US".equals(marketplace))
		{
			// US and DE results are upper-cased in their locale, IT is title-cased, and ES and the
			// default branch keep the formatter's casing; a null marketplace falls to the default
			// branch.
			SimpleDateFormat sdf = new SimpleDateFormat(formatStr, Locale.US);
			formattedDate = sdf.format(date).toUpperCase(Locale.US);
		}
		else if ("DE".equals(marketplace)) {
			SimpleDateFormat sdf=new SimpleDateFormat(formatStr, Locale.GERMANY);
			formattedDate = sdf.format(date).toUpperCase(Locale.GERMANY);
		}
		else if("ES".equals(marketplace)) {
			SimpleDateFormat sdf=new SimpleDateFormat(formatStr, new Locale("es","ES"));
			formattedDate =  sdf.format(date);
		}
		else if("IT".equals(marketplace)) {
			SimpleDateFormat sdf=new SimpleDateFormat(formatStr, Locale.ITALIAN);
			formattedDate =StringUtil.toTitleCase(sdf.format(date));
		}
		else {
			SimpleDateFormat sdf=new SimpleDateFormat(formatStr, Locale.getDefault());
			formattedDate = sdf.format(date);
		}
		
		// Only the first "##" is replaced; atStr is a regex replacement, so a $ or backslash in it
		// is not taken literally.
		formattedDate = formattedDate.replaceFirst("##", atStr);

		return formattedDate;
		
	}
	
	static private SimpleDateFormat getDateFormatter()
	{
		// A new formatter per call means callers share no SimpleDateFormat state.
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		return dateFormatter;
	}
	
	static public Date parseUTC(String stringifiedValue) throws ParseException
	{
		return getDateFormatter().parse(stringifiedValue);
	}
	
	static public String stringifyAsUTC(Date date)
	{
		// Seconds precision only: new Date(0) gives "1970-01-01 00:00:00", and milliseconds are
		// lost on the way back through parseUTC.
		return getDateFormatter().format(date);
	}
}
