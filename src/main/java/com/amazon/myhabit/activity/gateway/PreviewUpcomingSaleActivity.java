/*
 * Shows a sale that has not started yet: a header with the sale's details and, depending on the
 * customer, a prime badge or an upsell link, a grid of preview products fetched in the background,
 * and a reminder checkbox that appears once saved reminders finish loading. Creation builds the
 * views in order and starts the product request; success fills the grid, and failure shows a
 * dialog whose positive button runs the request again. A monitor runs between onResume and
 * onPause, and when the sale goes live it replaces the model and turns the reminder button into a
 * link to the live sale. The model, the reminder manager and the last toast are shared between the
 * lifecycle methods and the click listeners.
 */
package com.amazon.myhabit.activity.gateway;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.myhabit.activity.ActivityWithModel;
import com.amazon.myhabit.activity.ActivityWithModelStarter;
import com.amazon.myhabit.activity.PrimeUpsellActivity;
import com.amazon.myhabit.activity.SaleInfoPresenter;
import com.amazon.myhabit.activity.categories.BrowseListForCategoriesActivity;
import com.amazon.myhabit.android.ClickableSpanWithoutUnderline;
import com.amazon.myhabit.catalog.SaleBecomesActiveMonitor;
import com.amazon.myhabit.entities.MobileConfigItem;
import com.amazon.myhabit.entities.gateway.SalePOJO;
import com.amazon.myhabit.events.external.UserAction;
import com.amazon.myhabit.features.FeatureChecker;
import com.amazon.myhabit.image.QuarterdeckImage;
import com.amazon.myhabit.logging.det.MetricLoggerFactory;
import com.amazon.myhabit.logging.det.MetricType;
import com.amazon.myhabit.products.models.ProductPreview;
import com.amazon.myhabit.sales.model.SaleModel;
import com.amazon.myhabit.sales.model.UpcomingSaleProductsPreview;
import com.amazon.myhabit.services.BaseService;
import com.amazon.myhabit.services.GetUpcomingSaleProductListService;
import com.amazon.myhabit.sharing.ShareIconManager;
import com.amazon.myhabit.utils.StringUtil;
import com.amazon.myhabit.utils.TextViewStyleUtil;
import com.amazon.myhabit.widget.BadgeCheckbox;
import com.amazon.quarterdeck.R;

import java.util.List;

/**
 * Acts as listener for the product request, the reminder load and the sale-activation monitor, and
 * supplies the share data for the share icon.
 */
