package com.amazon.myhabit.activity.gateway;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amazon.myhabit.activity.PrimeUpsellActivity;
import com.amazon.myhabit.entities.gateway.SalePOJO;
import com.amazon.myhabit.utils.TextViewStyleUtil;
import com.amazon.quarterdeck.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Adapter used for displaying categories data in grid view.
 */
public class CategoryGridAdapter extends BaseAdapter {

    /**
     * Packs each category's sales into grid rows of a fixed number of columns, with an optional
     * banner and an optional Prime upsell row at the top.
     */
    private Context context;
    private int columns;
    private GridRowFactory gridRowFactory;

    protected List<ArrayList<SalePOJO>> saleRows;
    private View banner;

    // If this adapter should add Prime upsell to related category page
    private UpsellPrime upsellPrime;

    // Cannot support future ViewTypes without updating this adapter
    enum ViewType {
        BANNER, PRIME_UPSELL_BANNER, SALE
    };

    public interface GridRowFactory {
        View getRowForSaleList(int position, View convertView, ViewGroup viewGroup, List<SalePOJO> category, int columns);
    }

    public enum UpsellPrime {
        // Prime upsell not added to related category page
        DEFAULT,

        // Prime upsell added to related category page
        UPSELL,
    }

    /**
     * @see {@link #CategoryGridAdapter(Context, com.amazon.myhabit.activity.gateway.CategoryGridAdapter.GridRowFactory, java.util.Map, android.view.View, int, com.amazon.myhabit.activity.gateway.CategoryGridAdapter.UpsellPrime)}
     */
    public CategoryGridAdapter(Context context, GridRowFactory gridRowFactory, Map<String, List<SalePOJO>> saleGroupMap,
            View banner, int columns) {
        this(context, gridRowFactory, saleGroupMap, banner, columns, UpsellPrime.DEFAULT);
    }

    /**
     * Basic constructor
     * @param context Context used for getting resources
     * @param gridRowFactory Factory used to create each grid row
     * @param saleGroupMap Map containing key to category name and list of all sales in that category
     * @param banner Header View to be used
     * @param columns number of column in grid
     * @param upsellPrime Whether this adapter should render Prime upsell to related category page
     */
    public CategoryGridAdapter(Context context, GridRowFactory gridRowFactory, Map<String, List<SalePOJO>> saleGroupMap,
                               View banner, int columns, UpsellPrime upsellPrime) {
        this.context = context;
        this.gridRowFactory = gridRowFactory;
        this.columns = columns;
        // Rows are built once here; a later change to the map is not seen unless saleRows is
        // rebuilt.
        this.saleRows = this.populateSaleRows(saleGroupMap);
        this.banner = banner;
        this.upsellPrime = upsellPrime;
    }

    /**
     * Creates list containing a list containing sales for each row in the grid for each category
     * @param saleGroupMap Map containing key to category name and list of all sales in that category
     * @return List containing list of sales for each row
     */
    protected List<ArrayList<SalePOJO>> populateSaleRows(Map<String, List<SalePOJO>> saleGroupMap) {
        // Rows carry on across categories: a new row starts only when the last one is full, so one
        // row can hold sales from two categories. With columns 3, sizes 2 and 2 give rows
        // [a1,a2,b1] and [b2].
        List<ArrayList<SalePOJO>> saleRows = new ArrayList<ArrayList<SalePOJO>>();
        // An empty map gives no rows at all, which also keeps get(size - 1) from failing.
        if (saleGroupMap.size() > 0) {
            // Creates new row at position 0
            saleRows.add(new ArrayList<SalePOJO>());
        }
        for (Map.Entry<String, List<SalePOJO>> entry : saleGroupMap.entrySet()) {
            List<SalePOJO> salesInCategory = entry.getValue();
            for (SalePOJO sale : salesInCategory) {
                // Check if last row has same number of columns than grid
                if (saleRows.get(saleRows.size() - 1).size() == columns) {
                    // If needed, creates new rows for the category
                    saleRows.add(new ArrayList<SalePOJO>(Arrays.asList(sale)));
                } else {
                    // Adds sale to last row
                    saleRows.get(saleRows.size() - 1).add(sale);
                }
            }
        }
        return saleRows;
    }

    @Override
    public int getCount() {
        // Header rows come before the sale rows, so the count and indexes are shifted by
        // itemOffset().
        return saleRows.size() + itemOffset();
    }

    /**
     * 0, 1 or 2: one for the banner and one for the upsell.
     */
    private int itemOffset() {
      int offset = 0;
      offset += banner != null ? 1 : 0;
      offset += shouldUpsellPrime() ? 1 : 0;
      return offset;
    }

    @Override
    public int getViewTypeCount() {
        return ViewType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return getViewType(position).ordinal();
    }

    @Override
    /**
     * Get sales at specified row within saleRows
     *
     * @see #notifyDataSetChanged()
     */
    public ArrayList<SalePOJO> getItem(int position) {
        // Valid only for SALE positions; a header position gives a negative index.
        return saleRows.get(position - itemOffset());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        switch (getViewType(position)) {
        case BANNER:
            view = banner;
            break;
        case PRIME_UPSELL_BANNER:
          view = primeUpsellBanner(convertView, parent);
          break;
        case SALE:
            view = gridRowFactory.getRowForSaleList(position, convertView, parent, getItem(position), columns);
            break;
        default:
            // Should never reach here
            throw new RuntimeException("Unexpected ViewType " + getViewType(position));
        }
        return view;
    }

    /**
     * Order is banner first, then upsell; with no banner the upsell takes position 0.
     */
    private ViewType getViewType(int position) {
      if (position == 0) {
        if (banner != null) {
          return ViewType.BANNER;
        } else {
          if (shouldUpsellPrime()) {
            return ViewType.PRIME_UPSELL_BANNER;
          }
        }
      } else if (position == 1 && banner != null) {
        if (shouldUpsellPrime()) {
          return ViewType.PRIME_UPSELL_BANNER;
        }
      }

      return ViewType.SALE;
    }

    private View primeUpsellBanner(View view, ViewGroup parent) {
      if (view == null) {
        view = LayoutInflater.from(context)
                .inflate(R.layout.item_section_header, parent, false);
      }

      // The section header layout is reused for the upsell row; the category title is hidden and
      // the Prime badge shown.
      view.findViewById(R.id.category_header_text).setVisibility(View.GONE);
      View primeBadge = view.findViewById(R.id.prime_badge);
      primeBadge.setVisibility(View.VISIBLE);
      TextView primeLabel = (TextView) view.findViewById(R.id.early_access_label);
      // setText comes before append so a recycled view does not pile up the suffix and link text.
      primeLabel.setText(R.string.prime_early_access_now);
      primeLabel.append(". ");
      TextViewStyleUtil.appendLinkInTextView(context, primeLabel, R.string.prime_onetime_learn_more_button, null);

      View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          context.startActivity(new Intent(context, PrimeUpsellActivity.class));
        }
      };

      primeBadge.setOnClickListener(listener);
      primeLabel.setOnClickListener(listener);

      return view;
    }

    private boolean shouldUpsellPrime() {
      return upsellPrime == UpsellPrime.UPSELL;
    }
}
