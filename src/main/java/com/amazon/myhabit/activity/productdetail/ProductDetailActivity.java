package com.amazon.myhabit.activity.productdetail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.actionbar.CartDrawerManager;
import com.amazon.myhabit.activity.BaseActivity;
import com.amazon.myhabit.activity.SpecificActivityStarter;
import com.amazon.myhabit.activity.ViewWithLoadingMilestones;
import com.amazon.myhabit.activity.WebViewActivity;
import com.amazon.myhabit.activity.cart.CartStateManager;
import com.amazon.myhabit.activity.cart.CartStateManagerFactory;
import com.amazon.myhabit.activity.gateway.SalesListModel;
import com.amazon.myhabit.activity.productdetail.variation.VariationController;
import com.amazon.myhabit.activity.steps.ActivityLoadingStep;
import com.amazon.myhabit.activity.steps.LoadProductAlternateImages;
import com.amazon.myhabit.activity.steps.LoadProductData;
import com.amazon.myhabit.activity.steps.LoadProductImage;
import com.amazon.myhabit.activity.steps.LoadProductVariations;
import com.amazon.myhabit.entities.AlternateView;
import com.amazon.myhabit.entities.ChildLevelBullet;
import com.amazon.myhabit.entities.Product;
import com.amazon.myhabit.entities.ProductDetails;
import com.amazon.myhabit.entities.ProductGalleryItem;
import com.amazon.myhabit.entities.ProductVariationsDetails;
import com.amazon.myhabit.entities.TeenagerLevelProductInfo;
import com.amazon.myhabit.entities.Token;
import com.amazon.myhabit.entities.TokenState;
import com.amazon.myhabit.entities.gateway.Asin;
import com.amazon.myhabit.entities.gateway.SalePOJO;
import com.amazon.myhabit.events.external.UserAction;
import com.amazon.myhabit.events.internal.InternalEvent;
import com.amazon.myhabit.events.internal.InternalEventDueToExternalEvent;
import com.amazon.myhabit.image.QuarterdeckImage;
import com.amazon.myhabit.logging.ImageLoadMetricMilestoneListener;
import com.amazon.myhabit.logging.LatencyLogger;
import com.amazon.myhabit.logging.det.MetricType;
import com.amazon.myhabit.models.DepartmentKey;
import com.amazon.myhabit.services.BaseService;
import com.amazon.myhabit.services.GetBuyableAsinInfoService;
import com.amazon.myhabit.services.GetProductDetailsService;
import com.amazon.myhabit.services.GetTokenForCustomer;
import com.amazon.myhabit.services.ServiceLocator;
import com.amazon.myhabit.services.Services;
import com.amazon.myhabit.utils.StringUtil;
import com.amazon.quarterdeck.R;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The product detail page. It loads the product's details (from its data URL, or through its sale
 * when the caller has no URL) and shows its picture, title and prices, the colour and size choice,
 * the bullets and extra information, and the button that puts the chosen variation in the cart or
 * on its waitlist. Tapping the picture opens the alternate views: zoomable images and videos.
 */
public class ProductDetailActivity extends BaseActivity implements ViewWithLoadingMilestones {

    private static final String METRIC_SOURCE = "Detail";

    private static final String ASIN_EXTRA = "asin";
    private static final String CASIN_EXTRA = "casin";
    private static final String PRIVATE_SALE_ID_EXTRA = "privateSaleId";
    private static final String BRAND_EXTRA = "brand";
    private static final String SHORT_TITLE_EXTRA = "shortTitle";
    private static final String ASIN_URL_EXTRA = "asinUrl";
    private static final String DEPARTMENT_EXTRA = "department";
    private static final String IS_SOLD_OUT_EXTRA = "isSoldOut";
    private static final String PRODUCT_EXTRA = "product";
    private static final String PRODUCT_TITLE_EXTRA = "productTitle";
    private static final String PRODUCT_IMAGE_URL_EXTRA = "productImageURL";
    private static final String PRODUCT_LIST_PRICE_EXTRA = "productListPrice";
    private static final String PRODUCT_OUR_PRICE_EXTRA = "productOurPrice";
    private static final String INITIALLY_SELECTED_CHILD_ASIN_EXTRA = "initiallySelectedChildAsin";
    private static final String IS_FROM_CART_ACTIVITY_EXTRA = "isFromCartActivity";
    private static final String IS_FROM_CATEGORIES_ACTIVITY_EXTRA = "isFromCategoriesActivity";
    private static final String MODEL_EXTRA = "model";

