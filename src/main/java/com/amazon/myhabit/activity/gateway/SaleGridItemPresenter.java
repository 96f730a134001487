/*
 * Builds and fills one row of a sale grid: a horizontal LinearLayout with one tile per column,
 * whose holders are kept in view tags so a recycled row can be filled again without rebuilding it.
 * present() shows a tile for each sale up to the column count and hides the rest, then sizes each
 * tile from the parent's width, margins and image aspect ratio. It loads each image into its
 * tile's holder, which acts as the image loader's target, and adds either a prime badge or a
 * start/end time to the description. The visitor is then called for every visible tile. Tile
 * clicks find their holder through the tag and pass its sale to the click listener. The image URL,
 * size and ratio depend on ApplicationEx.isBuyvip.
 */
package com.amazon.myhabit.activity.gateway;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.entities.gateway.SalePOJO;
import com.amazon.myhabit.entities.gateway.SaleTimeStamp;
import com.amazon.myhabit.image.QuarterdeckImage;
import com.amazon.myhabit.logging.det.MetricType;
import com.amazon.myhabit.utils.StringUtil;
import com.amazon.quarterdeck.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Presenter to display multiple sales in a single row
 */
public class SaleGridItemPresenter
        implements View.OnClickListener {
    private Context context;
    /**
     * The row view; when the constructor is given null it builds a new one.
     */
    private View view;
    private List<SalePOJO> sales;
    private OnSaleItemClickListener onSaleItemClickListener;
    /**
     * Row index; only row 0 gets a top margin.
     */
    private int position;
    private ViewGroup parent;
    private SaleListItemViewVisitor visitor;
    /**
     * Tiles per row; also the divisor for column width.
     */
    private int columns;

    // Constant to help choose the correct image size based on the ratio of the image's
    // display area.
    // Smaller number means more vertical rectangle. Larger number means more horizontal rectangle.
    static final double SALE_IMAGE_ASPECT_RATIO = 1.42;
    /**
     * Used when isBuyvip is false; for example, a 284 px column gives int(284 / 1.3) = 218 px of
     * height.
     */
    static final double HERO_IMAGE_ASPECT_RATIO = 1.3;

    /**
     * A non-null view must carry a ParentViewHolder tag with at least columns holders, because
     * present() reads holders.get(i) for each column.
     */
    public SaleGridItemPresenter(Context context, int position, View view, ViewGroup parent, int columns,
                                 List<SalePOJO> sales, OnSaleItemClickListener onSaleItemClickListener,
                                 SaleListItemViewVisitor visitor) {
        this.context = context;
        this.view = view;
        this.sales = sales;
        this.onSaleItemClickListener = onSaleItemClickListener;
        this.columns = columns;
        this.position = position;
        this.parent = parent;
        this.visitor = visitor;
        if (view == null) {
            this.view = createNewView();
        }
    }

    public Context getContext() {
        return context;
    }

    public String getSaleDescription(SalePOJO sale) {
        // Uses Locale.US so the upper case is the same whatever the device's locale.
        return sale.getTitle().toUpperCase(Locale.US);
    }

    public String getImageUrl(SalePOJO sale) {
        return getSaleImageUrl(sale);
    }

    /**
     * Static so the preview screen's share image uses the same rule as the grid tiles.
     */
    public static String getSaleImageUrl(SalePOJO sale) {
        return ApplicationEx.isBuyvip ? sale.getPrimarySaleImageUrl() : sale.getHeroSmallUrl();
    }

    public QuarterdeckImage.ImageSource getImageSource() {
        return ApplicationEx.isBuyvip ? QuarterdeckImage.ImageSource.GATEWAY_SALE
                : QuarterdeckImage.ImageSource.GATEWAY_HERO_SMALL;
    }

    /**
     * Tiles beyond the sales list are made INVISIBLE, not GONE, so they keep their space; with 3
     * columns and 2 sales, the third slot stays empty but the other widths do not change.
     */
    public View present() {
        final ParentViewHolder parentViewHolder = getViewHolder();
        for (int i = 0; i < columns; i++) {
            ViewHolder holder = parentViewHolder.holders.get(i);
            boolean tileHasContent = i < sales.size();
            holder.view.setVisibility(tileHasContent ? View.VISIBLE : View.INVISIBLE);
            if (tileHasContent) {
                configureCell(holder, parent, position, i);
            }
        }

        visitSales(visitor);

        return view;
    }

    private void configureCell(ViewHolder holder, ViewGroup parent, int index, int column) {
        // Indexes by column, so sales must hold only this row's sales, in column order.
        holder.sale = sales.get(column);
        // Clears the old bitmap and shows the spinner, so a recycled tile does not show the
        // previous sale's image while the new one loads.
        holder.loadingBar.setVisibility(View.VISIBLE);
        holder.image.setVisibility(View.VISIBLE);
        holder.image.setImageBitmap(null);
        holder.image.setBackgroundResource(getImageBackgroundResource());
        holder.soldOutText.setVisibility(holder.sale.isSoldOut() ? View.VISIBLE : View.GONE);

        configureLayoutParams(holder.view, parent, index, column);

        /*
         * Responsible for height of the image
         */
        ViewGroup.LayoutParams layoutParams = holder.image.getLayoutParams();
        layoutParams.height = getImageHeight(parent.getWidth());
        holder.image.setLayoutParams(layoutParams);

        String description = getSaleDescription(holder.sale);
        holder.saleDescription.setText(description);
        holder.descriptionLayout.setVisibility(!TextUtils.isEmpty(description) ? View.VISIBLE : View.GONE);

        // The holder is the target, so its callbacks hide the spinner when loading succeeds or
        // fails.
        QuarterdeckImage
                .with(context)
                .load(getImageUrl(holder.sale))
                .metrics("Gateway", MetricType.ProductImageError)
                .resize(getImageSource())
                .into(holder);

        // Must come after setText, because it appends the time line to the description.
        configurePrimeBadge(holder);
    }

    private void configureLayoutParams(View view, ViewGroup parent, int position, int column) {
        // Tiles are inflated against the row LinearLayout, so their params are LinearLayout
        // params, which carry margins.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

        layoutParams.width = (int) getColumnWidth(parent.getWidth());

        int horizontalMargin = getHorizontalMargin();
        int verticalMargin = getVerticalMargin();

        /*
         * Responsible for all margins of the cell
         */
        if (position == 0) {
            layoutParams.topMargin = verticalMargin;
        } else {
            layoutParams.topMargin = 0;
        }
        // Column 0 alone gets a left margin and every tile a right margin, giving columns + 1
        // gaps, which is what getColumnWidth subtracts.
        if (column == 0) {
            layoutParams.leftMargin = horizontalMargin;
        }
        layoutParams.bottomMargin = verticalMargin;
        layoutParams.rightMargin = horizontalMargin;

        view.setLayoutParams(layoutParams);
    }

    protected int getHorizontalMargin() {
        return getContext().getResources().getDimensionPixelSize(R.dimen.gateway__gridview_padding);
    }

    protected int getVerticalMargin() {
        return getContext().getResources().getDimensionPixelSize(R.dimen.gateway__gridview_padding);
    }

    /**
     * With a parent width of 900, a margin of 12 and 3 columns: 900 - 48 = 852, 852 / 3 = 284, and
     * int(284 / 1.42) = 200.
     */
    private int getImageHeight(int parentWidth) {
        double columnWidth = getColumnWidth(parentWidth);

        double imageRatio = getImageRatio();
        return (int) (columnWidth / imageRatio);
    }

    protected double getImageRatio() {
        return ApplicationEx.isBuyvip ? SALE_IMAGE_ASPECT_RATIO : HERO_IMAGE_ASPECT_RATIO;
    }

    protected int getImageBackgroundResource() {
        return R.drawable.gateway_image_border;
    }

    private double getColumnWidth(int parentWidth) {
        // Counts one margin more than there are columns: the gaps at both ends and between each
        // pair of tiles.
        int totalHorizontalMarginWidth = getHorizontalMargin() * (columns + 1);
        int totalColumnWidth = parentWidth - totalHorizontalMarginWidth;
        double columnWidth = ((double) totalColumnWidth) / columns;
        return columnWidth;
    }

    /**
     * Prime sales show the badge; the others instead get a new line with their start or end time,
     * in the ending-text colour, appended to the description.
     */
    protected void configurePrimeBadge(ViewHolder holder) {
        boolean isPrime = holder.sale.isPrime();
        holder.gridPrimeBadge.setVisibility(isPrime ? View.VISIBLE : View.GONE);

        if (!isPrime) {
            Spannable saleTime = new SpannableString("\n" + getSaleTimeDisplayString(holder.sale));
            int endingTextColor = context.getResources().getColor(R.color.gateway_sale_ending_text);
            saleTime.setSpan(new ForegroundColorSpan(endingTextColor), 0, saleTime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.saleDescription.append(saleTime);
        }
    }

    /**
     * An active sale shows "ends" with its end time; any other sale shows "starts" with its start
     * time.
     */
    protected String getSaleTimeDisplayString(SalePOJO sale) {
        int stringResourceId;
        SaleTimeStamp date;
        if (sale.isActive()) {
            stringResourceId = R.string.ends;
            date = sale.getEnd();
        } else {
            stringResourceId = R.string.starts;
            date = sale.getStart();
        }

        return StringUtil.getDisplayString(stringResourceId) + " " + date.getDisplayString();
    }

    private ViewHolder createNewChildView(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with attachToRoot false so the parent's layout params are applied, then added
        // to the row explicitly; the holder is tagged on the tile for onClick.
        View itemView = inflater.inflate(R.layout.gateway_sale_grid_item, parent, false);

        parent.addView(itemView);

        ViewHolder viewHolder = new ViewHolder(itemView);

        TextView primeText = (TextView) viewHolder.gridPrimeBadge.findViewById(R.id.early_access_label);
        primeText.setText(R.string.prime_early_access_now);

        itemView.setTag(R.id.SaleListItemTagId, viewHolder);
        return viewHolder;
    }

    /**
     * One tile's views and the sale currently bound to it; as the image target, a failed load
     * shows no_image and both outcomes hide the spinner.
     */
    static class ViewHolder implements Target {
        public SalePOJO sale;
        public View view;
        public ImageView image;
        public ProgressBar loadingBar;
        public View soldOutText;
        public View descriptionLayout;
        public TextView saleDescription;
        public View gridPrimeBadge;

        public ViewHolder(View view) {
            this.view = view;
            image = (ImageView) view.findViewById(R.id.category_image);
            loadingBar = (ProgressBar) view.findViewById(R.id.category_item_progressbar);
            soldOutText = view.findViewById(R.id.sold_out_category_text);
            descriptionLayout = view.findViewById(R.id.description_layout);
            saleDescription = (TextView) view.findViewById(R.id.saleDescription);
            gridPrimeBadge = view.findViewById(R.id.prime_badge);
        }

        @Override
        public void onBitmapFailed(Drawable drawable) {
            loadingBar.setVisibility(View.GONE);
            image.setImageResource(R.drawable.no_image);
            image.setVisibility(View.VISIBLE);
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
            loadingBar.setVisibility(View.GONE);
            image.setImageBitmap(bitmap);
            image.setVisibility(View.VISIBLE);
        }

        /**
         * Nothing to do here, because configureCell has already cleared the image and shown the
         * spinner.
         */
        @Override
        public void onPrepareLoad(Drawable drawable) {
        }
    }

    /**
     * Every tile sends its clicks to this presenter, and the row's tag keeps the holders so a
     * recycled row can be filled again.
     */
    private View createNewView() {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        ParentViewHolder parent = new ParentViewHolder();

        for (int i = 0; i < columns; i++) {
            ViewHolder viewHolder = createNewChildView(row);
            viewHolder.view.setOnClickListener(this);

            parent.holders.add(viewHolder);
        }

        row.setTag(R.id.SaleListPresenterTagId, parent);

        return row;
    }

    @Override
    public void onClick(View v) {
        // The sale is the one configureCell last bound to this tile.
        ViewHolder viewHolder = (ViewHolder) v.getTag(R.id.SaleListItemTagId);
        onSaleItemClickListener.onSaleItemClick(viewHolder.sale);

    }

    private void visitSales(SaleListItemViewVisitor visitor) {
        for (ViewHolder holder : getViewHolder().holders) {
            if (holder.view.getVisibility() == View.VISIBLE) {
                visitor.visitSaleListItem(holder.view, holder.sale);
            }
        }
    }

    ParentViewHolder getViewHolder() {
        // Returns null if the view has no holder tag, which is the case for any view not built by
        // createNewView.
        return (ParentViewHolder) view.getTag(R.id.SaleListPresenterTagId);
    }

    public interface SaleListItemViewVisitor {
        void visitSaleListItem(View view, SalePOJO sale);
    }

    public interface OnSaleItemClickListener {
        void onSaleItemClick(SalePOJO sale);
    }

    static class ParentViewHolder {
        /**
         * Ordered by column, matching the tile order in the row.
         */
        public List<ViewHolder> holders = new ArrayList<ViewHolder>();
    }
}
