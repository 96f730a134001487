/*
 * Plain stand-in for Google Play services' ConnectionResult (com.google.android.gms.common), which
 * no registry serves: only the result codes the app's push code compares against.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    /**
     * Here this is 1; in Play services SERVICE_DISABLED is 3, and 1 is SERVICE_MISSING.
     */
    public static final int SERVICE_DISABLED = 1;
}
