package com.amazon.myhabit.android;

import android.os.Build;

/**
 * {@code APIDependentLogic} runs logic that depends on the API level of the device, falling back
 * to an alternative when the required level is not available.
 */
public final class APIDependentLogic {

    public interface Logic {
        int requiredVersion();

        void whenAvailable();

        void whenUnavailable();
    }

    public static void execute(Logic logic) {
        // A device at exactly the required level counts as available, and exactly one of the two
        // branches runs.
        if (Build.VERSION.SDK_INT >= logic.requiredVersion()) {
            logic.whenAvailable();
        } else {
            logic.whenUnavailable();
        }
    }
}
