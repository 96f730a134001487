package com.amazon.myhabit.activity.cart;

import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.activity.productdetail.DiscoveryMethod;
import com.amazon.myhabit.entities.Product;
import com.amazon.myhabit.entities.json.cart.CartToken;
import com.amazon.myhabit.handler.UiThreadHandler;
import com.amazon.myhabit.handler.UiThreadHandlerFactory;
import com.amazon.myhabit.logging.det.MetricLoggerFactory;
import com.amazon.myhabit.logging.det.MetricType;
import com.amazon.myhabit.notifications.AlarmManagerHelper;
import com.amazon.myhabit.services.BaseService;
import com.amazon.myhabit.services.DeleteCartService;
import com.amazon.myhabit.services.GetBuyabilityForAsins;
import com.amazon.myhabit.services.GetBuyabilityForAsins.States;
import com.amazon.myhabit.services.GetCartService;
import com.amazon.myhabit.services.UpdateCartService;
import com.amazon.myhabit.utils.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Holds the in-memory cart for the session: the token list, buyability of expired items, expiry
 * timers and callers waiting on a cart fetch. Fields are mutated from service callbacks without
 * synchronization, so access is expected on one thread.
 */
public class CartStateManager {
    // Each new token returned by add-cart-item API has an associated "state" associated with it.
    public interface TokenStates {
        static final String CLAIMED = "CLAIMED";
        static final String RESERVED = "RESERVED";
        static final String EXPIRED = "EXPIRED";
        static final String WAITLISTED = "WAITLISTED";
        static final String PENDING_CLAIM = "PENDING_CLAIM";
        static final String RETURNED = "RETURNED";
    }

    // Each add token call has a different message depending if a qty is added. This needs to be communicated to the
    // user.
    public static final String TOKEN_ALLOCATED = "TOKEN_ALLOCATED";
    public static final String ALL_CLAIMED = "ALL_CLAIMED";
    public static final String ALL_RESERVED = "ALL_RESERVED";
    public static final String ALL_WAITLISTED = "ALL_WAITLISTED";
    public static final String WAITLIST_NOW_AVAILABLE = "WAITLIST_NOW_AVAILABLE";
    public static final String RESERVATION_NOW_AVAILABLE = "RESERVATION_NOW_AVAILABLE";
    public static final String TOKEN_LIMIT_EXCEEDED = "TOKEN_LIMIT_EXCEEDED";
    public static final String CUSTOMER_LIMIT_EXCEEDED = "CUSTOMER_LIMIT_EXCEEDED";
    public static final String TOKEN_UPDATE_FAILED = "TOKEN_UPDATE_FAILED";
    public static final String TOKEN_UPDATED = "TOKEN_UPDATED";

    // All list of tokens (products) in the user's cart
    private List<CartToken> tokens = new ArrayList<CartToken>();

    // Buyability states of asins that are currently unbuyable by the customer
    private Map<String, States> unavailableProducts = Util.makeHashMap();

    // All timers that currently exist, each alerting @ the expiration time of the products.
    private List<CartAlertTimer> notificationTimers = new ArrayList<CartAlertTimer>();

    // Listeners waiting for the result of a get-cart request.
    private Set<Listener> getCartListeners = Util.newSetFromMap(new WeakHashMap<Listener, Boolean>());

    // caches if the cart has been loaded or not.
    private boolean isCartLoaded = false;

    // if other things are already fetching cart details, we don't want multiple requests
    private boolean isGetCartCurrentlyFetching = false;

    /**
     * Whenever a products in a customer's cart has changed, we can represent that by deleting all exiting timers and
     * starting new ones with the latest cart contents.
     */
    public void recreateNotifications() {
        // Old timers are cancelled first, so an item that left the cart or was renewed never fires
        // a stale expiry alert.
        clearNotifications();
        for (CartToken t : tokens) {
            // if token is active we set an alarm to notify us when it expires.
            if (t.isActive()) {
                notificationTimers.add(new CartAlertTimer(t.getExpiresAt(), getHandler(), new AlarmManagerHelper()));
            }
        }
    }

