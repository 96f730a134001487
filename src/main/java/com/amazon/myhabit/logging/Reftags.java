package com.amazon.myhabit.logging;

import com.amazon.myhabit.models.DepartmentKey;

import java.util.Locale;

/**
 * Constructs, saves and provides access to reftags.
 */
public class Reftags {

    /**
     * Example: department "Women" with suffix "sale" gives "qd_Women_sale_and", lowercased to
     * "qd_women_sale_and".
     */
    private static final String REFTAG_PATTERN = "qd_%s_%s_and";

    public static final String REFTAG_IDENT = "reftag";

    /**
     * The reftag saved for the next event.
     */
    private static String nextReftagToUse = null;

    /**
     * @param department
     *          The {@link com.amazon.myhabit.models.DepartmentKey} of the department that the user was in.
     * @param suffix
     *          The reftag suffix to be used to represent the event that just happened. It is used as a format pattern
     *          for {@link java.lang.String#format(String, Object...)} only when format arguments are given.
     * @param suffixFormatArgs
     *          The parameters that must be passed through {@link java.lang.String#format(String, Object...)} to generate the final suffix.
     * @return String
     *          The reftag to be associated with the analytics.
     */
    public static String generate(final DepartmentKey department, final String suffix, final Object... suffixFormatArgs) {
        // The suffix is used as a format pattern only when arguments are given, so a literal '%'
        // in a suffix without arguments is left as it is.
        final String formattedSuffix = suffixFormatArgs.length > 0 ? String.format(suffix, suffixFormatArgs) : suffix;
        final String formattedReftag = String.format(REFTAG_PATTERN, department, formattedSuffix);
        return formattedReftag.toLowerCase(Locale.US);
    }

    /**
     * Generates a reftag and saves it for use by the next event.
     * @param department
     *          The {@link com.amazon.myhabit.models.DepartmentKey} of the department that the user was in.
     * @param suffix
     *          The reftag suffix to be used to represent the event that just happened. It is used as a format pattern
     *          for {@link java.lang.String#format(String, Object...)} only when format arguments are given.
     * @param suffixFormatArgs
     *          The parameters that must be passed through {@link java.lang.String#format(String, Object...)} to generate the final suffix.
     */
    public static void saveReftagForCurrentEvent(final DepartmentKey department, final String suffix, final Object... suffixFormatArgs){
        saveReftagForCurrentEvent(generate(department, suffix, suffixFormatArgs));
    }

    /**
     * Saves a reftag for use by the next event.
     * @param formattedReftag
     *          The reftag to be associated with the analytics.
     */
    public static void saveReftagForCurrentEvent(final String formattedReftag){
        nextReftagToUse = formattedReftag;
    }

    /**
     * Returns the last saved reftag and clears it.
     * @return The last reftag that was saved, or null if there is none.
     */
    public static String getReftagFromPreviousEventIfAny(){

        final String reftagToUse = nextReftagToUse;

        // Cleared on read so a reftag applies to exactly one following event.
        nextReftagToUse = null;

        return reftagToUse;
    }

    /**
     * Appends the reftag to the path when one is given.
     */
    public static String addOptionalReftagToPath(final String path, final String reftag){

        // Example: path "/p" with reftag "qd_x_y_and" gives "/p/ref=qd_x_y_and_android".
        return reftag != null ? String.format("%s/ref=%s_android", path, reftag) : path;
    }
}
