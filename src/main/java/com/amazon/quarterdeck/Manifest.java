/*
 * Exposes the push-message permission name as a compile-time string constant.
 */
package com.amazon.quarterdeck;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.amazon.myhabit.push.permission.C2D_MESSAGE";
    }

}