    /**
     * Clickstream subpages of the alternate views; the page itself has none.
     */
    private static final String ALTERNATE_IMAGES_SUBPAGE = "AltImages";
    private static final String VIDEO_SUBPAGE = "Video";

    private static final int ALTERNATE_VIEWS_FADE_MS = 200;

    /**
     * What the buy button says and whether it can be tapped.
     */
    private enum BuyButtonState {
        SELECT_VARIATION(R.string.please_select_a_variation, false),
        LOADING(R.string.loading, false),
        ADD_TO_CART(R.string.add_to_cart, true),
        JOIN_WAITLIST(R.string.join_waitlist, true),
        SOLD_OUT(R.string.sold_out_cart, false),
        IN_CART(R.string.in_your_cart, false),
        WAITLISTED(R.string.added_to_waitlist_title, false);

        final int textId;
        final boolean enabled;

        BuyButtonState(int textId, boolean enabled) {
            this.textId = textId;
            this.enabled = enabled;
        }
    }

    public static class Starter extends SpecificActivityStarter<Starter> {
        public Starter(Context packageContext, UserAction userAction) {
            super(packageContext, ProductDetailActivity.class, userAction);
        }

        public Starter putAsin(String asin) {
            return putExtra(ASIN_EXTRA, asin);
        }

        public Starter putCasin(String casin) {
            return putExtra(CASIN_EXTRA, casin);
        }

        public Starter putPrivateSaleId(String privateSaleId) {
            return putExtra(PRIVATE_SALE_ID_EXTRA, privateSaleId);
        }

        public Starter putBrand(String brand) {
            return putExtra(BRAND_EXTRA, brand);
        }

        public Starter putShortTitle(String shortTitle) {
            return putExtra(SHORT_TITLE_EXTRA, shortTitle);
        }

        public Starter putAsinUrl(String asinUrl) {
            return putExtra(ASIN_URL_EXTRA, asinUrl);
        }

        public Starter putDepartment(DepartmentKey department) {
            return putExtra(DEPARTMENT_EXTRA, department);
        }

        /**
         * "1" when the product is sold out in every variation.
         */
        public Starter putIsSoldOut(String isSoldOut) {
            return putExtra(IS_SOLD_OUT_EXTRA, isSoldOut);
        }

        /**
         * Only the product's title and brand travel in the intent.
         */
        public Starter putProduct(Product product) {
            return putExtra(PRODUCT_EXTRA, product);
        }

        public Starter putProductTitle(String productTitle) {
            return putExtra(PRODUCT_TITLE_EXTRA, productTitle);
        }

        public Starter putProductImageURL(String productImageURL) {
            return putExtra(PRODUCT_IMAGE_URL_EXTRA, productImageURL);
        }

        public Starter putProductListPrice(String productListPrice) {
            return putExtra(PRODUCT_LIST_PRICE_EXTRA, productListPrice);
        }

        public Starter putProductOurPrice(String productOurPrice) {
            return putExtra(PRODUCT_OUR_PRICE_EXTRA, productOurPrice);
        }

        public Starter putInitiallySelectedChildAsin(String childAsin) {
            return putExtra(INITIALLY_SELECTED_CHILD_ASIN_EXTRA, childAsin);
        }

        public Starter putIsFromCartActivity(boolean isFromCartActivity) {
            return putExtra(IS_FROM_CART_ACTIVITY_EXTRA, isFromCartActivity);
        }

        public Starter putIsFromCategoriesActivity(boolean isFromCategoriesActivity) {
            return putExtra(IS_FROM_CATEGORIES_ACTIVITY_EXTRA, isFromCategoriesActivity);
        }

        public Starter putModel(Model model) {
            return putExtra(MODEL_EXTRA, model);
        }
    }

