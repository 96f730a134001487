/*
 * Feeds a ListView whose rows each show several products side by side: three per row on tablets
 * and two otherwise, with an optional footer row after them that is switched by a boolean
 * resource. getCount and getItem split the flat product list into rows of that width. getView
 * either inflates a row or reuses one, keeps the per-cell holders in the row's tag, and fills each
 * cell from that row's products. Each cell's click listener is attached once, when the row is
 * inflated, and at click time it reads the holder back from the row tag, so it reports the product
 * most recently bound into that cell.
 */
package com.amazon.myhabit.activity.categories;

import android.graphics.Paint;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.activity.categories.BrowseListForCategoriesActivity.Side;
import com.amazon.myhabit.events.external.UserAction;
import com.amazon.myhabit.image.QuarterdeckImage;
import com.amazon.myhabit.logging.det.MetricType;
import com.amazon.myhabit.pojos.ResultItemMobile;
import com.amazon.myhabit.utils.StringUtil;
import com.amazon.quarterdeck.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter which manages ListView data
 */
class BrowseListAdapter extends BaseAdapter {

    /**
     * These values are also view-type indices, so they must stay 0-based and contiguous, because
     * getViewTypeCount returns FOOTER + 1.
     */
    public class ViewType {
        static final int PRODUCT_ROW = 0;  // data row
        static final int FOOTER = 1;       // footer displayed as last ListView element
    }

    /**
     * isLongPrice compares against this; a price string longer than eight characters switches the
     * cell to the one-line-title layout.
     */
    private static final int LENGTH_OF_PRICE_TOO_LONG_FOR_SINGLE_LINE = 8;

    /**
     * Stores the given list as is; replaceData swaps in another list and tells the ListView to
     * redraw.
     */
    public BrowseListAdapter(BrowseListForCategoriesActivity browseListForCategoriesActivity, List<ResultItemMobile> products) {
        this.browseActivity = browseListForCategoriesActivity;
        adapterItems = products;
    }

    private final BrowseListForCategoriesActivity browseActivity;
    private List<ResultItemMobile> adapterItems;

    public void replaceData(List<ResultItemMobile> products) {
        this.adapterItems = products;
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // Two types, rows and footer, so the ListView recycles footer views separately from
        // product rows.
        return ViewType.FOOTER + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer can only be the last position, and only while the resource flag enables it.
        return (isFooterEnabled() && position == this.getCount() - 1) ? ViewType.FOOTER : ViewType.PRODUCT_ROW;
    }

    @Override
    public int getCount() {
        // This is a ceiling division by the row width: 7 products on a phone give 7/2 = 3 plus 1
        // for the remainder, which is 4 rows; on a tablet they give 2 + 1 = 3 rows. An empty list
        // gives 0 rows.
        final int count;
        if (browseActivity.isTablet()) {
            count = adapterItems.size() / 3 + (adapterItems.size() % 3 != 0 ? 1 : 0);
        }
        else {
            count = adapterItems.size() / 2 + (adapterItems.size() % 2 != 0 ? 1 : 0);
        }
        // last element can be a footer
        return count + (isFooterEnabled() ? 1 : 0);
    }

    /**
     * The resource is read on every call; setListPrice checks the same flag to decide on the
     * asterisk.
     */
    protected boolean isFooterEnabled() {
        return browseActivity.getResources().getBoolean(R.bool.displayLegalInfoListPriceOnBrowseView);
    }

    /**
     * Returns the index of the left adapter item at a given position
     *
     * @param position ListView position
     * @return Index of the left item in the adapter data
     */
    public Integer getIndexOfLeftProductAtPosition(int position) {

        // The index is the row position times the row width; for example, position 4 on a phone
        // gives 8, and position 2 on a tablet gives 6.
        final Integer index;

        if (browseActivity.isTablet()) {
            index = position * 3;
        }
        else {
            index = position * 2;
        }

        return index;
    }

