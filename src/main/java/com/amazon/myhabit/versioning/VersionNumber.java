package com.amazon.myhabit.versioning;

import android.content.res.Resources;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.quarterdeck.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Provides a version number that can be compared to others of its class, and that other classes can use for backwards compatibility.
 */
public final class VersionNumber {

    /**
     * Pulls the version number from the application resources as a string and converts it to a single easily comparable integer.
     *
     * @return An integer derived from the version string found in the application resource file.
     */
    public static int ofApplicationAsSingleInteger() {
        // A resource with no version string throws Resources.NotFoundException, and a non-numeric
        // part throws NumberFormatException. Neither is caught here.
        String versionNumberAsString = ofApplicationAsString();
        List<String> versionNumberPartsAsStrings = convertStringToStringParts(versionNumberAsString);
        List<Integer> versionNumberPartsAsIntegers = convertStringPartsToIntegerParts(versionNumberPartsAsStrings);
        int versionNumberAsSingleInteger = convertIntegerPartsToSingleInteger(versionNumberPartsAsIntegers);

        return versionNumberAsSingleInteger;
    }

    /**
     * Pulls the version number from the application resources as a string.
     *
     * @return A string containing the version number; something like "1.0.160529.12"
     * @throws android.content.res.Resources.NotFoundException if the version number resource doesn't exist.
     */
    private static String ofApplicationAsString() throws Resources.NotFoundException {
        String versionNumberAsString = ApplicationEx.getAppContext().getResources().getString(R.string.version_number);
        return versionNumberAsString;
    }

    /**
     * Converts a version number as a string to a list of string versions of its various parts.
     *
     * @param versionNumberAsString The version number as a string; something like "1.0.160529.12"
     * @return A list of strings like ["1", "0", "160529", "12"]
     */
    private static List<String> convertStringToStringParts(String versionNumberAsString) {
        // split takes a regex, so the dot has to be escaped. An unescaped "." would match every
        // character and leave no parts at all.
        List<String> versionNumberPartsAsStrings = Arrays.asList(versionNumberAsString.split("\\."));
        return versionNumberPartsAsStrings;
    }

    /**
     * Converts a list of strings representing version number parts to a list of integers representing the string parts.
     *
     * @param versionNumberPartsAsStrings A list of strings like ["1", "0", "160529", "12"]
     *
     * @return A list of integers like [1, 0, 160529, 12]
     *
     * @throws NumberFormatException if one of the parts in the list isn't a number
     */
    private static List<Integer> convertStringPartsToIntegerParts(List<String> versionNumberPartsAsStrings) {
        List<Integer> versionNumberPartsAsIntegers = new ArrayList<Integer>();
        for(String versionNumberPartAsString : versionNumberPartsAsStrings)
        {
            // parseInt accepts a leading sign, so "-1" is taken as a part, while an empty part
            // such as the one from "1..2" throws.
            Integer versionNumberPartAsInteger = Integer.parseInt(versionNumberPartAsString);
            versionNumberPartsAsIntegers.add(versionNumberPartAsInteger);
        }

        return versionNumberPartsAsIntegers;
    }

    /**
     * Builds a new integer with the parts of the version number listed. Each part is given
     * two decimal places, so the version 2.0.4.6 becomes 2000406.
     *
     * @param versionNumberParts The parts of the version number as a list of integers.
     *
     * @return An integer consisting of the version number parts, from left to right.
     */
    private static int convertIntegerPartsToSingleInteger(List<Integer> versionNumberParts)
    {
        /* build the version number by using the digits after each decimal point as new
         * places. for example, version number 3.12.4.7 will be 3120407 and version
         * number 4.19.2.2 will be 4190202.
         */
        int versionNumberAsSingleInteger = 0;
        for(int versionNumberPart : versionNumberParts)
        {
            // Each part shifts the total two decimal places left, so 1.0.160529.12 gives
            // ((1*100+0)*100+160529)*100+12 = 17052912. A part of 100 or more spills into the part
            // before it, and about five parts overflow int.
            versionNumberAsSingleInteger = 100 * versionNumberAsSingleInteger + versionNumberPart;
        }

        return versionNumberAsSingleInteger;
    }
}