    /**
     * What the caller knows of the product: its parent asin, sale and brand, where it was found,
     * and its short title and data URL when the caller has them.
     */
    public static final class Model implements Serializable {
        private static final long serialVersionUID = 1L;

        private final String asin;
        private final String saleId;
        private final String brand;
        private final String shortTitle;
        private final URL asinUrl;
        private final DiscoveryMethod origin;

        private Model(String asin, String saleId, String brand, String shortTitle, URL asinUrl, DiscoveryMethod origin) {
            this.asin = asin;
            this.saleId = saleId;
            this.brand = brand;
            this.shortTitle = shortTitle;
            this.asinUrl = asinUrl;
            this.origin = origin;
        }

        public static Model parentAsinFromSaleBrowse(String asin, String saleId, String brand, URL asinUrl) {
            return new Model(asin, saleId, brand, null, asinUrl, null);
        }

        public static Model fromSaleBrowse(String asin, String saleId, String brand, String shortTitle, URL asinUrl) {
            return new Model(asin, saleId, brand, shortTitle, asinUrl, null);
        }

        public static Model parentAsinFromBrowse(String asin, String saleId, String brand, URL asinUrl, DiscoveryMethod origin) {
            return new Model(asin, saleId, brand, null, asinUrl, origin);
        }

        public static Model fromBrowse(String asin, String saleId, String brand, String shortTitle, URL asinUrl, DiscoveryMethod origin) {
            return new Model(asin, saleId, brand, shortTitle, asinUrl, origin);
        }

        public static Model fromCart(String parentAsin, String saleId, String brand) {
            return new Model(parentAsin, saleId, brand, null, null, null);
        }

        public static Model fromDeepLink(String asin, String saleId) {
            return new Model(asin, saleId, null, null, null, new DiscoveredThroughDeepLink());
        }

        /**
         * How the product was found; null when it was opened from a sale's list or the cart.
         */
        public DiscoveryMethod getOrigin() {
            return origin;
        }
    }

    private static final class DiscoveredThroughDeepLink implements DiscoveryMethod {
        private static final long serialVersionUID = 1L;

        @Override
        public boolean isFromDeepLinking() {
            return true;
        }
    }

    private Model model;
    private ProductDetails productDetails;
    private VariationController variationController;
    private AltViewWidget altViewWidget;
    private TeenagerLevelProductInfo shownProductInfo;
    /**
     * The variation chosen in every dimension; null until there is one.
     */
    private String selectedChildAsin;
    private boolean isShowingVideo;
    private AnimatedViewVisibilityState altViewState = AnimatedViewVisibilityState.BeingHidden;
    private BuyButtonState buyButtonState;
    private ImageView productImage;
    private Button buyButton;
    private ProductDetailBulletList bulletList;