    /**
     * Removes all exist notification timers.
     */
    public void clearNotifications() {
        for (CartAlertTimer t : notificationTimers) {
            t.cancel();
        }
        notificationTimers.clear();
    }

    /**
     * The cart can be representation with points in time. The current state of the cart should be erased at logout.
     * This method erases those points in time as well as the timers related to the current state.
     */
    public void clear() {
        tokens.clear();
        unavailableProducts.clear();
        clearNotifications();
        getCartListeners.clear();
        isCartLoaded = false;
        isGetCartCurrentlyFetching = false;
    }

    /**
     * @return true if cart is empty
     */
    public boolean isEmpty() {
        return tokens.isEmpty();
    }

    public int getCount() {
        return tokens.size();
    }

    public boolean isCartLoaded() {
        return isCartLoaded;
    }

    /**
     * Some products (CartToken) in the user's cart are unavailable. Give us the buyability status for an asin.
     */
    @Deprecated
    public States getSoldOutStatus(final String buyableAsin) {
        return unavailableProducts.get(buyableAsin);
    }

    /**
     * Determines if an asin is contained within the current cart AND is still buyable by the customer. If the asin is
     * IN the cart, but itemSales has expired, this will return false.
     */
    public boolean isAsinInCartAndActive(String buyableAsin) {
        for (CartToken t : tokens) {
            // Compares a CartToken to a String, so the match depends on how CartToken defines
            // equals.
            if (t.equals(buyableAsin) && t.isActive()) {
                return true;
            }
        }

        return false;
    }

    /**
     * @return The list of products that are currently active and sellable.
     */
    public List<CartToken> getAvailableProducts() {
        List<CartToken> availableProducts = new ArrayList<CartToken>();

        for (CartToken product : tokens) {
            // Do not show products that we have determined to be sold out (unbuyable) unless they have not expired.
            if (unavailableProducts.containsKey(product.getBuyableAsin()) && product.isExpired()) {
                continue;
            }

            availableProducts.add(product);
        }

        // Sorting uses CartToken's natural ordering.
        Collections.sort(availableProducts);

        return availableProducts;
    }

    /**
     * @return The list of products that cannot be sold to customer or is expired.
     */
    public List<CartToken> getUnavailableProducts() {
        // The result is every token that getAvailableProducts leaves out, so the two lists always
        // split the cart.
        List<CartToken> unavailableProducts = new ArrayList<CartToken>(tokens);
        unavailableProducts.removeAll(getAvailableProducts());
        return unavailableProducts;
    }

    /**
     * Add item to cart.
     *
     * @param product The specified product.
     */
    public void addToCart(Product product, final DiscoveryMethod discoveryMethod, final Listener listener) {
        UpdateCartService s = createAddToCartService(product, discoveryMethod);

        s.setServiceListener(new BaseService.Listener<CartToken>() {

            @Override
            public void onServiceFailed(String serviceName, Object serviceContext,
                    Exception serviceResult) {

                MetricLoggerFactory.getInstance().publishException("Cart",
                                                                   MetricType.CartAddError,
                                                                   serviceResult);
                listener.failure(ErrorType.SERVICE_ERROR, serviceResult);
            }

            @Override
            public void onServiceSuccess(String serviceName, Object serviceContext, CartToken token) {
                String message = token.getMessage();
                // Only these two messages change the cart. Every other message maps to an
                // ErrorType, and only unknown messages get an exception.
                if (message.equals(TOKEN_ALLOCATED) || message.equals(TOKEN_UPDATED)) {
                    updateToken(token);
                    // Timers are rebuilt because an added token carries a new expiry time.
                    recreateNotifications();
                    listener.success();
                } else {
                    ErrorType t;
                    Exception e = null;
                    if (message.equals(ALL_CLAIMED) || message.equals(ALL_RESERVED)) {
                        t = ErrorType.ALL_RESERVED_CLAIMED;
                    } else if (message.equals(TOKEN_LIMIT_EXCEEDED)) {
                        t = ErrorType.TOKEN_LIMIT_EXCEEDED;
                    } else if (message.equals(CUSTOMER_LIMIT_EXCEEDED)) {
                        t = ErrorType.CUSTOMER_LIMIT_EXCEEDED;
                    } else {
                        t = ErrorType.UNKNOWN;
                        e = new IllegalStateException(String.format("Message for AddToCart not recognized: %s", message));
                    }

                    MetricLoggerFactory.getInstance().publishError("Cart",
                                                                   MetricType.CartAddError,
                                                                   message);
                    listener.failure(t, e);
                }
            }
        });

        // The null argument is passed as the service context; the callbacks do not read it.
        s.run(null, "Cart");
    }

