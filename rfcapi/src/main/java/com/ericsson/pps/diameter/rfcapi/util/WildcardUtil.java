package com.ericsson.pps.diameter.rfcapi.util;

/**
 * Classes (in this case, just Strings) should be able to contain wildcards.
 */
public final class WildcardUtil {
    private WildcardUtil() {
        // non-instantiable
    }
    /**
     * Removes the wildcard from a string
     *
     * @param string the input from which wildcard must be removed
     * @return the string without the wildcard
     */
    public static String trimWildcard(final String string) {
        if (isWildcard(string)) {
            // Only the single leading '*' is removed; "**a" becomes "*a".
            return string.substring(1);
        }
        return string;
    }
    /**
     * Checks whether the string starts with a wildcard
     *
     * @param string the input to be checked
     * @return <code>true</code> if the string.charAt(0) == '*'
     */
    public static boolean isWildcard(final String string) {
        // Null and empty strings are not wildcards, so trimWildcard returns them unchanged.
        return null != string && string.length() > 0 && string.charAt(0) == '*';
    }
}
