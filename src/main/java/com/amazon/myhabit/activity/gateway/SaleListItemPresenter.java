/*
 * Turns one sale into a list-row view, inflating a new row when none is passed in and otherwise
 * reusing the given one. createNewView sizes the large and small image areas from the display
 * width and stores a ViewHolder of child views as the row's tag. present reads that holder back,
 * so any reused view must carry a holder under the same tag id. present then picks the large or
 * small layout, clears old bitmaps and hands the holder to the image loader as its callback
 * target, so the loader's later success or failure swaps the progress bar for the picture or a
 * placeholder.
 */
package com.amazon.myhabit.activity.gateway;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.myhabit.activity.BaseActivity;
import com.amazon.myhabit.entities.gateway.SalePOJO;
import com.amazon.myhabit.image.QuarterdeckImage;
import com.amazon.myhabit.logging.det.MetricType;
import com.amazon.myhabit.utils.Util;
import com.amazon.quarterdeck.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class SaleListItemPresenter {

    /**
     * Width-to-height ratios: the large image area is 2.78 times as wide as it is tall, and the
     * small image area is 1.11 times as wide as that same height (see createNewView).
     */
    protected static final double LARGE_SALE_IMAGE_ASPECT_RATIO = 2.78;
    protected static final double SMALL_SALE_IMAGE_ASPECT_RATIO = 1.11;
    public static final int SALE_IMG_HEIGHT = 115;

    public static final String VIEW_TAG_PREFIX = "saleList- ";

    View view;
    private SalePOJO sale;
    private SectionDivider position;
    private Context context;
    private Fragment fragment;

    public static enum SectionDivider {
        BOTH,		// Show a divider on both the top and the bottom
        BOTTOM, 	// Only show a divider on the bottom
        NONE		// Do not show a divider on either the top or the bottom
    }

    /**
     * The fragment's activity is cast to BaseActivity, so it must be one (or null) or the cast
     * throws. The fragment is stored only after the delegated constructor has run, which works
     * because createNewView does not use it; requestSaleImage later prefers it over the context.
     */
    public SaleListItemPresenter(View view, SalePOJO sale, SectionDivider position, Fragment fragment) {
        this(view, sale, position, (BaseActivity) fragment.getActivity());
        this.fragment = fragment;
    }

    public SaleListItemPresenter(View view, SalePOJO sale, SectionDivider position, Context context) {
        this.view = view;
        this.sale = sale;
        this.position = position;
        this.context = context;
        // A null view means no reusable row was supplied; the newly inflated row comes with its
        // ViewHolder tag already set.
        if (view == null) {
            this.view = createNewView();
        }
    }

    void present() {
        // The holder is the one createNewView attached; holder.sale is overwritten so a recycled
        // row refers to the current sale.
        ViewHolder holder = getViewHolder();
        holder.sale = sale;

        // Small sales show the labelled layout with the small image, others the full-width large
        // one. loadingBar and imageView are re-pointed on each call, so the image callbacks act on
        // the views of the layout chosen here.
        if(sale.isSmallSaleImage()){
            holder.labelledImageView.setVisibility(View.VISIBLE);
            holder.largeImageView.setVisibility(View.GONE);
            holder.loadingBar = (ProgressBar) view.findViewById(R.id.category_item_small_progressbar);
            holder.imageView = holder.smallImage;
        }
        else{
            holder.labelledImageView.setVisibility(View.GONE);
            holder.largeImageView.setVisibility(View.VISIBLE);
            holder.loadingBar = (ProgressBar) view.findViewById(R.id.category_item_progressbar);
            holder.imageView = holder.image;
        }

        // Both image views are cleared and the spinner is shown before loading, so a recycled row
        // does not keep showing the previous sale's picture while the new one loads.
        holder.imageView.setImageBitmap(null);
        holder.smallImage.setImageBitmap(null);
        holder.loadingBar.setVisibility(View.VISIBLE);
        requestSaleImage(getSaleImageUrl(sale), holder);

        int primeVisibility = sale.isPrime() ? View.VISIBLE : View.GONE;
        holder.smallImagePrimeBadge.setVisibility(primeVisibility);
        holder.largeImagePrimeBadge.setVisibility(primeVisibility);

        holder.soldOutText.setVisibility(sale.isSoldOut() ? View.VISIBLE : View.GONE);

        // BOTH shows the top and bottom dividers, BOTTOM only the bottom one, NONE neither.
        holder.topDivider.setVisibility(position == SectionDivider.BOTH ? View.VISIBLE : View.GONE);
        holder.bottomDivider.setVisibility(position == SectionDivider.NONE ? View.GONE : View.VISIBLE);

        // The title must be non-null; toUpperCase uses the default locale.
        holder.saleTitleView.setText(sale.getTitle().toUpperCase());
    }


    public static String getSaleImageUrl(SalePOJO sale) {
        return sale.getMobileSaleImageUrl();
    }

    void requestSaleImage(String imageUrlWithParams, ViewHolder holder) {
        // Loading is tied to the fragment when there is one, else to the context. The resize
        // target follows the same small/large choice as present, and the holder itself receives
        // the result.
        QuarterdeckImage qdImage = QuarterdeckImage.with(context);
        if(fragment != null){
            qdImage = QuarterdeckImage.with(fragment);
        }
        qdImage
                .load(imageUrlWithParams)
                .metrics("Gateway", MetricType.ProductImageError)
                .resize(sale.isSmallSaleImage() ?
                        QuarterdeckImage.ImageSource.GATEWAY_MOBILE_SALE_SMALL : QuarterdeckImage.ImageSource.GATEWAY_MOBILE_SALE)
                .into(holder);

    }

    View createNewView() {
        LayoutInflater inflaterObject = LayoutInflater.from(context);

        View view = inflaterObject.inflate(R.layout.gateway_sale_list_item, null);
        ViewHolder viewHolder = new ViewHolder();
        // The large image view sits inside a SaleListItemLargeImage container and is reached
        // through getSaleImageView.
        viewHolder.image = ((SaleListItemLargeImage) view.findViewById(R.id.category_image)).getSaleImageView();
        viewHolder.smallImage = ((ImageView) view.findViewById(R.id.category_image_small));
        viewHolder.soldOutText = (TextView) view.findViewById(R.id.sold_out_category_text);
        viewHolder.saleTitleView = (TextView) view.findViewById(R.id.sale_title_category_text);
        viewHolder.largeImagePrimeBadge = view.findViewById(R.id.large_image_prime_badge);
        viewHolder.smallImagePrimeBadge = view.findViewById(R.id.small_image_prime_badge);
        viewHolder.largeImageView = (RelativeLayout) view.findViewById(R.id.large_sale_image_view_group);

        // Example, rounded down by the int casts: a display width of 1080 gives a large area of
        // 1080 x 388 (1080 / 2.78 = 388.49) and a small area of 430 x 388 (388 x 1.11 = 430.68).
        // The labelled group gets 388 as its minimum height.
        int imageViewWidth = getDisplayWidth();
        int imageViewHeight = (int) (((double) imageViewWidth) / LARGE_SALE_IMAGE_ASPECT_RATIO);
        ViewGroup.LayoutParams layoutP = viewHolder.largeImageView.getLayoutParams();
        layoutP.height = imageViewHeight;
        layoutP.width = imageViewWidth;
        viewHolder.largeImageView.setLayoutParams(layoutP);

        viewHolder.labelledImageView = (RelativeLayout) view.findViewById(R.id.sale_image_with_label_view_group);
        viewHolder.labelledImageView.setMinimumHeight(imageViewHeight);

        imageViewWidth = (int) (imageViewHeight * SMALL_SALE_IMAGE_ASPECT_RATIO);
        RelativeLayout smallImage = (RelativeLayout) view.findViewById(R.id.small_sale_image_view_group);
        layoutP = smallImage.getLayoutParams();
        layoutP.height = imageViewHeight;
        layoutP.width = imageViewWidth;
        smallImage.setLayoutParams(layoutP);
        viewHolder.topDivider = view.findViewById(R.id.top_divider);

        viewHolder.bottomDivider = view.findViewById(R.id.bottom_divider);

        // Stored under a resource-id tag that getViewHolder reads back; a supplied view without
        // this tag gives present a null holder.
        view.setTag(R.id.SaleListPresenterTagId, viewHolder);
        return view;
    }

    ViewHolder getViewHolder() {
        return (ViewHolder) view.getTag(R.id.SaleListPresenterTagId);
    }

    /**
     * Re-binds the row on every call, so the returned view always shows this presenter's sale.
     */
    public View getView() {
        present();
        return view;
    }

    // Static class to store cached views of a sale list item
    static class ViewHolder implements Target {

        /**
         * Child views are filled in by createNewView; loadingBar, imageView and sale are set again
         * by present on each bind.
         */
        public View view;
        public TextView saleDescription;
        public ImageView image;
        public ImageView smallImage;
        public View itemSelector;
        public View gridPrimeBadge;
        public TextView soldOutText;
        public TextView saleTitleView;
        public View largeImagePrimeBadge;
        public View smallImagePrimeBadge;
        public ProgressBar loadingBar;
        public RelativeLayout imageHolder;
        public RelativeLayout largeImageView;
        public RelativeLayout labelledImageView;
        public View topDivider;
        public View bottomDivider;

        // view helpers dependent on the image type (large or small)
        public ImageView imageView;

        public SalePOJO sale;

        public ViewHolder() {
            // no-op;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom arg1) {
            // Success shows the bitmap in whichever image view present chose and hides the
            // spinner.
            imageView.setImageBitmap(bitmap);
            imageView.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
        }

        @Override
        public void onBitmapFailed(Drawable arg0) {
            // On failure the row falls back to the labelled layout, even for a large sale, and
            // puts the no_image placeholder into both the chosen image view and the small one.
            loadingBar.setVisibility(View.GONE);
            if(largeImageView != null) {
                largeImageView.setVisibility(View.GONE);
            }
            if(labelledImageView != null) {
                labelledImageView.setVisibility(View.VISIBLE);
            }
            imageView.setImageResource(R.drawable.no_image);
            imageView.setVisibility(View.VISIBLE);
            if(smallImage != null) {
                smallImage.setImageResource(R.drawable.no_image);
                smallImage.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPrepareLoad(Drawable arg0) {
        }
    }

    /**
     * Width that createNewView uses for the large image area.
     */
    int getDisplayWidth() {
        return Util.getDisplayWidth(context);
    }

}