    public void addToWaitlist(Product product, final Listener listener) {
        UpdateCartService s = createAddToWaitlistService(product);
        s.setServiceListener(new BaseService.Listener<CartToken>() {
            @Override
            public void onServiceFailed(String serviceName, Object serviceContext,
                    Exception serviceResult) {
                MetricLoggerFactory.getInstance().publishException("Cart",
                                                                   MetricType.CartAddToWaitlistError,
                                                                   serviceResult);

                listener.failure(ErrorType.SERVICE_ERROR, serviceResult);
            }

            @Override
            public void onServiceSuccess(String serviceName, Object serviceContext, CartToken token) {
                String message = token.getMessage();

                // Success requires both the allocation message and the waitlisted state. The token
                // is removed from the cart, since waitlisted items are not held there.
                if (message.equals(TOKEN_ALLOCATED) && token.getState().equals(TokenStates.WAITLISTED)) {
                    tokens.remove(token);
                    listener.success();
                } else {
                    MetricLoggerFactory.getInstance().publishError("Cart",
                                                                   MetricType.CartAddToWaitlistError,
                                                                   message);

                    if (message.equals(ALL_RESERVED) || message.equals(ALL_CLAIMED)) {
                        listener.failure(ErrorType.ALL_RESERVED_CLAIMED, null);
                    } else {
                        listener.failure(ErrorType.UNKNOWN, new IllegalStateException(
                                String.format("Message for AddToWalitlist not recognized: %s", message)));
                    }
                }
            }
        });

        s.run(null, "Cart");
    }

    public void updateQuantity(Product product, int deltaQuantity, final Listener listener) {
        UpdateCartService s = createUpdateCartService(product, deltaQuantity);
        s.setServiceListener(new BaseService.Listener<CartToken>() {
            @Override
            public void onServiceFailed(String serviceName, Object serviceContext,
                    Exception serviceResult) {
                MetricLoggerFactory.getInstance().publishException("Cart",
                                                                   MetricType.CartUpdateQuantityError,
                                                                   serviceResult);

                listener.failure(ErrorType.SERVICE_ERROR, serviceResult);
            }

            @Override
            public void onServiceSuccess(String serviceName, Object serviceContext, CartToken token) {
                String message = token.getMessage();

                // A token that is allocated but not active counts as failure and leaves the local
                // cart unchanged.
                if (message.equals(TOKEN_ALLOCATED) && token.isActive()) {
                    // Timers are not rebuilt here, unlike adding or deleting, so an earlier alarm
                    // stays in place.
                    updateToken(token);
                    listener.success();
                } else {
                    MetricLoggerFactory.getInstance().publishError("Cart",
                                                                   MetricType.CartUpdateQuantityError,
                                                                   message);
                    listener.failure(ErrorType.UNKNOWN, new IllegalStateException(
                            String.format("Message for UpdateQuantity not recognized: %s", message)));
                }
            }
        });

        s.run(null, "Cart");
    }

