package com.amazon.myhabit.validation;

import com.amazon.myhabit.print.CollectionPrinter;

import java.security.InvalidParameterException;
import java.util.List;

/**
 * Namespace for methods that check the validity of function arguments.
 */
public class ArgumentsValidator {

    /**
     * Checks if all the given arguments are not null.
     *
     * Example:
     *      areNotNull("object1ArgumentName", object1, "object2ArgumentName", object2);
     *
     * This method can be used to prevent programmer errors, where the arguments
     * should never be null.
     *
     * @param arguments The arguments to validate, in pairs of strings (their name) and objects (their values)
     *
     * @throws InvalidParameterException Thrown when one of the objects passed is null. We are also
     *         throwing the InvalidParametersException when the passed arguments aren't in the correct
     *         format for this function.
     */
    public static void areNotNull(Object... arguments)
    {
        // Checking the count first means the pair loop below never reads past the end, so an odd
        // count gets its own message and no ArrayIndexOutOfBoundsException is thrown.
        if(arguments.length % 2 != 0)
        {
            throw new InvalidParameterException(
                    "ArgumentsValidator.areNotNull received an odd number of arguments. " +
                    "The arguments must be even, because they should be pairs of argumentName and argumentValue");
        }

        try
        {
            // The index steps over the value of each pair, so with six arguments it visits 1, 3
            // and 5, and the name always sits just before it.
            for(int lastArgumentOfPairIndex = 1; lastArgumentOfPairIndex < arguments.length; lastArgumentOfPairIndex += 2)
            {
                // A name that is not a String makes this cast fail, and the catch below reports it
                // as an InvalidParameterException. A null name casts without error.
                String argumentName = (String)arguments[lastArgumentOfPairIndex - 1];
                Object argumentValue = arguments[lastArgumentOfPairIndex];
                // The loop stops at the first null value, so only that pair's name shows up in the
                // message.
                ArgumentsValidator.isNotNull(argumentName, argumentValue);
            }
        }
        catch(ClassCastException exception)
        {
            throw new InvalidParameterException("One of the argument names passed to areNotNull wasn't a string: " + exception);
        }
    }

    /**
     * Type-safe version of {@link #areNotNull(Object...)}.
     *
     * Checks if the given argument is not null.
     *
     * @param parameterName The name of the parameter being tested; used to build an error message
     * @param parameterValue The value of the parameter being tested; if null an exception will be thrown
     *
     * @throws InvalidParameterException Thrown when the parameterValue in null.
     */
    public static void isNotNull(String parameterName, Object parameterValue)
    {
        if (parameterValue == null) {
            // The name goes into the message as given, so a null name prints as "null".
            throw new InvalidParameterException(String.format("The parameter named %s is null", parameterName));
        }
    }

    /**
     * Checks if the index is a valid index to the given list.
     *
     * @param index The index we're testing the validity of; if not in the range of the list an exception is thrown
     * @param list The list being indexed
     *
     * @throws InvalidParameterException Thrown when the index is negative or not smaller than the list size.
     */
    public static void isValidIndexFor(int index, List<?> list) {
        String errorMessage = null;
        // The negative check comes first, so list.size() is only read for a non-negative index. A
        // null list still fails there with a NullPointerException.
        if (index < 0) {
            errorMessage = "A negative index of %s is invalid for the list %s";
        } else if (list.size() <= index) {
            errorMessage = "The index %s is greater than the range allowed by the list %s ";
        }

        if (errorMessage != null) {
            // The list is only printed when an error is thrown, so the usual path pays nothing for
            // formatting it.
            String listPrinted = CollectionPrinter.printCommaSeparated(list);
            throw new InvalidParameterException(String.format(errorMessage, index, listPrinted));
        }
    }
}