    @Override
    public List<ResultItemMobile> getItem(int position) {
        // Returns between zero and width products for a row. On a phone with 5 products, position
        // 2 starts at index 4 and yields only that one product. The footer position starts past
        // the end, so it yields an empty list.
        List<ResultItemMobile> productsAtThisPosition = new ArrayList<ResultItemMobile>();

        if (browseActivity.isTablet()) {
            if (position * 3 < adapterItems.size()) {
                productsAtThisPosition.add(adapterItems.get(position * 3));
                if (position * 3 + 1 < adapterItems.size()) {
                    productsAtThisPosition.add(adapterItems.get(position * 3 + 1));
                    if (position * 3 + 2 < adapterItems.size()) {
                        productsAtThisPosition.add(adapterItems.get(position * 3 + 2));
                    }
                }
            }
        }
        else {
            if (position * 2 < adapterItems.size()) {
                productsAtThisPosition.add(adapterItems.get(position * 2));
                if (position * 2 + 1 < adapterItems.size()) {
                    productsAtThisPosition.add(adapterItems.get(position * 2 + 1));
                }
            }
        }

        return productsAtThisPosition;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids follow row positions and are not tied to
        // products.
        return position;
    }

    /**
     * Because the footer has its own view type, any recycled convertView passed in here is already
     * a footer view and can be returned as it is.
     */
    private View getFooterView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = browseActivity.getLayoutInflater().inflate(R.layout.browse_listview_footer, parent, false);
        }
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        BrowseListViewHolder parentHolder;

        // The footer is checked first, so a footer view never gets a row holder or cell binding.
        if (getItemViewType(position) == ViewType.FOOTER) {
            return getFooterView(convertView, parent);
        }

        if (convertView == null) {
            convertView = browseActivity.getLayoutInflater().inflate(R.layout.browse_list_row, null);
            parentHolder = new BrowseListViewHolder();

            // rlMiddle stays null on phones, so the middle holder gets no views and is skipped
            // below.
            LinearLayout rlLeft, rlMiddle = null, rlRight;
            rlLeft = (LinearLayout)convertView.findViewById(R.id.left);
            rlRight = (LinearLayout)convertView.findViewById(R.id.right);
            rlLeft.setOnClickListener(getProductViewOnClickListener(Side.Left));

            if (browseActivity.isTablet()) {
                rlMiddle = (LinearLayout)convertView.findViewById(R.id.middle);
                rlMiddle.setOnClickListener(getProductViewOnClickListener(Side.Middle));
            }

            rlRight.setOnClickListener(getProductViewOnClickListener(Side.Right));

            ProductViewHolder left = new ProductViewHolder();
            ProductViewHolder middle = new ProductViewHolder();
            ProductViewHolder right = new ProductViewHolder();
            // Three holders are always created; a holder whose cell view is null keeps a null
            // view, and the binding loop ignores it.
            for (ProductViewHolder holder : new ProductViewHolder[]{left, middle, right}) {
                View view = null;
                // Pick the cell layout that belongs to this holder.
                if (holder == left) {
                    view = rlLeft;
                }
                else if (holder == middle) {
                    view = rlMiddle;
                }
                else {
                    view = rlRight;
                }

                if (view != null) {
                    holder.product_title = (TextView)view.findViewById(R.id.product_title);
                    holder.product_list_price = (TextView)view.findViewById(R.id.product_list_price);
                    holder.product_sale_price = (TextView)view.findViewById(R.id.product_sale_price);
                    holder.product_sale_price_for_ranges = (TextView)view.findViewById(R.id.product_sale_price_for_ranges);
                    holder.moreColors = (TextView)view.findViewById(R.id.more_colors);
                    holder.isSoldOut = (TextView)view.findViewById(R.id.sold_out_text);
                    holder.isOnHold = (TextView)view.findViewById(R.id.onhold_text);
                    holder.progressBar = (ProgressBar)view.findViewById(R.id.product_progressbar);
                    holder.mProductImage = (ImageView)view.findViewById(R.id.product_image);
                    holder.primeBadge = view.findViewById(R.id.prime_badge);
                    // The " | " prefix and exclusive label are added only on tablets, once per
                    // inflated row.
                    if (browseActivity.isTablet()) {
                        TextView primeEarlyAccessLabel = ((TextView) holder.primeBadge.findViewById(R.id.early_access_label));
                        primeEarlyAccessLabel.setText(" | " + StringUtil.getDisplayString(R.string.prime_early_access_exclusive));
                    }
                    holder.view = view;
                }
            }

            parentHolder.left = left;
            parentHolder.middle = middle;
            parentHolder.right = right;

            // The tag serves both later reuse of this row and the click listeners, which look it
            // up through the cell's parent.
            convertView.setTag(parentHolder);
        }
        else {
            parentHolder = (BrowseListViewHolder)convertView.getTag();
        }

        List<ResultItemMobile> listItems = getItem(position);

        // The row is scanned once so that non-prime cells can reserve badge space when any
        // neighbour shows a badge.
        boolean rowHasAPrimeProduct = false;
        for (ResultItemMobile listItem : listItems) {
            if (listItem.isPrime()) {
                rowHasAPrimeProduct = true;
                break;
            }
        }

        for (ProductViewHolder holder : new ProductViewHolder[]{parentHolder.left, parentHolder.middle, parentHolder.right}) {
            if (holder.view != null) {
                int productCellPositionInRow;

                // The holder is mapped to its slot in getItem's list. On phones only left and
                // right get here, because the middle holder's view is null.
                if (browseActivity.isTablet()) {
                    if (holder == parentHolder.left) {
                        productCellPositionInRow = 0;
                    }
                    else if (holder == parentHolder.middle) {
                        productCellPositionInRow = 1;
                    }
                    else {
                        productCellPositionInRow = 2;
                    }
                }
                else {
                    if (holder == parentHolder.left) {
                        productCellPositionInRow = 0;
                    }
                    else {
                        productCellPositionInRow = 1;
                    }
                }

                // When the row is short, the cell is hidden with INVISIBLE rather than GONE, so it
                // keeps its space and the filled cells keep their widths and places.
                if (productCellPositionInRow >= listItems.size()) {
                    holder.view.setVisibility(View.INVISIBLE);
                }
                else {
                    // This gives the product's index in the flat list; for example, the middle
                    // cell of tablet row 2 gets 6 + 1 = 7, which is passed on click.
                    holder.productIndex = getIndexOfLeftProductAtPosition(position) + productCellPositionInRow;

                    ResultItemMobile productListItem = listItems.get(productCellPositionInRow);
                    holder.product = productListItem;
                    holder.view.setVisibility(View.VISIBLE);

                    // While a sale is being browsed, the short title is used; otherwise the full
                    // title is used.
                    holder.product_title.setText(browseActivity.browsingTarget.isBrowsingSale() ?
                            productListItem.getShortProductTitle() : productListItem.getProductTitle());

                    final String listPrice = productListItem.getDisplayListPrice();
                    final String ourPrice = productListItem.getDisplayOurPrice();

                    // A null list price hides the struck-through price entirely.
                    if (listPrice != null) {
                        BrowseListAdapter.this.setListPrice(holder.product_list_price, listPrice);
                        holder.product_list_price.setVisibility(View.VISIBLE);
                    }
                    else {
                        holder.product_list_price.setVisibility(View.GONE);
                    }

                    // The range layout is used only when a list price exists. A 9-character price
                    // is long enough to trigger it: the title shrinks to one line and our price
                    // moves to the range view. Because of short-circuiting, ourPrice is measured
                    // only if the list price is not long.
                    if (listPrice != null && (isLongPrice(listPrice) || isLongPrice(ourPrice))) {
                        holder.product_title.setLines(1);
                        holder.product_sale_price_for_ranges.setText(ourPrice);
                        holder.product_sale_price_for_ranges.setVisibility(View.VISIBLE);
                        holder.product_sale_price.setVisibility(View.GONE);
                    }
                    else {
                        holder.product_title.setLines(2);
                        holder.product_sale_price.setText(ourPrice);
                        holder.product_sale_price.setVisibility(View.VISIBLE);
                        holder.product_sale_price_for_ranges.setVisibility(View.GONE);
                    }

                    // Each status or option indicator is set both ways, because a recycled cell
                    // may still show flags from its previous product.
                    if (productListItem.getStatus() == ResultItemMobile.Status.SOLD_OUT) {
                        holder.isSoldOut.setVisibility(View.VISIBLE);
                    }
                    else {
                        holder.isSoldOut.setVisibility(View.GONE);
                    }

                    if (productListItem.getStatus() == ResultItemMobile.Status.IN_MEMBERS_CARTS) {
                        holder.isOnHold.setVisibility(View.VISIBLE);
                    }
                    else {
                        holder.isOnHold.setVisibility(View.GONE);
                    }

                    if (productListItem.isHasMoreColors()) {
                        holder.moreColors.setVisibility(View.VISIBLE);
                    }
                    else {
                        holder.moreColors.setVisibility(View.GONE);
                    }

                    int primeBadgeVisibility;
                    // keeps the badge space when another item in the row has a prime badge.
                    if (productListItem.isPrime()) {
                        primeBadgeVisibility = View.VISIBLE;
                    }
                    else if (rowHasAPrimeProduct) {
                        primeBadgeVisibility = View.INVISIBLE;
                    }
                    else {
                        primeBadgeVisibility = View.GONE;
                    }
                    holder.primeBadge.setVisibility(primeBadgeVisibility);

                    String imageURL = productListItem.getMainImage();
                    // The old bitmap is cleared first, so a recycled cell does not show the
                    // previous product's image while the new one loads.
                    holder.mProductImage.setImageBitmap(null);
                    holder.mProductImage.setVisibility(View.VISIBLE);

                    // Show the loading spinner while the image is loading
                    holder.progressBar.setVisibility(View.VISIBLE);

                    // Load the product image, falling back to the error drawable
                    QuarterdeckImage.with(browseActivity).load(imageURL).
                            metrics(browseActivity.getMetricSourceForImageService(), MetricType.ProductImageError).
                            error(R.drawable.no_load_browse).
                            into(holder.mProductImage);
                }
            }
        }

        // The same view is returned for both new and reused rows; its tag keeps the holders bound
        // above.
        return convertView;

    }

    /**
     * The list price is rendered as HTML. When the legal-info flag is on, a small superscript
     * asterisk is appended, matching the footer shown under the same flag.
     */
    private void setListPrice(TextView listpriceTextView, String listprice) {
        // mark the list price with an asterisk when legal info is displayed
        if (browseActivity.getResources().getBoolean(R.bool.displayLegalInfoListPriceOnBrowseView)) {
            listpriceTextView.setText(Html.fromHtml(listprice + "<sup><small><small>*</small></small></sup>"));
        }
        else {
            listpriceTextView.setText(Html.fromHtml(listprice));
        }
        // The strike-through is OR'ed into the existing paint flags, so other flags on the view
        // are kept.
        listpriceTextView.setPaintFlags(listpriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    private boolean isLongPrice(String pricePrinted) {
        // The check is on character count alone; for example, "$1,234.00" has 9 characters and
        // counts as long.
        return pricePrinted.length() > LENGTH_OF_PRICE_TOO_LONG_FOR_SINGLE_LINE;
    }

    /**
     * Holds one holder per cell slot; on phones the middle holder keeps a null view.
     */
    private class BrowseListViewHolder {
        public ProductViewHolder left;
        public ProductViewHolder middle;
        public ProductViewHolder right;
    }

    /**
     * getView sets product and productIndex on each bind, and the click listener reads them, so a
     * click reports whatever the cell currently shows.
     */
    private class ProductViewHolder {
        public View view;
        public TextView product_title;
        public ImageView mProductImage;
        public TextView product_list_price, product_sale_price, product_sale_price_for_ranges;
        public TextView isSoldOut, isOnHold, moreColors;
        public ProgressBar progressBar;
        public View primeBadge;
        public ResultItemMobile product;
        public int productIndex;
    }

    /**
     * Each listener is tied to one side and resolves the holder only at click time, which lets a
     * single listener serve every product later bound into that cell.
     */
    private View.OnClickListener getProductViewOnClickListener(final Side productPosition) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    UserAction userAction = UserAction.actionIn(browseActivity);

                    // This requires the clicked cell to be a direct child of the row root, because
                    // the root is the view that carries the BrowseListViewHolder tag.
                    BrowseListViewHolder parentHolder = (BrowseListViewHolder)((View)v.getParent()).getTag();
                    ProductViewHolder holder = null;
                    switch (productPosition) {
                        case Left:
                            holder = parentHolder.left;
                            break;
                        case Middle:
                            holder = parentHolder.middle;
                            break;
                        case Right:
                            holder = parentHolder.right;
                            break;
                    }

                    ResultItemMobile rim = holder.product;
                    browseActivity.clickEvent(rim, rim.getAsin(), rim.getParentAsin(), userAction, holder.productIndex);

                }
                catch (Exception e) {
                    // Any exception thrown while resolving or reporting the click is logged here
                    // rather than propagated out of the click handler.
                    ApplicationEx.getCurrent().shouldNotHappen("BrowseListActivity.onItemClick: %s",
                            e.getMessage());
                }
            }
        };
    }
}