    public void deleteItem(Product product, final Listener listener) {
        DeleteCartService s = createDeleteCartService(product);
        s.setServiceListener(new BaseService.Listener<CartToken>() {
            @Override
            public void onServiceFailed(String serviceName, Object serviceContext, Exception serviceResult) {
                MetricLoggerFactory.getInstance().publishException("Cart",
                                                                   MetricType.CartDeleteError,
                                                                   serviceResult);

                listener.failure(ErrorType.SERVICE_ERROR, serviceResult);
            }

            @Override
            public void onServiceSuccess(String serviceName, Object serviceContext, CartToken token) {
                String message = token.getMessage();

                // Only this message counts as failure; any other message is treated as a
                // successful delete.
                if (message.equals(TOKEN_UPDATE_FAILED)) {
                    MetricLoggerFactory.getInstance().publishError("Cart",
                                                                   MetricType.CartDeleteError,
                                                                   message);
                    listener.failure(ErrorType.UNKNOWN, new IllegalStateException(
                            String.format("Message for DeleteCartService not expected: %s", message)));
                } else {
                    tokens.remove(token);
                    recreateNotifications();
                    listener.success();

                    // The event is published after listeners run, naming the deleted item's asin.
                    ApplicationEx.bus.publish(new DeletedItemEvent(token.getBuyableAsin()));
                }
            }
        });

        s.run(null, "Cart");
    }

    public void getCartAndBuyabilitySkipCache(Listener listener) {
        getCartAndBuyability(listener, true);
    }

    public void getCartAndBuyability(Listener listener) {
        getCartAndBuyability(listener, false);
    }

    /**
     * Callers that arrive while a fetch is running are only queued; the first call starts the
     * fetch. With forceCall set, a loaded cart is refetched, but a fetch already in flight is
     * still joined rather than restarted.
     */
    private void getCartAndBuyability(final Listener listener, boolean forceCall) {
        if (isCartLoaded && !forceCall) {
            listener.success();
        } else {
            getCartListeners.add(listener);
            if (!isGetCartCurrentlyFetching) {
                isGetCartCurrentlyFetching = true;
                GetCartService s = createGetCartService();
                s.setServiceListener(new BaseService.Listener<GetCartService.Response>() {
                    @Override
                    public void onServiceFailed(String serviceName, Object serviceContext,
                            Exception serviceResult) {
                        MetricLoggerFactory.getInstance().publishException("Cart",
                                                                           MetricType.CartGetError,
                                                                           serviceResult);
                        notifyGetCartListenersFailure(serviceResult);
                    }

                    @Override
                    public void onServiceSuccess(String serviceName, Object serviceContext,
                            GetCartService.Response response) {
                        saveAppActionToken(response.appActionToken);

                        // The whole list is replaced by the server's, so local edits are
                        // discarded. A null list becomes an empty one, so later loops never see
                        // null.
                        tokens = response.tokens == null ? new ArrayList<CartToken>() : response.tokens;
                        // Listeners are notified from getBuyability, not here, so the loaded flag
                        // flips only after buyability is known too.
                        getBuyability();
                        recreateNotifications();
                    }
                });

                s.run(null, "Cart");
            }

        }
    }

    /**
     * Only expired tokens are checked. Each entry is the private sale ID and the buyable asin
     * joined by a comma. With no expired tokens no request is made and listeners succeed at once.
     */
    private void getBuyability() {
        List<String> buyabilityParamsList = new ArrayList<String>();
        for (CartToken token : tokens) {
            if (token.isExpired()) {
                buyabilityParamsList.add(token.getPrivateSaleID() + "," + token.getBuyableAsin());
            }
        }

        if (buyabilityParamsList.isEmpty()) {
            notifyGetCartListenersSuccess();
        } else {
            GetBuyabilityForAsins s = createGetBuyabilityService(buyabilityParamsList);
            s.setServiceListener(new BaseService.Listener<Map<String, States>>() {
                @Override
                public void onServiceFailed(String serviceName, Object serviceContext,
                        Exception serviceResult) {
                    MetricLoggerFactory.getInstance().publishException("Cart",
                                                                       MetricType.CartGetBuyabilityForAsinsError,
                                                                       serviceResult);
                    notifyGetCartListenersFailure(serviceResult);
                }

                @Override
                public void onServiceSuccess(String serviceName, Object serviceContext,
                        Map<String, States> response) {
                    // The response map replaces the previous one rather than merging with it.
                    unavailableProducts = response;
                    notifyGetCartListenersSuccess();
                }
            });

            s.run(null, "Cart");
        }
    }

