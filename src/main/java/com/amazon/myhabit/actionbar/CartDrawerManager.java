/*
 * Drives the shopping-cart side drawer: it finds the drawer's views, loads the cart through a
 * shared CartStateManager, and switches the drawer between a loading spinner, a sign-in or retry
 * or empty message, and a two-section list. refresh() and getCartListInBackground() ask the
 * manager for data, and the getCartListener callback rebuilds the adapters and the action-bar cart
 * icon. SectionAdapter draws each cart row with its price, policy, countdown timer and edit
 * controls, and the click listeners send quantity, delete and waitlist changes back through the
 * manager, then call refresh(). initCart() must run first, because every view field and isEditMode
 * are assigned only there.
 */
package com.amazon.myhabit.actionbar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.activity.AccountActivity;
import com.amazon.myhabit.activity.BaseActivity;
import com.amazon.myhabit.activity.CheckoutActivity;
import com.amazon.myhabit.activity.WebViewActivity;
import com.amazon.myhabit.activity.cart.CartStateManager;
import com.amazon.myhabit.activity.cart.CartStateManagerFactory;
import com.amazon.myhabit.activity.productdetail.ProductDetailActivity;
import com.amazon.myhabit.android.ClickableSpanWithoutUnderline;
import com.amazon.myhabit.entities.Product;
import com.amazon.myhabit.entities.json.cart.CartToken;
import com.amazon.myhabit.entities.json.cart.ProductData;
import com.amazon.myhabit.events.external.UserAction;
import com.amazon.myhabit.features.FeatureChecker;
import com.amazon.myhabit.image.QuarterdeckImage;
import com.amazon.myhabit.logging.det.MetricLoggerFactory;
import com.amazon.myhabit.logging.det.MetricType;
import com.amazon.myhabit.services.Services;
import com.amazon.myhabit.utils.DateUtil;
import com.amazon.myhabit.utils.StringUtil;
import com.amazon.myhabit.utils.TextViewStyleUtil;
import com.amazon.myhabit.utils.Util;
import com.amazon.quarterdeck.R;
import com.commonsware.cwac.merge.MergeAdapter;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CartDrawerManager {
    private static final int ONE_SECOND_IN_MILLIS = 1000;
    /**
     * Maps a cart count to its icon. Keys 0 to 10 are counts and -1 means the count is unknown.
     * getCartIconResIdForCurrentCount caps counts at 10, so a cart of 14 items shows the cart10
     * drawable.
     */
    private static final Map<Integer, Integer> cartIconMap = Collections.unmodifiableMap(new HashMap<Integer, Integer>() {
        {
            put(-1, R.drawable.cart);
            put(0, R.drawable.cart0);
            put(1, R.drawable.cart1);
            put(2, R.drawable.cart2);
            put(3, R.drawable.cart3);
            put(4, R.drawable.cart4);
            put(5, R.drawable.cart5);
            put(6, R.drawable.cart6);
            put(7, R.drawable.cart7);
            put(8, R.drawable.cart8);
            put(9, R.drawable.cart9);
            put(10, R.drawable.cart10);
        }
    });

    /**
     * The request code used when starting sign-in.
     */
    public static final int SIGNIN_RETURN_CODE = 1337;
    // The request code used when starting checkout.
    public static final int CHECKOUT_RETURN_CODE = 1338;

    /**
     * Boxed flag that stays null until initCart sets it to false. getView unboxes it, so rows must
     * not be drawn before initCart.
     */
    private Boolean isEditMode;
    private View fixedSectionHeader;
    private ListView shoppingCartListView;
    private TextView emptyOrNotSignedInCartTextView;
    private View cartProgressBar;
    private BaseActivity context;
    private Button mCheckOutButton;
    private Button mEditButton;
    private MergeAdapter mMergeAdapter;
    private View listViewLayout;
    private MenuItem cartMenuItem;
    /**
     * Rebuilt on every successful load. getView and the scroll listener read their list sizes to
     * tell the two sections apart.
     */
    SectionAdapter mAvailableToBuyAdapter;
    SectionAdapter mSoldOutAdapter;

    private QuantityClickListener mQuantityClickListener;
    /**
     * Last scroll state seen, and the first visible row with its top offset. These are saved while
     * the list moves and restored by createAdapters, so a reload keeps the scroll position.
     */
    private int scrollstate;
    private int index;
    private int top;
    /**
     * Mirrors the merge adapter's rows in order: the available header string, the available
     * tokens, the sold-out header string, then the sold-out tokens. The scroll listener indexes it
     * by list position, and hasBuyableAsinInCart scans it.
     */
    private List<Object> totalList = new ArrayList<Object>();
    /**
     * Shared source of cart data and the target of every cart change. The listeners here only
     * redraw after its callbacks.
     */
    private CartStateManager cartStateManager = CartStateManagerFactory.getInstance();

    public CartDrawerManager(BaseActivity context) {
        this.context = context;
    }

    /**
     * Does nothing when the action bar is hidden. In that case the view fields stay null, which is
     * why refresh() repeats the same check. Each view is looked up inside the right drawer list
     * supplied by the activity's action bar manager.
     */
    public void initCart() {
        if (!context.isActionBarHidden()) {
            this.fixedSectionHeader = context.getActionBarManager().getRightDrawerList().findViewById(R.id.list_sticky_header);
            this.shoppingCartListView = (ListView) context.getActionBarManager().getRightDrawerList().findViewById(R.id.shopping_cart_list);
            this.emptyOrNotSignedInCartTextView = (TextView)context.getActionBarManager().getRightDrawerList().findViewById(R.id.emptyView);
            this.cartProgressBar = context.getActionBarManager().getRightDrawerList().findViewById(R.id.cart_progressbar);
            this.listViewLayout = context.getActionBarManager().getRightDrawerList().findViewById(R.id.listview_layout);
            mMergeAdapter = new MergeAdapter();
            isEditMode = false;
            mQuantityClickListener = new QuantityClickListener();
            mCheckOutButton = (Button) context.getActionBarManager().getRightDrawerList().findViewById(R.id.checkout_button);

            mCheckOutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records the item count at checkout time before opening checkout. The count
                    // comes from the manager's last loaded state.
                    MetricLoggerFactory.getInstance().addMetric("I", "Checkout", "CartItemCountInCheckout", cartStateManager.getCount() + "");
                    MetricLoggerFactory.getInstance().addMetric("I", "Checkout", "CartCheckoutInitiated", "");
                    Intent checkoutIntent = new Intent(context, CheckoutActivity.class);
                    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ApplicationEx.getAppContext());
                    // Passes along the stored app action token, or an empty string when none is
                    // saved. The result returns through onActivityResult under
                    // CHECKOUT_RETURN_CODE.
                    final String appActionToken = prefs.getString(ApplicationEx.APP_ACTION_TOKEN, "");
                    checkoutIntent.putExtra("appActionToken", appActionToken);
                    context.startActivityForResult(checkoutIntent, CHECKOUT_RETURN_CODE);
                }
            });
            mEditButton = (Button) context.getActionBarManager().getRightDrawerList().findViewById(R.id.edit_button);
            mEditButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    /* Toggle View */
                    if (isEditMode) {
                        // The button label shows the action that the next tap will take, so it
                        // reads "done" while in edit mode. The adapter is notified before the flag
                        // flips, but the rows are redrawn on a later layout pass and read the new
                        // value.
                        mEditButton.setText(R.string.edit);
                        updateViews();
                        isEditMode = false;
                    } else {
                        mEditButton.setText(R.string.done);
                        updateViews();
                        isEditMode = true;
                    }
                }
            });
            // Stays hidden until a successful, non-empty load shows it.
            mEditButton.setVisibility(View.GONE);

            shoppingCartListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    final UserAction userAction = UserAction.actionIn(context);
                    // getView stores each row's CartToken as the row view's tag. That tag is the
                    // only place the clicked item's data comes from here.
                    final CartToken selectedProduct = (CartToken) view.getTag();
                    String saleId = selectedProduct.getPrivateSaleID();
                    String parentAsinString = selectedProduct.getParentAsin();
                    new ProductDetailActivity.Starter(context, userAction).putProduct(Product.fromCartToken(selectedProduct)).putCasin(selectedProduct.getBuyableAsin())
                    .putAsin(parentAsinString).putPrivateSaleId(saleId).putInitiallySelectedChildAsin(selectedProduct.getBuyableAsin())
                    .putIsFromCartActivity(true)
                    .putModel(ProductDetailActivity.Model.fromCart(parentAsinString, saleId, selectedProduct.getProduct().getBrand())).start();
                    // Closes the drawer 500 ms after the product screen is asked to start, rather
                    // than right away.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                        context.getActionBarManager().closeCartDrawer();
                        }}, 500);
                }
            });
            // Lets the hosting activity build long-press menus for cart rows.
            context.registerForContextMenu(shoppingCartListView);
        }
    }

    /**
     * Fetches the cart, skipping the cache, if the customer is recognized
     */
    public void getCartListInBackground() {
        if (isRecognizedCustomer()) {
            // Bypasses the cached cart, so opening the drawer always asks for fresh data. Results
            // arrive through the same getCartListener used by refresh().
            cartStateManager.getCartAndBuyabilitySkipCache(getCartListener);
        }
    }

    protected boolean isCartEmpty() {
        return cartStateManager.isEmpty();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes other than sign-in and checkout are ignored.
        switch (requestCode) {
            case CartDrawerManager.SIGNIN_RETURN_CODE:
                if (isRecognizedCustomer()) {
                    // After a sign-in that succeeds while the host is an AccountActivity, a new
                    // AccountActivity is started. Any other host gets no action here.
                    if (context instanceof AccountActivity) {
                        context.startActivity(new Intent(context, AccountActivity.class));
                    }
                }
                break;
            case CartDrawerManager.CHECKOUT_RETURN_CODE:
                forceRefreshCart();
                break;
            default:
                break;
        }
    }

    /**
     * Clears the cached cart state and reloads the cart.
     */
    private void forceRefreshCart() {
        // Clears the cached state first, so that refresh() cannot serve the cart from before
        // checkout.
        cartStateManager.clear();
        refresh();
    }

    protected boolean isRecognizedCustomer() {
        return Services.isRecognizedCustomer(context);
    }

    /**
     * Asks the merged list to redraw all rows, then enables checkout only while at least one item
     * is active or expired.
     */
    private void updateViews() {
        mMergeAdapter.notifyDataSetChanged();
        mMergeAdapter.notifyDataSetInvalidated();
        // Reads totalList, so it is only correct after createAdapters has filled that list for the
        // current cart.
        mCheckOutButton.setEnabled(hasBuyableAsinInCart());
    }

    /**
     * Shared callback for both cached and uncached loads.
     */
    private CartStateManager.Listener getCartListener = new CartStateManager.Listener() {

        @Override
        public void success() {
            // An empty cart shows the message view. Otherwise the list, checkout and edit controls
            // become visible, and the adapters are rebuilt from the manager's current lists.
            if (isCartEmpty()) {
                showEmptyCartView();
            } else {
                cartProgressBar.setVisibility(View.GONE);
                emptyOrNotSignedInCartTextView.setVisibility(View.GONE);
                mCheckOutButton.setVisibility(View.VISIBLE);
                listViewLayout.setVisibility(View.VISIBLE);
                mEditButton.setVisibility(View.VISIBLE);
                // Adapters must exist before updateViews, because hasBuyableAsinInCart scans the
                // totalList that this call fills.
                createAdapters();
                updateViews();
                setCartIconCount();
            }
        }

        @Override
        public void failure(CartStateManager.ErrorType t, Exception e) {
            // Any load error, whatever its type, shows the message text with a retry link that
            // calls refresh() again.
            showRetryView();
        }
    };

    /*
     * Updates the cart icon and loads the cart, or shows the sign-in prompt
     * if the customer is not recognized
     */
    public void refresh() {
        // The icon updates before loading, so it shows the generic cart until the manager reports
        // a loaded cart.
        if (!this.context.isActionBarHidden()) {
            setCartIconCount();
            if (isRecognizedCustomer()) {
                showLoadingIndicator();
                // Uses the cached path, unlike getCartListInBackground. A signed-out user sees the
                // sign-in link instead and no load is made.
                cartStateManager.getCartAndBuyability(getCartListener);
            } else {
                showSignInView();
            }
        }
    }

    public void onResume() {
        refresh();
    }

    /**
     * One running countdown per row view. The key is the view itself, so a recycled row replaces
     * its own timer instead of adding another.
     */
    HashMap<View, CountDownTimer> timers = Util.makeHashMap();

    public void onDestroy() {
        // Stops every countdown so none keeps updating views after the host goes away.
        for (Map.Entry<View, CountDownTimer> e : timers.entrySet()) {
            e.getValue().cancel();
        }
        timers.clear();
    }

    public void onDrawerOpen() {
        getCartListInBackground();

    }

    private void showErrorToast() {
        Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
    }

    /**
     * sets up the countdown timer for one cart item view
     */
    void setupTimer(final View view, final TextView timeRemainingTextView, long millis) {
        // Replaces any timer already bound to this row and starts one that updates the text each
        // second for millis milliseconds. A zero or negative millis finishes at once.
        timeRemainingTextView.setVisibility(View.VISIBLE);

        CountDownTimer timer = timers.get(view);
        if (timer != null) {
            timer.cancel();
        }

        // Example: with 90 000 ms left, the first tick formats about 90 seconds into the
        // remaining-time string. When the count reaches zero, onFinish runs.
        timer = new CountDownTimer(millis, ONE_SECOND_IN_MILLIS) {
            @Override
            public void onTick(long millisUntilFinished) {
                String remainingTime = StringUtil.getDisplayString(R.string.remaining, DateUtil.getFormattedTimeString(millisUntilFinished));
                timeRemainingTextView.setText(remainingTime);
            }

            @Override
            public void onFinish() {
                // When time runs out, the row shows expired and both quantity labels reset to 1.
                // The token itself is left unchanged.
                timeRemainingTextView.setText(R.string.expired);
                ((TextView) view.findViewById(R.id.product_quantity)).setText("1");
                ((TextView) view.findViewById(R.id.product_quantity_text_view)).setText("1");
            }
        }.start();

        // Registered so that onDestroy and row recycling can cancel it.
        timers.put(view, timer);
    }


    /**
     * Create 2 section adapters for available to buy and sold out items in the cart
     */
    private void createAdapters() {
        // Starts from an empty totalList and a fresh MergeAdapter each time, so rows from the
        // previous load never linger.
        totalList.clear();
        mMergeAdapter = new MergeAdapter();

        List<CartToken> mSoldOutList = cartStateManager.getUnavailableProducts();
        List<CartToken> mAvailableToBuyList = cartStateManager.getAvailableProducts();

            // Both sections are always added, even when empty. An empty section still shows its
            // header with a count of 0.
            mAvailableToBuyAdapter =  new SectionAdapter(mAvailableToBuyList, false);
            View availableToBuyHeaderview = LayoutInflater.from(context).inflate(R.layout.cart_item_section_header, null, false);
            if(availableToBuyHeaderview !=null) {
                final TextView tv = (TextView) availableToBuyHeaderview.findViewById(R.id.category_header_text);
                tv.setText(StringUtil.getDisplayString(R.string.available_section_header, mAvailableToBuyList.size()));
                // The header string is stored so that totalList lines up row for row with the
                // merge adapter. For example, 2 available and 1 sold out give positions 0 header,
                // 1 and 2 tokens, 3 header and 4 token.
                totalList.add(StringUtil.getDisplayString(R.string.available_section_header, mAvailableToBuyList.size()));
            }
            totalList.addAll(mAvailableToBuyList);
            mMergeAdapter.addView(availableToBuyHeaderview);
            mMergeAdapter.addAdapter(mAvailableToBuyAdapter);

            // The true flag makes getView use sold-out styling, an offset position and the
            // sold-out header for this section.
            mSoldOutAdapter = new SectionAdapter(mSoldOutList, true);

            View soldOutHeaderview = LayoutInflater.from(context).inflate(R.layout.cart_item_section_header, null, false);
            if(soldOutHeaderview != null) {
                final TextView tv = (TextView) soldOutHeaderview.findViewById(R.id.category_header_text);
                tv.setText(StringUtil.getDisplayString(R.string.sold_out_section_header, mSoldOutList.size()));
                totalList.add(StringUtil.getDisplayString(R.string.sold_out_section_header, mSoldOutList.size()));
            }
            totalList.addAll(mSoldOutList);
            mMergeAdapter.addView(soldOutHeaderview);
            mMergeAdapter.addAdapter(mSoldOutAdapter);

            shoppingCartListView.setAdapter(mMergeAdapter);
            shoppingCartListView.setOnScrollListener(new ScrollListenerForStickyHeaders());
            // Restores the position saved by the scroll listener. Without it, a rebuild after any
            // cart change would jump back to the top.
            shoppingCartListView.setSelectionFromTop(index, top);
    }


    /**
     * Show text message instead of Checkout Button and shoppingcartlist
     */
    private void showMessageTextView() {
        // Hides every cart control and the spinner and shows only the message text. The caller
        // then sets the text.
        cartProgressBar.setVisibility(View.GONE);
        mCheckOutButton.setVisibility(View.GONE);
        listViewLayout.setVisibility(View.GONE);
        mEditButton.setVisibility(View.GONE);
        emptyOrNotSignedInCartTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows sign in text
     */
    private void showSignInView() {
        showMessageTextView();
        // Puts the sign-in link at the start of the message. Tapping it starts login with
        // SIGNIN_RETURN_CODE, and the result is handled in onActivityResult.
        TextViewStyleUtil.setLinkInTextViewStart(context, emptyOrNotSignedInCartTextView, R.string.sign_in_to_cart_part1, R.string.sign_in_to_cart_part2,
                new ClickableSpanWithoutUnderline() {
                    /**
                     * {@inheritDoc}
                     */
                    @Override
                    public void onClick(View widget) {
                        WebViewActivity.startLoginActivityForResult(context, CartDrawerManager.SIGNIN_RETURN_CODE);
                    }
                });
    }

    /**
     * shows empty cart message
     */
    private void showEmptyCartView() {
        showMessageTextView();
        // Plain text with no link, unlike the sign-in and retry variants.
        emptyOrNotSignedInCartTextView.setText(R.string.empty_cart);
    }

    /**
     * shows spinner
     */
    private void showLoadingIndicator() {
        // Shows only the spinner. getCartListener later hides it on success, or replaces it with
        // the retry message on failure.
        mCheckOutButton.setVisibility(View.GONE);
        listViewLayout.setVisibility(View.GONE);
        mEditButton.setVisibility(View.GONE);
        emptyOrNotSignedInCartTextView.setVisibility(View.GONE);
        cartProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * shows retry view
     */
    private void showRetryView() {
        showMessageTextView();
        // The retry link sits at the end of the message and reruns the whole cached load.
        TextViewStyleUtil.setLinkInTextViewEnd(context, emptyOrNotSignedInCartTextView, R.string.cart_retry_part1, R.string.cart_retry_part2, new ClickableSpanWithoutUnderline() {
            @Override
            public void onClick(View widget) {
                refresh();
            }
        });
    }

    /**
     * Header strings in totalList are skipped. The first token that is active or expired returns
     * true, so a cart holding only other states leaves checkout disabled.
     */
    private boolean hasBuyableAsinInCart() {
        boolean hasBuyableAsinInCart = false;
        for (Object obj : totalList) {
            if (!(obj instanceof CartToken)) {
                continue;
            }

            final CartToken p = (CartToken)obj;
            if (p.isActive() || p.isExpired()) {
                hasBuyableAsinInCart = true;
                break;
            }
        }
        return hasBuyableAsinInCart;
    }

    public int getCartIconResIdForCurrentCount() {
        // The generic icon, key -1, is shown when the customer is not recognized or the cart has
        // not loaded yet, even if a count exists.
        return isRecognizedCustomer() && cartStateManager.isCartLoaded()
                ? cartIconMap.get(Math.min(cartStateManager.getCount(), 10))
                : cartIconMap.get(-1);
    }

    /**
     * Adapter for one section of cart items, either available to buy or sold out
     */
    class SectionAdapter extends BaseAdapter {

        /**
         * Holds the list passed in directly, not a copy, so it reflects whatever the manager
         * returned for that load.
         */
        private List<CartToken> adapterList = new ArrayList<CartToken>();
        private boolean isSoldOutAdapter;

        public SectionAdapter(List<CartToken> pList, boolean pIsSoldOut) {
            this.isSoldOutAdapter = pIsSoldOut;
            adapterList = pList;
        }

        @Override
        public int getCount() {
            return adapterList.size();
        }

        @Override
        public CartToken getItem(int position) {
            return adapterList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the list cannot tell items apart by id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView may be a row last used for another item, so each visible part below is
            // set or reset explicitly.
            View view = convertView;

            int actualPosition = position;
            if(isSoldOutAdapter) {
                actualPosition = position + mAvailableToBuyAdapter.adapterList.size();
            }

            // A new row is inflated only when there is no recycled row to reuse.
            if (view == null) {
                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.cart_list_item, null);
            }

            // Set here and set again in the edit-mode branch below, which picks the final
            // background.
            if(isSoldOutAdapter) {
                view.findViewById(R.id.selector).setBackgroundResource(R.drawable.sold_out_item_selector);
            } else {
                view.findViewById(R.id.selector).setBackgroundResource(R.drawable.product_list_selector);
            }

            CartToken token = adapterList.get(position);
            ProductData product = token.getProduct();

            // Item clicks read this tag to open product detail.
            view.setTag(token);

            View editView = view.findViewById(R.id.edit_layout);
            Button mDecrementQuantity = (Button) view.findViewById(R.id.decrement_quantity);
            mDecrementQuantity.setOnClickListener(mQuantityClickListener);
            mDecrementQuantity.setTag(token);

            // The buttons are enabled only inside 1 to maxAllowed units. QuantityClickListener
            // checks the same limits again on click.
            mDecrementQuantity.setEnabled(!(token.getUnits() == 1));

            Button mIncrementQuantity = (Button) view.findViewById(R.id.increment_quantity);
            mIncrementQuantity.setOnClickListener(mQuantityClickListener);
            mIncrementQuantity.setTag(token);

            // For example, with 3 of 3 allowed the increment button is disabled.
            mIncrementQuantity.setEnabled(!(token.getUnits() == token.getMaxAllowed()));

            TextView timeRemainingTextView = (TextView) view.findViewById(R.id.product_reserved_timer);
            ((TextView) view.findViewById(R.id.product_title)).setText(product.getTitle());

            try {
                // Total price is the per-unit amount times units. For example, "19.5" times 2
                // gives 39.0, which formats as "39" with at most two fraction digits.
                float perUnitPrice =Float.parseFloat(product.getOurPrice().getAmount());
                float totalPrice = perUnitPrice * token.getUnits();

                //Show at most 2 fraction digits
                final NumberFormat numberFormat = DecimalFormat.getInstance();
                numberFormat.setMaximumFractionDigits(2);
                String ourPrice=null;

                final String locale = context.getString(R.string.locale);
                // The display locale comes from a string resource, not the device. For ES and IT,
                // 39.0 becomes "39.00" followed by the symbol, with the separator taken from the
                // device's default number format. Elsewhere the symbol comes first.
                if ("ES".equals(locale) || "IT".equals(locale)) {
                    //ES/IT prices always show 2 decimal digits, symbol after the amount
                    numberFormat.setMinimumFractionDigits(2);
                    ourPrice = numberFormat.format(totalPrice)+product.getOurPrice().getSymbol();
                }
                else {
                    ourPrice = product.getOurPrice().getSymbol()+ numberFormat.format(totalPrice);
                }

                ((TextView) view.findViewById(R.id.our_price)).setText(ourPrice);
            } catch (Exception e) {
                // A price that cannot be parsed or formatted is logged and skipped, so the rest of
                // the row still fills in.
                Log.e("com.amazon.myhabit.activity.cart", "Exception in CartDrawerManager.SectionAdapter-getView", new Throwable(e.getLocalizedMessage()));
            }

            String productDetailText = product.getFormattedVariationData();
            String policyStr = "";

            // Two known policy codes map to localized text, and any other non-empty code is shown
            // as it stands. A null or empty policy adds nothing.
            if (product.getReturnPolicy() != null && product.getReturnPolicy().length() > 0) {
                if (product.getReturnPolicy().equals("standard")) {
                    policyStr = StringUtil.getDisplayString(R.string.standard);
                } else if (product.getReturnPolicy().equals("non_returnable")) {
                    policyStr = StringUtil.getDisplayString(R.string.nonreturnable);
                } else {
                    policyStr = product.getReturnPolicy();
                }

                // A separator is added only when both parts have text. For example, "Size: M" with
                // the standard policy becomes "Size: M, " followed by the policy text.
                if (!TextUtils.isEmpty(policyStr) && !TextUtils.isEmpty(productDetailText)) {
                    productDetailText += ", ";
                }
            }

            final TextView productDetailView = (TextView) view.findViewById(R.id.product_details);
            productDetailView.setSingleLine(false);
            productDetailView.setText(productDetailText);

            // With the stock-block feature on, the policy text is added with emphasized styling.
            // Otherwise it is appended as plain text.
            if(FeatureChecker.isStockBlockEnabled()) {
                List<TextViewStyleUtil.TextViewStyle> emphasizedStyle = Arrays.asList(TextViewStyleUtil.TextViewStyle.Emphasized);
                TextViewStyleUtil.applyTextStyleList(emphasizedStyle, context, productDetailView, policyStr);
            } else {
                productDetailView.append(policyStr);
            }

            if (!TextUtils.isEmpty(token.getShipSpeedLabel()) && !FeatureChecker.isStockBlockEnabled()) {
                ((TextView) view.findViewById(R.id.product_delivery)).setText(StringUtil.getDisplayString(R.string.ship_speed, token.getShipSpeedLabel()));
            } else {
                ((TextView) view.findViewById(R.id.product_delivery)).setText("");
            }

            ((TextView) view.findViewById(R.id.product_quantity)).setText(token.getUnits() + "");
            ((TextView) view.findViewById(R.id.product_quantity_text_view)).setText(token.getUnits() + "");

            // set Tag
            timeRemainingTextView.setTag(token);

            // A recycled row drops its earlier item's waitlist link and countdown.
            view.findViewById(R.id.move_to_waitlist).setVisibility(View.GONE);
            // Cancels a countdown left from this row's earlier item. Only active tokens below
            // start a new one.
            CountDownTimer oldTimer = timers.remove(view);
            if (oldTimer != null) {
                oldTimer.cancel();
            }

            if (token.isActive()) {
                // Time left is measured against the server timestamp held by ApplicationEx, not
                // the device clock.
                final long millis = token.getExpiresAt() - ApplicationEx.getCurrent().getServerTimeStamp();
                setupTimer(view, timeRemainingTextView, millis); //sets timer
            } else if (token.isExpired()) {
                timeRemainingTextView.setText(R.string.expired);

                // The waitlist link and sold-out status apply only to expired tokens that the
                // manager lists as unavailable.
                if(cartStateManager.getUnavailableProducts().contains(token)) {
                    final TextView moveToWaitlist = (TextView) view.findViewById(R.id.move_to_waitlist);
                    // Drop-ship products never get the waitlist link.
                    if(product.isDropShip()) {
                        moveToWaitlist.setVisibility(View.GONE);
                    } else {
                        moveToWaitlist.setVisibility(View.VISIBLE);
                        // Wraps the label in an underline tag before HTML parsing so it looks like
                        // a link.
                        String moveToWaitlistText = "<u>" + StringUtil.getDisplayString(R.string.move_to_waitlist) + "</u>";
                        moveToWaitlist.setText(Html.fromHtml(moveToWaitlistText));
                        moveToWaitlist.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MetricLoggerFactory.getInstance().addMetric("I", "Cart", "CartAddToWaitlist", "");
                                final Product addProduct = Product.fromCartToken(token);
                                // Always adds one unit to the waitlist, whatever quantity the cart
                                // holds. On success the cart is refreshed so the row updates.
                                addProduct.setUnits(1);
                                context.showProgressDialog();
                                cartStateManager.addToWaitlist(addProduct, new CartStateManager.Listener() {
                                    @Override
                                    public void success() {
                                        context.hideProgressDialog();
                                        refresh();
                                        Toast.makeText(context, R.string.added_to_waitlist_title, Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void failure(CartStateManager.ErrorType t, Exception e) {
                                        context.hideProgressDialog();
                                        showErrorToast();
                                    }
                                });
                            }
                        });
                    }

                    // Replaces the expired label when the manager reports the item sold out or
                    // held in other members' carts. Other statuses keep expired.
                    switch (cartStateManager.getSoldOutStatus(token.getBuyableAsin())) {
                        case SOLD_OUT:
                            timeRemainingTextView.setText(R.string.sold_out_cart);
                            break;
                        case IN_MEMBERS_CARTS:
                            timeRemainingTextView.setText(R.string.in_other_cart);
                            break;
                        default:
                            // Do nothing
                            break;
                    }
                }
            } else if (token.getState().equals("RETURNED")) {
                // Tokens in any other state leave the timer text as the recycled row last had it.
                timeRemainingTextView.setText(R.string.returned);
            }

            // set product Image
            ImageView cartImage = (ImageView) view.findViewById(R.id.product_image);
            String imageUrl = product.getThumbnail();
            if (!TextUtils.isEmpty(imageUrl)) {
                // Cuts everything after the first dot of the last path segment. For example,
                // "a/b/img.x.jpg" becomes "a/b/img". Then a sized ".jpg" suffix is appended.
                String pattern = "(.*)/([^.]*).*$";
                imageUrl = imageUrl.replaceAll(pattern, "$1/$2");
                DisplayMetrics dMetrics = ApplicationEx.getAppContext().getResources().getDisplayMetrics();
                // The two dimensions are 88 and 117 multiplied by the density factor that
                // ApplicationEx.getDeviceDensity returns for the screen width.
                String sclz = ".01._QL100_SR" + (88 * ApplicationEx.getDeviceDensity(dMetrics.widthPixels))
                        + "," + (117 * ApplicationEx.getDeviceDensity(dMetrics.widthPixels)) + "_SCLZZZZZZZ_" + ".jpg";
                imageUrl = imageUrl.concat(sclz);
                QuarterdeckImage.with(context)
                        .load(imageUrl)
                        .metrics("Cart", MetricType.ProductImageError)
                        .error(R.drawable.no_image)
                        .into(cartImage);
            } else {
                // A missing thumbnail is reported through shouldNotHappen with the item's buyable
                // id, and the placeholder image is shown.
                ApplicationEx.getCurrent().shouldNotHappen("Cart thumbnail null, asin: " + token.getBuyableAsin());
                cartImage.setImageResource(R.drawable.no_image);
            }

            Button deleteButton = (Button) view.findViewById(R.id.delete_button);
            View selectorView = view.findViewById(R.id.selector);
            // In edit mode, the quantity stepper and delete button appear. The stepper replaces
            // the quantity label only for active tokens.
            if (isEditMode) {
                if(isSoldOutAdapter) {
                    selectorView.setBackgroundResource(R.color.sold_out_default);
                } else {
                    selectorView.setBackgroundResource(R.color.transparent);
                }
                // Inactive tokens keep the plain quantity label even in edit mode.
                if (token.isActive()) {
                    editView.setVisibility(View.VISIBLE);
                    view.findViewById(R.id.product_quantity).setVisibility(View.GONE);
                }
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setOnClickListener(new DeleteButtonOnClickListener(token));
                mDecrementQuantity.setVisibility(View.VISIBLE);
                mIncrementQuantity.setVisibility(View.VISIBLE);
            } else {
                // Leaving edit mode restores the pressable selectors and hides every edit control.
                if(isSoldOutAdapter) {
                    selectorView.setBackgroundResource(R.drawable.sold_out_item_selector);
                } else {
                    selectorView.setBackgroundResource(R.drawable.product_list_selector);
                }
                editView.setVisibility(View.GONE);
                view.findViewById(R.id.product_quantity).setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.GONE);
                mDecrementQuantity.setVisibility(View.GONE);
                mIncrementQuantity.setVisibility(View.GONE);
            }
            return view;
        }
    }

    /**
     * Shows the section header of the first visible item in the fixed header view and remembers
     * the scroll position while the list is scrolling.
     */
    private class ScrollListenerForStickyHeaders implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Looks up the first visible row in totalList. A token shows the header of the section
            // it belongs to, and a header row shows its own text.
            if (totalList.size() != 0) {
                // Works only because totalList has exactly one entry per merge-adapter row. Adding
                // a row to one without the other would show the wrong header or go out of range.
                Object obj = totalList.get(firstVisibleItem);
                String headerText = "";
                if (obj instanceof CartToken) {
                    final CartToken t = (CartToken)obj;

                    // Defaults to the available header and switches to the sold-out header when
                    // the manager lists the token as unavailable.
                    headerText = StringUtil.getDisplayString(R.string.available_section_header, mAvailableToBuyAdapter.adapterList.size());
                    if (cartStateManager.getUnavailableProducts().contains(t)) {
                        headerText = StringUtil.getDisplayString(R.string.sold_out_section_header, mSoldOutAdapter.adapterList.size());
                    }
                } else if (obj instanceof String) {
                    headerText = (String) obj;
                }

                if (fixedSectionHeader != null) {
                    final TextView tv = (TextView) fixedSectionHeader.findViewById(R.id.category_header_text);
                    tv.setText(headerText);
                }

                fixedSectionHeader.setVisibility(View.VISIBLE);
                fixedSectionHeader.bringToFront();
                // The position is saved only while the list is moving, not for scroll calls made
                // when it is idle.
                if (scrollstate != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    index = firstVisibleItem;
                    View v = view.getChildAt(0);
                    top = (v == null) ? 0 : v.getTop();
                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Read by onScroll to decide whether the position is worth saving.
            scrollstate = scrollState;
        }
    }

    private class QuantityClickListener implements View.OnClickListener {
        /**
         * {@inheritDoc}
         */
        @Override
        public void onClick(View v) {
            CartToken selectedProduct = (CartToken) v.getTag();
            int deltaQuantity = 0;
            int viewId = v.getId();
            // Units stay between 1 and maxAllowed: a tap at either limit returns without any
            // request. Otherwise the change is minus one or plus one.
            if (viewId == R.id.decrement_quantity) {
                if (selectedProduct.getUnits() == 1) {
                    return;
                }
                deltaQuantity = -1;
            } else if (viewId == R.id.increment_quantity) {
                if (selectedProduct.getUnits() == selectedProduct.getMaxAllowed()) {
                    return;
                }
                deltaQuantity = 1;
            }
            // The progress dialog stays up until the manager answers. Success logs a metric and
            // reloads the cart, and failure shows an error toast.
            context.showProgressDialog();
            cartStateManager.updateQuantity(Product.fromCartToken(selectedProduct), deltaQuantity, new CartStateManager.Listener() {
                @Override
                public void success() {
                    context.hideProgressDialog();
                    MetricLoggerFactory.getInstance().addMetric("I", "Cart", "CartUpdateQuantity", "");
                    refresh();
                }

                @Override
                public void failure(CartStateManager.ErrorType t, Exception e) {
                    context.hideProgressDialog();
                    showErrorToast();
                }
            });
        }
    }

    /**
     * Bound to one token per row when edit mode draws it. The token is captured when getView runs.
     */
    class DeleteButtonOnClickListener implements View.OnClickListener {
        private final CartToken token;

        public DeleteButtonOnClickListener(CartToken token) {
            this.token = token;
        }

        @Override
        public void onClick(View v) {
            context.showProgressDialog();
            // Deletes the whole line item. Success reloads the drawer so the list and icon drop
            // it.
            cartStateManager.deleteItem(Product.fromCartToken(token), new CartStateManager.Listener() {
                @Override
                public void success() {
                    context.hideProgressDialog();
                    Toast.makeText(context, R.string.deleted_from_cart, Toast.LENGTH_SHORT).show();
                    refresh();
                }

                @Override
                public void failure(CartStateManager.ErrorType t, Exception e) {
                    context.hideProgressDialog();
                    showErrorToast();
                }
            });
        }
    }

    /**
     * Replaces the message view that every show method writes to.
     */
    void setEmptyOrNotSignedInCartTextView (TextView emptyOrNotSignedInCartTextView) {
        this.emptyOrNotSignedInCartTextView = emptyOrNotSignedInCartTextView;
    }

    /**
     * Swaps the host activity used for dialogs, intents and inflation. View fields already found
     * by initCart are not looked up again.
     */
    public void setContext(BaseActivity context) {
        this.context = context;
    }

    /**
     * Does nothing until setMenuItem has provided the action-bar item.
     */
    private void setCartIconCount() {
        if (this.cartMenuItem != null) {
            this.cartMenuItem.setIcon(getCartIconResIdForCurrentCount());
        }
    }

    /**
     * Sets the icon at once from the current state, so the item never waits for the next refresh.
     */
    public void setMenuItem(MenuItem cartMenuItem) {
        this.cartMenuItem = cartMenuItem;
        setCartIconCount();
    }

    /**
     * Replaces the manager used by every later load and cart change. Listeners already handed to
     * the previous manager still call back here.
     */
    void setCartStateManager(CartStateManager csm) {
        this.cartStateManager = csm;
    }
}
