package com.amazon.myhabit.activity.gateway;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.amazon.myhabit.entities.gateway.SalePOJO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Adapter used for displaying categories data as a list of section titles and sales.
 */
class CategoryListAdapter extends BaseAdapter {

    // Cannot support future ViewTypes without updating this adapter
    enum ViewType { BANNER, TITLE, SALE };

    /**
     * Flat list of an optional banner View, then for each non-empty category its title String followed by
     * its SalePOJO entries; the entry type decides the view type.
     */
    private List<Object> entries;
    private SaleListFragment saleListFragment;

    public CategoryListAdapter(SaleListFragment saleListFragment,
            Map<String, List<SalePOJO>> saleGroupMap, View motdView) {
        this.saleListFragment = saleListFragment;
        /* Creates the sorted list of titles and sales for each category */
        this.entries = new ArrayList<Object>();
        if (motdView != null) {
            entries.add(motdView);
        }
        // Category order follows the map's iteration order.
        for (Map.Entry<String, List<SalePOJO>> entry : saleGroupMap.entrySet()) {
            List<SalePOJO> salesInCategory = entry.getValue();
            if (salesInCategory.isEmpty()) {
                continue;
            }
            entries.add(entry.getKey());
            for (SalePOJO sale : salesInCategory) {
                entries.add(sale);
            }
        }
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public int getViewTypeCount() {
        return ViewType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position) instanceof View ? ViewType.BANNER.ordinal()
                : isTitle(position) ? ViewType.TITLE.ordinal() : ViewType.SALE.ordinal();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public boolean isTitle(int position) {
        return getItem(position) instanceof String;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        Object item = getItem(position);
        switch (ViewType.values()[getItemViewType(position)]) {
        case BANNER:
            view = (View) item;
            break;
        case TITLE:
            // The first title sits at 1 when a banner leads, otherwise at 0.
            boolean isFirstEntry = position == (getItemViewType(0) == ViewType.BANNER.ordinal() ? 1 : 0);
            // Takes the sale after the title; empty categories get no title, so a sale always
            // follows one.
            view = saleListFragment.createSectionHeader(convertView, (SalePOJO) getItem(position + 1),
                    isFirstEntry);
            break;
        case SALE:
            SaleListItemPresenter.SectionDivider sectionDivider = SaleListItemPresenter.SectionDivider.BOTTOM;
            // The first sale after a title gets dividers at top and bottom; all the others only at
            // the bottom.
            if (position != 0 && isTitle(position - 1)) {
                sectionDivider = SaleListItemPresenter.SectionDivider.BOTH;
            }
            view = saleListFragment.getViewForSaleCell(position, convertView, (SalePOJO) item,
                    sectionDivider);
            break;
        default:
            // Should never reach here
            throw new RuntimeException("Unexpected ViewType " + ViewType.values()[getItemViewType(position)]);
        }
        return view;
    }
}