    /**
     * Factory method that creates a service that retrieves information about the customers shopping cart.
     */
    GetCartService createGetCartService() {
        return new GetCartService();
    }

    /**
     * Factory method that creates a service that retrieves information if any of the products in the users
     * cart has sold out.
     */
    GetBuyabilityForAsins createGetBuyabilityService(final List<String> buyabilityParamsList) {
        return new GetBuyabilityForAsins(buyabilityParamsList);
    }

    /**
     * Creates a service that deletes that specified product from the users cart.
     */
    DeleteCartService createDeleteCartService(Product product) {
        return new DeleteCartService(product);
    }

    /**
     * Creates a service that changes the quantity of a specified product in the users cart by the given delta.
     */
    UpdateCartService createUpdateCartService(Product product, int quantity) {
        return new UpdateCartService(product, UpdateCartService.Operation.UpdateQuantity, quantity);
    }

    /**
     * Creates a service that adds a specified product to the users waitlist.
     */
    UpdateCartService createAddToWaitlistService(Product product) {
        return new UpdateCartService(product, UpdateCartService.Operation.AddToWaitList);
    }

    /**
     * Creates a service that adds an existing product to a customers cart.
     */
    UpdateCartService createAddToCartService(Product product, DiscoveryMethod discoveryMethod) {
        return new UpdateCartService(product, UpdateCartService.Operation.AddToCart, discoveryMethod);
    }

    UiThreadHandler getHandler() {
        return UiThreadHandlerFactory.getInstance();
    }

    /**
     * Removing first means a token equal to the new one is replaced, not duplicated, and the new
     * token goes to the end of the list.
     */
    private void updateToken(CartToken token) {
        tokens.remove(token);
        tokens.add(token);
    }

    /**
     * The flags are reset and the queue is emptied before listeners run, so a listener that calls
     * getCartAndBuyability again starts a fresh request and stays queued for it.
     */
    private void notifyGetCartListenersSuccess() {
        isCartLoaded = true;
        isGetCartCurrentlyFetching = false;
        List<Listener> listeners = new ArrayList<Listener>(getCartListeners);
        getCartListeners.clear();
        for (Listener l : listeners) {
            l.success();
        }
    }

    /**
     * A failure leaves the cart unloaded, so the next non-forced call fetches again.
     */
    private void notifyGetCartListenersFailure(Exception e) {
        isCartLoaded = false;
        isGetCartCurrentlyFetching = false;
        List<Listener> listeners = new ArrayList<Listener>(getCartListeners);
        getCartListeners.clear();
        for (Listener l : listeners) {
            l.failure(ErrorType.SERVICE_ERROR, e);
        }
    }

    /**
     * An empty or null token keeps the previously saved value. The commit runs synchronously.
     */
    private void saveAppActionToken(String appActionToken) {
        if (!TextUtils.isEmpty(appActionToken)) {
            PreferenceManager.getDefaultSharedPreferences(ApplicationEx.getAppContext())
                             .edit()
                             .putString(ApplicationEx.APP_ACTION_TOKEN, appActionToken)
                             .commit();
        }
    }

    public static enum ErrorType {
        TOKEN_LIMIT_EXCEEDED, ALL_RESERVED_CLAIMED, CUSTOMER_LIMIT_EXCEEDED, SERVICE_ERROR, UNKNOWN
    }

    public interface Listener {
        public void success();

        public void failure(ErrorType error, Exception e);
    }

    public static class DeletedItemEvent {
        public final String buyableAsin;

        public DeletedItemEvent(String buyableAsin) {
            this.buyableAsin = buyableAsin;
        }
    }
}
