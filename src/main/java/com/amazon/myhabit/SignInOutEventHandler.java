/*
 * Reacts to sign-in and sign-out by posting a task to the UI thread handler after a 1000 ms delay.
 * Both tasks rerun the mobile app config service, refresh the activity context's cart and reload
 * the sales list. Sign-in then updates push registration, while sign-out clears weblab treatments
 * and the cart state manager.
 */
package com.amazon.myhabit;

import com.amazon.myhabit.activity.cart.CartStateManagerFactory;
import com.amazon.myhabit.handler.UiThreadHandler;
import com.amazon.myhabit.push.PushSupport;
import com.amazon.myhabit.utils.WeblabClient;

public class SignInOutEventHandler {

    private static final int COOKIE_REFRESH_DELAY_MILLIS = 1000;
    
    private final UiThreadHandler uiThreadHandler;
    
    public SignInOutEventHandler(UiThreadHandler uiThreadHandler) {
        this.uiThreadHandler = uiThreadHandler;
    }

    private void runWithDelay(Runnable task) {
        uiThreadHandler.postDelayed(task, COOKIE_REFRESH_DELAY_MILLIS);
    }
    
    public void signedIn() {
        
        
        runWithDelay(new Runnable() {
            @Override
            public void run() {
                doForBoth();
                PushSupport.getInstance().setupPushForceUpdateRegId(ApplicationEx.getActivityContext());
            }
        });
    }

    public void signedOut() {
        runWithDelay(new Runnable() {
            @Override
            public void run() {
                // This runs before the clears below, so the cart refresh and sales reload start
                // before treatments and cart state are cleared.
                doForBoth();
                WeblabClient.clearAndGetTreatmentsNoTrigger();
                CartStateManagerFactory.getInstance().clear();
            }
        });
    }

    private void doForBoth() {
        ApplicationEx.runMobileAppConfigService.run();
        ApplicationEx.getActivityContext().getCartManager().refresh();
        ApplicationEx.salesListModel.resetAndReload();
    }
    
    
}
