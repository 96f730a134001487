/*
 * String helpers: display strings resolved from an override map before resources, formatting in
 * the stored app locale, and case conversion and comparison.
 */
package com.amazon.myhabit.utils;

import com.amazon.myhabit.ApplicationEx;

import java.util.Locale;

public class StringUtil {
	
	 public static String appendParametersToImageString(String pURL)
	 {
	        String returnURL=pURL;
	        final int width=1280;
	        final int height=1696;
	        
	        String aws_parameters;
	        
	        aws_parameters=".01._QL90_SR"+String.valueOf(width)+","+String.valueOf(height)+"._SCLZZZZZZZ_.jpg";
	        // Drops the last four characters, such as a ".jpg" extension, and appends a suffix
	        // built from the fixed width and height; a string shorter than four characters makes
	        // substring throw.
	        returnURL = returnURL.substring(0, returnURL.length()-4).concat(aws_parameters);
	        return returnURL;
	    }
	
    public static String getDisplayString(int stringId)
    {
        String fromAppConfig = ApplicationEx.stringMapping.get(stringId);
        // A non-null entry in ApplicationEx.stringMapping for the id wins over the packaged string
        // resource.
        return null != fromAppConfig ? fromAppConfig : ApplicationEx.getAppContext().getResources().getString(stringId);
    }

    public static String getDisplayString(int id, Object...formatArgs)
    {
        String raw = getDisplayString(id);
        String locale = LocaleUtil.getLocale(ApplicationEx.getCurrent());
        return String.format(new Locale(locale), raw, formatArgs);
    }
    
    public static String getDisplayStringDynamically(String str) {
       // getIdentifier returns 0 for an unknown name, and that 0 is then looked up like any id.
       int stringResId = ApplicationEx.getAppContext().getResources().getIdentifier(str, "string", ApplicationEx.PACKAGE_NAME);
       return getDisplayString(stringResId);
    }

    public static String toTitleCase(String input)
    {
        StringBuilder titleCase = new StringBuilder();
        boolean nextTitleCase = true;

        for (char c : input.toCharArray())
        {
            // isSpaceChar matches Unicode space separators, not tabs or newlines; only the first
            // character after each space is title-cased, so "lunedì 3 marzo" becomes "Lunedì 3
            // Marzo".
            if (Character.isSpaceChar(c))
            {
                nextTitleCase = true;
            }
            else if (nextTitleCase)
            {
                c = Character.toTitleCase(c);
                nextTitleCase = false;
            }

            titleCase.append(c);
        }

        return titleCase.toString();
    }
    
    public static String toSentenceCase(String string)
    {
        // Null and empty strings come back unchanged; "hELLO" becomes "Hello", with both case
        // changes in the default locale.
        return null == string || 0 == string.length() ? string :
            String.valueOf(string.charAt(0)).toUpperCase() + string.substring(1).toLowerCase();
    }

    public static boolean compareIgnoreCase(String left, String right)
    {
        // Two nulls are equal and one null is unequal; otherwise both are lower-cased in Locale.US
        // before equals.
        return (null == left && null == right) ? true :
            ((null == left) || (null == right)) ? false :
                left.toLowerCase(Locale.US).equals(right.toLowerCase(Locale.US));
    }

}