public class PreviewUpcomingSaleActivity extends ActivityWithModel<SaleModel>
        implements BaseService.Listener<UpcomingSaleProductsPreview>, SaleReminderManager.Listener, SaleBecomesActiveMonitor.Listener, ShareIconManager.ActivityWithShareIcon {
    /**
     * Stays null until saleRemindersAreLoaded runs, which is why onPause checks it before saving.
     */
    private SaleReminderManager salesReminder;
    /**
     * Set to null once the sale goes live, so onResume stops restarting it.
     */
    private SaleBecomesActiveMonitor saleBecomesActiveMonitor;
    /**
     * Holds the last toast shown by a product click, so it can be cancelled before a new one is
     * shown and when the screen pauses.
     */
    private Toast toast;

    /**
     * Has the share manager prepare its button after the menu is built, and passes on the
     * superclass's result unchanged.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean displayMenu = super.onCreateOptionsMenu(menu);
        shareIconManager.prepareShareButton();

        return displayMenu;
    }

    @Override
    protected void onCreateWithMobileAppConfig(Bundle savedInstance) {
        super.onCreateWithMobileAppConfig(savedInstance);

        setContentView(R.layout.upcoming_sale_preview);

        initializeHeaderTextView();
        initializeSaleInfoView();
        initializeProductsPreview();
        initializeSaleBecameActiveMonitor();

        SaleReminderManager.loadAsync(this, this);
    }

    @Override
    public Uri.Builder getShareUriBuilder() {
        String fragment = "page=b&dept=" + getModel().getDepartmentKey().getTextualRepresentation() + "&sale=" + getSale().getId();
        Uri.Builder shareUriBuilderForUpcoming = new Uri.Builder();
        shareUriBuilderForUpcoming.scheme("http").encodedAuthority(getString(R.string.hostname));
        shareUriBuilderForUpcoming.encodedFragment(fragment);
        return shareUriBuilderForUpcoming;
    }

    @Override
    public String getRefTag() {
        return StringUtil.getDisplayString(R.string.upcoming_sharing_ref_tag);
    }

    @Override
    public String getShareMetricSource() {
        return "Upcoming";
    }

    @Override
    public String getShareImage() {
        // Uses the same image rule as the gateway grid tiles.
        return SaleGridItemPresenter.getSaleImageUrl(getSale());
    }

    @Override
    public String getShareDescription() {
        // Host name, a blank line, then the sale's description.
        return getString(R.string.hostname) + "\n\n" + getSale().getDescription();
    }

    @Override
    public String getShareName() {
        return getSale().getTitle();
    }


    private void initializeSaleBecameActiveMonitor() {
        // Watches the current model and calls back saleHasBecomeActive; it only runs between
        // onResume and onPause.
        saleBecomesActiveMonitor = new SaleBecomesActiveMonitor(model, this);
    }

    /**
     * Replaces the model, so later browsing and reminder callbacks use the live sale, then drops
     * the monitor so onResume does not start it again.
     */
    public void saleHasBecomeActive(SaleModel activeSale){
        this.model = activeSale;
        MetricLoggerFactory.getInstance().addCounter("PreviewSaleBecameActive", 1);
        showGoToLiveEventButton();
        saleBecomesActiveMonitor = null;
    }

    private void showGoToLiveEventButton(){
        final Button setReminderButton = (Button)findViewById(R.id.button);

        // The swap happens in two stages: the button fades out, then in onAnimationEnd its text
        // and click target change and it fades back in, so the change is never seen mid-way.
        Animation hideReminderAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);

        hideReminderAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setReminderButton.setText(StringUtil.getDisplayString(R.string.upcoming_view_live_event));
                setReminderButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startBrowseSaleActivity();
                    }
                });
                Animation showGoToEventAnimation = AnimationUtils.loadAnimation(PreviewUpcomingSaleActivity.this, R.anim.fade_in);
                setReminderButton.startAnimation(showGoToEventAnimation);
            }
        });

        setReminderButton.startAnimation(hideReminderAnimation);

    }

    private void startBrowseSaleActivity(){
        // Opens the browse list for the model, which by now is the live sale set in
        // saleHasBecomeActive.
        BrowseListForCategoriesActivity.startForSale(this, model, UserAction.unknownAction());
    }


    private void initializeHeaderTextView() {
        actionBarManager.setActionBarTitle(StringUtil.getDisplayString(R.string.upcoming_sale_title));

    }

    private void initializeSaleInfoView() {
        ViewGroup saleHeaderView = (ViewGroup) findViewById(R.id.sale_info);
        SaleInfoPresenter saleInfoPresenter = new SaleInfoPresenter(getSale(), this);
        View saleInfoView = saleInfoPresenter.getView(saleHeaderView);

        // Prime customers see the badge only on tablets; non-prime customers get a "learn more"
        // link to PrimeUpsellActivity only when the prime feature is on; otherwise neither is
        // shown.
        if(MobileConfigItem.isPrimeCustomer) {
            if (isTablet()) {
                View primeBadge = saleInfoView.findViewById(R.id.prime_badge);
                primeBadge.setVisibility(View.VISIBLE);
            }
        }
        else if(FeatureChecker.isPrimeEnabled()) {
            TextView primeUpsell = (TextView) saleInfoView.findViewById(R.id.prime_upsell_label);
            TextViewStyleUtil.setLinkInTextView(this, primeUpsell, R.string.prime_sale_preview_learn_more, new ClickableSpanWithoutUnderline() {
                public void onClick(View widget) {
                    startActivity(new Intent(PreviewUpcomingSaleActivity.this, PrimeUpsellActivity.class));
                }
            });
            primeUpsell.setVisibility(View.VISIBLE);
        }
        saleHeaderView.addView(saleInfoView);
    }

    private SalePOJO getSale() {
        return model.getSale();
    }

    @Override
    public void onServiceSuccess(String serviceName, Object serviceContext, UpcomingSaleProductsPreview saleProductsPreview) {
        findViewById(R.id.loading_products_progress_bar).setVisibility(View.GONE);

        List<ProductPreview> previewProducts = saleProductsPreview.getProducts();

        LinearLayout rowContainerView = (LinearLayout) findViewById(R.id.products_preview);
        rowContainerView.setVisibility(View.VISIBLE);

        int productsPerRow = 2;
        if (isTablet()) {
            productsPerRow = 4;
        }

        // With 5 products and 2 per row this makes rows [0,1], [2,3] and [4]; the last row then
        // gets one empty filler view.
        for (int i = 0; i < previewProducts.size(); i = i + productsPerRow) {
            List<ProductPreview> rowsProducts = previewProducts.subList(i, Math.min(i + productsPerRow, previewProducts.size()));
            LinearLayout rowView = new LinearLayout(this);
            // The weight sum equals productsPerRow and each child has width 0 and weight 1, so
            // every cell, filler or product, gets the same share of the row.
            rowView.setWeightSum(productsPerRow);
            rowView.setOrientation(LinearLayout.HORIZONTAL);
            ViewGroup.LayoutParams rowLayoutParams = new ViewGroup.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

            rowView.setLayoutParams(rowLayoutParams);
            for (ProductPreview product : rowsProducts) {
                View productView = getProductPreviewView(product);
                productView.setOnClickListener(new UpcomingProductOnClickListener());

                rowView.addView(productView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));

                // the last product of a full row drops its horizontal padding and takes the row's vertical padding
                if (rowsProducts.indexOf(product) == productsPerRow - 1) {
                    productView.setPadding(0, rowView.getPaddingTop(), 0, rowView.getPaddingBottom());
                }
            }

            // if there aren't enough products in the row this will fill the space.
            if(i + productsPerRow > previewProducts.size()){
                for(int j = 0; j < productsPerRow - rowsProducts.size(); j++){
                    rowView.addView(new View(this), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
                }
            }
            rowContainerView.addView(rowView);
        }
    }

    @Override
    public void onServiceFailed(String serviceName, Object serviceContext, Exception failure) {
        showDialogForException(failure);
    }

    private void initializeProductsPreview() {
        getUpcomingSaleProducts(getSale());
    }

    protected View getProductPreviewView(ProductPreview productPreview) {
        LayoutInflater inflaterObject = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; onServiceSuccess supplies the layout params when it adds the
        // view to a row.
        View productPreviewView = inflaterObject.inflate(R.layout.upcoming_sale_preview_product, null);
        // setOnClickListener, called later in onServiceSuccess, makes the view clickable again.
        productPreviewView.setClickable(false);

        TextView titleView = (TextView) productPreviewView.findViewById(R.id.product_title);
        titleView.setText(productPreview.getTitle());

        ImageView productImageView = (ImageView) productPreviewView.findViewById(R.id.product_image);
        loadProductImage(productPreview.getImageUrl(), productImageView);
        return productPreviewView;
    }

    private void loadProductImage(String imageUrl, final ImageView productImageView) {
        // A failed load is counted under "Upcoming" and shows the no_load_browse drawable instead.
        QuarterdeckImage
                .with(this)
                .load(imageUrl)
                .metrics("Upcoming", MetricType.ProductImageError)
                .error(R.drawable.no_load_browse)
                .into(productImageView);
    }

    @Override
    public void onAlertDialogPositiveButton(int alertId) {
        // Retry after a failed load: runs the product request again.
        initializeProductsPreview();
    }

    @Override
    public void onAlertDialogNegativeButton(int alertId) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Null once the sale has gone live, so the monitor is not restarted.
        if (saleBecomesActiveMonitor != null) {
            saleBecomesActiveMonitor.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reminders are saved only if they have loaded.
        if (salesReminder != null) {
            salesReminder.save(this);
        }

        if (saleBecomesActiveMonitor != null){
            saleBecomesActiveMonitor.stop();
        }

        // Cancelled so a product's start-time toast does not stay on screen after leaving.
        if (toast != null) {
            toast.cancel();
        }

    }

    public static void start(final Context context, final SaleModel sale) {
        ActivityWithModelStarter.starter(context, PreviewUpcomingSaleActivity.class, sale, UserAction.unknownAction())
                .start();
    }

    @Override
    public void showProgressDialog() {

    }

    private GetUpcomingSaleProductListService getUpcomingSaleProducts(SalePOJO sale) {
        // The activity is the listener, so results arrive at onServiceSuccess or onServiceFailed.
        GetUpcomingSaleProductListService serviceRequest = new GetUpcomingSaleProductListService(sale);
        serviceRequest.setServiceListener(this);
        serviceRequest.run(null, "Upcoming");
        return serviceRequest;
    }

    @Override
    public void saleRemindersAreLoaded(final SaleReminderManager salesReminder) {
        this.salesReminder = salesReminder;
        BadgeCheckbox remindMeView = new BadgeCheckbox(this, R.id.request_reminder,
                new BadgeCheckbox.Listener() {
                    @Override
                    public void onChecked() {
                        // Reads model at click time, so after activation it refers to the live
                        // sale.
                        salesReminder.scheduleReminder(PreviewUpcomingSaleActivity.this, model);
                    }

                    @Override
                    public void onUnchecked() {
                        salesReminder.cancelReminder(PreviewUpcomingSaleActivity.this, model);
                    }
                }, R.string.request_reminder);
        remindMeView.setChecked(salesReminder.hasReminderForSale(model));
        remindMeView.setVisibility(View.VISIBLE);
    }

    /**
     * Each tap cancels the previous toast before showing a new one, so quick taps do not queue;
     * the time shown is the sale's start, the same for every product.
     */
    final class UpcomingProductOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(PreviewUpcomingSaleActivity.this, StringUtil.getDisplayString(R.string.starts) + " " + model.getSale().getStart().getLongDisplayString(), Toast.LENGTH_SHORT);

            toast.show();

        }

    }
}