    @Override
    protected void onCreateWithMobileAppConfig(Bundle savedInstanceState) {
        super.onCreateWithMobileAppConfig(savedInstanceState);
        setContentView(R.layout.product_detail_activity);

        Product product = getIntent().getParcelableExtra(PRODUCT_EXTRA);
        actionBarManager.setActionBarTitle(firstNonEmpty(getIntent().getStringExtra(BRAND_EXTRA), getModel().brand,
                product == null ? null : product.getBrand()));
        setText(R.id.product_detail_title, firstNonEmpty(getIntent().getStringExtra(PRODUCT_TITLE_EXTRA),
                getIntent().getStringExtra(SHORT_TITLE_EXTRA), getModel().shortTitle, product == null ? null : product.getTitle()));
        TextView listPrice = (TextView) findViewById(R.id.product_detail_list_price);
        listPrice.setPaintFlags(listPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        showPrices(getIntent().getStringExtra(PRODUCT_OUR_PRICE_EXTRA), getIntent().getStringExtra(PRODUCT_LIST_PRICE_EXTRA), null);

        bulletList = new ProductDetailBulletList(this, (LinearLayout) findViewById(R.id.product_detail_bullets));
        productImage = (ImageView) findViewById(R.id.product_detail_image);
        showMainImage(getIntent().getStringExtra(PRODUCT_IMAGE_URL_EXTRA));
        productImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAltView();
            }
        });
        buyButton = (Button) findViewById(R.id.product_detail_buy_button);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBuyButtonClicked();
            }
        });
        showBuyButton(BuyButtonState.LOADING);

        loadProduct();
    }

    public Model getModel() {
        if (model == null) {
            model = (Model) getIntent().getSerializableExtra(MODEL_EXTRA);
            if (model == null) {
                model = new Model(null, null, null, null, null, null);
            }
        }
        return model;
    }

    public DepartmentKey departmentKeyOrNullIfUnknown() {
        return (DepartmentKey) getIntent().getSerializableExtra(DEPARTMENT_EXTRA);
    }

    /**
     * The alternate view being shown, or null for the page itself.
     */
    public String getCurrentSubPage() {
        if (altViewState == AnimatedViewVisibilityState.BeingHidden || altViewState == AnimatedViewVisibilityState.AnimatedTowardsBeingHidden) {
            return null;
        }
        return isShowingVideo ? VIDEO_SUBPAGE : ALTERNATE_IMAGES_SUBPAGE;
    }

    public String getSaleId() {
        String saleId = getIntent().getStringExtra(PRIVATE_SALE_ID_EXTRA);
        return saleId != null ? saleId : getModel().saleId;
    }

    /**
     * The parent asin.
     */
    public String getAsin() {
        String asin = getIntent().getStringExtra(ASIN_EXTRA);
        return asin != null ? asin : getModel().asin;
    }

    public String getCurrentVariationProductId() {
        return selectedChildAsin;
    }

    /**
     * Only a fully shown alternate view answers taps and zooms.
     */
    public boolean shouldAlternateViewsRespondToEvents() {
        return altViewState == AnimatedViewVisibilityState.BeingShown;
    }

    @Override
    public Set<ActivityLoadingStep> atfSteps() {
        return new HashSet<ActivityLoadingStep>(Arrays.asList(new LoadProductData(this), new LoadProductImage(this)));
    }

    @Override
    public Set<ActivityLoadingStep> cfSteps() {
        return new HashSet<ActivityLoadingStep>(Arrays.asList(new LoadProductData(this), new LoadProductImage(this),
                new LoadProductVariations(this)));
    }

    @Override
    public Set<ActivityLoadingStep> pageLoadSteps() {
        return new HashSet<ActivityLoadingStep>(Arrays.asList(new LoadProductData(this), new LoadProductImage(this),
                new LoadProductVariations(this), new LoadProductAlternateImages(this)));
    }

    /**
     * Finds the product's data URL: given by the caller, known from the sale being browsed, or
     * else looked up in its sale (from the cart and from links).
     */
    private void loadProduct() {
        findViewById(R.id.product_detail_progressbar).setVisibility(View.VISIBLE);
        String url = getModel().asinUrl != null ? getModel().asinUrl.toString() : getIntent().getStringExtra(ASIN_URL_EXTRA);
        Asin asinInSale = ApplicationEx.getAsinsMap().get(getAsin());
        if (url == null && asinInSale != null) {
            url = asinInSale.getUrl();
        }
        if (url != null) {
            loadProductDetails(url);
            return;
        }
        ApplicationEx.salesListModel.getSaleWithAsins(getSaleId(), new SalesListModel.GetSaleListener() {
            @Override
            public void gotSale(SalePOJO sale) {
                Asin asin = sale.getAsins() == null ? null : sale.getAsins().get(getAsin());
                if (asin != null) {
                    loadProductDetails(asin.getUrl());
                } else {
                    onProductFailed(ServiceLocator.GetPrivateSaleService,
                            new IllegalStateException(String.format("Sale %s has no asin %s", getSaleId(), getAsin())));
                }
            }

            @Override
            public void failedToGetSale(Exception exception) {
                onProductFailed(ServiceLocator.GetPrivateSaleService, exception);
            }
        });
    }

    private void loadProductDetails(String url) {
        GetProductDetailsService service;
        try {
            service = new GetProductDetailsService(new URL(url), getSaleId());
        } catch (MalformedURLException e) {
            onProductFailed(ServiceLocator.ProductDetailsService, e);
            return;
        }
        service.setServiceListener(new BaseService.Listener<ProductDetails>() {
            @Override
            public void onServiceSuccess(String serviceName, Object context, ProductDetails details) {
                onProductLoaded(details);
            }

            @Override
            public void onServiceFailed(String serviceName, Object context, Exception exception) {
                onProductFailed(serviceName, exception);
            }
        });
        service.run(null, METRIC_SOURCE);
    }

    private void onProductFailed(String serviceName, Exception exception) {
        findViewById(R.id.product_detail_progressbar).setVisibility(View.GONE);
        onServiceFailed(serviceName, null, exception);
        showDialogForException(exception);
    }

    /**
     * The retry of the error dialog loads the product again; cancelling leaves the page.
     */
    @Override
    public void onAlertDialogPositiveButton(int alertId) {
        loadProduct();
    }

    @Override
    public void onAlertDialogNegativeButton(int alertId) {
        finish();
    }

    private void onProductLoaded(ProductDetails details) {
        productDetails = details;
        findViewById(R.id.product_detail_progressbar).setVisibility(View.GONE);
        LatencyLogger.publishStepHasBeenCompleted(new LoadProductData(this), triggeringEvent);

        if (!TextUtils.isEmpty(details.getShortTitle())) {
            setText(R.id.product_detail_title, details.getShortTitle());
        }
        setText(R.id.product_detail_description, details.getShortProductDescription());
        if (details.getExtraProductDetailInformation() != null) {
            new ProductDetailsExtraInformation(this, details.getExtraProductDetailInformation(),
                    (LinearLayout) findViewById(R.id.product_detail_extra_information)).showExtraInformation();
        }

        // The colour shown first is that of the child asin asked for, else of the one the list
        // showed; the colour is the first index of every variation.
        String initialChildAsin = getIntent().getStringExtra(INITIALLY_SELECTED_CHILD_ASIN_EXTRA);
        ProductVariationsDetails shownVariation = details.getVariationDetailsForAsin(
                initialChildAsin != null ? initialChildAsin : getIntent().getStringExtra(CASIN_EXTRA));
        List<Integer> shownIndices = shownVariation == null ? null : shownVariation.getVariationIndices();
        int colorPosition = shownIndices == null || shownIndices.isEmpty() ? 0 : shownIndices.get(0);
        showProductInfo(details.getTeenagerLevelProductInfo(colorPosition));

        List<ProductVariationsDetails> variations = details.getProductsVariationsList();
        if (!variations.isEmpty()) {
            showPrices(variations.get(0));
        }

        variationController = new VariationController(this, (LinearLayout) findViewById(R.id.product_detail_variations), null);
        variationController.setProductVariationsDetails(variations);
        variationController.setColorDimensionChangeEventListener(new VariationController.GetColorDimensionChangeEvent() {
            @Override
            public void onColorChange(int position, String colorVariation) {
                showProductInfo(productDetails.getTeenagerLevelProductInfo(position));
            }

            @Override
            public void onVariationSelected(String variationAsin) {
                selectVariation(variationAsin);
            }

            @Override
            public void onDimensionSelectionChange() {
                clearSelectedVariation();
            }
        });
        DepartmentKey department = departmentKeyOrNullIfUnknown();
        variationController.initialize(details.getVariationTypeList(), colorPosition, SizeChartGL.fromString(details.getProductGL()),
                department == null ? "" : department.toString());
        if (initialChildAsin != null && details.getVariationDetailsForAsin(initialChildAsin) != null) {
            variationController.selectAsin(initialChildAsin);
        } else if (details.getVariationTypeList().isEmpty() && variations.size() == 1) {
            selectVariation(variations.get(0).getVariationAsinId());
        }
        if (selectedChildAsin == null) {
            clearSelectedVariation();
        }
        LatencyLogger.publishStepHasBeenCompleted(new LoadProductVariations(this), triggeringEvent);
    }

    private void selectVariation(String childAsin) {
        selectedChildAsin = childAsin;
        showPrices(productDetails.getVariationDetailsForAsin(childAsin));
        showBullets();
        loadBuyability(childAsin);
    }

    private void clearSelectedVariation() {
        selectedChildAsin = null;
        ((LinearLayout) findViewById(R.id.product_detail_policies)).removeAllViews();
        showBullets();
        showBuyButton("1".equals(getIntent().getStringExtra(IS_SOLD_OUT_EXTRA)) ? BuyButtonState.SOLD_OUT : BuyButtonState.SELECT_VARIATION);
    }

    /**
     * Shows the images and videos of one colour (or of the product when it has no colours).
     */
    private void showProductInfo(TeenagerLevelProductInfo info) {
        if (info == null || info == shownProductInfo) {
            return;
        }
        shownProductInfo = info;
        List<AlternateView> views = info.getAlternateViewList();
        String mainImage = views.isEmpty() ? getIntent().getStringExtra(PRODUCT_IMAGE_URL_EXTRA) : views.get(0).getImage();
        showMainImage(mainImage);

        if (altViewWidget == null) {
            altViewWidget = new AltViewWidget(this, info, new AltViewWidget.Listener() {
                @Override
                public void alternateViewSelected(ProductGalleryItem selectedItem, ProductGalleryItem previouslySelectedItem) {
                    isShowingVideo = selectedItem.isVideo();
                    publishDueToUserAction(new AlternateViewWasSelected(ProductDetailActivity.this, selectedItem, previouslySelectedItem));
                }
            });
        } else {
            altViewWidget.setAsinLevelProductInfo(info);
        }
        // The gallery starts again at its first item: the first image, or a video when there is
        // no image.
        isShowingVideo = views.isEmpty() && info.getVideoUrls() != null && info.getVideoUrls().length > 0;

        // The main image counts as loaded once it is fetched, the alternate images once all are.
        List<String> urls = new ArrayList<String>();
        if (!TextUtils.isEmpty(mainImage)) {
            urls.add(mainImage);
        }
        for (AlternateView view : views) {
            if (!TextUtils.isEmpty(view.getZoomImage())) {
                urls.add(view.hasRealZoomImage() ? StringUtil.appendParametersToImageString(view.getZoomImage()) : view.getZoomImage());
            }
        }
        QuarterdeckImage.with(this).fetchImages(urls, 1, 1,
                new ImageLoadMetricMilestoneListener(new LoadProductImage(this), null, new LoadProductAlternateImages(this), triggeringEvent),
                METRIC_SOURCE, MetricType.ProductImageError);
        showBullets();
    }

    private void showMainImage(String url) {
        if (!TextUtils.isEmpty(url)) {
            QuarterdeckImage.with(this).load(url).metrics(METRIC_SOURCE, MetricType.ProductImageError).error(R.drawable.no_image).into(productImage);
        }
    }

    private void showPrices(ProductVariationsDetails variation) {
        showPrices(variation.getOurPrice() == null ? null : variation.getOurPrice().getDisplay(),
                variation.getListPrice() == null ? null : variation.getListPrice().getDisplay(), variation.getPpu());
    }

    private void showPrices(String ourPrice, String listPrice, String pricePerUnit) {
        setText(R.id.product_detail_our_price, ourPrice);
        setText(R.id.product_detail_list_price, listPrice);
        setText(R.id.product_detail_ppu, pricePerUnit);
    }

    /**
     * The product's bullets, then those of the chosen variation and the model's description, then
     * the warnings in bold.
     */
    private void showBullets() {
        if (productDetails == null) {
            return;
        }
        List<ProductBulletDisplayModel> bullets = new ArrayList<ProductBulletDisplayModel>();
        if (productDetails.getProductDescription() != null) {
            for (String text : productDetails.getProductDescription()) {
                bullets.add(new ProductBulletDisplayModel(text, null));
            }
        }
        ProductVariationsDetails variation = productDetails.getVariationDetailsForAsin(selectedChildAsin);
        if (variation != null && variation.getChildLevelBullets() != null) {
            for (ChildLevelBullet bullet : variation.getChildLevelBullets()) {
                bullets.add(new ProductBulletDisplayModel(bullet.getValue(), null));
            }
        }
        if (shownProductInfo != null && !TextUtils.isEmpty(shownProductInfo.getModelDescription())) {
            bullets.add(new ProductBulletDisplayModel(shownProductInfo.getModelDescription(), null));
        }
        for (String warning : productDetails.getWarningsList()) {
            bullets.add(new ProductBulletDisplayModel(warning, ProductBulletDisplayModel.FORMAT_BOLD));
        }
        bulletList.updateBulletList(bullets);
    }

    /**
     * Units left to reserve can go to the cart; when all are held in carts the customer can join
     * the waitlist (unless the variation hides it); otherwise it is sold out. A signed-in customer
     * is then told whether the variation is already in the cart or on the waitlist.
     */
    private void loadBuyability(final String childAsin) {
        showBuyButton(BuyButtonState.LOADING);
        GetBuyableAsinInfoService service = new GetBuyableAsinInfoService(childAsin, getSaleId(), true);
        service.setServiceListener(new BaseService.Listener<ContentValues>() {
            @Override
            public void onServiceSuccess(String serviceName, Object context, ContentValues info) {
                if (!childAsin.equals(selectedChildAsin)) {
                    return;
                }
                boolean isBlacklisted = Boolean.TRUE.equals(info.getAsBoolean("isBlacklisted"));
                Integer reserved = info.getAsInteger("reserved");
                Integer claimed = info.getAsInteger("claimed");
                String hideWaitlist = productDetails.getVariationDetailsForAsin(childAsin).getHideWaitlist();
                BuyButtonState state;
                if (!isBlacklisted && reserved != null && reserved > 0) {
                    state = BuyButtonState.ADD_TO_CART;
                } else if (!isBlacklisted && claimed != null && claimed > 0 && !"1".equals(hideWaitlist) && !Boolean.parseBoolean(hideWaitlist)) {
                    state = BuyButtonState.JOIN_WAITLIST;
                } else {
                    state = BuyButtonState.SOLD_OUT;
                }
                showBuyable(childAsin, state);
            }

            @Override
            public void onServiceFailed(String serviceName, Object context, Exception exception) {
                // The cart call reports whatever keeps the variation from being bought.
                if (childAsin.equals(selectedChildAsin)) {
                    showBuyable(childAsin, BuyButtonState.ADD_TO_CART);
                }
            }
        });
        service.run(null, METRIC_SOURCE);
    }

    private void showBuyable(final String childAsin, BuyButtonState state) {
        showBuyButton(state);
        LinearLayout policies = (LinearLayout) findViewById(R.id.product_detail_policies);
        policies.removeAllViews();
        for (View policy : productDetails.getVariationDetailsForAsin(childAsin).buildDisplayablePolicy(this, state == BuyButtonState.SOLD_OUT)) {
            policies.addView(policy);
        }
        if (state == BuyButtonState.SOLD_OUT || !Services.isRecognizedCustomer(this)) {
            return;
        }
        BaseService service = GetTokenForCustomer.noThrowNew(childAsin, getSaleId());
        service.setServiceListener(new BaseService.Listener<Token>() {
            @Override
            public void onServiceSuccess(String serviceName, Object context, Token token) {
                if (!childAsin.equals(selectedChildAsin) || token == null) {
                    return;
                }
                if (token.state == TokenState.RESERVED || token.state == TokenState.PENDING_CLAIM) {
                    showBuyButton(BuyButtonState.IN_CART);
                } else if (token.state == TokenState.WAITLISTED) {
                    showBuyButton(BuyButtonState.WAITLISTED);
                }
            }

            @Override
            public void onServiceFailed(String serviceName, Object context, Exception exception) {
            }
        });
        service.run(null, METRIC_SOURCE);
    }

    private void showBuyButton(BuyButtonState state) {
        buyButtonState = state;
        buyButton.setText(StringUtil.getDisplayString(state.textId,
                variationController == null ? "" : variationController.unSelectedDimensionName()));
        buyButton.setEnabled(state.enabled);
    }

    /**
     * Only a signed-in customer has a cart: anyone else is asked to sign in first.
     */
    private void onBuyButtonClicked() {
        if (!Services.isRecognizedCustomer(this)) {
            WebViewActivity.startLoginActivityForResult(this, CartDrawerManager.SIGNIN_RETURN_CODE);
        } else {
            addSelectedVariationToCartOrWaitlist();
        }
    }

    private void addSelectedVariationToCartOrWaitlist() {
        final boolean toWaitlist = buyButtonState == BuyButtonState.JOIN_WAITLIST;
        final String childAsin = selectedChildAsin;
        Product product = new Product();
        product.setBuyableAsin(childAsin);
        product.setPrivateSaleID(getSaleId());
        product.setUnits(1);
        showBuyButton(BuyButtonState.LOADING);

        CartStateManager.Listener listener = new CartStateManager.Listener() {
            @Override
            public void success() {
                if (toWaitlist) {
                    Toast.makeText(ProductDetailActivity.this, R.string.added_to_waitlist_title, Toast.LENGTH_SHORT).show();
                    showBuyButton(BuyButtonState.WAITLISTED);
                } else {
                    getCartManager().refresh();
                    actionBarManager.openRightDrawer();
                    showBuyButton(BuyButtonState.IN_CART);
                }
            }

            @Override
            public void failure(CartStateManager.ErrorType error, Exception exception) {
                int message;
                switch (error) {
                    case TOKEN_LIMIT_EXCEEDED:
                    case CUSTOMER_LIMIT_EXCEEDED:
                        message = R.string.item_limit_exceeded;
                        break;
                    case ALL_RESERVED_CLAIMED:
                        message = R.string.in_other_cart;
                        break;
                    default:
                        message = R.string.default_error_message;
                }
                Toast.makeText(ProductDetailActivity.this, StringUtil.getDisplayString(message), Toast.LENGTH_LONG).show();
                if (childAsin.equals(selectedChildAsin)) {
                    loadBuyability(childAsin);
                }
            }
        };
        if (toWaitlist) {
            CartStateManagerFactory.getInstance().addToWaitlist(product, listener);
        } else {
            CartStateManagerFactory.getInstance().addToCart(product, getModel().getOrigin(), listener);
        }
    }

    /**
     * Shows the gallery of the shown colour over the page, fading it in; the thumbnails come once
     * it is in place.
     */
    private void openAltView() {
        if (altViewWidget == null || altViewState != AnimatedViewVisibilityState.BeingHidden) {
            return;
        }
        altViewWidget.showExceptForThumbnailsNavigation();
        altViewState = AnimatedViewVisibilityState.AnimatedTowardsBeingShown;
        publishDueToUserAction(new EnteredTheAlternateImagesView(this));
        View container = findViewById(R.id.altViewContainer);
        container.setAlpha(0f);
        container.animate().alpha(1f).setDuration(ALTERNATE_VIEWS_FADE_MS).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                altViewState = AnimatedViewVisibilityState.BeingShown;
                altViewWidget.showThumbnailsNavigation();
            }
        });
    }

    /**
     * Stops the videos and fades the gallery out.
     */
    public void closeAltView() {
        if (altViewState != AnimatedViewVisibilityState.BeingShown) {
            return;
        }
        altViewState = AnimatedViewVisibilityState.AnimatedTowardsBeingHidden;
        altViewWidget.cleanUp();
        publishDueToUserAction(new ExitedTheAlternateImagesView(this));
        final View container = findViewById(R.id.altViewContainer);
        container.animate().alpha(0f).setDuration(ALTERNATE_VIEWS_FADE_MS).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                container.setVisibility(View.GONE);
                altViewState = AnimatedViewVisibilityState.BeingHidden;
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (altViewState == AnimatedViewVisibilityState.BeingHidden) {
            super.onBackPressed();
        } else {
            closeAltView();
        }
    }

    @Override
    protected void onDestroy() {
        QuarterdeckImage.with(this).cancelRequests();
        if (altViewWidget != null) {
            altViewWidget.cleanUp();
        }
        super.onDestroy();
    }

    private void publishDueToUserAction(InternalEvent event) {
        publish(InternalEventDueToExternalEvent.create(event, UserAction.actionIn(this)));
    }

    /**
     * Shows the text, or hides the view when there is none.
     */
    private void setText(int textViewId, String text) {
        TextView textView = (TextView) findViewById(textViewId);
        textView.setText(text);
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    private static String firstNonEmpty(String... values) {
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return null;
    }
}
